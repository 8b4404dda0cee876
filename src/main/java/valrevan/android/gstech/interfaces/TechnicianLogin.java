/*
 * Declares a Retrofit call that posts a technician username, a pass and a token key with the
 * shared username, password and connectionname fields, and receives a list of Technician records.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Technician;

public interface TechnicianLogin {
    /**
     * technicianusername and pass are separate from the trailing username and password keys, so
     * both pairs travel in one form body.
     */
    @FormUrlEncoded
    @POST("/api/NewTechnicianLogin")
    Call<List<Technician>> sendParameters(
                                          @Field("technicianusername") String technicianusername,
                                          @Field("pass") String pass,
                                          @Field("tokenkey") String tokenkey,
                                          @Field("username") String username,
                                          @Field("password") String password,
                                          @Field("connectionname") String connectionname
    );

}
