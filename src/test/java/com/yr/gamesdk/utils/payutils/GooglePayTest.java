/*
 * Tests payment through Google Play. Unity's Pay call builds an order, stores it in OrderStore and
 * starts the Play purchase flow against a StoreBillingService bound for the Play Store component.
 * Bought receipts go to the server at /sdk/p/google for verification, and the purchase is consumed
 * afterwards. startWithStore installs the store package, binds the service and waits for the
 * inventory query the SDK makes at start-up. Other tests cover order id uniqueness, a receipt that
 * fails the signature check, resending stored unconfirmed orders, a top-up helper app named in the
 * server's init answer, and the case with no store installed.
 */
package com.yr.gamesdk.utils.payutils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.android.vending.billing.StoreBillingService;
import com.renmenex.yy.yj.AppTestBase;
import com.renmenex.yy.yj.MainActivity;
import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.OrderJson;
import com.yr.gamesdk.bean.OrderModel;
import com.yr.gamesdk.bean.PayResult;
import com.yr.gamesdk.googlepay.util.BillingResult;
import com.yr.gamesdk.googlepay.util.Purchase;
import com.yr.gamesdk.imp.GameSDKPayListener;
import com.yr.gamesdk.utils.CacheFileUtil;
import com.yr.gamesdk.utils.IDUtils;
import com.yr.gamesdk.utils.payutils.imp.GooglePurchaseListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import sdkserver.SdkServerStandIn.Request;
import storage.OrderStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GooglePayTest extends AppTestBase {
    /**
     * Fields split on the pipe: the third, 12, becomes the CP order id, and the last, gems_100, is
     * the product bought.
     */
    private static final String PAS = "ord1|u1|12|Gems|34567|Hero|3|7|2|1|gems_100";
    /**
     * Counts inapp inventory queries; in these tests the SDK makes one at start-up and another
     * after a purchase flow ends, and the tests wait on both.
     */
    private final AtomicInteger inventoryQueries = new AtomicInteger();
    private StoreBillingService store;

    private MainActivity startWithStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Subclassed only to count queries; the store's own answers are unchanged.
        store = new StoreBillingService(app) {
            @Override
            public synchronized Bundle getPurchases(int api, String pkg, String type, String continuation) {
                if ("inapp".equals(type)) inventoryQueries.incrementAndGet();
                return super.getPurchases(api, pkg, type, continuation);
            }
        };
        install("com.android.vending");
        // Binding to this component returns the store above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.StoreBillingService"), store);
        MainActivity activity = startMainActivity();
        // The start-up inventory query shows that billing setup has finished before a test pays.
        await(() -> inventoryQueries.get() == 1);
        idle(200);
        return activity;
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String receipt(String payload, String orderId, int state) {
        // A receipt JSON in Play's shape: the payload ties it to an order, purchaseState is as
        // given, and the token tok-<orderId> is what consumption later reports.
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"gems_100\",\"purchaseState\":" + state
                + ",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"tok-" + orderId + "\"}";
    }

    /** What BillingHelper hands on once a purchase passed its signature check (the store holds it unconsumed). */
    private void purchased(OrderJson order, String orderId, int state) throws Exception {
        // The payload is the order's unique id, as the SDK passed it to the buy call.
        String json = receipt(order.getOnlyCpOrderID(), orderId, state);
        // Adding it as owned keeps it unconsumed in the store, as after a real purchase, so that
        // consumption can be checked.
        store.addOwnedPurchase(json, "c2ln");
        // Calls the listener directly, skipping the activity result and the signature check.
        GooglePurchaseListener.getInstance().getOnIabPurchaseFinishedListener()
                .onIabPurchaseFinished(new BillingResult(0, "ok"), new Purchase("inapp", json, "c2ln"));
    }

    private List<Request> payRequests() {
        // received is appended from the server's threads, so it is read under the list's lock.
        synchronized (server.received) {
            return server.received.stream().filter(r -> r.path.equals("/sdk/p/google")).collect(Collectors.toList());
        }
    }

    private static OrderJson onlyOrder() {
        List<OrderJson> orders = OrderStore.getInstance().getOrders();
        // Fails unless exactly one order is stored.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    @Test
    public void payFromUnityLaunchesPlayFlowThatEndsUnpaid() {
        MainActivity activity = startWithStore();
        activity.Pay(PAS, "\\|");
        OrderJson order = onlyOrder();
        assertEquals("12", order.getCpOrderID());
        assertTrue(order.getExt().startsWith("3Z7Z9hFZ2ZcZ1Z"));
        // The new order's unique id does not appear in the jo_Data cache file.
        assertFalse(CacheFileUtil.loadCacheText("jo_Data", "utf-8").contains(order.getOnlyCpOrderID()));
        assertEquals("gems_100", store.getLastBuySku());
        // The buy call's developer payload is the order's unique id, which is how a later receipt
        // is matched to it.
        assertEquals(order.getOnlyCpOrderID(), store.getLastBuyPayload());
        IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        // The Play flow starts with request code 1001; the top-up helper uses 1000.
        assertEquals(1001, flow.requestCode);

        // After a cancelled flow the SDK queries the inventory again, then neither shows a toast
        // nor calls the server.
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
        await(() -> inventoryQueries.get() == 2);
        idle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(payRequests().isEmpty());
        // The order stays but has no receipt data.
        assertNull(onlyOrder().getOrderDataJson());
    }

    @Test
    public void serverVerifiesPurchaseAndPayListenerGetsResult() throws Exception {
        MainActivity activity = startWithStore();
        // Gives gems_100 a price: 990000 micros is the 0.99 USD in the success result.
        store.addSku("gems_100", 990000, "USD");
        activity.Pay(PAS, "\\|");
        OrderJson order = onlyOrder();

        purchased(order, "GPA.1", 1);  // the server refuses this receipt (94001)
        // The pay listener's result is shown as a toast of PayResult.toString(), which the test
        // waits on.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("PayResult"));
        assertEquals("PayResult{payStatus=FAILURE, orderID='null', price=0.0, currency='null', errorInfo='"
                + activity.getString(R.string.yr_sdk_net_server_receives_the_failure) + "'}", ShadowToast.getTextOfLatestToast());
        // A refused receipt keeps the order with its Google order id and receipt data.
        OrderJson kept = onlyOrder();
        assertEquals("GPA.1", kept.getGooglePayOrderID());
        assertNotNull(kept.getOrderDataJson());

        // A second purchase for the same order with purchaseState 0, which the server accepts.
        purchased(order, "GPA.2", 0);
        await(() -> ShadowToast.getTextOfLatestToast().contains("SUCCEED"));
        assertEquals("PayResult{payStatus=SUCCEED, orderID='YR1', price=0.99, currency='USD', errorInfo='null'}",
                ShadowToast.getTextOfLatestToast());
        // After the accepted receipt no orders remain, and getOrders returns null rather than an
        // empty list.
        assertNull(OrderStore.getInstance().getOrders());
        // The last verify request carries the order's CP order id and ext.
        Request verify = payRequests().get(payRequests().size() - 1);
        assertEquals("12", verify.params.get("cpOrderId"));
        assertEquals(order.getExt(), verify.params.get("ext"));
        // In the end both tokens are consumed: the refused receipt as well as the accepted one.
        await(() -> store.getConsumedTokens().containsAll(Arrays.asList("tok-GPA.1", "tok-GPA.2")));
    }

    /** Each order's payload ends in IDUtils.getSingleID(); orders made within one millisecond must not share it. */
    @Test
    public void orderIdsStayUniqueWithinOneMillisecond() {
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            // A thousand calls in a tight loop span few milliseconds; Set.add returns false on any
            // repeated id.
            assertTrue(ids.add(IDUtils.getSingleID()));
        }
    }

    @Test
    public void purchaseFailingSignatureCheckIsNotConsumedNorSent() {
        MainActivity activity = startWithStore();
        activity.Pay(PAS, "\\|");
        OrderJson order = onlyOrder();
        IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        // purchaseResult builds the data of a finished flow; the test expects this receipt to fail
        // the SDK's signature check.
        Intent data = store.purchaseResult(receipt(order.getOnlyCpOrderID(), "GPA.1", 0), "c2ln");
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_OK, data);
        await(() -> inventoryQueries.get() == 2);
        idle(300);
        // Not consumed, not sent and no toast: the receipt is dropped.
        assertTrue(store.getConsumedTokens().isEmpty());
        assertTrue(payRequests().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unconfirmedOrdersUnderThreeDaysAreSentAgainAfterInventoryQuery() throws Exception {
        // One day in milliseconds; 24L keeps the product a long.
        long day = 24L * 3600 * 1000;
        OrderModel model = new OrderModel();
        // fresh is 2 days old with receipt data, old is 4 days old with receipt data, and unpaid
        // is 1 day old without any; only fresh is expected to be resent.
        model.setOrderJsons(Arrays.asList(stored("fresh", 2 * day, true), stored("old", 4 * day, true),
                stored("unpaid", day, false)));
        // writeOrders is private, so calling it by reflection seeds the store as if the orders had
        // been saved earlier.
        Method write = OrderStore.class.getDeclaredMethod("writeOrders", String.class);
        write.setAccessible(true);
        write.invoke(OrderStore.getInstance(), JSON.toJSONString(model));

        startWithStore();
        // An order the server confirms is removed, so its absence marks the resend as done.
        await(() -> OrderStore.getInstance().findOrder("fresh") == null);
        idle(300);
        List<Request> sent = payRequests();
        assertEquals(1, sent.size());
        assertEquals("cp-fresh", sent.get(0).params.get("cpOrderId"));
        // Older than three days: kept and not sent.
        assertNotNull(OrderStore.getInstance().findOrder("old"));
        // No receipt data: kept and not sent.
        assertNotNull(OrderStore.getInstance().findOrder("unpaid"));
    }

    /**
     * Builds a stored order of the given age; paid orders carry the HTTP params JSON that the SDK
     * sends to the server, built from a receipt for that id.
     */
    private static OrderJson stored(String id, long age, boolean paid) throws Exception {
        OrderJson order = new OrderJson();
        order.setOnlyCpOrderID(id);
        order.setCpOrderID("cp-" + id);
        order.setCreateTime(System.currentTimeMillis() - age);
        if (paid) order.setOrderDataJson(GoogleOrderUtils.createHttpParamsJson("10001", "cp-" + id, "ext",
                new Purchase("inapp", receipt(id, "GPA." + id, 0), "c2ln")));
        return order;
    }

    @Test
    public void topUpHelperAppTakesThePaymentWhenInitSaysSo() {
        // The server's init answer will name com.yr.toptest as the app to pay with.
        server.setTopUpHelper(1, "com.yr.toptest");
        MainActivity activity = startWithStore();
        activity.Pay(PAS, "\\|");
        // The helper is not installed, so Pay opens its Play Store page instead.
        assertEquals("market://details?id=com.yr.toptest", shadowOf(activity).getNextStartedActivity().getDataString());

        install("com.yr.toptest");
        activity.Pay(PAS, "\\|");
        // Once the helper is installed, Pay starts its activity for a result with request code
        // 1000.
        IntentForResult helper = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, helper.requestCode);
        assertEquals(new ComponentName("com.yr.toptest", "com.yr.recharge.ui.RechareActivity"), helper.intent.getComponent());
        // The order travels as JSON in the modelJson extra.
        assertEquals("gems_100", JSON.parseObject(helper.intent.getStringExtra("modelJson")).getString("productID"));
        // On this path there is no Play buy call and no order in OrderStore.
        assertNull(store.getLastBuySku());
        assertNull(OrderStore.getInstance().getOrders());

        PayResult paid = new PayResult();
        paid.setPayStatus(GameSDKPayListener.PayStatus.SUCCEED);
        paid.setOrderID("YR9");
        // The helper answers with result code 10011 and a PayResult as JSON; that result reaches
        // the pay listener and is shown as the toast.
        shadowOf(activity).receiveResult(helper.intent, 10011, new Intent().putExtra("payResultJson", JSON.toJSONString(paid)));
        assertEquals(paid.toString(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWithoutStoreSaysSo() {
        // No store package is installed and no billing service is bound.
        MainActivity activity = startMainActivity();
        activity.Pay(PAS, "\\|");
        assertEquals("Please install Google store first", ShadowToast.getTextOfLatestToast());
        assertNull(OrderStore.getInstance().getOrders());
    }
}
