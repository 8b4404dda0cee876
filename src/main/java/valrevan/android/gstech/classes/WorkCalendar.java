/*
 * Holds one shift date with four boolean flags for the day's four parts and an integer return
 * value. The constructor stores them in parameter order through setters, and unlike ShowCalendar
 * it has no Gson annotations and is not Serializable.
 */
package valrevan.android.gstech.classes;

public class WorkCalendar {
    /**
     * خصوصیت تاریخ
     */
    private String shiftDate;

    /**
     * خصوصیت قسمت اول
     */
    private boolean morning;

    /**
     * خصوصیت قسمت دوم
     */
    private boolean moon;

    /**
     * خصوصیت قسمت سوم
     */
    private boolean evening;

    /**
     * خصوصیت قسمت چهارم
     */
    private boolean night;

    /**
     * خصوصیت مقدار بازگشتی
     */
    private int returnValue;

    /**
     * سازنده کلاس
     */
    public WorkCalendar(String shiftDate, boolean morning, boolean moon, boolean evening, boolean night,
                        int returnValue) {

        // shiftDate is kept as a string and never parsed, so any format the caller passes is
        // stored unchanged, including null.
        setShiftDate(shiftDate);
        setMorning(morning);
        setMoon(moon);
        setEvening(evening);
        setNight(night);
        setReturnValue(returnValue);
    }

    public String getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(String shiftDate) {
        this.shiftDate = shiftDate;
    }

    public boolean getMorning() {
        return morning;
    }

    public void setMorning(boolean morning) {
        this.morning = morning;
    }

    public boolean getMoon() {
        return moon;
    }

    public void setMoon(boolean moon) {
        this.moon = moon;
    }

    public boolean getEvening() {
        return evening;
    }

    public void setEvening(boolean evening) {
        this.evening = evening;
    }

    public boolean getNight() {
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }
}
