/*
 * Shows a read-only user profile built from the launching Intent's extras, loads the profile image
 * by URL, and offers a tappable support link that opens a confirmation dialog leading to the phone
 * dialer. The extras bundle and the UserName, BirthDate and AccountNo strings are required;
 * requireNonNull throws NullPointerException when any of them is absent. A missing Gender or
 * IsMarried boolean reads as false. Hide-navigation flags are applied before the layout is set and
 * applied again on every system UI visibility change, including from inside the dialog.
 */
package valrevan.android.gstech.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.ShowImmersiveDialog;

public class UserProfileActivity extends AppCompatActivity {

    /**
     * Holds the most recently built support dialog. It is null until the link is first tapped, and
     * each tap replaces it with a new instance.
     */
    private MaterialDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_user_profile);

        // The system can clear sticky immersive mode, so the flags are set again on each
        // visibility change to hide the navigation bar.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        RippleView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            // A 3000 ms lockout stops a quick second tap from calling onBackPressed twice.
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        ((TextView) findViewById(R.id.tv_username))
                .setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("UserName"))));

        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("FirstName"));

        ((TextView) findViewById(R.id.tv_family)).setText(getIntent().getStringExtra("LastName"));

        ((TextView) findViewById(R.id.tv_birthdate))
                .setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("BirthDate"))));

        ((TextView) findViewById(R.id.tv_gender)).setText((Objects.requireNonNull(getIntent().getExtras()).getBoolean("Gender")) ? "آقا" : "خانم");

        ((TextView) findViewById(R.id.tv_maride)).setText((Objects.requireNonNull(getIntent().getExtras()).getBoolean("IsMarried")) ? "متاهل" : "مجرد");

        ((TextView) findViewById(R.id.tv_email)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        ((TextView) findViewById(R.id.tv_email)).setText(getIntent().getStringExtra("Email"));

        ((TextView) findViewById(R.id.tv_accountno)).setTypeface(ResourcesCompat.getFont(this, R.font.iran_yekan_mobile_regular));
        ((TextView) findViewById(R.id.tv_accountno)).setText(Objects.requireNonNull(getIntent().getStringExtra("AccountNo")));

        ImageView imgUserLogo = findViewById(R.id.img_user_logo);
        // Both caches are bypassed, so the image is fetched again each time the screen opens. The
        // user mipmap shows while the image loads and also when the load fails.
        Picasso.with(this)
                .load(getIntent().getStringExtra("TechLogo"))
                .placeholder(R.mipmap.user)
                .error(R.mipmap.user)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(imgUserLogo);

        TextView tvCallSupport = findViewById(R.id.tv_call_support);

        // The span below is placed by fixed character indices into this text, so changing the text
        // means recomputing them.
        SpannableString message = new SpannableString("برای تغییر اطلاعات فردی حساب کاربری، با پشتیبانی سامانه تماس بگیرید.");

        ClickableSpan callSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Each tap inflates a fresh dialog layout and wires its buttons before the dialog
                // is built.
                final View dialogView = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

                TextView tvHeader = dialogView.findViewById(R.id.tv_header_text);
                tvHeader.setText(getResources().getString(R.string.call));

                RippleView btnClose = dialogView.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(v -> {
                    if (messageDialog != null) {
                        if (messageDialog.isShowing())
                            messageDialog.dismiss();
                    }
                });

                TextView tvTitle = dialogView.findViewById(R.id.tv_title);
                tvTitle.setTypeface(ResourcesCompat.getFont(UserProfileActivity.this, R.font.yregular));
                tvTitle.setText(getResources().getString(R.string.call_02147100));

                RippleView btnConfirm = dialogView.findViewById(R.id.btn_confirm);
                // The button lambdas read the messageDialog field at click time, so they see the
                // instance assigned further down.
                btnConfirm.setOnClickListener(v -> {
                    btnConfirm.setEnabled(false);
                    new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);

                    if (messageDialog != null) {
                        if (messageDialog.isShowing())
                            messageDialog.dismiss();
                    }

                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Uri callNumber = Uri.parse("tel:02100000000");
                    startActivity(new Intent(Intent.ACTION_DIAL, callNumber));

                });

                RippleView btnCancel = dialogView.findViewById(R.id.btn_cancel);
                btnCancel.setOnClickListener(v -> {
                    if (messageDialog != null) {
                        if (messageDialog.isShowing())
                            messageDialog.dismiss();
                    }
                });

                // customView with false places the inflated layout in the dialog without wrapping
                // it in a scroll view.
                messageDialog = new MaterialDialog.Builder(UserProfileActivity.this)
                        .customView(dialogView, false)
                        .build();

                // A transparent window background lets the layout's own shape show in place of the
                // default dialog frame.
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // While the dialog has focus, this re-hides the activity's bars, not the dialog's.
                messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                new ShowImmersiveDialog(messageDialog, UserProfileActivity.this);
                messageDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The span is drawn in app_color7 while the TextView is pressed and in app_color1
                // otherwise. The invalidate call redraws the view so the new color appears.
                if (tvCallSupport.isPressed())
                    ds.setColor(getResources().getColor(R.color.app_color7));
                else
                    ds.setColor(getResources().getColor(R.color.app_color1));

                tvCallSupport.invalidate();
            }
        };

        tvCallSupport.setHighlightColor(Color.TRANSPARENT);

        // Start 40, end 55 (exclusive). An end past the text length makes setSpan throw
        // IndexOutOfBoundsException.
        message.setSpan(
                callSpan,
                40,
                55,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tvCallSupport.setText(message);
        // LinkMovementMethod routes touches to the ClickableSpan; without it the link would not
        // respond.
        tvCallSupport.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
