/*
 * Declares a Retrofit call that posts a technician id and an operation type with the shared login
 * fields and receives a list of Order records.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Order;

public interface TechnicianMissionsRequests {
    /**
     * Shares the Order result type with TechnicianRequests, which sends no optype.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianMissionsRequests")
    Call<List<Order>> sendParameters(
                                     @Field("technicianid") int technicianid,
                                     @Field("optype") int optype,
                                     @Field("username") String username,
                                     @Field("password") String password,
                                     @Field("connectionname") String connectionname
    );

}
