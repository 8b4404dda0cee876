/*
 * Declares a Retrofit call that posts a technician id with the shared login fields and receives a
 * list of SpecialtyField records.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.SpecialtyField;

public interface GetTechnicianSpecialtyFields {
    /**
     * Shares its element type with GetSpecialtyFields, which posts no id. Here technicianid is a
     * long and goes out as decimal text.
     */
    @FormUrlEncoded
    @POST("/api/GetTechnicianSpecialtyfields")
    Call<List<SpecialtyField>> sendParameters(
                                              @Field("technicianid") long technicianid,
                                              @Field("username") String username,
                                              @Field("password") String password,
                                              @Field("connectionname") String connectionname
    );

}
