/*
 * Carries a financial summary as six long amounts: net income, total invoice, specialist wage,
 * commission, cash payment and credit payment. Gson maps each field to the JSON key named in its
 * @SerializedName. The constructor and setters store values unchanged, so no amount is checked
 * against the others or computed from them. Serializable lets the summary be passed between
 * components in a Bundle.
 */
package valrevan.android.gstech.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FinancialItems implements Serializable {

    /**
     * Primitive long fields can never be null, so a caller always reads a number, 0 when nothing
     * was set.
     */
    @SerializedName("netIncome")
    @Expose
    private long netIncome;
    @SerializedName("totalInvoice")
    @Expose
    private long totalInvoice;
    @SerializedName("specialistWage")
    @Expose
    private long specialistWage;
    @SerializedName("commissionAmount")
    @Expose
    private long commissionAmount;
    @SerializedName("cashPayment")
    @Expose
    private long cashPayment;
    @SerializedName("creditPayment")
    @Expose
    private long creditPayment;

    /**
     * Parameters are in the same order as the fields; because all six are longs, swapping two
     * arguments still compiles without any error.
     */
    public FinancialItems(long netIncome, long totalInvoice, long specialistWage, long commissionAmount, long cashPayment, long creditPayment) {
        setNetIncome(netIncome);
        setTotalInvoice(totalInvoice);
        setSpecialistWage(specialistWage);
        setCommissionAmount(commissionAmount);
        setCashPayment(cashPayment);
        setCreditPayment(creditPayment);

    }

    public long getNetIncome() {
        return netIncome;
    }

    public void setNetIncome(long netIncome) {
        this.netIncome = netIncome;
    }

    public long getTotalInvoice() {
        return totalInvoice;
    }

    public void setTotalInvoice(long totalInvoice) {
        this.totalInvoice = totalInvoice;
    }

    public long getSpecialistWage() {
        return specialistWage;
    }

    public void setSpecialistWage(long specialistWage) {
        this.specialistWage = specialistWage;
    }

    public long getCommissionAmount() {
        return commissionAmount;
    }

    public void setCommissionAmount(long commissionAmount) {
        this.commissionAmount = commissionAmount;
    }

    public long getCashPayment() {
        return cashPayment;
    }

    public void setCashPayment(long cashPayment) {
        this.cashPayment = cashPayment;
    }

    public long getCreditPayment() {
        return creditPayment;
    }

    public void setCreditPayment(long creditPayment) {
        this.creditPayment = creditPayment;
    }

}
