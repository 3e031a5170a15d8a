/*
 * Puts one failed order's fields, plus the time, app version and device, into a single JSON
 * string. Each getLog call builds a fresh report, and nothing is kept between calls.
 */
package com.zalbezo.gp.exception;

import android.content.Context;
import android.os.Build;

import com.zalbezo.gp.utils.ZalbeZoUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text of a Google pay error report (sent by PushExceptionLog): the order's fields under the
 * pay database's column names, the reason, the time, the app's version and the device.
 */
public class ErrorInfo {
    private final Context context;

    public ErrorInfo(Context context) {
        this.context = context;
    }

    public String getLog(String uid, String lnid, String coorderid, String mode, String coin, String product,
                         String amount, String sku, String clientid, String isPayment, String requestStatus,
                         String reason, String serverid, String transactionId, String remark) {
        // A LinkedHashMap keeps the keys in the order they are put below.
        Map<String, String> log = new LinkedHashMap<String, String>();
        log.put("uid", uid);
        log.put("lnid", lnid);
        log.put("coorderid", coorderid);
        log.put("mode", mode);
        log.put("coin", coin);
        log.put("product", product);
        log.put("amount", amount);
        log.put("sku", sku);
        log.put("clientid", clientid);
        log.put("isPayment", isPayment);
        log.put("requestStatus", requestStatus);
        log.put("reason", reason);
        log.put("serverid", serverid);
        // Stored under the pay table's column name "transaction_id", not under the parameter's
        // name.
        log.put("transaction_id", transactionId);
        log.put("remark", remark);
        // The time is the device's local time to the second, formatted in the default time zone.
        log.put("current_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        log.put("version", ZalbeZoUtil.getVersionName(context));
        log.put("device", Build.MODEL + " Android " + Build.VERSION.RELEASE);
        return new JSONObject(log).toString();
    }
}
