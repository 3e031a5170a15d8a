/*
 * Exercises the game's payment entry points inside a real AppActivity: Sdk.pay, Sdk.morePay,
 * Sdk.openStore and EyouSDK's googlePay, eyouCNPay and getGooglePrice. IabHelper is given the next
 * purchase or SKU details, and GameServer records each request and paid order. Every test first
 * calls start, which can install the Play Store package, builds the game, drains its startup
 * activities and registers listeners that append to told. Assertions then compare told, toasts,
 * the row count of the local pay table and AppsFlyer Purchase events. Outcomes that arrive later
 * are awaited with waitFor, which idles the main looper on every poll.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.zalbezo.doz.AppActivity;
import com.zalbezo.doz.R;
import com.zalbezo.doz.plugin.Sdk;
import com.zalbezo.gp.db.DatabaseManager;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.ui.PayDialog;
import com.zalbezo.gp.utils.IabHelper;
import com.zalbezo.gp.utils.Purchase;
import com.zalbezo.gp.utils.SkuDetails;
import com.zalbezo.stub.GameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The payments as the game makes them: Sdk.pay / Sdk.morePay / Sdk.openStore and EyouSDK's CN pay
 * and price query, against the billing stand-in and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The uid used by every payment here and matched against the userid of server orders and the
     * page URLs.
     */
    private static final String UID = "329196";
    private Application app;
    /**
     * Rebuilt by start; the activity passed to googlePay, eyouCNPay and PayDialog.
     */
    private AppActivity game;
    /** What the pay listeners were told. */
    private final List<String> told = new ArrayList<>();
    /** AppsFlyer events tracked before this test. */
    private int tracked;

    @Before
    public void setUp() {
        // setUp only prepares the app; each test must call start itself before paying.
        app = SdkTestSupport.setUp();
    }

    @Test
    public void payChecksItsParamsThenLocksRepeatedPayments() {
        start(false);
        // The last argument is the order id; it is empty here, while pay() always passes one.
        Sdk.pay(0.99f, 1, "60 diamonds", 1, "8900", UID, "173", "diamonds60", "");
        assertEquals("payParam is null", ShadowToast.getTextOfLatestToast());
        assertTrue(GameServer.received("pay").isEmpty());

        GameServer.setFlag("Islock", "1");
        pay("order-1");
        // The wait lets order-1's request be recorded before it is counted and before order-2 is
        // tried.
        SdkTestSupport.waitForHttp();
        assertEquals(1, GameServer.received("pay").size());
        pay("order-2");
        // The second payment must stop at the paydb_error toast, and the pay request count must
        // stay 1.
        assertEquals(app.getString(R.string.paydb_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, GameServer.received("pay").size());
    }

    @Test
    public void withoutThePlayStoreGooglePayAndPricesFail() {
        start(false);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.the_device_is_not_installed_google_play_store)));
        pay("order-1");
        assertEquals(app.getString(R.string.google_play_initialization_failure), ShadowToast.getTextOfLatestToast());
        EyouSDK.getInstance().getGooglePrice(new ArrayList<>(Arrays.asList("diamonds60")), pricesListener());
        // told holds exactly one entry, so the query reported once through onFailure and never
        // through onSuccess.
        assertEquals(Arrays.asList("failure " + app.getString(R.string.google_play_initialization_failure)), told);
    }

    @Test
    public void googlePayUnpaidRemovesTheOrderAndRefundedIsReported() throws Exception {
        start(true);
        pay("order-1");
        waitFor(() -> told.contains("closed"));
        assertEquals(Arrays.asList("failure order-1", "closed"), told);
        assertEquals("User canceled.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orderRows());

        IabHelper.setNextPurchase(purchase("GPA.2", 2));
        pay("order-2");
        // The error log is awaited because it is sent only after the purchase result has been
        // handled.
        waitFor(() -> !GameServer.received("error_log").isEmpty());
        assertTrue(GameServer.received("error_log").get(0).get("text").contains("order-2"));
        assertTrue(GameServer.orders().isEmpty());
    }

    @Test
    public void googlePayPaidIsCheckedDeliveredAndConsumed() throws Exception {
        start(true);
        IabHelper.setNextPurchase(purchase("GPA.1", 0));
        pay("order-1");
        // Waiting on the row count as well keeps the row check from running before the row is
        // removed.
        waitFor(() -> told.contains("closed") && orderRows() == 0);
        assertEquals(Arrays.asList("success order-1", "closed"), told);
        assertEquals(app.getString(R.string.successful_recharge), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("0.99"), purchasesTracked());
        assertEquals(1, GameServer.received("google_order_check").size());
        Map<String, String> order = GameServer.orders().get(0);
        // Each pay argument must reach the order: UID as userid, 0.99 as amount, order-1 as
        // coorderid, GPA.1 as orderid, 173 as roleid and 8900 as serverid.
        assertEquals(Arrays.asList(UID, "0.99", "order-1", "GPA.1", "173", "8900"), Arrays.asList(order.get("userid"),
                order.get("amount"), order.get("coorderid"), order.get("orderid"), order.get("roleid"), order.get("serverid")));

        // Consumed: the next payment finds no unconsumed order and goes to the store again (unpaid).
        pay("order-2");
        // told then holds success order-1, closed, failure order-2 and closed; index 2 is the
        // second payment's result.
        waitFor(() -> told.size() == 4);
        assertEquals("failure order-2", told.get(2));
    }

    @Test
    public void deliveryCodesConsumeADuplicateAndKeepAnIncompleteOrder() throws Exception {
        start(true);
        IabHelper.setNextPurchase(purchase("GPA.1", 0));
        pay("order-1");
        waitFor(() -> told.contains("closed") && orderRows() == 0);

        // The same Google order again: 409, consumed and its row removed.
        IabHelper.setNextPurchase(purchase("GPA.1", 0));
        pay("order-2");
        waitFor(() -> Collections.frequency(told, "closed") == 2 && orderRows() == 0);
        assertEquals("409", ShadowToast.getTextOfLatestToast());
        assertEquals(1, GameServer.orders().size());

        // No amount: 401, the purchase stays unconsumed and its row kept.
        IabHelper.setNextPurchase(purchase("GPA.3", 0));
        // Calling googlePay directly lets the amount, the empty string after the product name, be
        // blank; Sdk.pay takes a float price.
        EyouSDK.getInstance().googlePay(game, "8900", "173", UID, "60 diamonds", "", "order-3", "diamonds60", "");
        waitFor(() -> Collections.frequency(told, "closed") == 3);
        assertEquals("401", ShadowToast.getTextOfLatestToast());
        // The one row left is GPA.3's; the rows of the earlier payments were removed after their
        // success and 409.
        assertEquals(1, orderRows());
        assertFalse(told.contains("success order-3"));
    }

    @Test
    public void anUndeliveredOrderIsDeliveredOnTheNextPay() throws Exception {
        start(true);
        GameServer.setDown("legacy/second_request", true);
        IabHelper.setNextPurchase(purchase("GPA.1", 0));
        pay("order-1");
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.request_network_error)));
        assertEquals(1, orderRows());

        GameServer.setDown("legacy/second_request", false);
        // No purchase is set for order-2; the recharge that follows comes from the kept order-1
        // row, as coorderid shows.
        pay("order-2");
        waitFor(() -> orderRows() == 0);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.you_have_noconsume_order)));
        assertEquals(app.getString(R.string.successful_recharge), ShadowToast.getTextOfLatestToast());
        assertEquals("order-1", GameServer.orders().get(0).get("coorderid"));
        List<Map<String, String>> sent = GameServer.received("second_request");
        // Only the last second_request is checked for Isfix=1, since the earlier one came from the
        // failed first delivery.
        assertTrue(sent.get(sent.size() - 1).get("Orderinfo").contains("Isfix=1"));
    }

    @Test
    public void webPayClosesByCancelBackOrThePageAndTracksEachPurchase() throws Exception {
        start(false);
        EyouSDK.getInstance().setOnMorePayListener(() -> told.add("closed"));
        // webPage compares this URL exactly, so any change to the page's parameters or their order
        // must be made here too.
        String page = "https://mpay.game-platform.example/index.php/Home/Index/index?gameid=" + GameServer.GAME_ID
                + "&serverid=8900&uid=" + UID + "&roleid=173&ctype=1&Ctext=";

        // Paid orders on the server when the page closes are expected as Purchase events in the
        // order added: 4.99, then 9.99.
        GameServer.addPaidOrder(UID, "4.99", "mycard");
        GameServer.addPaidOrder(UID, "9.99", "molpay");
        Sdk.morePay(UID, "173", "8900");
        Dialog dialog = webPage(page);
        dialog.findViewById(R.id.btn_cancel).performClick();
        SdkTestSupport.waitForHttp();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("closed"), told);
        assertEquals(Arrays.asList("4.99", "9.99"), purchasesTracked());

        // The "eyoupay" setting picks the web pay page for Sdk.pay; Back closes it.
        app.getApplicationInfo().metaData.putString("eyoupay", "eweb");
        // The eyoupay value is set both on the app's ApplicationInfo and in the PackageManager's
        // package info, covering reads through either.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("eyoupay", "eweb");
        GameServer.addPaidOrder(UID, "1.99", "mycard");
        pay("order-1");
        dialog = webPage(page);
        // Back must close Sdk.pay's web page; the final told check shows this close added nothing
        // to told.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        SdkTestSupport.waitForHttp();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("4.99", "9.99", "1.99"), purchasesTracked());

        // The page's own close call (window.ncp.closeJs()).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Sdk.morePay(UID, "173", "8900");
        dialog = webPage(page);
        // The object the dialog registered as "ncp" is fetched from the WebView, and closeJs is
        // invoked on it by reflection; setAccessible lets the call through even when the class or
        // method is not public.
        Object bridge = shadowOf((WebView) dialog.findViewById(R.id.web_molpay)).getJavascriptInterface("ncp");
        // This order is added after the page opened but before it closed, and is still expected to
        // be tracked as 0.99.
        GameServer.addPaidOrder(UID, "0.99", "molpay");
        java.lang.reflect.Method close = bridge.getClass().getDeclaredMethod("closeJs");
        close.setAccessible(true);
        close.invoke(bridge);
        SdkTestSupport.waitForHttp();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("closed", "closed"), told);
        assertEquals(Arrays.asList("4.99", "9.99", "1.99", "0.99"), purchasesTracked());
    }

    @Test
    public void webPayBackStepsBackOncePerPressAndRecordsWithoutDataOrStatusClose() throws Exception {
        start(false);
        EyouSDK.getInstance().setOnMorePayListener(() -> told.add("closed"));
        Sdk.morePay(UID, "173", "8900");
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.web_molpay);
        // The pay page, then a page the user opened from it.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://mpay.game-platform.example/index.php/Home/Index/card");
        // A DOWN and UP pair is one press and must give exactly one goBack, with no listener told.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        SdkTestSupport.waitForHttp();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        assertTrue(told.isEmpty());

        // Records with Status "1" and no Data array, or with no Status, close the dialog too.
        java.lang.reflect.Method parse = PayDialog.class.getDeclaredMethod("parsePayData", String.class);
        parse.setAccessible(true);
        // A separate PayDialog with its own listener, so each parsed record's close is counted on
        // its own.
        PayDialog pay = new PayDialog(game, "8900", "173", UID, "");
        pay.setPayListener(() -> told.add("closed"));
        parse.invoke(pay, "{\"Status\":\"1\",\"Userid\":\"" + UID + "\"}");
        parse.invoke(pay, "{}");
        assertEquals(Arrays.asList("closed", "closed"), told);
    }

    @Test
    public void cnPayOffersGooglePlayAndTheWebPageForTheWallets() {
        start(true);
        // The AliPay listener writes "web closed" so its close can be told apart from the pay
        // dialog's "closed".
        EyouSDK.getInstance().setOnAliPayListener(() -> told.add("web closed"));
        PayParam param = new PayParam();
        param.serverId = "8900";
        param.roleid = "173";
        param.sdkuid = UID;
        param.product = "60 diamonds";
        param.amount = "0.99";
        param.cpOrderId = "order-1";
        param.googleSku = "diamonds60";
        param.ctext = "";

        EyouSDK.getInstance().eyouCNPay(game, param);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tv_googlepay).performClick();
        waitFor(() -> told.contains("closed"));
        assertFalse(choice.isShowing());
        assertEquals(Arrays.asList("failure order-1", "closed"), told);

        EyouSDK.getInstance().eyouCNPay(game, param);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alipay).performClick();
        Dialog page = webPage("https://mpay.game-platform.example/index.php/Home/Index/index?gameid="
                + GameServer.GAME_ID + "&serverid=8900&uid=" + UID + "&roleid=173&ctype=1&Ctext=");
        page.findViewById(R.id.btn_cancel).performClick();
        SdkTestSupport.waitForHttp();
        // Index 2, after the two Google entries, must be the web page's close.
        assertEquals("web closed", told.get(2));
    }

    @Test
    public void pricesComeFromTheStore() throws Exception {
        start(true);
        // Only diamonds60 has details, so the result map holds just diamonds60=$0.99 and the
        // unknown "unsold" is left out rather than failing the query.
        IabHelper.addSkuDetails(new SkuDetails("inapp", "{\"productId\":\"diamonds60\",\"price\":\"$0.99\"}"));
        EyouSDK.getInstance().getGooglePrice(new ArrayList<>(Arrays.asList("diamonds60", "unsold")), pricesListener());
        assertEquals(Arrays.asList("prices {diamonds60=$0.99}"), told);
    }

    @Test
    public void openStoreShowsTheStorePageOrTheWebPageWithoutAStore() {
        start(false);
        // With checkActivities on, starting an intent nothing resolves fails, so openStore can
        // only open what a registered handler accepts.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                + app.getPackageName()));
        // With only a browser resolving the https store page, openStore must open that page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, handler("com.android.browser"));
        Sdk.openStore();
        assertEquals(web.getData(), shadowOf(game).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()))
                .setPackage("com.android.vending");
        // Once a market intent aimed at com.android.vending resolves, openStore must open it with
        // that package set.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, handler("com.android.vending"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Sdk.openStore();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(market.getData(), opened.getData());
        assertEquals("com.android.vending", opened.getPackage());
    }

    /** Starts the game, with or without the Play Store, and listens to the Google pay results. */
    private void start(boolean playStore) {
        // The Play Store package gets an ApplicationInfo carrying the same package name as the
        // PackageInfo.
        if (playStore) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.android.vending";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Events already tracked are counted so purchasesTracked skips them; the event list is not
        // cleared here.
        tracked = AppsFlyerLib.getInstance().getTrackedEvents().size();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        SdkTestSupport.waitForHttp();
        // Two seconds of main-looper time let delayed startup work run before the listeners are
        // set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The empty loop pops every activity the game started while starting, so later
        // getNextStartedActivity calls see only what the test triggers.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the start's own screens
        }
        // The pay dialog's close writes "closed"; Google results write "success" or "failure"
        // followed by the order id.
        EyouSDK.getInstance().setOnPayDialogListener(() -> told.add("closed"));
        EyouSDK.getInstance().setOnGooglePayListener(new OnGooglePayListener() {
            @Override
            public void onSuccess(String cpOrderId) {
                told.add("success " + cpOrderId);
            }

            @Override
            public void onFailure(String cpOrderId) {
                told.add("failure " + cpOrderId);
            }
        });
    }

    /** The revenue of each purchase tracked in this test. */
    private List<String> purchasesTracked() {
        List<String> revenues = new ArrayList<>();
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getTrackedEvents();
        // Only events from index tracked onward count, and only those named Purchase, each giving
        // its af_revenue as a string.
        for (AppsFlyerLib.Event event : events.subList(tracked, events.size())) {
            if (event.name.equals("Purchase")) {
                revenues.add((String) event.values.get("af_revenue"));
            }
        }
        return revenues;
    }

    private static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The activity name is built from the package name, e.g. com.android.browser.Main.
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    private static void pay(String orderId) {
        // Every payment here sends 0.99, server 8900, UID, role 173 and diamonds60; only the order
        // id varies.
        Sdk.pay(0.99f, 1, "60 diamonds", 1, "8900", UID, "173", "diamonds60", orderId);
    }

    private OnQueryPricesListener pricesListener() {
        return new OnQueryPricesListener() {
            @Override
            public void onSuccess(Map<String, String> prices) {
                told.add("prices " + prices);
            }

            @Override
            public void onFailure(String message) {
                told.add("failure " + message);
            }
        };
    }

    private static Purchase purchase(String orderId, int state) throws Exception {
        // For example, purchase("GPA.1", 0) gives orderId GPA.1, productId diamonds60,
        // purchaseState 0, an empty developerPayload and signature "signature-GPA.1".
        return new Purchase("inapp", "{\"orderId\":\"" + orderId + "\",\"productId\":\"diamonds60\",\"purchaseState\":"
                + state + ",\"developerPayload\":\"\"}", "signature-" + orderId);
    }

    /** The web pay dialog just shown, after checking the page it loads. */
    private static Dialog webPage(String url) {
        // The latest dialog must be showing and have loaded exactly the given URL, or the test
        // fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.web_molpay)).getLastLoadedUrl());
        return dialog;
    }

    private static int orderRows() {
        // The count comes from the local pay table; each openDatabase is matched by closeDatabase
        // in the finally block, even if reading fails.
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT COUNT(*) FROM pay", null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Idling the main looper on each poll lets posted callbacks run; without it a condition
        // set on the main thread would never become true.
        SdkTestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }
}
