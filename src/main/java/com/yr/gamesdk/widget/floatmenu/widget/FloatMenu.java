/*
 * Float button for an Activity. FloatMenuBuilder collects the options, and showWithListener
 * creates the menu and attaches it to the activity's content view. The bar holds a 50dp logo and a
 * FloatMenuView that stays hidden until the logo is clicked. Clicking the logo opens or hides the
 * menu according to opened and openedAtDown. hide reports onDismiss to the listener, and destroy
 * hides the menu and detaches the bar.
 */
package com.yr.gamesdk.widget.floatmenu.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import floatmenu.FloatItem;

/**悬浮在Activity上的浮标：点击logo展开/收起菜单**/
public class FloatMenu {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final String LOGO_DESCRIPTION = "float_logo";

    private final Activity activity;
    private final int location;
    private final FloatMenuView.FloatMenuItemListener listener;
    private final LinearLayout bar;
    private final FloatMenuView menuView;
    private boolean opened;
    private boolean openedAtDown;

    private FloatMenu(FloatMenuBuilder b, FloatMenuView.FloatMenuItemListener listener) {
        this.activity = b.activity;
        this.location = b.defaultLocation;
        this.listener = listener;
        // Converts 50dp to pixels, e.g. 100 px at density 2.0.
        int logoSize = (int) (50 * activity.getResources().getDisplayMetrics().density);
        ImageView logo = new ImageView(activity);
        logo.setImageBitmap(b.logo);
        logo.setContentDescription(LOGO_DESCRIPTION);
        logo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 抬起时外部可能已先收起菜单，按下时记住状态
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) openedAtDown = opened;
                // Returns false so the touch is not consumed and the click listener below still
                // fires.
                return false;
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the menu is open at press, then something calls hide before the click
                // arrives, so opened is false. openedAtDown still counts the menu as open, so this
                // click does not reopen it.
                boolean wasOpened = opened || openedAtDown;
                // Cleared so a stale value from this press cannot affect a later click.
                openedAtDown = false;
                if (wasOpened) hide();
                else open();
            }
        });
        menuView = new FloatMenuView(activity, b.items, b.drawMenuBackground, b.menuBackgroundColor,
                b.backgroundDrawable, listener);
        // Starts hidden; only open makes it visible.
        menuView.setVisibility(View.GONE);
        bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // For RIGHT the menu is added before the logo and so extends to its left. Every other
        // location value puts it after the logo, like LEFT.
        if (location == RIGHT) bar.addView(menuView);
        bar.addView(logo, new LinearLayout.LayoutParams(logoSize, logoSize));
        if (location != RIGHT) bar.addView(menuView);
    }

    /**
     * Called only from showWithListener, right after construction. A second call would add a bar
     * that already has a parent.
     */
    private void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | (location == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
        // Places the bar a third of the way down the screen, e.g. 640 px on a 1920 px high
        // display.
        lp.topMargin = activity.getResources().getDisplayMetrics().heightPixels / 3;
        content.addView(bar, lp);
    }

    /**
     * Does not notify the listener; only hide reports a change.
     */
    private void open() {
        opened = true;
        menuView.setVisibility(View.VISIBLE);
    }

    /** 收起菜单，logo保留 */
    public void hide() {
        // The early return makes onDismiss fire only on an actual open-to-closed change, so
        // repeated hide calls do nothing.
        if (!opened) return;
        opened = false;
        menuView.setVisibility(View.GONE);
        if (listener != null) listener.onDismiss();
    }

    /** 从Activity中移除浮标 */
    public void destroy() {
        // Hides first so the listener still gets onDismiss if the menu was open. The parent check
        // makes a second destroy harmless.
        hide();
        ViewGroup parent = (ViewGroup) bar.getParent();
        if (parent != null) parent.removeView(bar);
    }

    /**
     * Defaults are LEFT, an empty item list and no menu background. setActivity must be called
     * before showWithListener, because the constructor reads the activity's resources, and items
     * must not be set to null.
     */
    public static class FloatMenuBuilder {
        private Activity activity;
        private Bitmap logo;
        private boolean drawMenuBackground;
        private int menuBackgroundColor;
        private Drawable backgroundDrawable;
        private List<FloatItem> items = new ArrayList<FloatItem>();
        private int defaultLocation = LEFT;
        private boolean showBadge;

        public FloatMenuBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public FloatMenuBuilder setLogo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public FloatMenuBuilder setDrawMenuBackground(boolean drawMenuBackground) {
            this.drawMenuBackground = drawMenuBackground;
            return this;
        }

        public FloatMenuBuilder setMenuBackgroundColor(int menuBackgroundColor) {
            this.menuBackgroundColor = menuBackgroundColor;
            return this;
        }

        public FloatMenuBuilder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public FloatMenuBuilder setItems(List<FloatItem> items) {
            this.items = items;
            return this;
        }

        public FloatMenuBuilder setDefaultLocation(int defaultLocation) {
            this.defaultLocation = defaultLocation;
            return this;
        }

        public FloatMenuBuilder setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        /**
         * Each call builds and attaches a new FloatMenu; the listener may be null, in which case
         * clicks and dismissals are not reported.
         */
        public FloatMenu showWithListener(FloatMenuView.FloatMenuItemListener listener) {
            FloatMenu menu = new FloatMenu(this, listener);
            menu.show();
            return menu;
        }
    }
}
