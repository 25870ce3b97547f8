/*
 * A title-less dialog with a transparent, undimmed window that shows a title line plus a dot
 * animation. show() clears any pending tick and queues a new one; the handler then writes one to
 * three dots and re-posts itself every 300 ms while the dialog is showing, and resets its counter
 * once it finds the dialog hidden. Tapping the content dismisses the dialog only when the stored
 * cancelable flag allows it.
 */
package com.yr.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yr.gamesdk.R;

public class LoadingDialog extends Dialog {
    private static final int MSG_ANIMATE = 1;
    private static final char DOT_CHAR = '·';
    private static final int MAX_DOTS = 3;
    private static final int ANIMATION_INTERVAL_MS = 300;


    private boolean cancelable = true;
    private TextView titleView;
    private TextView pointView;
    private Handler handler = new Handler() {
        // Dot count for the current tick, shared across ticks.
        private int i = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ANIMATE) {
                StringBuilder dots = new StringBuilder();
                // Wrapping before the increment makes the sequence 1, 2, 3, 1, 2, 3.
                if (i >= MAX_DOTS) {
                    i = 0;
                }
                i++;
                for (int j = 0; j < i; j++) {
                    dots.append(DOT_CHAR);
                }

                pointView.setText(dots.toString());
                // When show() runs on the thread that made the dialog, its queued message is
                // handled after super.show() returns, so the first tick sees the dialog showing.
                if (isShowing()) {
                    LoadingDialog.this.handler.sendEmptyMessageDelayed(MSG_ANIMATE, ANIMATION_INTERVAL_MS);
                } else {
                    i = 0;
                }
            }
        }
    };

    public LoadingDialog(Activity context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.yr_sdk_loding_dialog_layout, null);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0);
        setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });

        titleView = (TextView) findViewById(R.id.tv);
        pointView = (TextView) findViewById(R.id.tv_point);
    }

    @Override
    public void show() {
        // Prevents a second tick chain, which would speed up the dots, when show() is called while
        // one is still pending.
        handler.removeMessages(MSG_ANIMATE);
        handler.sendEmptyMessage(MSG_ANIMATE);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The text goes to the layout's own TextView, as the window has no title bar.
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }
}
