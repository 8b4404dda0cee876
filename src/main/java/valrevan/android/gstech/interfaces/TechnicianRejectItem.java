/*
 * Declares a Retrofit call that fetches a list of RejectItem records with only the username,
 * password and connectionname form fields.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.RejectItem;

public interface TechnicianRejectItem {

    /**
     * Has the same shape as TechnicianCancelItem and differs only in path and result type.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianRejectItem")
    Call<List<RejectItem>> sendParameters(
                                          @Field("username") String username,
                                          @Field("password") String password,
                                          @Field("connectionname") String connectionname
    );

}
