/*
 * Declares a Retrofit call that posts a request's cost breakdown (wage, part price, other cost
 * with its description, discount, final price) with the shared login fields and receives a list of
 * Result objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Result;

public interface ExportationFactor {
    /**
     * Floats are form-encoded from their string form, so 1500f is sent as "1500.0" and 12345678f
     * as "1.2345678E7". finalprice is passed as given and is not computed from the other amounts
     * here.
     */
    @FormUrlEncoded
    @POST("/api/UpExportationFactor")
    Call<List<Result>> sendParameters(
                                      @Field("requestid") long requestid,
                                      @Field("wage") float wage,
                                      @Field("partprice") float partprice,
                                      @Field("othercost") float othercost,
                                      @Field("othercostdesc") String othercostdesc,
                                      @Field("discount") float discount,
                                      @Field("finalprice") float finalprice,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );

}
