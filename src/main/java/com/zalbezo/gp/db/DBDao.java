// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class DBDao {
    public static long insertPay(SQLiteDatabase db, ContentValues values) {
        return 0;
    }

    public static int delPay(SQLiteDatabase db, String orderId) {
        return 0;
    }

    public static int updataPayResult(SQLiteDatabase db, ContentValues values, String[] args) {
        return 0;
    }
}
