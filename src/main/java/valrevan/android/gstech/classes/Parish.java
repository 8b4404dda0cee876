package valrevan.android.gstech.classes;

/**
 * One parish (district) of a city, as the Parish service sends it and as the local Parish table
 * keeps it.
 */
public class Parish {

    private int id;
    private String title;
    private int cityId;
    private String modifiedDate;
    private double latitude;
    private double longitude;


    /**
     * سازنده کلاس
     */
    public Parish(int id, String title, int cityId, String modifiedDate, double latitude, double longitude) {
        this.id = id;
        this.title = title;
        this.cityId = cityId;
        this.modifiedDate = modifiedDate;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCityId() {
        return cityId;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
