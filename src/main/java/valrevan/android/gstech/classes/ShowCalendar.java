/*
 * Describes one calendar day for display as mapped by Gson: the shift date, its date name and week
 * day name, plus four booleans that flag separate parts of that day. Objects come either from JSON
 * through the fixed @SerializedName keys or from the constructor, which stores each argument
 * through its setter. The class is Serializable, so instances can go through Java serialization.
 */
package valrevan.android.gstech.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShowCalendar implements Serializable {

    @Expose
    @SerializedName("shiftDate")
    private String shiftDate;
    @Expose
    @SerializedName("dateName")
    private String dateName;
    @Expose
    @SerializedName("weekDayName")
    private String weekDayName;
    /**
     * The four flags are primitive booleans, so any flag missing from the JSON is left false
     * rather than null.
     */
    @Expose
    @SerializedName("morning")
    private boolean morning;
    @Expose
    @SerializedName("moon")
    private boolean moon;
    @Expose
    @SerializedName("evening")
    private boolean evening;
    @Expose
    @SerializedName("night")
    private boolean night;

    /**
     * سازنده کلاس
     */
    public ShowCalendar(String shiftDate, String dateName, String weekDayName, boolean morning,
                        boolean moon, boolean evening, boolean night) {

        // weekDayName is set before dateName, the reverse of the parameter order; the setters are
        // independent, so this has no effect, but both are Strings, so swapping them at a call
        // site still compiles.
        setShiftDate(shiftDate);
        setWeekDayName(weekDayName);
        setDateName(dateName);
        setMorning(morning);
        setMoon(moon);
        setEvening(evening);
        setNight(night);
    }

    public String getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(String shiftDate) {
        this.shiftDate = shiftDate;
    }

    public String getDateName() {
        return dateName;
    }

    public void setDateName(String dateName) {
        this.dateName = dateName;
    }

    public String getWeekDayName() {
        return weekDayName;
    }

    public void setWeekDayName(String weekDayName) {
        this.weekDayName = weekDayName;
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
}
