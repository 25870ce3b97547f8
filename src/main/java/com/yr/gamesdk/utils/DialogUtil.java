/*
 * Builds centred, untitled SDK dialogs with a transparent window background, sized from the screen
 * orientation or from a stored height, and checks email text. Each factory shows the dialog first,
 * then reads and overwrites its window attributes, sets the content view and calls hideFloat on
 * the SDK manager. Callers therefore get back a dialog that is already visible.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.yr.gamesdk.R;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import storage.UserPrefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogUtil {


    /**
     * Width is 70% of the screen width in landscape and 50% in portrait, so a 1920 px landscape
     * screen gives 1344 px. Any other orientation value leaves the width at 0. Height wraps the
     * content, and touching outside the dialog cancels it.
     */
    public static Dialog createDialogByOrientation(Activity context, View dialogLayout) {
        Dialog dialog = new Dialog(context, R.style.YYSDKAlertDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The title feature is requested before show(); the size attributes are applied only after
        // show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        int orientation = YRGameSDKManager.getScreenOrientation();
        int screenWidth = ContextUtil.getScreenWidthPixels();
        int width = 0;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) (screenWidth * 0.7);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (screenWidth * 0.5);
        }
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(dialogLayout);
        YRGameSDKManager.getInstance().hideFloat();
        return dialog;
    }

    /**
     * Touching outside does not cancel this dialog. Width wraps the content, and height is the
     * value from UserPrefs.getDialogHeight(), used as is with no scaling or bounds check.
     */
    public static Dialog createFixedHeightDialog(Activity context, View dialogLayout) {
        Dialog dialog = new Dialog(context, R.style.YYSDKAlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        int dialogHeight = UserPrefs.getDialogHeight();
        layoutParams.height = dialogHeight;
        // Logs the height at error level, so it appears in error-level log output on every call.
        SDKLoggerUtil.getLogger().e("dialogHeight:" + dialogHeight);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(dialogLayout);
        YRGameSDKManager.getInstance().hideFloat();
        return dialog;
    }

    /**
     * Sets both dimensions as screen fractions: 90% width by 70% height in landscape, and 70% by
     * 85% in portrait. For example, a 1080x2340 portrait screen gives 756x1989 px. Any other
     * orientation leaves both dimensions at 0.
     */
    public static Dialog createSizedDialog(Activity context, final View dialogLayout) {
        Dialog dialog = new Dialog(context, R.style.YYSDKAlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        int orientation = YRGameSDKManager.getScreenOrientation();
        int width = 0;
        int height = 0;
        int screenHeight = ContextUtil.getScreenHeightPixels();
        int screenWidth = ContextUtil.getScreenWidthPixels();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) (screenWidth * 0.9);
            height = (int) (screenHeight * 0.7);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (screenWidth * 0.7);
            height = (int) (screenHeight * 0.85);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(dialogLayout);
        YRGameSDKManager.getInstance().hideFloat();
        return dialog;
    }


    /**
     * Makes the field focusable for both keyboard and touch before requesting focus, because
     * requestFocus does not move focus to a view that cannot take it.
     */
    public static void requestEditFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }


    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        if (email == null || "".equals(email)) {
            return false;
        }
        String expression = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

}
