/*
 * Tests that QuitBaseActivity answers the back key with an exit confirmation dialog rather than
 * closing, and that the dialog's cancel button dismisses it while the activity stays open.
 */
package com.yr.gamesdk;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.renmenex.yy.yj.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class QuitBaseActivityTest extends AppTestBase {

    @Test
    public void backKeyShowsTheExitDialogAndCancelClosesIt() {
        QuitBaseActivity activity = Robolectric.buildActivity(QuitBaseActivity.class).setup().get();
        // Only a down event is sent; the dialog appears without a matching up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.yr_sdk_exitgametip), ((TextView) dialog.findViewById(R.id.setting_TvTitle)).getText().toString());
        // The view with id setting_BtnConfirm carries the cancel text, so the ids alone do not
        // tell which button does what.
        TextView cancel = dialog.findViewById(R.id.setting_BtnConfirm);
        assertEquals(activity.getString(R.string.yr_sdk_cancel), cancel.getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        // Cancelling must not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
