/*
 * Declares a Retrofit call that posts a technician id and a long price with the shared login
 * fields and receives a list of Result objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Result;

public interface TechnicianDepositRequest {
    /**
     * price is sent as decimal text with no fraction, for example 500000 as "500000".
     */
    @FormUrlEncoded
    @POST("/api/TechnicianDepositRequest")
    Call<List<Result>> sendParameters(
                                      @Field("technicianid") int technicianid,
                                      @Field("price") long price,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );

}
