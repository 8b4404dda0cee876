/*
 * Declares a Retrofit call that posts a long request id to the GetStartedRequest path with the
 * shared login fields and receives a list of Result objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Result;

public interface UpGetStartedRequest {
    /**
     * Only requestid identifies the target, and no technician id is sent.
     */
    @FormUrlEncoded
    @POST("/api/GetStartedRequest")
    Call<List<Result>> sendParameters(
                                      @Field("requestid") long requestid,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );

}
