package valrevan.android.gstech.classes;

/**
 * One service area and whether the technician works in it. returnValue is the outcome code of a
 * change (1 = done).
 */
public class Polygones {

    private int id;
    private String title;
    private boolean isActive;
    private int returnValue;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getReturnValue() {
        return returnValue;
    }
}
