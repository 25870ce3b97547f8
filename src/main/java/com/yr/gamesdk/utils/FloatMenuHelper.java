/*
 * Builds and shows the SDK's floating menu over a game activity from server menu data, keeping a
 * single menu in a static field. showFloatMenu turns the data into items and wraps the window
 * callback so that any finger lift hides the menu. It then destroys any previous menu and builds a
 * new one. Tapping the last item destroys the menu; tapping any other item opens a web dialog for
 * that item's path and hides the menu.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.Window;

import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.FloatBean;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import com.yr.gamesdk.widget.floatmenu.widget.FloatMenu;
import com.yr.gamesdk.widget.floatmenu.widget.FloatMenuView;
import app.login.WebDialog;
import floatmenu.FloatItem;

import java.util.ArrayList;
import java.util.List;

public class FloatMenuHelper {

    /**
     * Icons are used by index below: 0 for customer service, 1 for top-up and 2 for the hide item.
     */
    private static int[] menuIconIds = new int[]{
            R.mipmap.yr_sdk_icon_gm,
            R.mipmap.yr_sdk_icon_topup,
            R.mipmap.yr_sdk_icon_ride
    };

    /**
     * Shared by all calls and activities; it is null when no menu has been built or after
     * destroyFloatMenu.
     */
    static FloatMenu floatMenu;

    public static void showFloatMenu(final Activity activity, List<FloatBean.DataBean> data) {
        final ArrayList<FloatItem> items = new ArrayList<FloatItem>();
        // Only ids "2" and "1" produce items. Id "2" is inserted first and id "1" is appended, so
        // data with ids 1, 2 and 3 gives customer service, pay and then the hide item; other ids
        // are skipped.
        for (FloatBean.DataBean item : data) {
            String id = item.getID();
            if (id.equals("2")) {
                // 添加第一项
                items.add(0, createFloatItem(activity, activity.getString(R.string.yr_sdk_float_custom_service), menuIconIds[0], item.getUrl()));
            } else if (id.equals("1")) {
                items.add(createFloatItem(activity, activity.getString(R.string.yr_sdk_float_pay), menuIconIds[1], item.getUrl()));
            }
        }
        // The hide item is always last, and onItemClick relies on this to destroy the menu at
        // position items.size() - 1.
        items.add(createFloatItem(activity, activity.getString(R.string.yr_sdk_float_view_hide), menuIconIds[2], ""));
        SDKLoggerUtil.getLogger().e("float item size:" + items.size());
        Window window = activity.getWindow();

        // 手指抬起时收起浮标菜单
        Window.Callback callback = window.getCallback() instanceof TouchInterceptingCallback ? window.getCallback()
                : new TouchInterceptingCallback(window.getCallback()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideFloatMenu();
                }
                return super.dispatchTouchEvent(event);
            }
        };
        // A callback that is already a TouchInterceptingCallback is kept as it is, so repeated
        // calls do not stack wrappers. The wrapper hides the menu on every ACTION_UP and still
        // passes the event on.
        window.setCallback(callback);
        // Destroying first clears the static field, so the null check in buildFloatMenu passes and
        // the menu is rebuilt with the new items and activity.
        destroyFloatMenu();
        buildFloatMenu(activity, items);
    }

    public static FloatItem createFloatItem(Activity activity, String title, int iconResId, String endPath) {
        // Both colours are the same translucent black with alpha 0x99, and the badge text is "0".
        // endPath is later appended to the configured mailing address.
        return new FloatItem(title, 0x99000000, 0x99000000, BitmapFactory.decodeResource(activity.getResources(), iconResId), String.valueOf(0), endPath);
    }

    private static void buildFloatMenu(final Activity activity, final ArrayList<FloatItem> items) {
        if (floatMenu == null) {
            floatMenu = new FloatMenu.FloatMenuBuilder()
                    .setActivity(activity)
                    .setLogo(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.yr_sdk_float_logo))
                    .setDrawMenuBackground(true)
                    .setMenuBackgroundColor(0xffe4e3e1)
                    .setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.yr_sdk_float_menu_bg))
                    .setItems(items)
                    .setDefaultLocation(FloatMenu.LEFT)
                    .setShowBadge(false)
                    .showWithListener(new FloatMenuView.FloatMenuItemListener() {
                        @Override
                        public void onItemClick(int position, String text) {
                            // Positions follow the items list built in showFloatMenu, so the last
                            // position is always the hide item.
                            if (position == items.size() - 1) {
                                destroyFloatMenu();
                            } else {
                                FloatItem item = items.get(position);
                                // 打开充值或者gm界面
                                new WebDialog(activity, item.getTitle(), GameSDKConfig.getInstance().getMailingAddress() + item.endPath);
                                // The menu is only hidden here, so the static instance is kept.
                                hideFloatMenu();
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
        }
    }

    public static void hideFloatMenu() {
        if (floatMenu != null) {
            floatMenu.hide();
        }
    }

    public static void destroyFloatMenu() {
        if (floatMenu != null) {
            floatMenu.destroy();
        }
        floatMenu = null;
    }

}
