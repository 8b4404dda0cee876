/*
 * Declares a Retrofit call that posts a technician id, a polygone id, an isactive int and an
 * operation type with the shared login fields, and receives a list of Polygones.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Polygones;

public interface TechnicianPolygones {

    /**
     * isactive is an int rather than a boolean, so it goes out as digits such as "1" or "0".
     * technicianid is a long here.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianPolygones")
    Call<List<Polygones>> sendParameters(
                                         @Field("technicianid") long technicianid,
                                         @Field("polygoneid") int polygoneid,
                                         @Field("isactive") int isactive,
                                         @Field("optype") int optype,
                                         @Field("username") String username,
                                         @Field("password") String password,
                                         @Field("connectionname") String connectionname
    );
}
