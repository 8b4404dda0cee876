/*
 * Holds a technician's profile, counters and earnings as mapped by Gson from JSON, and is
 * Serializable so it can go through Java serialization. Each field has a fixed @SerializedName
 * key, and Gson reads and writes the fields directly, so accessor names have no effect on the
 * JSON. The constructor stores each argument through its setter with no validation, and a result
 * value is kept in returnValue alongside the profile data.
 */
package valrevan.android.gstech.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Technician implements Serializable {
    /**
     * gender is a primitive boolean, so a missing JSON value reads as false rather than as
     * unknown.
     */
    @Expose
    @SerializedName("gender")
    private boolean gender;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("cityId")
    private int cityId;
    /**
     * returnValue sits in the same object as the profile fields, so one response carries both a
     * result value and the technician data.
     */
    @Expose
    @SerializedName("returnValue")
    private int returnValue;
    @Expose
    @SerializedName("techLogo")
    private String techLogo;
    @Expose
    @SerializedName("dayActivity")
    private int dayActivity;
    /**
     * netIncome is a long, while earningThisMonth is an int capped at 2,147,483,647; nothing here
     * relates the two totals.
     */
    @Expose
    @SerializedName("netIncome")
    private long netIncome;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("birthDate")
    private String birthDate;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("successfulOrdersQty")
    private int successfulOrdersQty;
    /**
     * The JSON key abandonedSuggestionQTy keeps its capital T, and Gson matches keys
     * case-sensitively, so a payload sending abandonedSuggestionQty leaves this count at 0.
     */
    @Expose
    @SerializedName("abandonedSuggestionQTy")
    private int abandonedSuggestionQTy;
    @Expose
    @SerializedName("canceledOrdersQty")
    private int canceledOrdersQty;
    @Expose
    @SerializedName("earningThisMonth")
    private int earningThisMonth;
    @Expose
    @SerializedName("userName")
    private String userName;
    /**
     * smsCode is accessed through getSMSCode and setSMSCode rather than getSmsCode; Gson ignores
     * that difference because it maps the field itself.
     */
    @Expose
    @SerializedName("smsCode")
    private String smsCode;
    /**
     * technicianScore is a float, so a score such as 4.5 is kept exactly, while one such as 4.7 is
     * stored as the nearest float.
     */
    @Expose
    @SerializedName("technicianScore")
    private float technicianScore;
    @Expose
    @SerializedName("commentsQty")
    private int commentsQty;
    /**
     * technicianStatus is a bare int, as in Order; nothing in these classes maps its values to
     * meanings.
     */
    @Expose
    @SerializedName("technicianStatus")
    private int technicianStatus;
    /**
     * isAccepted is an int, not a boolean, so it can hold any int value rather than just two
     * states.
     */
    @Expose
    @SerializedName("isAccepted")
    private int isAccepted;


    /**
     * سازنده کلاس
     */
    public Technician(String firstName, String lastName, String birthDate, String email, int cityId, boolean gender,
                      String techLogo, int id, int dayActivity, long netIncome, int successfulOrdersQty,
                      int abandonedSuggestionQTy, int canceledOrdersQty, int earningThisMonth, String userName,
                      String smsCode, float technicianScore, int commentsQty, int technicianStatus, int returnValue,
                      int isAccepted) {

        // Each parameter goes to its own setter, so the call order here has no effect; isAccepted
        // is set first and returnValue last, matching neither the parameter order nor the field
        // order, and the many adjacent int parameters mean a swapped argument compiles without
        // error.
        setIsAccepted(isAccepted);
        setFirstName(firstName);
        setLastName(lastName);
        setBirthDate(birthDate);
        setEmail(email);
        setCityId(cityId);
        setGender(gender);
        setTechLogo(techLogo);
        setId(id);
        setDayActivity(dayActivity);
        setNetIncome(netIncome);
        setSuccessfulOrdersQty(successfulOrdersQty);
        setAbandonedSuggestionQTy(abandonedSuggestionQTy);
        setCanceledOrdersQty(canceledOrdersQty);
        setEarningThisMonth(earningThisMonth);
        setUserName(userName);
        setSMSCode(smsCode);
        setTechnicianScore(technicianScore);
        setCommentsQty(commentsQty);
        setTechnicianStatus(technicianStatus);
        setReturnValue(returnValue);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSMSCode() {
        return smsCode;
    }

    public void setSMSCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public boolean getGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public String getTechLogo() {
        return techLogo;
    }

    public void setTechLogo(String techLogo) {
        this.techLogo = techLogo;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getDayActivity() {
        return dayActivity;
    }

    public void setDayActivity(int dayActivity) {
        this.dayActivity = dayActivity;
    }

    public int getSuccessfulOrdersQty() {
        return successfulOrdersQty;
    }

    public void setSuccessfulOrdersQty(int successfulOrdersQty) {
        this.successfulOrdersQty = successfulOrdersQty;
    }

    public int getAbandonedSuggestionQTy() {
        return abandonedSuggestionQTy;
    }

    public void setAbandonedSuggestionQTy(int abandonedSuggestionQTy) {
        this.abandonedSuggestionQTy = abandonedSuggestionQTy;
    }

    public int getCanceledOrdersQty() {
        return canceledOrdersQty;
    }

    public void setCanceledOrdersQty(int canceledOrdersQty) {
        this.canceledOrdersQty = canceledOrdersQty;
    }

    public int getEarningThisMonth() {
        return earningThisMonth;
    }

    public void setEarningThisMonth(int earningThisMonth) {
        this.earningThisMonth = earningThisMonth;
    }

    public float getTechnicianScore() {
        return technicianScore;
    }

    public void setTechnicianScore(float technicianScore) {
        this.technicianScore = technicianScore;
    }

    public int getCommentsQty() {
        return commentsQty;
    }

    public void setCommentsQty(int commentsQty) {
        this.commentsQty = commentsQty;
    }

    public int getTechnicianStatus() {
        return technicianStatus;
    }

    public void setTechnicianStatus(int technicianStatus) {
        this.technicianStatus = technicianStatus;
    }

    public int getIsAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(int isAccepted) {
        this.isAccepted = isAccepted;
    }

    public long getNetIncome() {
        return netIncome;
    }

    public void setNetIncome(long netIncome) {
        this.netIncome = netIncome;
    }
}
