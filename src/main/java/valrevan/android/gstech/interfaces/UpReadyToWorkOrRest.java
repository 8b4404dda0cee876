/*
 * Declares a Retrofit call that posts a long technician id and an int status id with the shared
 * login fields and receives a list of Result objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Result;

public interface UpReadyToWorkOrRest {
    /**
     * statusid is sent as plain decimal text next to the technician id.
     */
    @FormUrlEncoded
    @POST("/api/ReadyToWorkOrRest")
    Call<List<Result>> sendParameters(
                                      @Field("technicianid") long technicianid,
                                      @Field("statusid") int statusid,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );

}
