// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
    public static void initializeInstance(Context context) {
    }

    public static DatabaseManager getInstance() {
        return null;
    }

    public SQLiteDatabase openDatabase() {
        return null;
    }

    public void closeDatabase() {
    }
}
