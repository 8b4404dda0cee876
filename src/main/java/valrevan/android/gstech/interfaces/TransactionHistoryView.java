/*
 * Declares a Retrofit call that posts a long technician id with the shared login fields and
 * receives a list of TransactionHistory entries.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.TransactionHistory;

public interface TransactionHistoryView {
    /**
     * Unlike TechnicianFinancialStatements, this call sends no date range, only the id.
     */
    @FormUrlEncoded
    @POST("/api/TransactionHistoryView")
    Call<List<TransactionHistory>> sendParameters(
                                                  @Field("technicianid") long technicianid,
                                                  @Field("username") String username,
                                                  @Field("password") String password,
                                                  @Field("connectionname") String connectionname
    );

}
