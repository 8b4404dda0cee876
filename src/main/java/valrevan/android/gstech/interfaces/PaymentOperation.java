/*
 * Declares a Retrofit call that posts one payment record (payment id, user id, technician id,
 * total amount, reference id, result code, creator and an operation type) with the shared login
 * fields and receives a list of Payment objects.
 */
package valrevan.android.gstech.interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import valrevan.android.gstech.classes.Payment;

public interface PaymentOperation {
    /**
     * optype is posted with the same field set every time, and its meaning is defined by the
     * server. totalamount is a long, so amounts go out as whole numbers, for example 250000 as
     * "250000".
     */
    @FormUrlEncoded
    @POST("/api/Payment")
    Call<List<Payment>> sendParameters(
                                       @Field("paymentid") long paymentid,
                                       @Field("userid") long userid,
                                       @Field("techid") int techid,
                                       @Field("totalamount") long totalamount,
                                       @Field("refid") String refid,
                                       @Field("resultcode") int resultcode,
                                       @Field("createdBy") String createdBy,
                                       @Field("optype") int optype,
                                       @Field("username") String username,
                                       @Field("password") String password,
                                       @Field("connectionname") String connectionname
    );

}
