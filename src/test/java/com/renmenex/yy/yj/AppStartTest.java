package com.renmenex.yy.yj;

import com.unity3d.player.UnityPlayer;
import com.yr.gamesdk.manager.YRGameSDKManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AppStartTest extends AppTestBase {

    @Test
    public void startAnswersInit() {
        MainActivity activity = startMainActivity();
        assertEquals("com.yr.recharge", YRGameSDKManager.getInstance().getPackageName());
        activity.Init("", "|", "GameManager");
        assertEquals("Android_InitCallback", UnityPlayer.sentMessages.get(0)[1]);
    }
}
