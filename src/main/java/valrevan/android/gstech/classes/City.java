package valrevan.android.gstech.classes;

/**
 * One city, as the Cities service sends it and as the local City table keeps it.
 */
public class City {

    private int id;
    private String title;
    private int provinceId;
    private String modifiedDate;
    private float latitude;
    private float longitude;


    /**
     * سازنده کلاس
     */
    public City(int id, String title, int provinceId, String modifiedDate, float latitude, float longitude) {
        this.id = id;
        this.title = title;
        this.provinceId = provinceId;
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

    public int getProvinceId() {
        return provinceId;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }
}
