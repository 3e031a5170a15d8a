/*
 * Runs one Google Play in-app purchase for a game order, keeps a local database record of it, and
 * asks a payment server to deliver the goods. The constructor sets up the billing helper, but only
 * when the Play Store is installed. `googlePlay` stores the order and queries the inventory. If
 * nothing is left unconsumed, `insertDb` writes a record on a worker thread, and its `PAY_INSERT`
 * message makes the handler launch the purchase flow. A successful purchase goes to `googlePay`
 * for a signature check, then to `payCallback` for delivery, and `requestResult` reads the
 * server's reply. The Google item is then consumed or the record deleted, and `onBack` closes
 * everything. The host must forward `onActivityResult` and call `onDestroy`.
 */
package com.zalbezo.gp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources.NotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalbezo.gp.db.DBDao;
import com.zalbezo.gp.db.DatabaseManager;
import com.zalbezo.gp.exception.ErrorInfo;
import com.zalbezo.gp.exception.PushExceptionLog;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.service.PayListener;
import com.zalbezo.gp.ui.CnPayDialog;
import com.zalbezo.gp.utils.AESEncode;
import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.IabHelper;
import com.zalbezo.gp.utils.IabResult;
import com.zalbezo.gp.utils.Inventory;
import com.zalbezo.gp.utils.JSONParseUtil;
import com.zalbezo.gp.utils.LanucherMonitor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.Md5Utils;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance tracks one payment at a time. Each `googlePlay` call overwrites the order fields
 * below, and the asynchronous listeners, HTTP callbacks and database threads read those fields
 * later. Starting a second purchase before the first finishes therefore changes what the first one
 * records and reports.
 */
@SuppressLint({ "NewApi", "ShowToast", "HandlerLeak", "SimpleDateFormat" })
@TargetApi(9)
public class EyouGmPay {
    // Used for toasts, string resources and the package list, and handed to the billing helper,
    // `ErrorInfo` and `PayListener`.
    private Context context;
    // Set by `googlePlay`. The handler's `PAY_INSERT` case needs it to launch the purchase flow,
    // so it must be assigned before the insert thread posts.
    private Activity activity;
    private Dialog dialog;

    // Told through `onBack` whenever a payment flow ends, whether it succeeded, failed or was
    // rejected.
    private OnPayListener onPayListener;
    private CnPayDialog.CnPayDialogListener onPayDialogListener;
    private OnGooglePayListener onGooglePayListener;
    // Null when the Play Store is missing and after `onDestroy`. Every consumption path checks it
    // before use, so a late callback after `onDestroy` consumes nothing.
    IabHelper mHelper;

    // `uid` holds the role id and `lnid` the SDK user id given to `googlePlay`. Together with the
    // hashed order id, they form the key for database updates.
    private String uid, lnid, serverId;

    private String Client_id; // 区分各个渠道包

    // Currency code, copied from `ZalbeZoUtil` on every `googlePlay` call and sent in the delivery
    // request.
    private String coin;

    private String product;

    // Amount text as the caller passed it. It is stored encrypted in the local row and sent as-is
    // through the `pur*` snapshot.
    private String amount;

    // Game-side order id. Local rows are found by the MD5 of its encrypted form, so the same id
    // must be given again to reach the same row.
    private String coOrderId;

    // Becomes true only in the setup callback. Until the asynchronous setup succeeds, `googlePlay`
    // and `queryPrices` answer with the initialization-failure message.
    private boolean iap_is_ok = false;

    // Single slot holding the sku to buy. A null sku leaves the previous value in place, so the
    // empty check in `googlePlay` only catches a sku that was never set.
    private String[] skus = new String[1];

    private String sku; // item_id

    private MyHandler handler;

    // Delivery attempt counter. It is reset to 1 before the first request, and another request is
    // sent while it is below 3.
    private int payCount;

    // Google order id of the last purchase result. Before any purchase it is empty, and `insertDb`
    // stores it unencrypted, while the update methods store it encrypted.
    private String transactionId = "";

    private String encodeTransactionId = "";

    // Signature and original JSON of the last purchase, stored encrypted by the update methods
    // when `payStyle` is 1.
    private String signture = "";

    private String originalJson = "";

    boolean mIsPremium = false;

    boolean mSubscribedToInfiniteGas = false;

    private String googleReason = ""; // 谷歌支付结果

    // Snapshot of the order taken when a purchase succeeds with state 0. The delivery request
    // reads `purProduct`, `purAmount` and `purCoOrderId` from here rather than from the live order
    // fields.
    private String purAmount = "";
    private String purProduct = "";
    private String purSku = "";
    private String purCoOrderId = "";
    private String purCtext = "";
    // After a successful delivery, 1 consumes the Google item, and any other value deletes the
    // local row instead. It also decides whether the update methods write the purchase's
    // transaction data, and it is the `Mode` sent on retries.
    private int payStyle; // 区分常规支付（1）与补单
    // Last non-null purchase returned by the flow. It is the item consumed after delivery, after a
    // 409 or 466 reply, or after a rejected signature check.
    private Purchase mPurchase;
    // Free text from the caller. It is sent as `Ctext` in the delivery request and stored in the
    // local row.
    private String Ctext;
    // `what` code of the handler message carrying the logcat dump that `getLog` builds after a
    // failed database write.
    private static final int ERROR_OPERATE_DB = 2020;

    // Request code given to `launchPurchaseFlow`. The helper matches the activity result by it,
    // which is why `onActivityResult` must be forwarded unchanged.
    static final int RC_REQUEST = 10001;
    // Posted by `exceptionupdateDb` once its update is written. The handler answers with `onBack`.
    static final int PAY_UPDATE = 10003;
    // Posted by `paydelDb` after the delete, so `onBack` runs only once the row is gone.
    static final int PAY_DEL = 10002;
    // Posted by `insertDb` when the pre-payment row exists. The handler then launches the purchase
    // flow, so the row always precedes the purchase.
    static final int PAY_INSERT = 10004;
    // Handler case for a failed signature-check request. It marks the row with status 3 and closes
    // the dialog.
    static final int GOOGLE_CHECK_ORDER = 2000;
    /**
     * 谷歌支付-查询未消耗订单监听
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Answer to the inventory query started by `googlePlay`. If any owned item is reported, it
        // shows a notice, resets `PAY_STATE` to 0 and hands the role, user and server ids to
        // `PayListener`, and no purchase starts. With none owned, it writes the pre-payment row,
        // whose successful insert launches the purchase. A failed query only shows its message.
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // `onDestroy` nulls the helper, and this guard stops a late answer from writing a row
            // and starting a purchase on a disposed helper.
            if (mHelper == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                LogUtil.v("查询失败 " + result.getMessage());
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG)
                        .show();
            } else {
                int unComsumeSize = inventory.getAllOwnedSkus().size();
                LogUtil.d("未消耗商品数量：" + unComsumeSize);
                // A single owned sku, whatever it is, blocks the new purchase, not only the sku
                // being bought.
                if (unComsumeSize > 0) {
                    ZalbeZoUtil.PAY_STATE = 0;
                    try {
                        Toast.makeText(
                                context,
                                context.getResources().getString(
                                        MResource.getIdByName(context, "string",
                                                "you_have_noconsume_order")),
                                Toast.LENGTH_LONG).show();
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PayListener mPayListener = new PayListener(context);
                    mPayListener.payStatusListener(uid, lnid, serverId);
                    return;
                } else if (unComsumeSize == 0) {
                    // The four values fill `mode`, `isPayment`, `requestStatus` and `reason`. The
                    // purchase itself is launched only after this insert reports success.
                    insertDb("1", "before Paying", "1", "before pay");// 支付之前设为固定默认值
                }
            }

        }

    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // End of the purchase flow. `payStyle` is set to 1, and the purchase data is saved before
        // the result is read, so failure logs and later updates carry the Google order id. A
        // failure tells `onGooglePayListener` and pushes an exception log. A success with state 0
        // goes on to the signature check.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.i("谷歌支付结果: " + purchase);
            payStyle = 1;
            if (purchase != null) {
                mPurchase = purchase;
                transactionId = purchase.getOrderId();
                signture = purchase.getSignature();
                originalJson = purchase.getOriginalJson();
            }

            if (result.isFailure()) {
                if (onGooglePayListener != null) {
                    onGooglePayListener.onFailure(coOrderId);
                }
                LogUtil.i("response: " + result.getResponse());
                // For response -1005 with no purchase object, the pre-payment row is deleted, and
                // `paydelDb`'s `PAY_DEL` then closes through `onBack`. Every other failure keeps
                // the row and only reports.
                if (result.getResponse() == -1005) {
                    if (purchase == null) {
                        // The encrypted id is passed here, and `paydelDb` hashes it again to match
                        // the `encode_coorderid` column written by `insertDb`.
                        paydelDb(aes(coOrderId));
                    } else {
                        LogUtil.i("正常支付： 支付失败，result.getResponse()状态： "
                                + result.getResponse());
                        ErrorInfo eoi = new ErrorInfo(context);
                        String msg = eoi
                                .getLog(
                                        uid,
                                        lnid,
                                        coOrderId,
                                        "1",
                                        coin,
                                        product,
                                        amount,
                                        sku,
                                        Client_id,
                                        "isPaying",
                                        "2",
                                        "正常支付： 支付失败，result.getResponse()状态： "
                                                + result.getResponse(), serverId,
                                        transactionId, "谷歌key: "
                                                + ZalbeZoUtil.base64EncodedPublicKey);
                        PushExceptionLog.sendExceptionLog(msg);
                    }
                } else {
                    LogUtil.i("正常支付： 支付失败，result.getResponse()状态： "
                            + result.getResponse());
                    ErrorInfo eoi = new ErrorInfo(context);
                    String msg = eoi
                            .getLog(
                                    uid,
                                    lnid,
                                    coOrderId,
                                    "1",
                                    coin,
                                    product,
                                    amount,
                                    sku,
                                    Client_id,
                                    "isPaying",
                                    "2",
                                    "正常支付： 支付失败，result.getResponse()状态： "
                                            + result.getResponse(), serverId,
                                    transactionId, "谷歌key: "
                                            + ZalbeZoUtil.base64EncodedPublicKey);
                    PushExceptionLog.sendExceptionLog(msg);
                }
                // Without a purchase object, the helper's message is shown. With one, a notice is
                // shown for each purchase state.
                if (purchase == null) {
                    Toast.makeText(context, result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    LogUtil.i("支付失败 : " + result.getMessage());
                } else {
                    int states = purchase.getPurchaseState(); // 0成功 1取消 2退款
                    if (states == 0) {
                        try {
                            Toast.makeText(
                                    context,
                                    MResource.getIdByName(context, "string",
                                            "pay_error") + states,
                                    Toast.LENGTH_SHORT).show();
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogUtil.i("正常支付： 支付失败，purchase.getPurchaseState()状态： " + states);
                    } else {
                        LogUtil.i("其他情况");
                        try {
                            Toast.makeText(
                                    context,
                                    MResource.getIdByName(context, "string",
                                            "pay_error") + states,
                                    Toast.LENGTH_SHORT).show();

                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            } else {
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                // A successful result is read as carrying a purchase object, because its state is
                // read without a null check.
                int states = purchase.getPurchaseState(); // 0成功 1取消 2退款
                LogUtil.i("支付成功  " + states);
                // The order fields are copied into the `pur*` snapshot before the network round
                // trips start. The delivery request then names this order even if `googlePlay`
                // runs again meanwhile.
                if (states == 0) {
                    purAmount = amount;
                    purProduct = product;
                    purSku = sku;
                    purCoOrderId = coOrderId;
                    purCtext = Ctext;
                    googlePay(purchase);
                } else {
                    LogUtil.i("其他情况");
                    // Any state other than 0 is only logged and pushed. Nothing is consumed, the
                    // row is unchanged and no listener is told.
                    ErrorInfo eoi = new ErrorInfo(context);
                    String msg = eoi
                            .getLog(
                                    uid,
                                    lnid,
                                    coOrderId,
                                    "1",
                                    coin,
                                    product,
                                    amount,
                                    sku,
                                    Client_id,
                                    "isPaying",
                                    "2",
                                    "正常支付： 支付成功，purchase.getPurchaseState()出现其他状态： "
                                            + states, serverId, transactionId, "");
                    PushExceptionLog.sendExceptionLog(msg);
                }
            }
        }

    };

    /**
     * 消耗商品监听
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Answer to every `consumeAsync` call. On success, the row keyed by the current
        // `coOrderId` field is deleted. In both outcomes, `onBack` closes the dialog and tells
        // both close listeners, so this is where a regular payment ends.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.v("PayActivity 消费结果 " + result.getMessage());
            LogUtil.i("正常支付：  消费是否成功 ： " + result.isSuccess());
            if (result.isSuccess()) {
                delDb(aes(coOrderId));
                LogUtil.v("PayActivity 消费成功");
            } else {
                LogUtil.v("PayActivity 消费失败");

            }
            onBack();
        }
    };

    // `DatabaseManager` is initialized before any database thread can run, and `init` builds the
    // handler here. Because `new Handler()` binds to the calling thread's looper, the constructor
    // must run on a thread that has one, normally the main thread.
    public EyouGmPay(Context context) {
        this.context = context;
        DatabaseManager.initializeInstance(context);
        ZalbeZoUtil.PAY_STATE = 1;
        payStyle = 1;
        init(context);
    }

    /*
     *  事件监听
     */
    public void setOnCloseListener(OnPayListener Listener) {
        // Called from `onBack` at the end of every flow branch that closes.
        onPayListener = Listener;
    }

    /** Told, as the close listener is, when a Google payment has ended. */
    public void setOnPayDialogListener(CnPayDialog.CnPayDialogListener listener) {
        onPayDialogListener = listener;
    }

    /** Told the game's order id of a payment the server delivered, or of a purchase that failed. */
    public void setOnGooglePayListener(OnGooglePayListener listener) {
        onGooglePayListener = listener;
    }

    /**
     * Asks Google Play for the prices of the skus: the listener gets the price text by sku, or the
     * failure when the store is not set up or the query fails.
     */
    public void queryPrices(final ArrayList<String> skus, final OnQueryPricesListener listener) {
        // The listener must not be null. Before setup finishes, or without the Play Store, it gets
        // the initialization-failure string and no query runs.
        if (!iap_is_ok) {
            listener.onFailure(context.getString(
                    MResource.getIdByName(context, "string", "google_play_initialization_failure")));
            return;
        }
        // Passing true with the sku list asks the helper for sku details, which is where the price
        // text comes from.
        mHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    listener.onFailure(result.getMessage());
                    return;
                }
                // Skus without details are left out, so the map can be smaller than the request or
                // empty. For example, for ["a","b"] with details only for "a", the result is
                // {a=price of a}.
                HashMap<String, String> prices = new HashMap<String, String>();
                for (String sku : skus) {
                    if (inventory.getSkuDetails(sku) != null) {
                        prices.put(sku, inventory.getSkuDetails(sku).getPrice());
                    }
                }
                listener.onSuccess(prices);
            }
        });
    }

    /**
     * 谷歌支付初始化
     *
     * @param context 上下文
     */
    private void init(Context context) {
        // The handler exists even when the Play Store is missing, so database threads can always
        // post to it.
        handler = new MyHandler();
        LogUtil.i("base64EncodedPublicKey=  "
                + ZalbeZoUtil.base64EncodedPublicKey);
        // Without the Play Store, `mHelper` stays null and `iap_is_ok` stays false. Every later
        // purchase call then only shows the initialization-failure message.
        if (isInstallGoogleStore()) {
            mHelper = new IabHelper(context, ZalbeZoUtil.base64EncodedPublicKey);
            // Setup finishes asynchronously. A failed setup leaves `iap_is_ok` false, and nothing
            // retries it for this instance.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        iap_is_ok = true;
                    }
                }

            });
        }
    }

    /**
     * 检试是否安装谷歌商店
     */
    private boolean isInstallGoogleStore() {
        // Collects the package names of all installed apps and looks for the Play Store package.
        // When it is absent, it shows a notice and returns false.
        boolean isInstall = false;
        List<String> packages = new ArrayList<String>();
        List<PackageInfo> pinfo = getAllApps(context);
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo pi = pinfo.get(i);
            String appName = pi.packageName;
            packages.add(appName);
        }
        if (!packages.contains("com.android.vending")) { // 未安装谷歌商店
            try {
                Toast.makeText(
                        context,
                        MResource.getIdByName(context, "string",
                                "the_device_is_not_installed_google_play_store"),
                        Toast.LENGTH_SHORT).show();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isInstall = true;
        }

        return isInstall;

    }

    /**
     * 发起谷歌支付，先查询是否有未消耗的订单
     *
     * @param activity 调用此函数的Activity
     */
    public void googlePlay(Activity activity, String serverId, String roleid,
                           String sdkuid, String product, String amount, String coOrderId,
                           String sku, String Ctext) {

        // Every argument is copied into fields before the checks. The listeners and database
        // threads read these fields later, and `roleid` becomes `uid` while `sdkuid` becomes
        // `lnid`.
        this.sku = sku;
        LogUtil.i("sku: " + sku);
        if (sku != null)
            skus[0] = sku;


        // Game id and currency code are read again from `ZalbeZoUtil` on each call, so changes
        // there apply to the next purchase.
        Client_id = ZalbeZoUtil.GAME_ID; // 获取配置的id
        coin = ZalbeZoUtil.CURRENCY_CODE; // 货币编码

        this.product = product;
        uid = roleid;
        lnid = sdkuid;
        this.amount = amount;
        this.coOrderId = coOrderId;
        this.serverId = serverId;
        this.Ctext = Ctext;
        this.activity = activity;
        LogUtil.d("uid:" + uid + " lind:" + lnid + " serverid:" + serverId
                + " coOrderId:" + coOrderId + " amount:" + amount + " product:"
                + product + "coin" + coin);

        // Missing ids or amount only trigger a warning toast. The flow still continues with the
        // empty values.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(lnid)
                || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(coOrderId)
                || TextUtils.isEmpty(amount)) {
            Toast.makeText(context, "请检查参数类型是否正确", 1000).show();
        }
        LogUtil.d("iap_is_ok" + iap_is_ok);
        // Checks the stored slot rather than the argument. For example, a first call with sku "x"
        // followed by a call with null still buys "x".
        if (skus[0] == null || "".equals(skus[0])) {
            try {
                Toast.makeText(context,
                        MResource.getIdByName(context, "string", "params_is_error"),
                        Toast.LENGTH_SHORT).show();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // This is the only path that starts a purchase: inventory query, then pre-payment insert,
        // then `PAY_INSERT`, then `launchPurchaseFlow`.
        if (iap_is_ok) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
            LogUtil.i("调用查询方法");
        } else {
            try {
                Toast.makeText(
                        context,
                        MResource.getIdByName(context, "string",
                                "google_play_initialization_failure"),
                        Toast.LENGTH_SHORT).show();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * 通知服务器是否支付成功
     *
     * @param purchase 谷歌支付的订单
     */
    private void googlePay(Purchase purchase) {
        // A null purchase is only logged and pushed. No request is made and the row keeps its
        // pre-payment state.
        if (purchase == null) {
            LogUtil.i("正常支付： 查询谷歌订单是否正确，purchase为空 ");
            ErrorInfo eoi = new ErrorInfo(context);

            String msg = eoi.getLog(uid, lnid, coOrderId, "1", coin, product,
                    amount, sku, Client_id, "isPaying", "2", "正常支付： 查询谷歌订单是否正确，purchase为空  "
                            + (purchase == null), serverId, transactionId, "");
            PushExceptionLog.sendExceptionLog(msg);
            return;
        }
        LogUtil.v("检查谷歌订单是否正确");
        // The server checks the purchase from its signature, its original JSON and the public key.
        // The key names are the ones the check endpoint reads.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("signture", purchase.getSignature());
        map.put("data", purchase.getOriginalJson());
        map.put("key", ZalbeZoUtil.base64EncodedPublicKey);
        EyouHttpUtil.post(ZalbeZoUtil.GOOGLE_ORDER_CHECK, map,
                new EyouCallBack() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.i("检查谷歌订单网络连接错误");
                        // On a network failure, the row is marked with status 3 and the reason,
                        // and the unconsumed item stays with Google. `exceptionupdateDb` then
                        // posts `PAY_UPDATE`, which closes through `onBack`.
                        if (mPurchase != null) {
                            exceptionupdateDb(
                                    coOrderId,
                                    uid,
                                    lnid,
                                    "1",
                                    "isPaying",
                                    "3",
                                    "检查订单网络异常");
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(
                                context,
                                MResource
                                        .getIdByName(
                                                context,
                                                "string",
                                                "network_error_and_you_have_unconsumed_order"),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Status "0" means the check was rejected, and the item is consumed
                            // anyway, which deletes the row and closes. Status "1" marks the row
                            // as paid and starts delivery. Any other status, or unreadable JSON,
                            // does nothing further.
                            String status = jo.optString("status");
                            if ("0".equals(status)) {
                                Toast.makeText(
                                        context,
                                        MResource.getIdByName(context,
                                                "string", "link_error"),
                                        Toast.LENGTH_SHORT).show();
                                LogUtil.d("谷歌订单不正确");
                                googleReason = "链接错误(刷单原因)";
                                if (mHelper != null && mPurchase != null) {
                                    LogUtil.d("states 0 执行消耗之前 ");
                                    mHelper.consumeAsync(mPurchase,
                                            mConsumeFinishedListener);
                                    LogUtil.d("states 0 执行消耗之后 ");
                                }
                            } else if ("1".equals(status)) {
                                LogUtil.d("谷歌订单正确");
                                if (purchase != null) {
                                    updateDb(
                                            coOrderId,
                                            uid,
                                            lnid,
                                            "1",
                                            "isPaying",
                                            "2",
                                            "谷歌支付完成，准备请求服务器发送元宝");
                                }
                                // The counter restarts at 1. With the retry rule in `payCallback`,
                                // this gives at most three delivery requests: at counts 1 and 2 a
                                // failure retries, and at 3 it stops.
                                payCount = 1;
                                payCallback(1, purchase);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // The host Activity must forward its result here, or the purchase listener is never called and
    // the flow never completes.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    // Disposes and drops the helper, so later callbacks skip consumption. `PAY_STATE` is set back
    // to 0.
    public void onDestroy() {
        LogUtil.i("PayActivity  onDestroy");
        ZalbeZoUtil.PAY_STATE = 0;
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    // Copies the package list from `getInstalledPackages` with flag 0 into a new list. Only basic
    // package info, such as the package name, is asked for.
    public static List<PackageInfo> getAllApps(Context context) {
        ArrayList<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pManager = context.getPackageManager();
        // 得到所有安装的应用的所有信息
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
            apps.add(pak);
        }
        return apps;
    }

    /**
     * 支付成功后请求服务器发货，网络失败时重试
     */
    private void payCallback(final int payMode, final Purchase purchase) {
        if (purSku == null && purSku.equals("")) {
            purSku = sku;
            purProduct = product;
            purAmount = amount;
            purCoOrderId = coOrderId;
            purCtext = Ctext;
            LogUtil.d("purSku:" + purSku);
        }

        LogUtil.d("purSku====================sku:" + purSku);
        // `purchase` must not be null here, since its sku and order id are read directly.
        LogUtil.d("purchase ==================sku:" + purchase.getSku());
        // `Sku` and `Gorid` come from the purchase object itself, while `Ctext`, `Uid`, `Lnid` and
        // `ServerId` are read from the live fields. `Success` is always "1" and `Isfix` "0".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Success", "1");
        map.put("Mode", String.valueOf(payMode));
        map.put("Coin", coin);
        map.put("Product", purProduct);
        map.put("Uid", uid);
        map.put("Amount", purAmount);
        map.put("Coorderid", purCoOrderId);
        map.put("Sku", purchase.getSku());
        map.put("Lnid", lnid);
        map.put("Client_id", Client_id);
        map.put("Isfix", "0");
        map.put("Gorid", purchase.getOrderId());
        map.put("ServerId", serverId);
        map.put("Ctext", Ctext);
        LogUtil.v("ServerId: " + serverId);

        // The map is joined by `ZalbeZoUtil.spliceParam` into one string and sent as the single
        // `Orderinfo` parameter.
        String Orderinfo = ZalbeZoUtil.spliceParam(map);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("Orderinfo", Orderinfo);
        EyouHttpUtil.post(ZalbeZoUtil.SECOND_REQUEST, param,
                new EyouCallBack() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.d("支付成功，提交服务器失败,尝试补单");
                        Toast.makeText(
                                context,
                                MResource.getIdByName(context, "string",
                                        "network_error_request_again"),
                                Toast.LENGTH_LONG).show();
                        // Each failure sends a new request with `payStyle` as the mode, then
                        // increments the counter. With the counter starting at 1, the third
                        // failure only shows the network error, and the row keeps status 2.
                        if (payCount < 3) {
                            if (purchase != null) {
                                payCallback(payStyle, purchase);
                            }
                            payCount++;
                        } else {
                            Toast.makeText(
                                    context,
                                    MResource.getIdByName(context, "string",
                                            "request_network_error"),
                                    Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Every reply, including an empty body, goes to `requestResult`, which
                        // decides on consumption and closing.
                        requestResult(response);
                    }
                });
    }

    // Runs on the looper of the thread that built the instance. It turns messages from the
    // database threads and `getLog` into UI work and further steps of the flow, keyed by `what`.
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Carries the logcat text from `getLog`. The dialog is dismissed only when that
                // text is empty.
                case 2020:
                    String dbLog = (String) msg.obj; // 用于调试查看
                    if (TextUtils.isEmpty(dbLog)) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    break;
                // Same steps as the status "1" branch of `googlePay`: mark the row as paid, reset
                // the counter and request delivery for the purchase in the message.
                case 1: // 谷歌订单查询正确，开始执行服务器通知,
                    Purchase p = (Purchase) msg.obj;
                    if (p != null) {
                        updateDb(
                                coOrderId,
                                uid,
                                lnid,
                                "1",
                                "isPaying",
                                "2",
                                "谷歌支付完成，准备请求服务器发送元宝");
                    }
                    payCount = 1;
                    payCallback(1, p);
                    break;
                // Both codes arrive after a database thread has finished, and the flow closes
                // through `onBack`.
                case 10003: // 更新数据
                case 10002: // 删除数据
                    onBack();
                    break;
                case 10004:
                    // If launching fails, only a notice is shown. The pre-payment row written just
                    // before stays in the database.
                    if (payStyle == 1) {
                        try {
                            mHelper.launchPurchaseFlow(activity, skus[0],
                                    RC_REQUEST, mPurchaseFinishedListener);
                        } catch (Exception e) {
                            try {
                                Toast.makeText(
                                        context,
                                        MResource.getIdByName(context,
                                                "string",
                                                "checking_unconsume_order"),
                                        Toast.LENGTH_LONG).show();
                            } catch (NotFoundException e1) {
                                e1.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                            return;
                        }
                    }
                    break;
                // Same handling as a status "0" check reply: show the link error and consume the
                // saved purchase, whose listener deletes the row and closes.
                case 0:
                    LogUtil.i("链接错误 ");
                    try {
                        Toast.makeText(
                                context,
                                MResource.getIdByName(context, "string",
                                        "link_error"), Toast.LENGTH_SHORT)
                                .show();
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.i("正常支付:链接错误  ");
                    googleReason = "链接错误(刷单原因)";
                    if (mHelper != null && mPurchase != null) {
                        LogUtil.e("states 0 执行消耗之前 ");
                        mHelper.consumeAsync(mPurchase,
                                mConsumeFinishedListener);
                        LogUtil.e("states 0 执行消耗之后 ");
                    }
                    break;
                case 2:
                    String s = (String) msg.obj;
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 4: // 服务器返回的信息
                    // The message carries the server's reply text, handled the same way as a
                    // direct HTTP response.
                    String result = (String) msg.obj;
                    requestResult(result);
                    break;
                case 5: // 网络请求出现异常，重新请求
                    LogUtil.i("提交数据网络连接错误，正在重新请求");
                    try {
                        Toast.makeText(
                                context,
                                MResource.getIdByName(context, "string",
                                        "network_error_request_again"),
                                Toast.LENGTH_LONG).show();
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same retry rule as `payCallback`'s error path. After the last failure, it
                    // also marks the row with status 3 and the current `payStyle` as mode, and the
                    // resulting `PAY_UPDATE` closes the flow.
                    if (payCount < 3) {
                        payCallback(payStyle, (Purchase) msg.obj);
                        payCount++; // 补单 请求3次
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        LogUtil.i("已经支付成功，但由于网络连接不成功，导致没有加元宝");
                        try {
                            Toast.makeText(
                                    context,
                                    MResource.getIdByName(context, "string",
                                            "request_network_error"),
                                    Toast.LENGTH_LONG).show();
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 出现异常进行数据库更新
                        exceptionupdateDb(
                                coOrderId,
                                uid,
                                lnid,
                                String.valueOf(payStyle),
                                "isPaying",
                                "3",
                                "提交服务器请求发货网络连接异常");
                    }
                    break;
                case GOOGLE_CHECK_ORDER: // 检查谷歌订单网络异常
                    LogUtil.i("检查谷歌订单网络连接错误");
                    // This local variable hides the field. Only the purchase carried in the
                    // message decides whether the row is updated.
                    Purchase mPurchase = (Purchase) msg.obj;
                    if (mPurchase != null) {
                        exceptionupdateDb(
                                coOrderId,
                                uid,
                                lnid,
                                "1",
                                "isPaying",
                                "3",
                                "检查订单网络异常");
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        Toast.makeText(
                                context,
                                MResource
                                        .getIdByName(
                                                context,
                                                "string",
                                                "network_error_and_you_have_unconsumed_order"),
                                Toast.LENGTH_LONG).show();
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    /**
     * @param result 服务器返回的数据
     */
    private void requestResult(String result) {
        // An empty or blank reply shows an error and closes. The row and the Google item are left
        // as they were.
        if (result == null || "".equals(result.trim())) {
            try {
                Toast.makeText(
                        context,
                        MResource.getIdByName(context, "string",
                                "request_order_error"), Toast.LENGTH_LONG)
                        .show();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onBack();
            return;
        }
        LogUtil.v("payStyle: " + payStyle);
        LogUtil.v("服务器返回数据 : " + result);
        try {
            JSONObject jo = new JSONObject(result);
            // `requestParse` turns the reply into a map read by its "Status" and "Code" keys. A
            // missing key throws inside the try, and the catch skips `onBack`, so only the finally
            // runs.
            HashMap<String, String> requestStatus = JSONParseUtil
                    .requestParse(jo);
            if (requestStatus.get("Status").equals("1")) {
                Toast.makeText(
                        context,
                        MResource.getIdByName(context, "string",
                                "successful_recharge"), Toast.LENGTH_SHORT)
                        .show();
                googleReason = "充值发货成功";
                if (onGooglePayListener != null) {
                    onGooglePayListener.onSuccess(coOrderId);
                }
                // Tracking key joining role, server and user ids. For example, "r1", "s2" and "u3"
                // give "r1_s2_u3".
                LanucherMonitor.payTrack(context, uid + "_" + serverId + "_"
                        + lnid, amount, "googlePay");
                // Regular payment: the item is consumed only if a helper, a saved purchase and a
                // non-null payload all exist. Consumption then deletes the row and closes.
                // Otherwise, the dialog is dismissed without calling the close listeners.
                if (payStyle == 1) { // 常规支付
                    LogUtil.v("请求成功    mPurchase是否为空: " + (mPurchase == null));
                    LogUtil.v("请求成功    mHelper是否为空: " + (mHelper == null));
                    if (mHelper != null && mPurchase != null
                            && verifyDeveloperPayload(mPurchase)) {
                        mHelper.consumeAsync(mPurchase,
                                mConsumeFinishedListener);
                    }
                } else { // 补单
                    delDb(aes(coOrderId));
                    onBack();
                }
            } else if (requestStatus.get("Code").equals("401")) {
                Toast.makeText(context, "" + requestStatus.get("Code"),
                        Toast.LENGTH_LONG).show();
                LogUtil.i("参数缺失");
                onBack();
            } else if (requestStatus.get("Code").equals("402")) {
                Toast.makeText(context, "" + requestStatus.get("Code"),
                        Toast.LENGTH_LONG).show();
                LogUtil.i("解密失败");
                onBack();
            } else if (requestStatus.get("Code").equals("403")) {
                Toast.makeText(context, "" + requestStatus.get("Code"),
                        Toast.LENGTH_LONG).show();
                LogUtil.i("推送失败 (服务器端)");
                onBack();
            } else if (requestStatus.get("Code").equals("406")) {
                Toast.makeText(context, "" + requestStatus.get("Code"),
                        Toast.LENGTH_LONG).show();
                LogUtil.i("解密失败 (缺少参数)");
                onBack();
            } else if (requestStatus.get("Code").equals("407")) {
                Toast.makeText(context, "" + requestStatus.get("Code"),
                        Toast.LENGTH_LONG).show();
                LogUtil.i("订单产生失败");
                onBack();
            } else if (requestStatus.get("Code").equals("409")) {
                Toast.makeText(context, "" + requestStatus.get("Code"),
                        Toast.LENGTH_LONG).show();
                LogUtil.i("服务端已加过元宝");
                googleReason = "服务端已加过元宝";
                if (payStyle == 1) {
                    if (mHelper != null && mPurchase != null) {
                        LogUtil.i("执行consumeAsync 之前");
                        mHelper.consumeAsync(mPurchase,
                                mConsumeFinishedListener);
                        LogUtil.i("执行consumeAsync 之后");
                    }
                } else {
                    delDb(aes(coOrderId));
                    onBack();
                }
            } else if (requestStatus.get("Code").equals("466")) {
                Toast.makeText(context, "" + requestStatus.get("Code"),
                        Toast.LENGTH_LONG).show();
                LogUtil.i("黑名单支付失败");
                googleReason = "黑名单";
                if (payStyle == 1) {
                    if (mHelper != null && mPurchase != null) {
                        LogUtil.i("执行consumeAsync 之前");
                        mHelper.consumeAsync(mPurchase,
                                mConsumeFinishedListener);
                        LogUtil.i("执行consumeAsync 之后");
                    }
                } else {
                    delDb(aes(coOrderId));
                    onBack();
                }
            } else {
                onBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including a parse exception, so the dialog never stays open
            // after a reply.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    // Final step of each flow branch. Both close listeners are told, and either may be unset.
    private void onBack() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (onPayListener != null) {
            onPayListener.onClose();
        }
        if (onPayDialogListener != null) {
            onPayDialogListener.onClose();
        }
    }

    // Gate for the consumption after a successful delivery. The result is true exactly when the
    // purchase carries a developer payload.
    boolean verifyDeveloperPayload(Purchase p) {
        /*
         * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */
        String payload = p.getDeveloperPayload();
        return payload != null;
    }

    // ----------------------------- 数据库操作----------------------------------

    private void insertDb(final String mode, final String ispay, final String rstate, final String reason) {

        // Runs on a new thread. The shared database is opened through `DatabaseManager` and closed
        // afterwards. The order id and amount are stored encrypted, and the order id's MD5 goes
        // into `encode_coorderid`, the column later deletes use to find the row.
        new Thread() {
            @Override
            public void run() {
                super.run();
                ContentValues cv = new ContentValues();
                cv.put("uid", uid);
                cv.put("lnid", lnid);
                String aescoOrderId = aes(coOrderId);
                cv.put("coorderid", aescoOrderId);
                cv.put("encode_coorderid", Md5Utils.md5Sign(aescoOrderId));
                cv.put("mode", mode);
                cv.put("coin", coin);
                cv.put("product", product);
                cv.put("amount", aes(amount));
                cv.put("sku", sku);
                cv.put("clientid", Client_id);
                cv.put("serverid", serverId);
                cv.put("isPayment", ispay);
                cv.put("requestStatus", rstate);
                cv.put("reason", reason); // 支付之前为固定默认值
                // Before any purchase, these hold the values left by the last one, or empty
                // strings on a fresh instance.
                cv.put("transaction_id", transactionId);
                cv.put("encode_transaction_id", encodeTransactionId);
                cv.put("originaljson", originalJson);
                cv.put("signture", signture);
                cv.put("Ctext", Ctext);
                Calendar calendar = Calendar.getInstance();
                // Local time is written with the pattern yyyy-MM-dd HH:mm:ss.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String current_time = sdf.format(calendar.getTime());
                cv.put("current_time", current_time);

                SQLiteDatabase db;
                db = DatabaseManager.getInstance().openDatabase();
                long num = DBDao.insertPay(db, cv); // 插入数据
                // Only a positive result counts as a stored row. On failure, `PAY_INSERT` is never
                // posted, so no purchase is launched and a logcat dump is sent instead.
                if (num > 0) {
                    LogUtil.i("插入数据库成功: " + num);
                    handler.sendEmptyMessage(PAY_INSERT);
                } else {
                    LogUtil.i("插入数据库失败");
                    getLog("写入数据失败");
                }
                DatabaseManager.getInstance().closeDatabase();
            }

        }.start();

    }

    // 消耗成功或补单发货后删除记录
    private void delDb(final String coorderid) {

        // Deletes the row whose `encode_coorderid` equals the MD5 of the encrypted id it is given.
        // It posts nothing, so each caller closes the flow itself.
        new Thread() {
            @Override
            public void run() {
                super.run();
                SQLiteDatabase db;
                db = DatabaseManager.getInstance().openDatabase();
                int a = DBDao.delPay(db, Md5Utils.md5Sign(coorderid));
                // A count of 0 means no row matched, for example after an earlier delete of the
                // same order.
                if (a > 0) {
                    LogUtil.i("删除数据成功: " + a);

                } else {
                    LogUtil.i("删除数据库失败: ");
                }
                DatabaseManager.getInstance().closeDatabase();

            }

        }.start();

    }

    // 取消支付时删除记录
    private void paydelDb(final String coorderid) {

        // Same delete as `delDb`, but it posts `PAY_DEL` afterwards, so `onBack` closes the flow
        // once the row is gone.
        new Thread() {
            @Override
            public void run() {
                super.run();
                SQLiteDatabase db;
                db = DatabaseManager.getInstance().openDatabase();
                int a = DBDao.delPay(db, Md5Utils.md5Sign(coorderid));
                if (a > 0) {
                    LogUtil.i("删除数据成功: " + a);
                } else {
                    LogUtil.i("删除数据库失败: ");
                }
                DatabaseManager.getInstance().closeDatabase();
                handler.sendEmptyMessage(PAY_DEL);

            }

        }.start();

    }

    // 更新数据库
    private void updateDb(final String coorderid, final String uid,
                          final String lnid, final String mode, final String ispay,
                          final String status, final String reason) {
        // Updates on a new thread the row matching `uid`, `lnid` and the hashed encrypted order
        // id, so the ids must equal those stored by `insertDb`. When `payStyle` is 1, the
        // transaction id, JSON and signature are stored encrypted, replacing the raw values from
        // the insert. It posts nothing to the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                ContentValues cv = new ContentValues();
                cv.put("mode", mode);
                cv.put("isPayment", ispay);
                cv.put("requestStatus", status); // 状态码 2 为正常支付
                cv.put("reason", reason);
                if (payStyle == 1) {
                    String aes_transactionId = aes(transactionId);
                    cv.put("transaction_id", aes_transactionId);
                    cv.put("encode_transaction_id",
                            Md5Utils.md5Sign(aes_transactionId));
                    cv.put("originaljson", aes(originalJson));
                    cv.put("signture", aes(signture));
                }
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String current_time = sdf.format(calendar.getTime());
                cv.put("current_time", current_time);

                SQLiteDatabase db;
                db = DatabaseManager.getInstance().openDatabase();
                int a = DBDao.updataPayResult(db, // aes 数据
                        cv, new String[]{uid, lnid, Md5Utils.md5Sign(aes(coorderid))});
                if (a > 0) {
                    LogUtil.i("修改数据成功: " + a);
                } else {
                    LogUtil.i("修改数据库失败: ");
                    getLog("修改数据失败");
                }
                DatabaseManager.getInstance().closeDatabase();

            }

        }.start();

    }

    // 支付成功，服务器通知请求异常网络进行更新
    private void exceptionupdateDb(final String coorderid, final String uid,
                                   final String lnid, final String mode, final String ispay,
                                   final String status, final String reason) {
        // Writes the same columns and uses the same three-part key as `updateDb`, but posts
        // `PAY_UPDATE` when done. The handler then closes the flow, which is why the
        // network-failure paths use this variant.
        new Thread() {
            @Override
            public void run() {
                super.run();
                ContentValues cv = new ContentValues();
                cv.put("mode", mode);
                cv.put("isPayment", ispay);
                cv.put("requestStatus", status);
                cv.put("reason", reason);
                if (payStyle == 1) {
                    String aes_transactionId = aes(transactionId);
                    cv.put("transaction_id", aes_transactionId);
                    cv.put("encode_transaction_id",
                            Md5Utils.md5Sign(aes_transactionId));
                    cv.put("originaljson", aes(originalJson));
                    cv.put("signture", aes(signture));
                }
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String current_time = sdf.format(calendar.getTime());
                cv.put("current_time", current_time);

                SQLiteDatabase db;
                db = DatabaseManager.getInstance().openDatabase();
                int a = DBDao.updataPayResult(db, // aes 数据
                        cv, new String[]{uid, lnid, Md5Utils.md5Sign(aes(coorderid))});
                if (a > 0) {
                    LogUtil.i("修改数据成功: " + a);
                } else {
                    LogUtil.i("修改数据库失败: ");
                    getLog("修改数据失败");
                }
                DatabaseManager.getInstance().closeDatabase();
                handler.sendEmptyMessage(PAY_UPDATE);

            }

        }.start();

    }

    // Encrypts any string passed to it, including amounts, transaction ids, JSON and signatures.
    // It returns an empty string when encryption throws.
    private String aes(String coorderid) {
        AESEncode aesEncode;
        String encrupted = "";
        try {
            aesEncode = new AESEncode();
            encrupted = aesEncode.encrypt(coorderid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrupted;

    }

    // 读取logcat日志数据
    private void getLog(String appendLog) {
        // Runs `logcat -d`, which dumps the current log and exits, and reads its output until the
        // end. The reason line goes first. The text is posted as `ERROR_OPERATE_DB`, and an IO
        // error sends nothing.
        String line;
        StringBuilder log = new StringBuilder();
        log.append(appendLog).append('\n');
        Process process;
        BufferedReader bufferedReader;
        try {
            // Called from the database threads, so the blocking read of the whole log happens off
            // the handler's thread.
            process = Runtime.getRuntime().exec("logcat -d");
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));

            while ((line = bufferedReader.readLine()) != null) {
                log.append(line).append('\n');
            }
            Message msg = handler.obtainMessage();
            msg.obj = log.toString();
            msg.what = ERROR_OPERATE_DB;
            handler.sendMessage(msg);
        } catch (IOException e) {
        }
    }

}
