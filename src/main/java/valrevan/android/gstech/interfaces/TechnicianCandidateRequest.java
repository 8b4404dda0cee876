/*
 * Declares a Retrofit call that posts a request id, technician id, a message and a price with the
 * shared login fields and receives a list of Result objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Result;

public interface TechnicianCandidateRequest {
    /**
     * The path is MessageTechnicianCandidate, not the interface name. price is a long sent as
     * whole-number text, for example 120000 as "120000".
     */
    @FormUrlEncoded
    @POST("/api/MessageTechnicianCandidate")
    Call<List<Result>> sendParameters(
                                      @Field("requestid") long requestid,
                                      @Field("technicianid") int technicianid,
                                      @Field("message") String message,
                                      @Field("price") long price,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );

}
