/*
 * Declares a Retrofit call that posts a technician id and a date string with the shared login
 * fields and receives a list of WorkCalendar entries.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.WorkCalendar;

public interface GetWorkCalendar {
    /**
     * date is sent verbatim as text, so its format is whatever the caller builds. InUpWorkCalendar
     * returns the same WorkCalendar type after posting a shift list.
     */
    @FormUrlEncoded
    @POST("/api/GetWorkCalendar")
    Call<List<WorkCalendar>> sendParameters(
                                            @Field("technicianid") int technicianid,
                                            @Field("date") String date,
                                            @Field("username") String username,
                                            @Field("password") String password,
                                            @Field("connectionname") String connectionname
    );

}
