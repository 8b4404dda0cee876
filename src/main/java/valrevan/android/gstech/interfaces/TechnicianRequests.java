/*
 * Declares a Retrofit call that posts a technician id with the shared login fields and receives a
 * list of Order records.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Order;

public interface TechnicianRequests {
    /**
     * Takes no optype, unlike TechnicianMissionsRequests, which returns the same Order type.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianRequests")
    Call<List<Order>> sendParameters(
                                     @Field("technicianid") int technicianid,
                                     @Field("username") String username,
                                     @Field("password") String password,
                                     @Field("connectionname") String connectionname
    );

}
