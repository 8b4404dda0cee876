package valrevan.android.gstech.classes;

/**
 * One reason a technician can give for cancelling an assigned order.
 */
public class CancelItem {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
