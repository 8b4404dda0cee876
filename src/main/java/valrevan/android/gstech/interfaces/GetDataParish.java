/*
 * Declares a Retrofit call that posts a city id with the shared login fields and receives a list
 * of Parish records.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Parish;

public interface GetDataParish {
    /**
     * cityid is form-encoded as decimal text, so 12 is sent as "12".
     */
    @FormUrlEncoded
    @POST("/api/Parish")
    Call<List<Parish>> sendParameters(
                                      @Field("cityid") int cityid,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );

}
