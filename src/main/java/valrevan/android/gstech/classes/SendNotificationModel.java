/*
 * Wraps one string that is stored in a field called name but read and written only through getBody
 * and setBody.
 */
package valrevan.android.gstech.classes;

public class SendNotificationModel {


    private String name;


    public SendNotificationModel(String name) {
        this.name = name;
    }

    public String getBody() {
        return name;
    }

    public void setBody(String name) {
        this.name = name;
    }


}
