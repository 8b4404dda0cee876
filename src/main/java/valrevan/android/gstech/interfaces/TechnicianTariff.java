/*
 * Declares a Retrofit call that posts a technician id, a service group detail id, a selected
 * repair id, a long price and an operation type with the shared login fields, and receives a list
 * of Tariffs.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Tariffs;

public interface TechnicianTariff {
    /**
     * One method serves every optype value, and all of the id and price fields are sent each time,
     * whatever the operation.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianTariff")
    Call<List<Tariffs>> sendParameters(
                                       @Field("technicianid") int technicianid,
                                       @Field("servicegroupdetailid") int servicegroupdetailid,
                                       @Field("serviceselectedrepairid") int serviceselectedrepairid,
                                       @Field("price") long price,
                                       @Field("optype") int optype,
                                       @Field("username") String username,
                                       @Field("password") String password,
                                       @Field("connectionname") String connectionname
    );
}
