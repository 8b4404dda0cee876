/*
 * Constructing an instance builds a confirmation dialog for leaving the app and shows it at once.
 * The dialog uses the confirm_dialog layout, with its header and message text set in code. The
 * close and cancel buttons only dismiss the dialog, while confirm finishes the given context's
 * activity and its task affinity. The context must be an Activity, because the confirm handler
 * casts it.
 */
package valrevan.android.gstech.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;

import java.util.Objects;

import valrevan.android.gstech.R;

public class ExitApp extends AppCompatActivity {
    private MaterialDialog messageDialog;

    public ExitApp(Context ctx) {

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.confirm_dialog, null);
        TextView head = view.findViewById(R.id.tv_header_text);
        head.setText("خروج");
        RippleView btn_close = view.findViewById(R.id.btn_close);
        // The null check is needed because messageDialog is assigned only after all the listeners
        // are registered.
        btn_close.setOnClickListener(v -> {
            if (messageDialog != null)
                if (messageDialog.isShowing())
                    messageDialog.dismiss();

        });

        TextView tv_msg = view.findViewById(R.id.tv_title);
        tv_msg.setTypeface(ResourcesCompat.getFont(ctx, R.font.yregular));
        tv_msg.setText("آیا قصد خروج از برنامه را دارید؟");
        RippleView btn_agree = view.findViewById(R.id.btn_confirm);
        // Confirm finishes ctx, then the activities below it in its task.
        btn_agree.setOnClickListener(v -> {
            ((Activity)ctx).finish();
            ((Activity)ctx).finishAffinity();

        });
        RippleView btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> {
            if (messageDialog != null)
                if (messageDialog.isShowing())
                    messageDialog.dismiss();

        });
        messageDialog = new MaterialDialog.Builder(ctx)
                .customView(view, false)
                .build();


        // A transparent window background lets the custom layout's own shape show; requireNonNull
        // throws if the built dialog has no window.
        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.show();


    }
}
