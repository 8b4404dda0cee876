/*
 * Declares a Retrofit call that posts a new technician's profile with the shared login fields and
 * receives a list of Result objects. The profile covers name, mobile, national code, gender, birth
 * date, marital status, city and parish ids, address, introducer code and pass.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Result;

public interface TechnicianRegisterProfile {
    /**
     * gender and ismarid are boxed Booleans sent as "true" or "false", and a null one is dropped
     * from the form. Several Java names, such as first, code and refferCode, differ from the form
     * keys, and the server reads only the keys.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianRegister")
    Call<List<Result>> sendParameters(
                                      @Field("firstname") String first,
                                      @Field("lastname") String last,
                                      @Field("mobile") String mobile,
                                      @Field("nationalcode") String code,
                                      @Field("gender") Boolean gender,
                                      @Field("birthdate") String date,
                                      @Field("ismarid") Boolean marriedStatus,
                                      @Field("cityid") int cityid,
                                      @Field("parishid") int parishid,
                                      @Field("address") String address,
                                      @Field("introducercode") String refferCode,
                                      @Field("pass") String pass,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("connectionname") String connectionname
    );

}
