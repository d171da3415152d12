/*
 * Opens a database file at a fixed path on demand and runs the schema step once per open, inside a
 * transaction that also stamps the version. The open database is cached until close(), and every
 * path goes through the synchronized getter, so one instance shares a single connection.
 */
package com.valretix.aggregationad.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 打开或创建指定绝对路径（例如 sdcard 上）的数据库文件，并按版本号调用 onCreate / onUpgrade
 */
public abstract class DatabaseHelper extends DatabaseProvider {

    private final String mFullPath;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mVersion;
    private SQLiteDatabase mDatabase;

    public DatabaseHelper(String fullPath, SQLiteDatabase.CursorFactory factory, int version) {
        mFullPath = fullPath;
        mFactory = factory;
        mVersion = version;
    }

    protected abstract void onCreate(SQLiteDatabase db);

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * @return the open database, or null when the file cannot be opened
     */
    @Override
    synchronized SQLiteDatabase getWritableDbSafely() {
        // Reuses the cached connection; a closed or absent one is reopened, so calls after close()
        // open the file again.
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mFullPath, mFactory);
            int oldVersion = db.getVersion();
            if (oldVersion != mVersion) {
                db.beginTransaction();
                try {
                    // Version 0 is a new file and gets onCreate; any other mismatch, lower or
                    // higher, goes to onUpgrade. For example, a file at 2 with mVersion 3 calls
                    // onUpgrade(db, 2, 3).
                    if (oldVersion == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, oldVersion, mVersion);
                    }
                    db.setVersion(mVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            mDatabase = db;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDatabase;
    }

    @Override
    SQLiteDatabase getReadableDbSafely() {
        return getWritableDbSafely();
    }

    synchronized void close() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }
}
