/*
 * Keeps a single shared manager that prepares two on-disk SQLite stores, one for interstitial ad
 * data and one for video aggregation data. For each store, an init method makes the root directory
 * named in AggregationAdConfiguration. A check method builds the store's helper once, caches it in
 * a field, and then reports whether the database file now exists. Both file paths join the root
 * constant and the file name with no separator between them, so each root must end with its own
 * separator. onDestory drops the shared instance, so the next getInstance starts with no cached
 * helpers.
 */
package com.valretix.aggregationad.database;

import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;

import java.io.File;

/**
 * 媒体管理数据库类
 */
public class DatabaseManager {

    private static final String TAG = "ValretixAd_DatabaseManager";
    /**
     * Created lazily by getInstance and cleared by onDestory; the synchronized getter keeps two
     * threads from building separate managers.
     */
    private static DatabaseManager sInstance = null;
    private VideoAggregationInfoDB videoAggregationInfoDB;
    private AdInfoDB adInfoDB;

    public static synchronized DatabaseManager getInstance() {
        if (null == sInstance) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    public synchronized boolean initInterstitialDatabase() {
        File parentPath = new File(AggregationAdConfiguration.AD_PICTURE_DATABASE_ROOT_PATH);
        boolean returnValue = true;
        // When the path is missing, isDirectory is false as well, so this acts as a plain
        // existence test; a path that already exists, even as a regular file, returns true without
        // any work.
        if (!parentPath.exists() && !parentPath.isDirectory()) {
            returnValue = false;
            try {
                returnValue = parentPath.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!returnValue) {
                Log.e(TAG, "Database parentPath created error!!!");
            }
        }
        return returnValue;
    }

    public boolean checkInterstitialDatabase() {
        File databaseFile = null;
        try {
            // The File is built before the helper, so if the helper's construction throws, the
            // existence check below still runs against this path.
            databaseFile = new File(AggregationAdConfiguration.AD_PICTURE_DATABASE_ROOT_PATH + AggregationAdConfiguration.AD_DATABASE_NAME);
            createInterstitialDatabase(AggregationAdConfiguration.AD_PICTURE_DATABASE_ROOT_PATH, AggregationAdConfiguration.AD_DATABASE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != databaseFile) {
            if (databaseFile.exists()) {
                return true;
            } else {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "database error");
                }
            }
        }
        return false;
    }

    public synchronized boolean initVideoDatabase() {
        File parentPath = new File(AggregationAdConfiguration.AD_VIDEO_DATABASE_ROOT_PATH);
        boolean returnValue = true;
        if (!parentPath.exists() && !parentPath.isDirectory()) {
            returnValue = false;
            try {
                returnValue = parentPath.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!returnValue) {
                Log.e(TAG, "Database parentPath created error!!!");
            }
        }
        return returnValue;
    }

    public boolean checkVideoDatabase() {
        File databaseFile = null;
        try {
            databaseFile = new File(AggregationAdConfiguration.AD_VIDEO_DATABASE_ROOT_PATH + AggregationAdConfiguration.VIDEO_AGGREGATION_DATABASE);
            createVideoDatabase(AggregationAdConfiguration.AD_VIDEO_DATABASE_ROOT_PATH, AggregationAdConfiguration.VIDEO_AGGREGATION_DATABASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != databaseFile) {
            if (databaseFile.exists()) {
                return true;
            } else {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "database error");
                }
            }
        }
        return false;
    }

    private void createInterstitialDatabase(String parentPath, String name) {
        if (null == adInfoDB) {
            adInfoDB = new AdInfoDB(parentPath + name, null, AggregationAdConfiguration.DATABASE_VERSION);
        }
    }

    private void createVideoDatabase(String parentPath, String name) {
        if (null == videoAggregationInfoDB) {
            videoAggregationInfoDB = new VideoAggregationInfoDB(parentPath + name, null, AggregationAdConfiguration.DATABASE_VERSION);
        }
    }

    public void onDestory() {
        if (null != sInstance) {
            sInstance = null;
        }
    }
}
