/*
 * Declares a Retrofit call that posts user and pass values alongside the separate username,
 * password and connectionname fields and receives a list of Result objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Result;

public interface TechnicianChangePassword {
    /**
     * user and pass are distinct form keys from username and password. Swapping the arguments
     * would send each value under the wrong key.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianChangePassword")
    Call<List<Result>> sendParameters(
                                      @Field("user") String user,
                                      @Field("pass") String pass,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );

}
