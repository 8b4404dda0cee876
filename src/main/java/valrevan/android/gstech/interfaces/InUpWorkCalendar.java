/*
 * Declares a Retrofit call that posts a shiftlist string for a technician id with the shared login
 * fields and receives a list of WorkCalendar entries.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.WorkCalendar;

public interface InUpWorkCalendar {
    /**
     * The whole shift list goes in one form field, so the caller must pack it into a single string
     * first.
     */
    @FormUrlEncoded
    @POST("/api/InUpWorkCalendar")
    Call<List<WorkCalendar>> sendParameters(
                                            @Field("shiftlist") String shiftlist,
                                            @Field("technicianid") int technicianid,
                                            @Field("username") String username,
                                            @Field("password") String password,
                                            @Field("connectionname") String connectionname
    );

}
