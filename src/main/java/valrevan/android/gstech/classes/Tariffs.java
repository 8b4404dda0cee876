package valrevan.android.gstech.classes;

/**
 * One repair item of a sub-service with the technician's price for it. description may be null.
 * returnValue is the outcome code of a price change (1 = done).
 */
public class Tariffs {

    private int id;
    private String repairTitle;
    private String description;
    private long price;
    private int returnValue;

    public int getId() {
        return id;
    }

    public String getRepairTitle() {
        return repairTitle;
    }

    public String getDescription() {
        return description;
    }

    public long getPrice() {
        return price;
    }

    public int getReturnValue() {
        return returnValue;
    }
}
