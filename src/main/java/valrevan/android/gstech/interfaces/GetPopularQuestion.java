/*
 * Declares a Retrofit call that takes only the username, password and connectionname form fields
 * and returns a list of Faq entries.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Faq;

public interface GetPopularQuestion {
    /**
     * A Retrofit Call runs once, so a repeat request needs a clone.
     */
    @FormUrlEncoded
    @POST("/api/PopularQuestion")
    Call<List<Faq>> sendParameters(
                                   @Field("username") String username,
                                   @Field("password") String password,
                                   @Field("connectionname") String connectionname
    );

}
