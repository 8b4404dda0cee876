/*
 * Holds one order record as a plain mutable bean. The constructor copies all of its arguments into
 * private fields through the public setters, and each field is then read or replaced through a
 * matching getter and setter. No setter validates, converts or derives anything, so nulls,
 * negative amounts and out-of-range coordinates are kept exactly as passed. Unlike the
 * Gson-annotated classes beside it, it carries no serialization annotations and does not implement
 * Serializable, so it cannot be used where a Serializable is required.
 */
package valrevan.android.gstech.classes;

public class Order {

    /**
     * statusId is stored separately from statusTitle, and nothing here keeps the number and its
     * text in step, so changing one through its setter leaves the other as it was.
     */
    private int statusId;
    private String title;
    private String statusTitle;
    /**
     * requestId (a long) and requestNo (a string) are independent fields; neither is computed from
     * the other.
     */
    private long requestId;
    private String requestNo;
    private int priceType;
    private String dateAndTime;
    private String avatarLogo;
    /**
     * price is a long while preFactorPrice is a float and franchiseeAmount an int, so moving a
     * long amount into the int field needs a cast that loses any value above 2,147,483,647.
     */
    private long price;
    private long discountPrice;
    private String parishName;
    private int suggestionQty;
    /**
     * isHc and showPhoneNo are primitive booleans, so there is no unset state: an object built
     * through the constructor holds true or false for each.
     */
    private boolean isHc;
    private boolean showPhoneNo;
    private String technicianComment;
    private String personalAddress;
    /**
     * latitude and longitude are plain doubles with no range check; whatever the caller passes is
     * stored unchanged.
     */
    private double latitude;
    private double longitude;
    /**
     * A float keeps whole numbers exactly only up to 16,777,216; for example 16,777,217 passed
     * here is read back as 16,777,216, so larger values lose their last digits.
     */
    private float preFactorPrice;
    /**
     * score is a whole number, unlike the float score held by Technician, so a fractional rating
     * cannot be kept here.
     */
    private int score;
    private String hcComment;
    private String technicianFName;
    private long discountLimit;
    private int discountType;
    private int technicianStatus;
    /**
     * technicianCreditAmount and technicianMinAmount are longs stored side by side; this class
     * never compares them.
     */
    private long technicianCreditAmount;
    private long technicianMinAmount;
    /**
     * Both the field names and the accessor names use the spelling Srevice, so callers must use
     * getTechnicianMaxSreviceShow and getTechnicianQtySreviceShow exactly as written; nothing here
     * checks the quantity against the maximum.
     */
    private int technicianMaxSreviceShow;
    private int technicianQtySreviceShow;
    /**
     * franchiseeAmount is an int, so it tops out at 2,147,483,647, and franchiseePercent has no
     * range check, so a value such as 150 or -5 is stored unchanged.
     */
    private int franchiseeAmount;
    private int franchiseePercent;
    private String consumerFullName;


    /**
     * سازنده کلاس
     */
    public Order(String title, int statusId, String statusTitle, long requestId, String requestNo, int priceType, String dateAndTime, String avatarLogo,
                 long price, long discountPrice, String parishName, int suggestionQty, boolean isHc, boolean showPhoneNo, String technicianComment,
                 String personalAddress, double latitude, double longitude, float preFactorPrice, int score, String hcComment, String technicianFName,
                 long discountLimit, int discountType, int technicianStatus, long technicianCreditAmount, long technicianMinAmount,
                 int technicianMaxSreviceShow, int technicianQtySreviceShow, int franchiseeAmount, int franchiseePercent, String consumerFullName) {
        // Each parameter goes to its own setter, so the order of these calls has no effect. The
        // parameter list starts with title before statusId and later follows its own order rather
        // than the field order, so positional arguments must follow the signature, and adjacent
        // parameters of the same type compile even when swapped.
        setConsumerFullName(consumerFullName);
        setTechnicianCreditAmount(technicianCreditAmount);
        setTechnicianMinAmount(technicianMinAmount);
        setTechnicianMaxSreviceShow(technicianMaxSreviceShow);
        setTechnicianQtySreviceShow(technicianQtySreviceShow);
        setTechnicianStatus(technicianStatus);
        setTitle(title);
        setStatusId(statusId);
        setStatusTitle(statusTitle);
        setRequestId(requestId);
        setRequestNo(requestNo);
        setPriceType(priceType);
        setDateAndTime(dateAndTime);
        setAvatarLogo(avatarLogo);
        setPrice(price);
        setDiscountLimit(discountLimit);
        setDiscountType(discountType);
        // discountPrice is stored as given; it is not computed from price, discountLimit or
        // discountType, so a caller changing the price must update it separately.
        setDiscountPrice(discountPrice);
        setParishName(parishName);
        setSuggestionQty(suggestionQty);
        setIsHc(isHc);
        setShowPhoneNo(showPhoneNo);
        setTechnicianComment(technicianComment);
        setPersonalAddress(personalAddress);
        setLatitude(latitude);
        setLongitude(longitude);
        setPreFactorPrice(preFactorPrice);
        setScore(score);
        setHcComment(hcComment);
        setTechnicianFName(technicianFName);
        setFranchiseeAmount(franchiseeAmount);
        setFranchiseePercent(franchiseePercent);
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public String getAvatarLogo() {
        return avatarLogo;
    }

    public void setAvatarLogo(String avatarLogo) {
        this.avatarLogo = avatarLogo;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(long discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getParishName() {
        return parishName;
    }

    public void setParishName(String parishName) {
        this.parishName = parishName;
    }

    public int getSuggestionQty() {
        return suggestionQty;
    }

    public void setSuggestionQty(int suggestionQty) {
        this.suggestionQty = suggestionQty;
    }

    public boolean getIsHc() {
        return isHc;
    }

    public void setIsHc(boolean isHc) {
        this.isHc = isHc;
    }

    public boolean getShowPhoneNo() {
        return showPhoneNo;
    }

    public void setShowPhoneNo(boolean showPhoneNo) {
        this.showPhoneNo = showPhoneNo;
    }

    public String getTechnicianComment() {
        return technicianComment;
    }

    public void setTechnicianComment(String technicianComment) {
        this.technicianComment = technicianComment;
    }

    public String getPersonalAddress() {
        return personalAddress;
    }

    public void setPersonalAddress(String personalAddress) {
        this.personalAddress = personalAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getPreFactorPrice() {
        return preFactorPrice;
    }

    public void setPreFactorPrice(float preFactorPrice) {
        this.preFactorPrice = preFactorPrice;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getHcComment() {
        return hcComment;
    }

    public void setHcComment(String hcComment) {
        this.hcComment = hcComment;
    }

    public String getTechnicianFName() {
        return technicianFName;
    }

    public void setTechnicianFName(String technicianFName) {
        this.technicianFName = technicianFName;
    }

    public long getDiscountLimit() {
        return discountLimit;
    }

    public void setDiscountLimit(long discountLimit) {
        this.discountLimit = discountLimit;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getTechnicianStatus() {
        return technicianStatus;
    }

    public void setTechnicianStatus(int technicianStatus) {
        this.technicianStatus = technicianStatus;
    }

    public long getTechnicianCreditAmount() {
        return technicianCreditAmount;
    }

    public void setTechnicianCreditAmount(long technicianCreditAmount) {
        this.technicianCreditAmount = technicianCreditAmount;
    }

    public long getTechnicianMinAmount() {
        return technicianMinAmount;
    }

    public void setTechnicianMinAmount(long technicianMinAmount) {
        this.technicianMinAmount = technicianMinAmount;
    }

    public int getTechnicianMaxSreviceShow() {
        return technicianMaxSreviceShow;
    }

    public void setTechnicianMaxSreviceShow(int technicianMaxSreviceShow) {
        this.technicianMaxSreviceShow = technicianMaxSreviceShow;
    }

    public int getTechnicianQtySreviceShow() {
        return technicianQtySreviceShow;
    }

    public void setTechnicianQtySreviceShow(int technicianQtySreviceShow) {
        this.technicianQtySreviceShow = technicianQtySreviceShow;
    }

    public int getFranchiseeAmount() {
        return franchiseeAmount;
    }

    public void setFranchiseeAmount(int franchiseeAmount) {
        this.franchiseeAmount = franchiseeAmount;
    }

    public int getFranchiseePercent() {
        return franchiseePercent;
    }

    public void setFranchiseePercent(int franchiseePercent) {
        this.franchiseePercent = franchiseePercent;
    }

    public String getConsumerFullName() {
        return consumerFullName;
    }

    public void setConsumerFullName(String consumerFullName) {
        this.consumerFullName = consumerFullName;
    }
}
