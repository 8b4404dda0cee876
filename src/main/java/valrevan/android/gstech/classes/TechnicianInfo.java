/*
 * Holds a technician's profile and wallet amounts as read-only data. Every field is private and
 * has only a getter, so nothing in this class changes the values after the object is built.
 */
package valrevan.android.gstech.classes;

import java.io.Serializable;

/**
 * The technician's profile and wallet figures from Viewindividualprofile. Serializable, since it
 * travels to UserAccountActivity in a Bundle. The amounts are long; isMarid keeps the service's
 * spelling.
 */
public class TechnicianInfo implements Serializable {

    private int id;
    private String firstName;
    private String lastName;
    private String birthDate;
    private boolean gender;
    private boolean isMarid;
    private String email;
    private String accountNo;
    private String techLogo;
    private long credit;
    private String mobile;
    private long minAmount;
    private long blockedAmount;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public boolean getGender() {
        return gender;
    }

    /**
     * Boolean getters here use the get prefix, as getGender and getIsMarid, rather than the is
     * form.
     */
    public boolean getIsMarid() {
        return isMarid;
    }

    public String getEmail() {
        return email;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getTechLogo() {
        return techLogo;
    }

    public long getCredit() {
        return credit;
    }

    public String getMobile() {
        return mobile;
    }

    public long getMinAmount() {
        return minAmount;
    }

    public long getBlockedAmount() {
        return blockedAmount;
    }
}
