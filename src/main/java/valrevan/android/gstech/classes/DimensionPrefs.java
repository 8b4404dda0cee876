/*
 * On creation, reads the floats stored under the keys "withPixel" and "heightPixel" from the app's
 * default shared preferences; each falls back to 0 when absent.
 */
package valrevan.android.gstech.classes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class DimensionPrefs extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);

        float width =  sp.getFloat("withPixel", 0);
        float height =  sp.getFloat("heightPixel", 0);

    }
}
