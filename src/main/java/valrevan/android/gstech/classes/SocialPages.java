package valrevan.android.gstech.classes;

import java.io.Serializable;

/**
 * One social page: its title, the address of its logo and the link it opens. Serializable, since
 * the list travels to SocialPagesActivity in a Bundle.
 */
public class SocialPages implements Serializable {

    private String title;
    private String logo;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getLink() {
        return link;
    }
}
