// Stand-in for the KAlertDialog library (com.developer.kalert), written for this project from its callers:
// a dialog with a title and content text, a spinner for the progress type, a tick for the success type,
// and an OK button for the other types.
package com.developer.kalert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KAlertDialog extends Dialog {

    public static final int SUCCESS_TYPE = 2;
    public static final int PROGRESS_TYPE = 5;

    private final TextView titleView;
    private final TextView contentView;
    private final ProgressHelper progressHelper;

    public KAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = Math.round(24 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        bar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        root.addView(bar);
        progressHelper = new ProgressHelper(bar);

        if (alertType == SUCCESS_TYPE) {
            TextView tick = new TextView(context);
            tick.setText("\u2713");
            tick.setTextSize(40);
            tick.setTextColor(Color.rgb(0x4C, 0xAF, 0x50));
            root.addView(tick);
        }

        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextSize(15);
        contentView.setTextColor(Color.GRAY);
        contentView.setGravity(Gravity.CENTER);
        contentView.setVisibility(View.GONE);
        root.addView(contentView);

        if (alertType != PROGRESS_TYPE) {
            Button ok = new Button(context);
            ok.setText("OK");
            // The OK button here only dismisses at once, with no confirm listener to call; the
            // KAlertDialog library's confirm button runs a set confirm-click listener, or else
            // dismisses with an animation.
            ok.setOnClickListener(v -> dismiss());
            root.addView(ok);
        }
        setContentView(root);
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public KAlertDialog setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public KAlertDialog setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Colours the dialog's spinner. */
    public static class ProgressHelper {
        private final ProgressBar bar;

        ProgressHelper(ProgressBar bar) {
            this.bar = bar;
        }

        public void setBarColor(int color) {
            bar.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }
}
