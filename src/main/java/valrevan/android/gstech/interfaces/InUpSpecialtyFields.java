/*
 * Declares a Retrofit call that posts a subMenus string and a technician id with the shared login
 * fields and receives a list of Result objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Result;

public interface InUpSpecialtyFields {
    /**
     * subMenus travels as a single form value, so any list must be packed into one string by the
     * caller before this call.
     */
    @FormUrlEncoded
    @POST("/api/InUpSpecialtyFields")
    Call<List<Result>> sendParameters(
                                      @Field("subMenus") String subMenus,
                                      @Field("technicianid") int technicianid,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );

}
