/*
 * Shows a dialog full screen in immersive mode, and the constructor must run before dialog.show().
 * It marks the window unfocusable, applies the immersive flags to its decor view and registers an
 * on-show listener that clears the unfocusable flag and pushes the updated attributes to the
 * WindowManager. A visibility listener reapplies the same flags whenever the full-screen bit is
 * cleared.
 */
package valrevan.android.gstech.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.Objects;

/**
 * اجرا کردن دیالوگ به صورت تمام صفحه
 */
public class ShowImmersiveDialog {

    public ShowImmersiveDialog(final Dialog dialog, final Activity mActivity) {
        // requireNonNull throws NullPointerException here when the dialog has no window; the later
        // getWindow calls rely on this check.
        Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(setSystemUiVisibility());
        // setOnShowListener replaces any show listener set earlier on this dialog.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(dialog.getWindow().getDecorView(), dialog.getWindow().getAttributes());
        });

        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(setSystemUiVisibility());
            }
        });
    }

    /**
     * Despite its name it sets nothing: it returns the combined flag mask, used both at setup and
     * when restoring.
     */
    public static int setSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

}
