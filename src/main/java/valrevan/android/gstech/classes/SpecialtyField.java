package valrevan.android.gstech.classes;

/**
 * One selectable sub-service (subMenu) under its service group (menu). The screens group the
 * flat rows by menu.
 */
public class SpecialtyField {

    private int id;
    private String menu;
    private String subMenu;

    public int getId() {
        return id;
    }

    public String getMenu() {
        return menu;
    }

    public String getSubMenu() {
        return subMenu;
    }
}
