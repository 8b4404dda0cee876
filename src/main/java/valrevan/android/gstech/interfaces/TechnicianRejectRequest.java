/*
 * Declares a Retrofit call that posts a request id, technician id, a string id and a user id with
 * the shared login fields and receives a list of Result objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Result;

public interface TechnicianRejectRequest {
    /**
     * Same fields as TechnicianCancelRequest, so the path alone tells the two requests apart.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianRejectRequest")
    Call<List<Result>> sendParameters(
                                      @Field("requestid") long requestid,
                                      @Field("technicianid") int technicianid,
                                      @Field("id") String id,
                                      @Field("userid") long userid,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );

}
