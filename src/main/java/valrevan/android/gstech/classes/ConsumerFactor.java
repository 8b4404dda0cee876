/*
 * Holds one invoice for a consumer's service request as a flat value object: text fields for the
 * people, address, request and dates, and whole-number amounts for wage, consumables, other cost,
 * discount, final price and commission. Gson reads and writes each field under the JSON key in its
 * @SerializedName, and @Expose keeps every field included when Gson skips unannotated fields. The
 * constructor and setters store values unchanged, so no field is validated or derived from
 * another. Serializable lets an instance travel in a Bundle or Intent extra.
 */
package valrevan.android.gstech.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsumerFactor implements Serializable {

    /**
     * JSON keys match the field names exactly, so renaming a field keeps the wire format only
     * while the annotation string stays the same.
     */
    @SerializedName("consumerName")
    @Expose
    private String consumerName;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("addressTxt")
    @Expose
    private String addressTxt;
    @SerializedName("serviceGroupDetailTitle")
    @Expose
    private String serviceGroupDetailTitle;
    @SerializedName("requestNo")
    @Expose
    private String requestNo;
    @SerializedName("technicianName")
    @Expose
    private String technicianName;
    /**
     * Dates stay as raw strings; no parsing or format check happens here, so callers see whatever
     * text was supplied.
     */
    @SerializedName("requestDate")
    @Expose
    private String requestDate;
    @SerializedName("paymentType")
    @Expose
    private String paymentType;
    @SerializedName("createDate")
    @Expose
    private String createDate;
    /**
     * The money amounts below are int, except commissionAmount, which is long; an int holds at
     * most 2,147,483,647.
     */
    @SerializedName("wage")
    @Expose
    private int wage;
    @SerializedName("consumablesPrice")
    @Expose
    private int consumablesPrice;
    @SerializedName("otherCost")
    @Expose
    private int otherCost;
    @SerializedName("technicianDescription")
    @Expose
    private String technicianDescription;
    @SerializedName("discountPrice")
    @Expose
    private int discountPrice;
    /**
     * finalPrice is stored as given; nothing here checks it against wage + consumablesPrice +
     * otherCost - discountPrice.
     */
    @SerializedName("finalPrice")
    @Expose
    private int finalPrice;
    @SerializedName("commissionAmount")
    @Expose
    private long commissionAmount;




    /**
     * Arguments follow the field order, with commissionAmount last; setting it first changes
     * nothing, because each setter only assigns its own field.
     */
    public ConsumerFactor(String consumerName, String mobile, String addressTxt, String serviceGroupDetailTitle, String requestNo, String technicianName, String requestDate, String paymentType, String createDate, int wage, int consumablesPrice, int otherCost, String technicianDescription, int discountPrice, int finalPrice, long commissionAmount) {
        setCommissionAmount(commissionAmount);
        setConsumerName(consumerName);
        setMobile(mobile);
        setAddressTxt(addressTxt);
        setServiceGroupDetailTitle(serviceGroupDetailTitle);
        setRequestNo(requestNo);
        setTechnicianName(technicianName);
        setRequestDate(requestDate);
        setPaymentType(paymentType);
        setCreateDate(createDate);
        setWage(wage);
        setConsumablesPrice(consumablesPrice);
        setOtherCost(otherCost);
        setTechnicianDescription(technicianDescription);
        setDiscountPrice(discountPrice);
        setFinalPrice(finalPrice);

    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddressTxt() {
        return addressTxt;
    }

    public void setAddressTxt(String addressTxt) {
        this.addressTxt = addressTxt;
    }

    public String getServiceGroupDetailTitle() {
        return serviceGroupDetailTitle;
    }

    public void setServiceGroupDetailTitle(String serviceGroupDetailTitle) {
        this.serviceGroupDetailTitle = serviceGroupDetailTitle;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getTechnicianName() {
        return technicianName;
    }

    public void setTechnicianName(String technicianName) {
        this.technicianName = technicianName;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * The int amount getters box to Integer, so they never return null; the matching setters unbox
     * their Integer argument, so passing null throws NullPointerException.
     */
    public Integer getWage() {
        return wage;
    }

    public void setWage(Integer wage) {
        this.wage = wage;
    }

    public Integer getConsumablesPrice() {
        return consumablesPrice;
    }

    public void setConsumablesPrice(Integer consumablesPrice) {
        this.consumablesPrice = consumablesPrice;
    }

    public Integer getOtherCost() {
        return otherCost;
    }

    public void setOtherCost(Integer otherCost) {
        this.otherCost = otherCost;
    }

    public String getTechnicianDescription() {
        return technicianDescription;
    }

    public void setTechnicianDescription(String technicianDescription) {
        this.technicianDescription = technicianDescription;
    }

    public Integer getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Integer discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Integer getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(Integer finalPrice) {
        this.finalPrice = finalPrice;
    }

    /**
     * Unlike the other amounts, commission uses primitive long in both the getter and the setter,
     * so no boxing or null case arises.
     */
    public long getCommissionAmount() {
        return commissionAmount;
    }

    public void setCommissionAmount(long commissionAmount) {
        this.commissionAmount = commissionAmount;
    }
}
