/*
 * Groups a title with a list of SpecialtyField2 entries; the list reference is stored and returned
 * as is, not copied, so changes made through the returned list show up in this object and in the
 * caller's original list.
 */
package valrevan.android.gstech.classes;

import java.util.ArrayList;

public class SpecialtyField1 {

    /**
     * خصوصیت عنوان
     */
    private String title;

    /**
     * لیست نوع سرویس 2
     */
    private ArrayList<SpecialtyField2> specialtyField2List;

    /**
     * سازنده کلاس
     */
    public SpecialtyField1(String title, ArrayList<SpecialtyField2> specialtyField2List) {

        setTitle(title);
        setSpecialtyField2List(specialtyField2List);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SpecialtyField2> getSpecialtyField2List() {
        return specialtyField2List;
    }

    public void setSpecialtyField2List(ArrayList<SpecialtyField2> specialtyField2List) {
        this.specialtyField2List = specialtyField2List;
    }
}
