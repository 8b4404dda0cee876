package valrevan.android.gstech.classes;

/**
 * A sub-service tile under a service group. The id is an Integer, so that a list of selected ids
 * can remove it by value.
 */
public class SpecialtyField2 {

    private Integer id;
    private String title;


    /**
     * سازنده کلاس
     */
    public SpecialtyField2(Integer id, String title) {
        this.id = id;
        this.title = title;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
