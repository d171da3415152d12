/*
 * Wraps one SQLite file that holds six tables: video aggregation info, show-limit counts, global
 * config, APK download records, shortcut records and block config. Constructing an instance
 * fetches or makes the single operation thread for its file path, stores it in the static
 * databaseHandler, opens the database and creates any missing table. Every static read and write
 * below goes through that one static handler. Until some instance has been built, each of them
 * returns early, returns null or does nothing, and the instance built last decides which file they
 * touch. Download rows are looked up by productId; shortcut rows get an autoincrement _id and are
 * deleted by name.
 */
package com.valretix.aggregationad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.apk.download.DownloadTaskListener;
import com.valretix.aggregationad.apk.download.DownloadUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class VideoAggregationInfoDB extends DatabaseHelper {

    private static final String TAG = "ValretixAd_AdInfoDB";
    /**
     * Shared by every instance: maps a database file path to its operation thread, so instances
     * opened on the same path reuse one thread.
     */
    private static ConcurrentHashMap<String, DatabaseOperationThread> sThread = new ConcurrentHashMap<String, DatabaseOperationThread>();
    /**
     * Static and overwritten by each constructor; all the static helper methods below read it.
     */
    public static DatabaseHandler databaseHandler;
    private String dbFullPath;

    /**
     * dbFullPath must be set before getHandler, which uses it as the map key; checkTable runs last
     * because it needs the handler that getHandler returns.
     */
    public VideoAggregationInfoDB(String path, SQLiteDatabase.CursorFactory cFactory, int version) {
        super(path, cFactory, version);
        dbFullPath = path;
        databaseHandler = getHandler();
        databaseHandler.getDatabase();
        checkTable();
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE video_aggregation_info_table (blockId VARCHAR NOT NULL, blockIdName VARCHAR, rate VARCHAR, showLimit VARCHAR, " +
                    "configs TEXT, timeStamp VARCHAR)");
            db.execSQL("CREATE TABLE shwo_limit_info_table (blockId VARCHAR NOT NULL, impression VARCHAR, year VARCHAR, month VARCHAR, day VARCHAR)");
            db.execSQL("CREATE TABLE global_config_table (supportNetworkType VARCHAR NOT NULL, lifeCycle VARCHAR, timeStamp VARCHAR, appkey VARCHAR)");
            // Only download and shortcut_table use IF NOT EXISTS; the other CREATEs throw if their
            // table is already there.
            db.execSQL("CREATE TABLE IF NOT EXISTS download(" +
                    "productId VARCHAR NOT NULL, " +
                    "jumpUrl VARCHAR, packagePath VARCHAR, " +
                    "packageName VARCHAR, " +
                    "productName VARCHAR, " +
                    "_size INTEGER DEFAULT -1, " +
                    "_status INTEGER DEFAULT 1, " +
                    "timeStamp VARCHAR, " +
                    "adId VARCHAR, " +
                    "originalityId VARCHAR, " +
                    "adUnitId VARCHAR, " +
                    "iconUrl VARCHAR, " +
                    "downloadType VARCHAR, " +
                    "requestId VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS shortcut_table(" +
                    "_id INTEGER PRIMARY KEY autoincrement, " +
                    "type INTEGER DEFAULT 0, " +
                    "name TEXT," +
                    "url TEXT," +
                    "pkg TEXT," +
                    "icon TEXT," +
                    "extras TEXT)");
            db.execSQL("CREATE TABLE block_config_table (blockId VARCHAR NOT NULL, blockIdName VARCHAR, rate VARCHAR, showLimit VARCHAR, configs TEXT, timeStamp VARCHAR)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS video_aggregation_info_table");
                db.execSQL("DROP TABLE IF EXISTS shwo_limit_info_table");
                db.execSQL("DROP TABLE IF EXISTS global_config_table");
                db.execSQL("DROP TABLE IF EXISTS download");
                db.execSQL("DROP TABLE IF EXISTS block_config_table");
                db.execSQL("DROP TABLE IF EXISTS shortcut_table");
                db.setVersion(newVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onCreate(db);
        }
    }

    /**
     * Each table gets its own existence check and its own try, so one failed CREATE does not stop
     * the others; the column lists repeat those in onCreate and must be kept in step with them.
     */
    private void checkTable() {
        if (null != databaseHandler) {

            if (!tableExist("video_aggregation_info_table")) {
                try {
                    databaseHandler.execSQL("CREATE TABLE video_aggregation_info_table (blockId VARCHAR NOT NULL, blockIdName VARCHAR, rate VARCHAR, showLimit VARCHAR, " +
                            "configs TEXT, timeStamp VARCHAR)", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!tableExist("shwo_limit_info_table")) {
                try {
                    databaseHandler.execSQL("CREATE TABLE shwo_limit_info_table (blockId VARCHAR NOT NULL, impression VARCHAR, year VARCHAR, month VARCHAR, day VARCHAR)", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!tableExist("global_config_table")) {
                try {
                    databaseHandler.execSQL("CREATE TABLE global_config_table (supportNetworkType VARCHAR NOT NULL, lifeCycle VARCHAR, timeStamp VARCHAR, appkey VARCHAR)", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!tableExist("download")) {
                try {
                    databaseHandler.execSQL("CREATE TABLE IF NOT EXISTS download(" +
                            "productId VARCHAR NOT NULL, " +
                            "jumpUrl VARCHAR, packagePath VARCHAR, " +
                            "packageName VARCHAR, " +
                            "productName VARCHAR, " +
                            "_size INTEGER DEFAULT -1, " +
                            "_status INTEGER DEFAULT 1, " +
                            "timeStamp VARCHAR, " +
                            "adId VARCHAR, " +
                            "originalityId VARCHAR, " +
                            "adUnitId VARCHAR, " +
                            "iconUrl VARCHAR, " +
                            "downloadType VARCHAR, " +
                            "requestId VARCHAR)", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!tableExist("shortcut_table")) {
                try {
                    databaseHandler.execSQL("CREATE TABLE IF NOT EXISTS shortcut_table(" +
                            "_id INTEGER PRIMARY KEY autoincrement, " +
                            "type INTEGER DEFAULT 0, " +
                            "name TEXT," +
                            "url TEXT," +
                            "pkg TEXT," +
                            "icon TEXT," +
                            "extras TEXT)", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!tableExist("block_config_table")) {
                try {
                    databaseHandler.execSQL("CREATE TABLE block_config_table (blockId VARCHAR NOT NULL, blockIdName VARCHAR, rate VARCHAR, showLimit VARCHAR, configs TEXT, timeStamp VARCHAR)", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Counts sqlite_master rows of type table with the trimmed name, so for example " download "
     * is looked up as download and yields true when count(*) is 1. Returns false for a null
     * handler or name, and also when the query throws, which makes checkTable attempt the CREATE.
     */
    private boolean tableExist(String tbName) {

        boolean isExist = false;
        if (null != databaseHandler && null != tbName) {
            Cursor cursor = null;
            try {
                String tableName = tbName.trim();
                String query = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = '" +
                        tableName + "'";
                cursor = databaseHandler.query(query, null);
                // count(*) yields exactly one row; the guard only keeps a cursor with no row from
                // being read.
                if (cursor.moveToNext()) {
                    int num = cursor.getInt(0);
                    if (num > 0) {
                        isExist = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return isExist;
    }

    /**
     * In-memory copy of one download row, filled by readItemFromCursor; targetSize comes from
     * _size and status from _status, whose schema defaults are -1 and 1 when an insert leaves them
     * out.
     */
    public static class Item {
        public String productId;
        public String jumpUrl;
        public String packagePath;
        public String packageName;
        public String productName;
        public long targetSize;
        public int status;
        public String timeStamp;
        public String adId;
        public String originalityId;
        public String adUnitId;
        public String iconUrl;
        public String downloadType;
        public String requestId;  // 广告请求id

        public Item(String productId, String jumpUrl, String packagePath, String packageName, String productName,
                    long targetSize, int status, String timeStamp, String adId, String originalityId,
                    String adUnitId, String iconUrl, String downloadType, String requestId) {
            this.productId = productId;
            this.jumpUrl = jumpUrl;
            this.packagePath = packagePath;
            this.packageName = packageName;
            this.productName = productName;
            this.targetSize = targetSize;
            this.status = status;
            this.timeStamp = timeStamp;
            this.adId = adId;
            this.originalityId = originalityId;
            this.adUnitId = adUnitId;
            this.iconUrl = iconUrl;
            this.downloadType = downloadType;
            this.requestId = requestId;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "jumpUrl='" + jumpUrl + '\'' +
                    ", packagePath='" + packagePath + '\'' +
                    ", productId='" + productId + '\'' +
                    ", targetSize=" + targetSize +
                    ", status=" + status +
                    ", productName='" + productName + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", timeStamp='" + timeStamp + '\'' +
                    ", adId='" + adId + '\'' +
                    ", originalityId='" + originalityId + '\'' +
                    ", adUnitId='" + adUnitId + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", downloadType='" + downloadType + '\'' +
                    ", requestId='" + requestId + '\'' +
                    '}';
        }
    }

    /**
     * One shortcut_table row without its _id, which SQLite assigns on insert and which
     * queryShortcutRecords does not read back.
     */
    public static class ShortcutRecord {
        public int type;
        public String name;
        public String url;
        public String pkg;  // !!! 不要与 Context#getPackageName 混淆  !!!
        public String extras;  // 扩展使用，预留字段
        public String icon;
    }

    // 每个数据库路径共用一个数据库操作线程
    public DatabaseHandler getHandler() {
        // Locking on the class makes the lookup and the put one step across all instances, so two
        // constructors racing on the same path cannot each make a thread.
        synchronized (VideoAggregationInfoDB.class) {
            DatabaseOperationThread thread = null;
            if ((thread = sThread
                    .get(dbFullPath)) == null) {
                thread = new DatabaseOperationThread(this);
                // The new thread is activated before it is published in the map, so another caller
                // never receives one that has not had activeSelf called.
                thread.activeSelf();
                sThread.put(dbFullPath, thread);
            }
            // The thread itself is the DatabaseHandler handed back.
            return thread;
        }
    }

    /**
     * Despite the name this only inserts: a row is written when no row with this productId is
     * found, and an existing row is left as it is. A null jumpUrl skips everything, and an empty
     * productName is replaced by DownloadUtils.getAPkName(jumpUrl).
     */
    public static void updateDownloadLog(Context context,
                                         String productId, String jumpUrl,
                                         String packagePath, String packageName,
                                         String productName, String adId,
                                         String originalityId, String adUnitId,
                                         String iconUrl, String downloadType, String requestId) {

        if (jumpUrl == null) {
            return;
        }
        if (TextUtils.isEmpty(productName)) {
            productName = DownloadUtils.getAPkName(jumpUrl);
        }

        if (null != databaseHandler) {
            // queryDownloadItem also returns null when its query throws, so a failed lookup leads
            // to an insert attempt.
            if (queryDownloadItem(productId) == null) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("productId", productId);
                    values.put("jumpUrl", jumpUrl.trim());
                    values.put("packagePath", packagePath);
                    values.put("productName", productName);
                    // This put replaces the packagePath value set two lines up, so the stored path
                    // is always the one derived from jumpUrl.
                    values.put("packagePath", DownloadUtils.getApkPath(jumpUrl));
                    values.put("packageName", packageName);
                    // _size is not set, so a new row gets the schema default of -1 until an update
                    // fills it in.
                    values.put("_status", DownloadTaskListener.STATUS_DEFAULT);
                    // Stored as epoch milliseconds in the VARCHAR timeStamp column;
                    // queryUnExpectedItems orders rows by it.
                    values.put("timeStamp", System.currentTimeMillis());
                    // 扩展字段
                    values.put("adId", adId);
                    values.put("originalityId", originalityId);
                    values.put("adUnitId", adUnitId);
                    values.put("iconUrl", iconUrl);
                    values.put("downloadType", downloadType);
                    // 广告请求id
                    values.put("requestId", requestId);
                    databaseHandler.insertAndWait("download", values);
                } catch (Exception e) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.e(TAG, "inserDownloadLog fail", e);
                    }
                }
            }
        }
    }

    /**
     * Applies the given column values to every download row whose productId matches; with no match
     * nothing changes, and errors are only printed in debug mode.
     */
    public static void updateDownloadLog(String productId,ContentValues values){
        if(null != databaseHandler){
            try{
                databaseHandler.update("download",values,"productId=?",new String[]{productId});
            }catch (Exception e){
                if(AggregationAdConfiguration.DEBUG_MODE){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when no handler exists. Otherwise it returns a list of at most two rows still
     * marked STATUS_DOWNLOADING, newest timeStamp first; the list is empty when none match or the
     * query fails.
     */
    public static ArrayList<Item> queryUnExpectedItems() {

        if(null == databaseHandler){
            return null;
        }

        ArrayList<Item> list = new ArrayList<Item>();
        android.database.Cursor cursor = null;
        try {
            cursor = databaseHandler.query("SELECT * FROM download WHERE _status=? order by timeStamp desc limit 2", new String[]{String.valueOf(
                    DownloadTaskListener.STATUS_DOWNLOADING)});//downloaded item error query
            while (cursor != null && cursor.moveToNext()) {
                Item item = readItemFromCursor(cursor);
                list.add(item);
            }
        } catch (Exception e) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Returns the first row for productId, or null when there is no handler, no row, or the query
     * throws.
     */
    public static Item queryDownloadItem(String productId) {
        if(null == databaseHandler){
            return null;
        }
        Item item = null;
        android.database.Cursor cursor = null;
        try {
            cursor = databaseHandler.query("SELECT * FROM download WHERE productId=?", new String[]{productId});
            if (cursor.moveToNext()) {
                item = readItemFromCursor(cursor);
            }
        } catch (Exception e) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return item;
    }

    /**
     * Reads the row the cursor currently points at by column name, so the cursor must already be
     * moved onto a row; it returns null when no handler exists even though it reads nothing
     * through the handler.
     */
    static Item readItemFromCursor(Cursor cursor) {
        if(null == databaseHandler){
            return null;
        }

        String productId = cursor.getString(cursor
                .getColumnIndex("productId"));
        String jumpUrl = cursor.getString(cursor
                .getColumnIndex("jumpUrl"));
        String packagePath = cursor.getString(cursor
                .getColumnIndex("packagePath"));
        String packageName = cursor.getString(cursor
                .getColumnIndex("packageName"));
        String productName = cursor.getString(cursor
                .getColumnIndex("productName"));
        long targetSize = cursor.getLong(cursor
                .getColumnIndex("_size"));
        int status = cursor.getInt(cursor
                .getColumnIndex("_status"));
        String timeStamp = cursor.getString(cursor
                .getColumnIndex("timeStamp"));
        String adId = cursor.getString(cursor.getColumnIndex("adId"));
        String originalityId = cursor.getString(cursor.getColumnIndex("originalityId"));
        String adUnitId = cursor.getString(cursor.getColumnIndex("adUnitId"));
        String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
        String downloadType = cursor.getString(cursor.getColumnIndex("downloadType"));
        String requestId = cursor.getString(cursor.getColumnIndex("requestId"));
        return new Item(
                productId, jumpUrl, packagePath, packageName, productName,
                targetSize, status, timeStamp, adId, originalityId, adUnitId,
                iconUrl, downloadType, requestId
        );
    }

    /**
     * Ignores a null record or a missing handler; _id is left to SQLite's autoincrement, so
     * inserting the same name twice gives two rows.
     */
    public static void insertShortcutRecord(ShortcutRecord sr) {
        if (null == databaseHandler || null == sr) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("type", sr.type);
        values.put("name", sr.name);
        values.put("url", sr.url);
        values.put("pkg", sr.pkg);
        values.put("extras", sr.extras);
        values.put("icon", sr.icon);

        databaseHandler.insert("shortcut_table", values);
    }

    /**
     * Returns null when no handler exists, else every shortcut row. Unlike the download queries
     * there is no catch, so a missing column from getColumnIndexOrThrow or a failed query
     * propagates to the caller, and the finally only closes the cursor.
     */
    public static ArrayList<ShortcutRecord> queryShortcutRecords() {
        ArrayList<ShortcutRecord> list = null;
        if (null != databaseHandler) {
            String sql = "SELECT * FROM shortcut_table";
            Cursor cursor = databaseHandler.query(sql, null);

            // The list is created after the query returns, so an empty table yields an empty list
            // rather than null.
            list = new ArrayList<ShortcutRecord>();
            try {
                while (null != cursor && cursor.moveToNext()) {
                    ShortcutRecord sr = new ShortcutRecord();
                    sr.type = cursor.getInt(cursor
                            .getColumnIndexOrThrow("type"));
                    sr.name = cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));
                    sr.pkg = cursor.getString(cursor
                            .getColumnIndexOrThrow("pkg"));
                    sr.url = cursor.getString(cursor
                            .getColumnIndexOrThrow("url"));
                    sr.extras = cursor.getString(cursor
                            .getColumnIndexOrThrow("extras"));
                    sr.icon = cursor.getString(cursor
                            .getColumnIndexOrThrow("icon"));
                    list.add(sr);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Removes every row whose name equals the argument exactly, so duplicates made by
     * insertShortcutRecord all go at once.
     */
    public static void deleteShortcutRecord(String name) {
        if (null == databaseHandler) {
            return;
        }
        databaseHandler.delete("shortcut_table", "name = ?", new String[]{name});
    }
}
