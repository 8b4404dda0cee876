/*
 * Declares a Retrofit call that posts a mobile number with the shared login fields and receives a
 * list of RandomCode objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.RandomCode;

public interface GetRandomCode {
    /**
     * mobile is a String, so leading zeros go out exactly as passed. A null value is left out of
     * the form body entirely.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianGetRandomCode")
    Call<List<RandomCode>> sendParameters(
                                          @Field("mobile") String mobile,
                                          @Field("username") String username,
                                          @Field("password") String password,
                                          @Field("connectionname") String connectionname
    );

}
