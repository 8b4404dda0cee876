/*
 * Shows a list of social page links supplied by the caller. The list arrives as the serializable
 * extra "socialPagesList" and is handed to SocialPagesAdapter together with this activity and the
 * intent that launched it. The header text is set here, and the screen stays in immersive mode.
 */
package valrevan.android.gstech.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.Objects;

import valrevan.android.gstech.R;
import valrevan.android.gstech.adapter.SocialPagesAdapter;

public class SocialPagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (getWindow().getDecorView()).setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) | (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        setContentView(R.layout.activity_sample);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                (visibility) -> getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) | (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)));

        Bundle bundle = getIntent().getExtras();
        // requireNonNull throws if the activity was started without extras. The raw ArrayList cast
        // checks no element type, so the adapter gets whatever list the caller put in.
        ArrayList lpSocialPageList = (ArrayList) Objects.requireNonNull(bundle).getSerializable("socialPagesList");

        //HeaderText
        TextView tvHeaderText = findViewById(R.id.tv_header_text);
        tvHeaderText.setText("لینک صفحات اجتماعی");

        //RecyclerView
        RecyclerView lvSocialPages = findViewById(R.id.recycler_view);
        // The white background is a color resource loaded through getDrawable.
        lvSocialPages.setBackground(getResources().getDrawable(R.color.colorWhite));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        SocialPagesAdapter mAdapter;
        mAdapter = new SocialPagesAdapter(lpSocialPageList, this, getIntent());
        // Fixed size tells the RecyclerView that its own size does not depend on the adapter
        // contents, so item changes do not re-measure the list.
        lvSocialPages.setHasFixedSize(true);
        lvSocialPages.setLayoutManager(mLayoutManager);
        // Divider lines between rows, in the same vertical direction as the LinearLayoutManager.
        lvSocialPages.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        lvSocialPages.setItemAnimator(new DefaultItemAnimator());
        lvSocialPages.setAdapter(mAdapter);

        //Back
        RippleView btnBack = findViewById(R.id.btn_back);
        // The button stays disabled for 3000 ms after a tap, so repeated taps do not call
        // onBackPressed more than once.
        btnBack.setOnClickListener((v) -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });
    }
}
