/*
 * Stores ad configuration and per-block daily impression counts in a local SQLite database. Each
 * constructor opens the file through DatabaseHelper and gets a DatabaseOperationThread for that
 * path, keeping one per path. It puts that thread in a static handler and then creates any missing
 * tables. Every public method is static and goes through that shared handler, so it does nothing,
 * or returns null or false, until an instance has been constructed. Config writes are upserts: a
 * query checks whether a matching row exists, then the code runs an update or an insert.
 * Impression tracking pairs insertShowLimitBean, which resets the count when the stored date is
 * not today, with updateShowLimitBean, which adds one.
 */
package com.valretix.aggregationad.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.bean.BlockNativeConfigBean;
import com.valretix.aggregationad.bean.NativeGlobalConfigBean;
import com.valretix.aggregationad.bean.ShowLimitBean;
import com.valretix.aggregationad.bean.ThirdPartyNativeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInfoDB extends DatabaseHelper {

    /**
     * Shared by every static method and overwritten by each constructor, so all static calls use
     * the handler of the most recently constructed instance.
     */
    private static DatabaseHandler databaseHandler;
    private String dbFullPath;
    private static final String TAG = "ValretixAd_AdInfoDB";
    /**
     * Maps a database file path to its worker thread, so instances opened on the same path share
     * one thread instead of each starting their own.
     */
    private static ConcurrentHashMap<String, DatabaseOperationThread> sThread = new ConcurrentHashMap<>();

    /**
     * The order matters: dbFullPath must be set before getHandler, which uses it as the map key.
     * checkTable runs last, once the handler exists.
     */
    public AdInfoDB(String dbFullPath, SQLiteDatabase.CursorFactory factory, int version) {
        super(dbFullPath, factory, version);
        AdInfoDB.this.dbFullPath = dbFullPath;
        databaseHandler = getHandler();
        // Fetches the database through the handler before checkTable issues its queries on that
        // same handler.
        databaseHandler.getDatabase();
        checkTable();
    }

    /**
     * Creates five tables. block_config_table has the same columns as ad_info_table, and
     * native_global_config_table has the same columns as global_config_table. Any failure is
     * printed and swallowed, so later tables may be left uncreated; checkTable creates them on the
     * next construction.
     */
    @Override
    protected void onCreate(SQLiteDatabase db) {

        try {
            db.execSQL("CREATE TABLE ad_info_table (blockId VARCHAR NOT NULL, blockIdName VARCHAR, rate VARCHAR, showLimit VARCHAR, configs TEXT, timeStamp VARCHAR)");

            db.execSQL("CREATE TABLE show_limit_table (blockId VARCHAR NOT NULL, impression VARCHAR, year VARCHAR, month VARCHAR, day VARCHAR)");

            db.execSQL("CREATE TABLE global_config_table (supportNetworkType VARCHAR NOT NULL, lifeCycle VARCHAR, timeStamp VARCHAR, appkey VARCHAR)");

            db.execSQL("CREATE TABLE block_config_table (blockId VARCHAR NOT NULL, blockIdName VARCHAR, rate VARCHAR, showLimit VARCHAR, configs TEXT, timeStamp VARCHAR)");

            db.execSQL("CREATE TABLE native_global_config_table (supportNetworkType VARCHAR NOT NULL, lifeCycle VARCHAR, timeStamp VARCHAR, appkey VARCHAR)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upgrades by dropping all five tables and recreating them, so every stored config and
     * impression count is lost on any version change.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int version) {

        if (oldVersion != version) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ad_info_table");
                db.execSQL("DROP TABLE IF EXISTS show_limit_table");
                db.execSQL("DROP TABLE IF EXISTS global_config_table");
                db.execSQL("DROP TABLE IF EXISTS block_config_table");
                db.execSQL("DROP TABLE IF EXISTS native_global_config_table");
                // The new version is written before onCreate runs. onCreate sits outside the try,
                // so it still runs when a drop has failed.
                db.setVersion(version);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because the tables use plain CREATE TABLE, a table that survived a failed drop makes
            // its CREATE throw, and onCreate swallows that error.
            onCreate(db);
        }
    }

    /**
     * Creates, one by one through the handler, any of the five tables that is absent. This covers
     * tables left out by a partly failed onCreate. The SQL must stay identical to onCreate's, or
     * the schema will depend on which path created the table.
     */
    private void checkTable() {

        if (databaseHandler == null) {
            return;
        }

        if (!this.tableExist("ad_info_table")) {
            try {
                databaseHandler.execSQL("CREATE TABLE ad_info_table (blockId VARCHAR NOT NULL, blockIdName VARCHAR, rate VARCHAR, showLimit VARCHAR, configs TEXT, timeStamp VARCHAR)", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (!this.tableExist("show_limit_table")) {
            try {
                databaseHandler.execSQL("CREATE TABLE show_limit_table (blockId VARCHAR NOT NULL, impression VARCHAR, year VARCHAR, month VARCHAR, day VARCHAR)", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (!this.tableExist("global_config_table")) {
            try {
                databaseHandler.execSQL("CREATE TABLE global_config_table (supportNetworkType VARCHAR NOT NULL, lifeCycle VARCHAR, timeStamp VARCHAR, appkey VARCHAR)", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!this.tableExist("block_config_table")) {
            try {
                databaseHandler.execSQL("CREATE TABLE block_config_table (blockId VARCHAR NOT NULL, blockIdName VARCHAR, rate VARCHAR, showLimit VARCHAR, configs TEXT, timeStamp VARCHAR)", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!this.tableExist("native_global_config_table")) {
            try {
                databaseHandler.execSQL("CREATE TABLE native_global_config_table (supportNetworkType VARCHAR NOT NULL, lifeCycle VARCHAR, timeStamp VARCHAR, appkey VARCHAR)", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts rows in sqlite_master of type 'table' with the given name. It returns false for a
     * null handler, a null name or a failed query.
     */
    private boolean tableExist(String table) {

        boolean result = false;
        if (databaseHandler == null || table == null) {
            return false;
        }

        Cursor cursor = null;
        String sql = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?";
        try {
            // The name is trimmed, so " show_limit_table " matches the table show_limit_table.
            cursor = databaseHandler.query(sql, new String[]{table.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Locks on the class so two instances opening the same path at once cannot both create and
     * activate a thread. The cached thread is returned as the DatabaseHandler.
     */
    public DatabaseHandler getHandler() {
        synchronized (AdInfoDB.class) {
            DatabaseOperationThread thread = sThread.get(dbFullPath);
            if (thread == null) {
                // The thread is built around this instance. Later instances on the same path reuse
                // the thread tied to the first instance.
                thread = new DatabaseOperationThread(this);
                thread.activeSelf();
                sThread.put(dbFullPath, thread);
            }
            return thread;
        }
    }

    // naitve 相关操作
    public static void insertOrUpdateNativeGlobalConfig(String ourAppkey, NativeGlobalConfigBean globalConfigBean) {
        // globalConfigBean must be non-null whenever a handler exists.
        if (databaseHandler != null) {
            // The stored appkey comes from the bean, while the row is matched by ourAppkey. An
            // update therefore rewrites the row's appkey to the bean's value.
            ContentValues values = new ContentValues();
            values.put("supportNetworkType", globalConfigBean.supportNetworkType);
            values.put("lifeCycle", globalConfigBean.lifeCycle);
            values.put("timeStamp", globalConfigBean.timeStamp);
            values.put("appkey", globalConfigBean.appkey);

            // The existence check and the write are two separate handler calls, not one
            // transaction.
            if (queryNativeGlobalConfigIsExist(ourAppkey)) {
                databaseHandler.update("native_global_config_table", values, "appkey = ?", new String[]{ourAppkey});
            } else {
                databaseHandler.insert("native_global_config_table", values);
            }

        }
    }

    /**
     * Returns true when at least one row has this appkey. It returns false when no instance exists
     * or the query fails.
     */
    public static boolean queryNativeGlobalConfigIsExist(String ourAppkey) {

        boolean result = false;
        if (databaseHandler == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = databaseHandler.query("SELECT * FROM native_global_config_table WHERE appkey = ?", new String[]{ourAppkey});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the first row whose appkey matches, or null when none matches, no handler exists or
     * the query throws.
     */
    public static NativeGlobalConfigBean queryNativeGlobalConfig(String ourAppkey) {

        if (databaseHandler == null) {
            return null;
        }
        NativeGlobalConfigBean globalConfigBean = null;
        Cursor cursor = null;
        try {
            cursor = databaseHandler.query("SELECT * FROM native_global_config_table WHERE appkey = ?", new String[]{ourAppkey});
            // If several rows share the appkey, only the first is read.
            if (cursor != null && cursor.moveToFirst()) {
                globalConfigBean = new NativeGlobalConfigBean();
                globalConfigBean.supportNetworkType = cursor.getString(cursor.getColumnIndex("supportNetworkType"));
                globalConfigBean.lifeCycle = cursor.getString(cursor.getColumnIndex("lifeCycle"));
                globalConfigBean.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                globalConfigBean.appkey = cursor.getString(cursor.getColumnIndex("appkey"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return globalConfigBean;
    }

    /**
     * Upserts each bean keyed by its blockId. Rows for blocks not in the list stay in the table.
     * The list must be non-null once a handler exists.
     */
    public static void insertOrUpdateBlockNativeConfig(List<BlockNativeConfigBean> blockNativeConfigBeanList) {

        if (databaseHandler == null) {
            return;
        }
        for (int i = 0; i < blockNativeConfigBeanList.size(); i++) {
            // The values are built before the existence check, so both the update and the insert
            // write a fresh timeStamp.
            ContentValues values = generateBlockNativeConfigContentValues(blockNativeConfigBeanList.get(i));
            if (queryBlockNativeConfigIsExist(blockNativeConfigBeanList.get(i).blockId)) {
                databaseHandler.update("block_config_table", values, "blockId = ?", new String[]{blockNativeConfigBeanList.get(i).blockId});
            } else {
                databaseHandler.insert("block_config_table", values);
            }
        }
    }

    /**
     * Returns true when any block_config_table row has this blockId. It returns false on no
     * handler or query error.
     */
    private static boolean queryBlockNativeConfigIsExist(String ourBlockId) {

        boolean result = false;
        if (databaseHandler == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = databaseHandler.query("SELECT * FROM block_config_table WHERE blockId = ?", new String[]{ourBlockId});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads every row of block_config_table, parsing its configs JSON into ThirdPartyNativeBean
     * objects. It returns an empty list when the table is empty and null only when no handler
     * exists. An exception stops the scan but keeps the blocks already added.
     */
    public static List<BlockNativeConfigBean> queryNativeBlockConfig() {
        if (databaseHandler == null) {
            return null;
        }

        List<BlockNativeConfigBean> blockNativeConfigBeanList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = databaseHandler.query("SELECT * FROM block_config_table", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BlockNativeConfigBean blockNativeConfigBean = new BlockNativeConfigBean();
                    blockNativeConfigBean.blockId = cursor.getString(cursor.getColumnIndex("blockId"));
                    blockNativeConfigBean.blockIdName = cursor.getString(cursor.getColumnIndex("blockIdName"));
                    blockNativeConfigBean.rate = cursor.getString(cursor.getColumnIndex("rate"));
                    blockNativeConfigBean.showLimit = cursor.getString(cursor.getColumnIndex("showLimit"));
                    ArrayList<ThirdPartyNativeBean> configLists = new ArrayList<>();

                    // A block saved without configs has a null value, read as an empty array.
                    String configs = cursor.getString(cursor.getColumnIndex("configs"));
                    JSONArray jsonArray = configs == null ? new JSONArray() : new JSONArray(configs);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element must be a JSON object. Any other element throws, and
                        // the outer catch ends the scan for all remaining rows.
                        JSONObject thirdPartyJSONObject = (JSONObject) jsonArray.get(i);
                        ThirdPartyNativeBean adConfigBean = new ThirdPartyNativeBean();
                        adConfigBean.decode(thirdPartyJSONObject);
                        configLists.add(adConfigBean);
                    }
                    // blocks without any third-party config are skipped
                    if (configLists.size() >= 1) {
                        blockNativeConfigBean.configs = configLists;
                        blockNativeConfigBeanList.add(blockNativeConfigBean);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return blockNativeConfigBeanList;
    }

    /**
     * Turns a bean into column values. A null bean gives empty values. When configs is null the
     * column is left out: an insert then stores null, and an update keeps the configs already
     * saved.
     */
    private static ContentValues generateBlockNativeConfigContentValues(BlockNativeConfigBean blockNativeConfigBean) {

        ContentValues values = new ContentValues();
        if (blockNativeConfigBean != null) {
            try {
                values.put("blockId", blockNativeConfigBean.blockId);
                values.put("blockIdName", blockNativeConfigBean.blockIdName);
                values.put("rate", blockNativeConfigBean.rate);
                values.put("showLimit", blockNativeConfigBean.showLimit);

                if (blockNativeConfigBean.configs != null) {
                    // The text saved is the "configs" entry from the bean's own encode output,
                    // parsed into a JSONArray and serialised again.
                    JSONArray configJsonArray = new JSONArray(blockNativeConfigBean.encode(null).get("configs").toString());
                    values.put("configs", configJsonArray.toString());
                }
                // timeStamp is written as a millisecond long into a VARCHAR column.
                values.put("timeStamp", System.currentTimeMillis());

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return values;
    }

    /**
     * Reads the impression record for a block. If several rows share the blockId, the loop keeps
     * overwriting the bean, so the last row wins. It returns null when no row exists.
     */
    private static ShowLimitBean queryShowLimit(String ourBlockId) {

        if (databaseHandler == null) {
            return null;
        }
        ShowLimitBean showLimitBean = null;
        Cursor cursor = null;
        try {
            cursor = databaseHandler.query("SELECT * FROM show_limit_table WHERE blockId = ?", new String[]{ourBlockId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    showLimitBean = new ShowLimitBean();
                    showLimitBean.blockId = cursor.getString(cursor.getColumnIndex("blockId"));
                    showLimitBean.impression = cursor.getString(cursor.getColumnIndex("impression"));
                    // An empty stored count is read as "0", so the Integer.valueOf in
                    // updateShowLimitBean can parse it.
                    if ("".equals(showLimitBean.impression)) {
                        showLimitBean.impression = "0";
                    }
                    showLimitBean.year = cursor.getString(cursor.getColumnIndex("year"));
                    showLimitBean.month = cursor.getString(cursor.getColumnIndex("month"));
                    showLimitBean.day = cursor.getString(cursor.getColumnIndex("day"));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return showLimitBean;
    }

    // Creates the impression record, or resets it to zero when the stored date is not today
    public static void insertShowLimitBean(String ourBlockId) {
        if (databaseHandler == null) {
            return;
        }
        ContentValues values = new ContentValues();
        if (!showLimitBeanIsExist(ourBlockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "insert showLimitBean");
            }
            // Time.month is zero-based, so the code stores month + 1. A month index of 2 is saved
            // as "3", while monthDay is already 1-based.
            Time time = new Time();
            time.setToNow();
            values.put("blockId", ourBlockId);
            values.put("impression", "0");
            values.put("year", String.valueOf(time.year));
            values.put("month", String.valueOf(time.month + 1));
            values.put("day", String.valueOf(time.monthDay));
            databaseHandler.insert("show_limit_table", values);
        } else {
            // Compares year, then month, then day. If any differs, the count is reset to "0" and
            // today's date is stored. If all match, nothing is written and the count carries on.
            ShowLimitBean showLimitBean = queryShowLimit(ourBlockId);
            Time time = new Time();
            time.setToNow();
            if (showLimitBean != null) {
                if (Integer.valueOf(showLimitBean.year) != time.year) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "update showLimitBean");
                    }
                    values.put("blockId", ourBlockId);
                    values.put("impression", "0");
                    values.put("year", String.valueOf(time.year));
                    values.put("month", String.valueOf(time.month + 1));
                    values.put("day", String.valueOf(time.monthDay));

                    databaseHandler.update("show_limit_table", values, "blockId = ?", new String[]{ourBlockId});
                } else if (Integer.valueOf(showLimitBean.month) != (time.month + 1)) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "update showLimitBean");
                    }
                    values.put("blockId", ourBlockId);
                    values.put("impression", "0");
                    values.put("year", String.valueOf(time.year));
                    values.put("month", String.valueOf(time.month + 1));
                    values.put("day", String.valueOf(time.monthDay));

                    databaseHandler.update("show_limit_table", values, "blockId = ?", new String[]{ourBlockId});
                } else if (Integer.valueOf(showLimitBean.day) != time.monthDay) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "update showLimitBean");
                    }
                    values.put("blockId", ourBlockId);
                    values.put("impression", "0");
                    values.put("year", String.valueOf(time.year));
                    values.put("month", String.valueOf(time.month + 1));
                    values.put("day", String.valueOf(time.monthDay));
                    databaseHandler.update("show_limit_table", values, "blockId = ?", new String[]{ourBlockId});
                }
            }
        }
    }

    /**
     * Adds one to the stored count and keeps its date. For example, "4" becomes "5". It never
     * compares the date with today, because the daily reset happens only in insertShowLimitBean.
     * When no row exists, it creates one with a count of "0", and this call is not counted.
     */
    public static void updateShowLimitBean(String ourBlockId) {
        if (databaseHandler == null) {
            return;
        }
        ContentValues values = new ContentValues();
        if (showLimitBeanIsExist(ourBlockId)) {
            ShowLimitBean showLimitBean = queryShowLimit(ourBlockId);
            if (showLimitBean != null) {
                // Integer.valueOf throws on a null or non-numeric count, and nothing here catches
                // it.
                showLimitBean.impression = String.valueOf(Integer.valueOf(showLimitBean.impression) + 1);
                values.put("blockId", showLimitBean.blockId);
                values.put("impression", showLimitBean.impression);
                values.put("year", showLimitBean.year);
                values.put("month", showLimitBean.month);
                values.put("day", showLimitBean.day);
            }
            databaseHandler.update("show_limit_table", values, "blockId = ?", new String[]{ourBlockId});
        } else {
            insertShowLimitBean(ourBlockId);
        }
    }

    /**
     * Returns true when show_limit_table has a row for this blockId. It returns false on no
     * handler or query error.
     */
    private static boolean showLimitBeanIsExist(String ourBlockId) {

        boolean result = false;
        if (databaseHandler == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = databaseHandler.query("SELECT * FROM show_limit_table WHERE blockId = ?", new String[]{ourBlockId});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
