/*
 * Tests the floating menu the SDK adds over the game once Unity submits game info for a logged-in
 * user: a logo that opens a row of items for customer service, top-up and hiding. Views are found
 * by content description in the activity's window. Pages open in a web view inside a dialog, whose
 * last loaded URL is checked. Touches are sent through the window callback, as the system sends
 * them. The server's /sdk/move requests show how often the SDK asks for the menu.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renmenex.yy.yj.AppTestBase;
import com.renmenex.yy.yj.MainActivity;
import com.yr.gamesdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import storage.UserPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FloatMenuTest extends AppTestBase {

    /** Starts the app, logs uid 10001 in and lets Unity submit the game info; returns once the logo shows. */
    private MainActivity openMenu() {
        MainActivity activity = startMainActivity();
        // 10001 is the uid the server and the menu pages later carry.
        UserPrefs.setUserId("10001");
        // The second argument is a regex for splitting, hence the escaped pipe; the second field,
        // 3, comes back as serverId in the top-up URL.
        activity.SubmitGameInfo("7|3|123456|5", "\\|");
        await(() -> find(activity, "float_logo") != null);
        return activity;
    }

    /** The shown view with this content description (the logo, or an item of the open menu), else null. */
    private static View find(Activity activity, String description) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches content descriptions
        // that contain the text, ignoring case, not the text shown on screen.
        activity.getWindow().getDecorView().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.isEmpty() ? null : views.get(0);
    }

    /** A finger put down and lifted at (x, y), as the window hands it to the activity. */
    private static void tap(Activity activity, float x, float y) {
        // Down and up share one timestamp, so the pair is a tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        // Going through the window callback reaches Activity.dispatchTouchEvent, where an activity
        // sees touches before its views do.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String webViewUrl() {
        // The latest dialog is the one the menu item opened; its web view records the URL it was
        // asked to load.
        WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.sdk_float_webview);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private long moveRequests() {
        return server.received.stream().filter(r -> r.path.equals("/sdk/move")).count();
    }

    @Test
    public void submitGameInfoOpensCustomerServiceFromTheMenu() {
        MainActivity activity = openMenu();
        // The first menu request carries the uid set in openMenu.
        assertEquals("10001", server.received.stream().filter(r -> r.path.equals("/sdk/move")).findFirst().get().params.get("uid"));
        String service = activity.getString(R.string.yr_sdk_float_custom_service);
        // Items are not shown until the logo is clicked.
        assertNull(find(activity, service));
        find(activity, "float_logo").performClick();
        find(activity, service).performClick();
        idle(100);
        assertEquals(server.baseUrl() + "/service?uid=10001", webViewUrl());
        assertNull("the items close once the page opens", find(activity, service));
    }

    @Test
    public void itemsInOrderTopUpOpensItsPageAndHideRemovesTheMenu() {
        MainActivity activity = openMenu();
        View logo = find(activity, "float_logo");
        logo.performClick();
        // The logo's parent holds the logo at index 0 and the item row at index 1.
        ViewGroup items = (ViewGroup) ((ViewGroup) logo.getParent()).getChildAt(1);
        int[] titles = {R.string.yr_sdk_float_custom_service, R.string.yr_sdk_float_pay, R.string.yr_sdk_float_view_hide};
        assertEquals(titles.length, items.getChildCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(activity.getString(titles[i]), items.getChildAt(i).getContentDescription());

        // Index 1 is top-up.
        items.getChildAt(1).performClick();
        idle(100);
        // The top-up page URL carries the uid and the serverId given to SubmitGameInfo.
        assertEquals(server.baseUrl() + "/webpay?uid=10001&serverId=3", webViewUrl());

        logo.performClick();
        // Index 2 is hide, which removes the logo as well as the items.
        items.getChildAt(2).performClick();
        assertNull("the hide item removes the menu", find(activity, "float_logo"));
    }

    @Test
    public void fingerLiftedAnywhereClosesTheItemsAndLogoTogglesThem() {
        MainActivity activity = openMenu();
        String service = activity.getString(R.string.yr_sdk_float_custom_service);
        View logo = find(activity, "float_logo");
        logo.performClick();
        assertNotNull(find(activity, service));
        logo.performClick();
        assertNull("a second click on the logo closes the items", find(activity, service));

        // Reopens the items so the next tap can close them.
        logo.performClick();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setClickable(true); // the game view takes touches, as Unity's does
        // A tap at (5, 5) reaches the game view; the items close while the logo stays.
        tap(activity, 5, 5);
        assertNull(find(activity, service));
        assertNotNull("the logo stays", find(activity, "float_logo"));

        logo.performClick();
        int[] at = new int[2];
        // Window coordinates are used because the tap is dispatched in window space; 10 pixels in
        // from the logo's corner lands on the logo.
        logo.getLocationInWindow(at);
        tap(activity, at[0] + 10, at[1] + 10);
        idle(100);
        assertNull("a tap on the logo of the open menu closes it", find(activity, service));
    }

    @Test
    public void submitGameInfoAsksForTheMenuOnceUntilLogout() {
        MainActivity activity = openMenu();
        // A second submission for the same login sends no new menu request.
        activity.SubmitGameInfo("7|3|123456|5", "\\|");
        // 500 ms gives a second request time to reach the server if one were sent.
        idle(500);
        assertEquals(1, moveRequests());

        // Logout removes the menu, so the next submission asks for it again.
        activity.Logout();
        idle(100);
        assertNull(find(activity, "float_logo"));
        // The uid is set again before submitting, as openMenu does.
        UserPrefs.setUserId("10001");
        activity.SubmitGameInfo("7|3|123456|5", "\\|");
        await(() -> find(activity, "float_logo") != null);
        assertEquals(2, moveRequests());
    }
}
