/*
 * Declares a Retrofit call that posts a technician id with the shared login fields and receives a
 * list of TechnicianInfo records.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.TechnicianInfo;

public interface GetTechnicianProfile {
    /**
     * technicianid is a long here, while several other endpoints in this package take it as an
     * int. Both are encoded as plain decimal text.
     */
    @FormUrlEncoded
    @POST("/api/Viewindividualprofile")
    Call<List<TechnicianInfo>> sendParameters(
                                              @Field("technicianid") long technicianid,
                                              @Field("username") String username,
                                              @Field("password") String password,
                                              @Field("connectionname") String connectionname
    );

}
