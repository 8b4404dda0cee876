/*
 * Holds static constants shared across the app: the web service username and password, a
 * connection name, and a Mapbox access token.
 */
package valrevan.android.gstech.classes;

public class Config {
    public static final String wsUserName = "YOUR_WS_USERNAME";
    public static final String wsPassword = "YOUR_WS_PASSWORD";
    public static final String wsConnectionName = "MainConStr";
    public static final String MAPBOX_TOKEN = "YOUR_MAPBOX_TOKEN";
}
