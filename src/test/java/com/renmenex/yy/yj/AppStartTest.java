/*
 * Checks the app's start path: booting MainActivity runs SDK init against the local server,
 * Unity's Init call is answered through UnityPlayer, the saved locale reaches the activity's
 * resources, and the base-61 digit encoder rolls over at its place boundaries.
 */
package com.renmenex.yy.yj;

import com.unity3d.player.UnityPlayer;
import com.yr.gamesdk.manager.YRGameSDKManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AppStartTest extends AppTestBase {

    @Test
    public void startAnswersInit() {
        MainActivity activity = startMainActivity();
        // The package name comes from the init answer, so a set value shows that init completed.
        assertEquals("com.yr.recharge", YRGameSDKManager.getInstance().getPackageName());
        activity.Init("", "|", "GameManager");
        // Index 1 of a sent message is the Unity method name; index 0 is the object name, as
        // FacebookTest's full message assertion shows.
        assertEquals("Android_InitCallback", UnityPlayer.sentMessages.get(0)[1]);
    }

    @Test
    public void savedLocaleAppliesToActivity() {
        MainActivity activity = startMainActivity();
        // The first locale of the activity's configuration must be the saved zh-TW.
        assertEquals("zh-TW", activity.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }

    @Test
    public void base61DigitsRollOverAtBoundaries() {
        assertEquals("0", MainActivity._10to61(0));
        // Digits run 0-9, then a-z for 10-35, then A-Y for 36-60. For example, 9*61+10 = 559 is
        // digit 9 then digit 10, giving "9a", and 61*61 = 3721 needs a third place, giving "100".
        assertEquals("9a", MainActivity._10to61(9 * 61 + 10));
        assertEquals("zA", MainActivity._10to61(35 * 61 + 36));
        assertEquals("Y", MainActivity._10to61(60));
        assertEquals("100", MainActivity._10to61(61 * 61));
    }
}
