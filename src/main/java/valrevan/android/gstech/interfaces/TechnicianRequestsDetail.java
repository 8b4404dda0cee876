/*
 * Declares a Retrofit call that posts a long request id with the shared login fields and receives
 * a list of OrderDetail records.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.OrderDetail;

public interface TechnicianRequestsDetail {
    /**
     * The response is typed as a list even for one request id, so the caller must handle an empty
     * list.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianRequestsDetail")
    Call<List<OrderDetail>> sendParameters(
                                           @Field("requestid") long requestid,
                                           @Field("username") String username,
                                           @Field("password") String password,
                                           @Field("connectionname") String connectionname
    );

}
