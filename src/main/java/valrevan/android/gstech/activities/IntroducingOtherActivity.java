/*
 * Shows an introduction screen in full-screen immersive mode with a justified description and
 * three buttons. The back button closes the screen, and the two invite buttons each open a share
 * chooser with the same fixed plain-text message. That message ends with the "SiteLink" string
 * passed in by the launching intent.
 */
package valrevan.android.gstech.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.andexert.library.RippleView;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import valrevan.android.gstech.R;

public class IntroducingOtherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_introducing_other);
        // A swipe that reveals the system bars fires this listener, which hides the navigation bar
        // again, so the screen stays immersive.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(i -> getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        JustifiedTextView mainTextView = findViewById(R.id.tv_introducer_desc);
        mainTextView.setTypeface(ResourcesCompat.getFont(IntroducingOtherActivity.this, R.font.yregular));

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> {
            // The button is disabled for 3000 ms so that repeated taps during the back navigation
            // are ignored. The Handler is created on the UI thread, so it re-enables the button
            // there.
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        RippleView btnInviteSpecialists=findViewById(R.id.btn_invite_specialists);
        btnInviteSpecialists.setOnClickListener(view -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // If the launching intent has no "SiteLink" extra, getStringExtra returns null and
            // string concatenation appends the text "null".
            sendIntent.putExtra(Intent.EXTRA_TEXT, "سلام  شما را به دانلود اپلیکیشن کاردون دعوت کرده است. با نصب این برنامه از خدمات کاردون بهره مند شوید.\n" +
                    "  کد معرف : \n" +
                    "  لینک دانلود اپلیکیشن : \n" +
                    getIntent().getStringExtra("SiteLink"));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "به کاردون دعوت شده اید");
            // createChooser shows the app picker on every tap instead of reusing a default sharing
            // app.
            startActivity(Intent.createChooser(sendIntent, "به اشتراک گذاری با : "));
        });

        RippleView btnInviteCustomers=findViewById(R.id.btn_invite_customers);
        btnInviteCustomers.setOnClickListener(view -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The text, subject and chooser title are the same as the specialists button's.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "سلام  شما را به دانلود اپلیکیشن کاردون دعوت کرده است. با نصب این برنامه از خدمات کاردون بهره مند شوید.\n" +
                    "  کد معرف : \n" +
                    "  لینک دانلود اپلیکیشن : \n" +
                    getIntent().getStringExtra("SiteLink"));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "به کاردون دعوت شده اید");
            startActivity(Intent.createChooser(sendIntent, "به اشتراک گذاری با : "));
        });
    }
}
