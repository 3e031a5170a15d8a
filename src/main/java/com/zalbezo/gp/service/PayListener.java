/*
 * payStatusListener reads the matching rows on a background thread, and for each row deliver
 * builds the order map from its columns and posts it. The answer arrives later in an EyouCallBack,
 * which removes the row on a fresh thread, keyed by its encrypted order id. Rows are posted one
 * after another without waiting for answers, so a row whose request fails is only logged and stays
 * for a later call.
 */
package com.zalbezo.gp.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalbezo.gp.db.DBDao;
import com.zalbezo.gp.db.DatabaseManager;
import com.zalbezo.gp.utils.AESEncode;
import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.JSONParseUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers a role's unconsumed Google pay orders: the orders EyouGmPay kept as paid but not
 * delivered go to the server again as make-up orders (Isfix 1). A row is removed once the server
 * has delivered its order, or had done so already (409) or refuses it for good (466).
 */
public class PayListener {
    private final Context context;

    public PayListener(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the query and the posts run on a new thread, and the cursor is closed once
     * every row's request has been sent, not answered.
     */
    public void payStatusListener(final String uid, final String lnid, final String serverId) {
        new Thread() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                Cursor cursor = DBDao.queryUndelivered(db, uid, lnid, serverId);
                while (cursor.moveToNext()) {
                    deliver(cursor);
                }
                cursor.close();
                DatabaseManager.getInstance().closeDatabase();
            }
        }.start();
    }

    private void deliver(Cursor row) {
        // The encrypted order id is captured now because the cursor has moved on, or been closed,
        // by the time the answer arrives.
        final String encodeCoorderid = value(row, "encode_coorderid");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Success", "1");
        map.put("Mode", value(row, "mode"));
        map.put("Coin", value(row, "coin"));
        map.put("Product", value(row, "product"));
        map.put("Uid", value(row, "uid"));
        // Amount, order id and transaction id are stored encrypted and sent decrypted; a value
        // that fails to decrypt is sent as an empty string.
        map.put("Amount", decrypt(value(row, "amount")));
        map.put("Coorderid", decrypt(value(row, "coorderid")));
        map.put("Sku", value(row, "sku"));
        map.put("Lnid", value(row, "lnid"));
        map.put("Client_id", value(row, "clientid"));
        map.put("Isfix", "1");
        map.put("Gorid", decrypt(value(row, "transaction_id")));
        map.put("ServerId", value(row, "serverid"));
        map.put("Ctext", value(row, "Ctext"));
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("Orderinfo", ZalbeZoUtil.spliceParam(map));
        EyouHttpUtil.post(ZalbeZoUtil.SECOND_REQUEST, param, new EyouCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d("补单请求失败 " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    HashMap<String, String> status = JSONParseUtil.requestParse(new JSONObject(response));
                    LogUtil.d("补单结果 " + status);
                    // Status 1 means delivered now; Code 409 or 466 also ends the row, while any
                    // other answer, or a body that is not JSON, keeps it for a later call.
                    if ("1".equals(status.get("Status"))) {
                        Toast.makeText(context, MResource.getIdByName(context, "string", "successful_recharge"),
                                Toast.LENGTH_SHORT).show();
                        delete(encodeCoorderid);
                    } else if ("409".equals(status.get("Code")) || "466".equals(status.get("Code"))) {
                        delete(encodeCoorderid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on its own thread so the database work stays off the thread that delivers the HTTP
     * answer.
     */
    private void delete(final String encodeCoorderid) {
        new Thread() {
            @Override
            public void run() {
                DBDao.delPay(DatabaseManager.getInstance().openDatabase(), encodeCoorderid);
                DatabaseManager.getInstance().closeDatabase();
            }
        }.start();
    }

    private static String value(Cursor row, String column) {
        return row.getString(row.getColumnIndex(column));
    }

    private static String decrypt(String text) {
        try {
            return new AESEncode().decrypt(text);
        } catch (Exception e) {
            return "";
        }
    }
}
