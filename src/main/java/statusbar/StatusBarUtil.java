/*
 * Finds the status bar height in pixels through reflection on the platform's internal dimension
 * ids and caches it in a static field.
 */
package statusbar;

import android.content.Context;

/**
 * 计算状态栏高度
 */
public class StatusBarUtil {

    private static int statusBarHeight;//状态栏高度

    /**
     * 利用反射获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Zero marks the cache as empty; a failed lookup keeps it at zero, so 0 is returned and
        // the lookup runs again on the next call.
        if (statusBarHeight == 0) {
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                int statusBarHeightId = (Integer) dimenClass.getField("status_bar_height").get(dimenInstance);
                statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;

    }
}
