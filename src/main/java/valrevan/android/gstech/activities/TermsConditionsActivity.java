/*
 * Shows the rules and FAQ texts, both passed through FormatHelper.toPersianNumber, in one of two
 * modes chosen by the "Page" string extra. "UserAccount" hides the header and shows two tab
 * buttons that switch which text is visible, drawing the active tab with the filled shape and
 * white text. "Registeration" shows the header with a back button and hides the tabs. In every
 * case the studied button closes the screen.
 */
package valrevan.android.gstech.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.andexert.library.RippleView;

import java.util.Objects;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;

public class TermsConditionsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Immersive mode
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_terms_conditions);

        //Re-apply immersive mode when the system bars re-appear
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // Header and tab row are switched below according to the Page extra; with any other value,
        // or none, both keep the visibility set in the layout.
        RelativeLayout rl_header = findViewById(R.id.rl_header);
        LinearLayout ll_btns = findViewById(R.id.ll_btns);

        //set rules, faq
        TextView rules = findViewById(R.id.tv_rules);
        rules.setTypeface(ResourcesCompat.getFont(TermsConditionsActivity.this, R.font.yregular));
        rules.setText(FormatHelper.toPersianNumber(getResources().getString(R.string.rules)));

        TextView faq_new = findViewById(R.id.tv_faq_new);
        faq_new.setTypeface(ResourcesCompat.getFont(TermsConditionsActivity.this, R.font.yregular));
        faq_new.setText(FormatHelper.toPersianNumber(getResources().getString(R.string.faq_new)));

        // Objects.equals tolerates null, so a missing Page extra simply matches neither branch.
        if (Objects.equals(getIntent().getStringExtra("Page"), "UserAccount"))
        {
            rl_header.setVisibility(View.GONE);
            ll_btns.setVisibility(View.VISIBLE);

            final RippleView ripple_view_terms_conditions = findViewById(R.id.btn_terms_conditions);
            TextView tv_terms_conditions = findViewById(R.id.tv_terms_conditions);

            final RippleView ripple_view_faq = findViewById(R.id.btn_faq);
            TextView tv_faq = findViewById(R.id.tv_faq);

            // The terms tab's handler is a separate class that receives the activity and every
            // view it restyles.
            ripple_view_terms_conditions.setOnClickListener(new TermsConditionsClickListener(this, ripple_view_terms_conditions, tv_terms_conditions, ripple_view_faq, tv_faq, faq_new, rules));

            // Selecting FAQ gives the FAQ tab the filled shape and white text, returns the terms
            // tab to the outline shape and app colour, and leaves only the FAQ text visible.
            ripple_view_faq.setOnClickListener(v -> {
                ripple_view_faq.setBackground(getResources().getDrawable(R.drawable.btn_shape_two));
                tv_faq.setTextColor(getResources().getColor(R.color.colorWhite));
                ripple_view_terms_conditions.setBackground(getResources().getDrawable(R.drawable.btn_shape_one));
                tv_terms_conditions.setTextColor(getResources().getColor(R.color.app_color7));
                rules.setVisibility(View.GONE);
                faq_new.setVisibility(View.VISIBLE);
            });
        }

        // In the Registeration mode the header with its back button takes the place of the tab
        // row.
        if (Objects.equals(getIntent().getStringExtra("Page"), "Registeration"))
        {
            rl_header.setVisibility(View.VISIBLE);
            ll_btns.setVisibility(View.GONE);

            final RippleView ripple_view_back = findViewById(R.id.btn_back);
            ripple_view_back.setOnClickListener(v -> {
                ripple_view_back.setEnabled(false);
                // Back stays disabled for 3 seconds so a quick second tap does not call
                // onBackPressed again.
                new Handler().postDelayed(() -> ripple_view_back.setEnabled(true), 3000);
                onBackPressed();
            });
        }

        // This button is wired in both modes and closes the screen the same way back does.
        final RippleView ripple_view_studied = findViewById(R.id.btn_studied);
        ripple_view_studied.setOnClickListener(v -> {
            ripple_view_studied.setEnabled(false);
            new Handler().postDelayed(() -> ripple_view_studied.setEnabled(true), 3000);
            onBackPressed();
        });
    }

    /**
     * Mirror of the FAQ tap handler with the roles swapped: the terms tab is filled with white
     * text, the FAQ tab is outlined, the rules are shown and the FAQ is hidden. Package-private,
     * so TermsConditionsClickListener in the same package can reach it.
     */
    void showTermsConditions(RippleView ripple_view_terms_conditions, TextView tv_terms_conditions, RippleView ripple_view_faq, TextView tv_faq, TextView faq_new, TextView rules, View v) {
        ripple_view_terms_conditions.setBackground(getResources().getDrawable(R.drawable.btn_shape_two));
        tv_terms_conditions.setTextColor(getResources().getColor(R.color.colorWhite));
        ripple_view_faq.setBackground(getResources().getDrawable(R.drawable.btn_shape_one));
        tv_faq.setTextColor(getResources().getColor(R.color.app_color7));
        faq_new.setVisibility(View.GONE);
        rules.setVisibility(View.VISIBLE);
    }
}
