/*
 * Declares a Retrofit call that fetches a list of SocialPages records, sending only the username,
 * password and connectionname form fields.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.SocialPages;

public interface GetSocialPages {
    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @FormUrlEncoded
    @POST("/api/LinkToSocialPages")
    Call<List<SocialPages>> sendParameters(
                                           @Field("username") String username,
                                           @Field("password") String password,
                                           @Field("connectionname") String connectionname
    );

}
