/*
 * Declares a Retrofit call that posts a technician id with start and end date strings and the
 * shared login fields, and receives a list of FinancialItems.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.FinancialItems;

public interface TechnicianFinancialStatements {
    /**
     * Both dates go out as raw text, so the caller must format them the way the server parses
     * them. Nothing here checks that startdate precedes enddate.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianFinancial")
    Call<List<FinancialItems>> sendParameters(
                                              @Field("technicianid") int technicianid,
                                              @Field("startdate") String startdate,
                                              @Field("enddate") String enddate,
                                              @Field("username") String username,
                                              @Field("password") String password,
                                              @Field("connectionname") String connectionname
    );

}
