/*
 * Declares a Retrofit call that fetches a list of SpecialtyField records with only the shared
 * login fields.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.SpecialtyField;

public interface GetSpecialtyFields {
    /**
     * Unlike GetTechnicianSpecialtyFields, which returns the same element type, this call sends no
     * technician id.
     */
    @FormUrlEncoded
    @POST("/api/GetSpecialtyFields")
    Call<List<SpecialtyField>> sendParameters(
                                              @Field("username") String username,
                                              @Field("password") String password,
                                              @Field("connectionname") String connectionname
    );

}
