package com.zalbezo.gp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The Google pay orders kept until the server has delivered them (table "pay", the columns
 * EyouGmPay writes). A row is found by the MD5 of its encrypted order id (encode_coorderid).
 */
public class DBDao {
    private static final String TABLE = "pay";

    static void createTable(SQLiteDatabase db) {
        // current_time is quoted because CURRENT_TIME is an SQLite keyword. Every column is TEXT,
        // so statuses and amounts compare as strings.
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT, lnid TEXT, coorderid TEXT, encode_coorderid TEXT,"
                + " mode TEXT, coin TEXT, product TEXT, amount TEXT, sku TEXT, clientid TEXT, serverid TEXT,"
                + " isPayment TEXT, requestStatus TEXT, reason TEXT, transaction_id TEXT,"
                + " encode_transaction_id TEXT, originaljson TEXT, signture TEXT, Ctext TEXT, \"current_time\" TEXT)");
    }

    public static long insertPay(SQLiteDatabase db, ContentValues values) {
        return db.insert(TABLE, null, values);
    }

    public static int delPay(SQLiteDatabase db, String encodeCoorderid) {
        return db.delete(TABLE, "encode_coorderid = ?", new String[]{encodeCoorderid});
    }

    /** args: uid, lnid, encode_coorderid. */
    public static int updataPayResult(SQLiteDatabase db, ContentValues values, String[] args) {
        // Changes only that uid's order on that role. It returns the number of rows changed, 0
        // when none match.
        return db.update(TABLE, values, "uid = ? AND lnid = ? AND encode_coorderid = ?", args);
    }

    /** A role's orders paid on Google Play but not delivered yet (request status 2 or 3). */
    public static Cursor queryUndelivered(SQLiteDatabase db, String uid, String lnid, String serverId) {
        // The statuses are bound as the strings "2" and "3" to match the TEXT column.
        return db.query(TABLE, null, "uid = ? AND lnid = ? AND serverid = ? AND requestStatus IN (?, ?)",
                new String[]{uid, lnid, serverId, "2", "3"}, null, null, null);
    }
}
