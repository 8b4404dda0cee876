/*
 * Declares a Retrofit call that fetches a list of City records, sending only the username,
 * password and connectionname form fields.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.City;

public interface GetDataCity {
    /**
     * No filter field is sent, so the caller cannot narrow which cities come back.
     */
    @FormUrlEncoded
    @POST("/api/Cities")
    Call<List<City>> sendParameters(
                                    @Field("username") String username,
                                    @Field("password") String password,
                                    @Field("connectionname") String connectionname
    );

}
