/*
 * Shows a non-cancelable five-star rating dialog and logs show, close and rate events through
 * EventUtils. Picking a star locks all stars and fills them up to the pick. One second later the
 * dialog dismisses and sends the user to the store for 4 or 5 stars, or to a mail draft otherwise.
 * Only the store path sets the "rate" preference, which show() checks through showRateDialog so
 * the dialog is not built again.
 */
package com.unity3d.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;

public class RateDialog extends Dialog {
    public RateDialog(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Read once at class load; toStore clears it as well as saving the preference, so this process
     * stops showing the dialog without reading preferences again.
     */
    private static boolean showRateDialog = !SPUtils.getInstance().getBoolean("rate", false);

    @SuppressLint("DiscouragedApi")
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Fixed 300 dp width converted to pixels for the current density, with height following
        // the content.
        layoutParams.width = SizeUtils.dp2px(300);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        // Closing leaves the rate flag unset, so show() will display the dialog again on a later
        // call.
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            Bundle bundle = new Bundle();
            bundle.putInt("type", EventUtils.EVENT_PARAM_TYPE_CLOSE);
            EventUtils.logEvent("ratingDialogClick", bundle);
        });
        ((ImageView) findViewById(R.id.iv_icon)).setImageResource(getContext().getResources().getIdentifier("ic_launcher_round", "mipmap", getContext().getPackageName()));
        findViewById(R.id.cb_star1).setOnClickListener(v -> rate(1));
        findViewById(R.id.cb_star2).setOnClickListener(v -> rate(2));
        findViewById(R.id.cb_star3).setOnClickListener(v -> rate(3));
        findViewById(R.id.cb_star4).setOnClickListener(v -> rate(4));
        findViewById(R.id.cb_star5).setOnClickListener(v -> rate(5));
        EventUtils.logEvent("ratingDialogShow", new Bundle());
    }

    private void rate(int star) {
        View starView1 = findViewById(R.id.cb_star1);
        View starView2 = findViewById(R.id.cb_star2);
        View starView3 = findViewById(R.id.cb_star3);
        View starView4 = findViewById(R.id.cb_star4);
        View starView5 = findViewById(R.id.cb_star5);
        // Disabling every star blocks a second rating while the delayed dismiss is pending; the
        // close button stays active.
        starView1.setEnabled(false);
        starView2.setEnabled(false);
        starView3.setEnabled(false);
        starView4.setEnabled(false);
        starView5.setEnabled(false);
        // A star is checked when the rating is at least its position, so rate(3) fills stars 1 to
        // 3 and resets 4 and 5 to normal.
        if (star >= 5) {
            starView5.setBackgroundResource(R.drawable.ic_star_checked);
        } else {
            starView5.setBackgroundResource(R.drawable.ic_star_normal);
        }
        if (star >= 4) {
            starView4.setBackgroundResource(R.drawable.ic_star_checked);
        } else {
            starView4.setBackgroundResource(R.drawable.ic_star_normal);
        }
        if (star >= 3) {
            starView3.setBackgroundResource(R.drawable.ic_star_checked);
        } else {
            starView3.setBackgroundResource(R.drawable.ic_star_normal);
        }
        if (star >= 2) {
            starView2.setBackgroundResource(R.drawable.ic_star_checked);
        } else {
            starView2.setBackgroundResource(R.drawable.ic_star_normal);
        }
        if (star >= 1) {
            starView1.setBackgroundResource(R.drawable.ic_star_checked);
        } else {
            starView1.setBackgroundResource(R.drawable.ic_star_normal);
        }
        // After 1000 ms on the UI thread; the isShowing check skips routing if the dialog was
        // closed in the meantime.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (!isShowing()) {
                return;
            }
            dismiss();
            if (star >= 4) {
                toStore();
            } else {
                toMail();
            }
        }, 1000);
        // The rate event is logged at once, before the delayed routing runs.
        Bundle bundle = new Bundle();
        bundle.putInt("score", star);
        bundle.putInt("type", EventUtils.EVENT_PARAM_TYPE_RATE);
        EventUtils.logEvent("ratingDialogClick", bundle);
    }

    private void toStore() {
        showRateDialog = false;
        SPUtils.getInstance().put("rate", true);
        // The market: link is tried first and returns on success, so the web link is only tried
        // when the first startActivity throws.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
            // NEW_TASK lets startActivity work when the dialog's context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Low ratings open a mail draft with a fixed subject and empty body, and leave the rate flag
     * unset so the dialog can appear again.
     */
    private void toMail() {
        try {
            String url = "mailto:" + "feedback@mail.example" + "?subject=" + "Feedback" + "&body=";
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without building a dialog once showRateDialog is false.
     */
    public static void show(Context context) {
        if (!showRateDialog) return;
        RateDialog dialog = new RateDialog(context);
        dialog.show();
    }
}
