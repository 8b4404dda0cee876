/*
 * Declares a Retrofit call that posts a request id plus the username, password and connectionname
 * form fields and receives a list of ConsumerFactor objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.ConsumerFactor;

public interface ConsumerFactorView {
    /**
     * The leading slash makes Retrofit resolve this path against the host root of the base URL.
     */
    @FormUrlEncoded
    @POST("/api/ConsumerFactor")
    Call<List<ConsumerFactor>> sendParameters(
                                              @Field("requestid") long requestid,
                                              @Field("username") String username,
                                              @Field("password") String password,
                                              @Field("connectionname") String connectionname
    );

}
