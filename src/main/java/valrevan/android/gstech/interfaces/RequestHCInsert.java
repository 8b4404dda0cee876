/*
 * Declares a Retrofit call that posts a request id, a type id, a float score and a description
 * with the shared login fields and receives a list of Result objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Result;

public interface RequestHCInsert {
    @FormUrlEncoded
    @POST("/api/RequestHCInsert")
    Call<List<Result>> sendParameters(
                                      @Field("requestid") long requestId,
                                      @Field("typeid") int typeId,
                                      @Field("score") float score,
                                      @Field("description") String description,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );
}
