/*
 * Final registration screen: keeps the app in immersive mode, raises the next-step button by a
 * margin scaled to the screen height, and sends the user to LoginActivity.
 */
package valrevan.android.gstech.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.andexert.library.RippleView;

import valrevan.android.gstech.R;

public class RegistrationDone extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_registration_done);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                (visibility) -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        RippleView btnNextStep = findViewById(R.id.btn_next_step);

        LinearLayout llBtnNextStep = findViewById(R.id.ll_btn_next_step);
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // The bottom margin scales as 380 px per 1920 px of screen height; for example,
        // heightPixels 1280 gives 253.33, truncated to 253 px.
        float px = displayMetrics.heightPixels * 380.0F / 1920.0F;
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) llBtnNextStep.getLayoutParams();
        // The params are changed in onCreate, before the first layout pass, so the new margin is
        // used when the view is first laid out.
        rl.setMargins(0, 0, 0, (int) px);

        btnNextStep.setOnClickListener((v) -> {
            Intent loginIntent = new Intent(RegistrationDone.this, LoginActivity.class);
            startActivity(loginIntent);
            // finish() removes this screen from the back stack, so Back from the login screen does
            // not return here.
            finish();
        });

    }
}
