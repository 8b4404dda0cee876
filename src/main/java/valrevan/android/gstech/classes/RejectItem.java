package valrevan.android.gstech.classes;

/**
 * One reason a technician can give for turning down or withdrawing from an order.
 */
public class RejectItem {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
