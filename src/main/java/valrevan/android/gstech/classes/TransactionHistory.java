package valrevan.android.gstech.classes;

/**
 * One movement of the technician's wallet. transactionType 1 is a decrease and 2 an increase;
 * remainAmount is the balance after it.
 */
public class TransactionHistory {

    private int transactionType;
    private long price;
    private String transactionDateTime;
    private String description;
    private String requestNo;
    private long remainAmount;

    public int getTransactionType() {
        return transactionType;
    }

    public long getPrice() {
        return price;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public String getDescription() {
        return description;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public long getRemainAmount() {
        return remainAmount;
    }
}
