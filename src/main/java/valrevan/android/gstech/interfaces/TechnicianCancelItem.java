/*
 * Declares a Retrofit call that fetches a list of CancelItem records with only the username,
 * password and connectionname form fields.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.CancelItem;

public interface TechnicianCancelItem {
    /**
     * Returns items rather than a Result, unlike TechnicianCancelRequest, which posts ids and
     * returns Result.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianCancelItem")
    Call<List<CancelItem>> sendParameters(
                                          @Field("username") String username,
                                          @Field("password") String password,
                                          @Field("connectionname") String connectionname
    );

}
