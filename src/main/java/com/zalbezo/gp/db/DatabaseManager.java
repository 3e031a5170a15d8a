package com.zalbezo.gp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database (the Google pay orders, see DBDao), shared by the threads that use it:
 * opens and closes are counted, and the last close closes the database.
 */
public class DatabaseManager {
    private static final String NAME = "eyoupay.db";
    private static DatabaseManager instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    private DatabaseManager(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DBDao.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Must run before getInstance, which returns null until then. Repeated calls keep the first
     * instance.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the first of overlapping opens opens the database; the later ones share it.
        if (++openCount == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Every close must pair with an open. The database stays open while any user still holds
        // it.
        if (--openCount == 0) {
            database.close();
        }
    }
}
