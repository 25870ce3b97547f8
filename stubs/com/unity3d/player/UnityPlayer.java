// Stand-in for the Unity engine's UnityPlayer: an empty view where the game would render; messages sent
// to the game are printed and recorded in sentMessages instead of reaching an engine.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the game, as {gameObject, methodName, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(\"" + message + "\")");
        sentMessages.add(new String[]{gameObject, methodName, message});
    }

    /** No engine consumes input, so events are never handled here. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }

    // The lifecycle calls below have no engine to forward to.
    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }
}
