/*
 * Shows an exit confirmation dialog when the back key is pressed. onKeyDown hands the current
 * activity to the static createQuitDialog, which any other activity can also call with itself.
 * That method inflates the shared setting layout, wraps it through DialogUtil according to screen
 * orientation, sets the exit title and tip, and wires the two buttons: one ends the app, the other
 * closes the dialog.
 */
package com.yr.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yr.gamesdk.utils.DialogUtil;

/**退出二次弹框**/
public class QuitBaseActivity extends Activity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key builds the dialog; every other key goes straight to the default
        // handling below.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            createQuitDialog(this);
        }
        // The back event is not consumed by returning true here, so Activity's own handling still
        // runs after the dialog is built.
        return super.onKeyDown(keyCode, event);
    }

    /**退出二次弹框**/
    public static void createQuitDialog(final Activity activity) {
        View rootView= LayoutInflater.from(activity).inflate(R.layout.yr_sdk_dialog_setting,null);
        // The Dialog is captured as final so the dismiss listener below can close this exact
        // instance.
        final Dialog dialog= DialogUtil.createDialogByOrientation(activity, rootView);
        ((TextView)rootView.findViewById(R.id.tv_dialog_title)).setText(R.string.yr_sdk_exitgame);
        ((TextView)rootView.findViewById(R.id.setting_TvTitle)).setText(R.string.yr_sdk_exitgametip);
        TextView cancelBtn=(TextView)rootView.findViewById(R.id.setting_BtnCancel);
        TextView confirmBtn=(TextView)rootView.findViewById(R.id.setting_BtnConfirm);
        // Ids and roles are crossed: setting_BtnCancel shows yr_sdk_sure and exits, while
        // setting_BtnConfirm shows yr_sdk_cancel and only dismisses, so change labels and
        // listeners together.
        cancelBtn.setText(R.string.yr_sdk_sure);
        confirmBtn.setText(R.string.yr_sdk_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The activity is finished first, then its own process is killed; System.exit
                    // only runs if the process is still alive after killProcess.
                    activity.finish();
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps dismiss from being called on a dialog that is already
                // gone.
                if (null != dialog && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
    }
}
