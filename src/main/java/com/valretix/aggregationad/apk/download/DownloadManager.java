/*
 * Manages ad APK downloads through one process-wide instance. Download requests arrive as intents.
 * For each one, the manager decides whether to install an APK already on storage, reuse a database
 * record, or start a DownloadTask on a shared thread pool, and it records every download in
 * VideoAggregationInfoDB with the download URL as its id. Tasks report back through the
 * DownloadTaskListener methods, which drop ended tasks from memory, rebroadcast their state as
 * CB_ACTION_* intents, update notifications and install the finished APK. Three maps share state:
 * tasks and request beans keyed by URL, and beans keyed by package name so the package-added
 * receiver can report installs. active() must run first to register the receivers and resume
 * unfinished downloads.
 */
package com.valretix.aggregationad.apk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.utility.ThreadPoolExecutorManger;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.bean.AggreationDownloadBean;
import com.valretix.aggregationad.bean.NotificationBean;
import com.valretix.aggregationad.database.VideoAggregationInfoDB;
import com.valretix.aggregationad.database.VideoAggregationInfoDB.Item;
import com.valretix.aggregationad.notification.NotificationControl;
import com.valretix.aggregationad.utility.ContextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Implements DownloadTaskListener so that each DownloadTask it starts reports start, progress,
 * pause, completion, exception and cancel back to this object. The download URL serves as the task
 * id, the map key and the database productId.
 */
public class DownloadManager implements DownloadTaskListener {
    private static final String TAG = "ValretixAd_DownloadManager";

    /**
     * Created lazily by getDefault and then reused for the life of the process.
     */
    private static DownloadManager sInstance = null;
    /**
     * Bean from the latest download intent. The report events posted inside startDownload take
     * their ad block and platform fields from this field rather than from the method's parameter.
     */
    private AggreationDownloadBean mDownloadBean;
    private BroadcastReceiver mDownloadReceiver;
    private BroadcastReceiver mMountReceiver;
    private BroadcastReceiver mApkIntsallReceiver;
    private Context mContext;
    /**
     * Running tasks keyed by download URL. An entry lives from startTask until its task reports
     * pause, completion, exception or cancel. restartUnfinishedDownloads skips any URL still
     * present here.
     */
    private HashMap<String, DownloadTask> mDownloadTasks = new HashMap<String, DownloadTask>();
    /**
     * Request beans keyed by download URL. The completion and progress callbacks read them back to
     * build notifications.
     */
    private HashMap<String, AggreationDownloadBean> mDownloadBeans = new HashMap<String, AggreationDownloadBean>();
    /**
     * Beans keyed by package name. When the system reports that a package was added, the matching
     * bean supplies the ad fields for the install-success event.
     */
    private HashMap<String, AggreationDownloadBean> mPackageAnalysisMap = new HashMap<String, AggreationDownloadBean>();

    public static final String AD_DOWNLOAD_CONTINUE_ACTION = "ss_download_continue_action";
    public static final String AD_DOWNLOAD_PAUSE_ACTION = "ss_download_pause_action";
    /**
     * Action watched by the download receiver. A broadcast with this action, an "md5" extra and a
     * "cancel_type" extra other than -1 pauses the task for that id.
     */
    public static final String AD_DOWNLOAD_CANCEL = "ss_download_cancel";

    /**
     * Actions sent by downloadCallback to report task state. Their extras carry "productId" and,
     * when known, "packagePath".
     */
    public static final String CB_ACTION_START = "ss_cb_start";
    public static final String CB_ACTION_COMPLETED = "ss_cb_completed";
    public static final String CB_ACTION_PAUSE = "ss_cb_pause";
    public static final String CB_ACTION_EXCEPTION = "ss_cb_exception";
    public static final String CB_ACTION_CANCEL = "ss_cb_cancel";

    /**
     * Bound to the main looper, so progress notifications run on the main thread whatever thread
     * the task reports from.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first active() call, so receivers are registered and unfinished downloads
     * restarted at most once per instance.
     */
    private boolean mActive;

    /**
     * 数据源标记
     */
    public static final String KEY_DOWNLOAD_BEAN = "downloadBean";

    /**
     * synchronized keeps concurrent first callers from building two instances. The context passed
     * on later calls is ignored.
     */
    public static synchronized DownloadManager getDefault(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    /**
     * Time of the last progress notification in milliseconds, with 0 meaning none yet. It is read
     * and written only inside runnables posted to the main handler.
     */
    private long mLastNotifyTime = 0;

    private DownloadManager(Context context) {
        // Holds the application context, so the singleton never keeps a caller's Activity alive.
        mContext = context.getApplicationContext();
        NotificationControl.getInstance().init(mContext);
    }

    /**
     * Registers the cancel, media and package receivers, then resumes downloads the database lists
     * as unfinished. Calls after the first do nothing.
     */
    public void active() {
        if (!mActive) {
            mActive = true;
            registerDownloadReceiver();
            registerMountReceiver();
            registerApkIntsallReceiver();
            restartUnfinishedDownloads();
        }
    }

    /**
     * Unregisters the cancel receiver and the media receiver when they were registered.
     */
    public void destory() {
        Log.v(TAG, "unregisterReceiver");

        if (mDownloadReceiver != null) {
            mContext.unregisterReceiver(mDownloadReceiver);
        }

        if (mMountReceiver != null) {
            mContext.unregisterReceiver(mMountReceiver);
        }
    }

    /**
     * Starts a task for each database item that query reports as unfinished and that has no
     * running task under its productId. Because productId is the download URL, it serves as both
     * the rebuilt bean's URL and the task id.
     */
    private void restartUnfinishedDownloads() {
        // 数据库中未完成的下载，如果内存中没有对应任务，重新开启下载任务
        ArrayList<Item> unfinishedItems = VideoAggregationInfoDB.queryUnExpectedItems();

        if (unfinishedItems != null && unfinishedItems.size() > 0) {
            for (Item item : unfinishedItems) {
                if (!mDownloadTasks.containsKey(item.productId)) {
                    // 重启后恢复的下载没有广告的下载信息，由数据库记录重建
                    AggreationDownloadBean bean = new AggreationDownloadBean();
                    bean.setDownloadUrl(item.productId);
                    bean.setApkName(item.productName);
                    bean.setPackageName(item.packageName);
                    bean.setIconUrl(item.iconUrl);
                    // The bean is stored before the task starts, so the task's callbacks can find
                    // it in mDownloadBeans. Only URL, name, package and icon are set on it here.
                    mDownloadBeans.put(item.productId, bean);
                    startTask(item.productId);
                }
            }
        }

    }

    /**
     * Reads the bean from KEY_DOWNLOAD_BEAN and the "downloadType" extra, so the intent must carry
     * the bean extra. When the bean has no apk name, a file name derived from the URL is set
     * instead.
     */
    public void download(Intent intent) {
        if (intent != null) {
            mDownloadBean = intent
                    .getParcelableExtra(KEY_DOWNLOAD_BEAN);
            // Passed through to the database record. The task callbacks compare it with "1" to
            // decide whether to show notifications.
            String downloadType = intent.getStringExtra("downloadType");
            String productName = mDownloadBean.getApkName();
            String downloadUrl = mDownloadBean.getDownloadUrl();
            if (productName == null) {
                mDownloadBean.setFileName(DownloadUtils.getAPkName(downloadUrl));
            }
            startDownload(mDownloadBean, downloadType);
        }
    }

    private void registerDownloadReceiver() {
        if (mDownloadReceiver == null) {
            mDownloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Log.d(TAG, "DownloadReceiver action:" + action);

                    if (AD_DOWNLOAD_CANCEL.equals(action)) { // 取消任务
                        // -1 is the default for a missing cancel_type. Both this value and md5
                        // must be present before anything is paused.
                        int type = intent.getIntExtra("cancel_type", -1);
                        if (intent.getExtras() != null) {
                            String md5 = intent.getExtras().getString("md5");
                            if (md5 != null && type != -1) {
                                // Despite the action name, cancelDownload only pauses the running
                                // task for this id.
                                cancelDownload(md5, 0, false);
                            }
                        }
                    }
                }
            };

            // 注册广播，监听取消下载
            IntentFilter filter = new IntentFilter();
            filter.addAction(AD_DOWNLOAD_CANCEL);
            mContext.registerReceiver(mDownloadReceiver, filter);
        }
    }

    /**
     * 开启一个下载任务，
     *
     * @param productId 一般是产品的下载地址
     */
    private void startTask(String productId) {
        // Each task gets its own HTTP client with 10000 ms (10 s) connect and read timeouts. The
        // task is then submitted to the shared general executor and recorded under its URL.
        DownloadTask task = new DownloadTask(productId);

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);

        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        task.httpClient = httpClient;
        task.taskListener = this;
        Log.v(TAG, "保存的下载记录： " + productId);
        ThreadPoolExecutorManger.getInstance().getGeneralExecutor().execute(task);

        mDownloadTasks.put(productId, task);
    }

    /**
     * Handles three cases. First, a valid APK already on storage: install it if the package is
     * missing, report it and stop. Second, a task already in memory: only report when a database
     * record exists, otherwise write the record and start a task. Third, no task in memory: create
     * the record if absent; if the record's old path holds a valid APK, install it and stop;
     * otherwise report and start a task.
     */
    private void startDownload(AggreationDownloadBean downloadApkBean, String downloadType) {
        if (downloadApkBean == null) {
            Log.w(TAG, "downloadApkBean is null!");
            return;
        }
        if (TextUtils.isEmpty(downloadApkBean.getDownloadUrl())) {
            Log.w(TAG, "url is invalid!");
            return;
        }

        // The local path is derived from the URL. The existence check and the install in the first
        // branch both use it.
        String packagePath = DownloadUtils.getApkPath(downloadApkBean.getDownloadUrl());

        if (DownloadUtils.checkApkExist(downloadApkBean.getDownloadUrl())) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.v(TAG, "The apk has been downloaded");
            }
            // A file that exists but fails verification falls through to the download steps below
            // and is fetched again.
            boolean available = ContextUtil.verifyApkAvailability(mContext, packagePath);
            if (available) {
                // When the package is already installed, no install is launched, but the bean is
                // still mapped by package name below.
                if (!ContextUtil.isApplicationInstalled(mContext, downloadApkBean.getPackageName())) {
                    ContextUtil.installPackage(mContext, new File(packagePath));
                    AnalysisBuilder.getInstance().postEvent(
                            mContext,
                            InterstitalAggregationSDK.getInstance()
                                    .generateReportInfoBean(
                                            mDownloadBean.getAppBlockId(),
                                            AggregationAdConfiguration.POST_INSTALL_APP,
                                            mDownloadBean.getPlatformVersion(),
                                            mDownloadBean.getPlatformName(),
                                            AggregationAdConfiguration.VideoAd));

                    // The notification gets the same "1" state and progress 100 that
                    // onDownloadComplete uses for a finished download.
                    mDownloadBean.setPackagePath(packagePath);
                    NotificationControl.getInstance().makeNotification(mDownloadBean, "1", 100);
                }

                // Mapping by package name lets the package-added receiver report a successful
                // install later.
                mPackageAnalysisMap.put(downloadApkBean.getPackageName(), downloadApkBean);
                return;
            }
        } else {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Don't exist " + packagePath + " on sdcard");
            }
        }

        // Stored before any task starts, so the task callbacks can look the bean up by URL.
        mDownloadBeans.put(downloadApkBean.getDownloadUrl(), downloadApkBean);
        DownloadTask task = mDownloadTasks.get(downloadApkBean.getDownloadUrl());
        Log.v(TAG, "取出的task：" + task);
        // A running task with a database record means the download is already under way, so only a
        // download event is posted and no second task is created.
        if (task != null) { // in memory and download
            Item item = VideoAggregationInfoDB.queryDownloadItem(downloadApkBean.getDownloadUrl());
            if (item != null) {
                AnalysisBuilder.getInstance().postEvent(
                        mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                mDownloadBean.getAppBlockId(),
                                AggregationAdConfiguration.POST_DOWNLOAD_APP,
                                mDownloadBean.getPlatformVersion(),
                                mDownloadBean.getPlatformName(),
                                AggregationAdConfiguration.VideoAd));

            } else {
                // A task exists but no record does. A record is written with the URL as its first
                // two id arguments, and a fresh task is then started under the same key, replacing
                // the map entry.
                VideoAggregationInfoDB.updateDownloadLog(mContext,
                        downloadApkBean.getDownloadUrl(), downloadApkBean.getDownloadUrl(),
                        packagePath, downloadApkBean.getPackageName(),
                        downloadApkBean.getApkName(),
                        "",
                        "", "", downloadApkBean.getIconUrl(),
                        downloadType,
                        "");

                AnalysisBuilder.getInstance().postEvent(
                        mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                mDownloadBean.getAppBlockId(),
                                AggregationAdConfiguration.POST_DOWNLOAD_APP,
                                mDownloadBean.getPlatformVersion(),
                                mDownloadBean.getPlatformName(),
                                AggregationAdConfiguration.VideoAd));
                startTask(downloadApkBean.getDownloadUrl());
            }
        } else { // maybe in db or system(kill app) and download
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "downloadMd5:(" + downloadApkBean.getDownloadUrl()
                        + ") don't exist in memory");
            }

            Item operateItem = VideoAggregationInfoDB.queryDownloadItem(downloadApkBean
                    .getDownloadUrl());
            if (operateItem == null) { // no in db
                // Creates the record with the URL in both id slots and again in a later field. The
                // remaining ad fields are empty strings.
                VideoAggregationInfoDB.updateDownloadLog(mContext,
                        downloadApkBean.getDownloadUrl(), downloadApkBean.getDownloadUrl(),
                        packagePath, downloadApkBean.getPackageName(),
                        downloadApkBean.getApkName(),
                        downloadApkBean.getDownloadUrl(), "", "", downloadApkBean.getIconUrl(),
                        downloadType,
                        "");
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "don't exist md5(" + downloadApkBean.getDownloadUrl() + ") on DB");
                }
            } else {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "productId(" + downloadApkBean.getDownloadUrl() + ") exist on DB");
                }
                // The stored path can differ from packagePath computed above, so the recorded file
                // is verified on its own.
                String oldItemPath = operateItem.packagePath;
                boolean available = ContextUtil
                        .verifyApkAvailability(mContext, oldItemPath);
                // A valid earlier download is installed directly and no new download starts.
                if (available) { // if old-item is ok
                    ContextUtil.installPackage(mContext, new File(oldItemPath));
                    AnalysisBuilder.getInstance().postEvent(
                            mContext,
                            InterstitalAggregationSDK.getInstance()
                                    .generateReportInfoBean(
                                            mDownloadBean.getAppBlockId(),
                                            AggregationAdConfiguration.POST_INSTALL_APP,
                                            mDownloadBean.getPlatformVersion(),
                                            mDownloadBean.getPlatformName(),
                                            AggregationAdConfiguration.VideoAd));

                    mPackageAnalysisMap.put(downloadApkBean.getPackageName(), downloadApkBean);
                    return; // install and return
                }
            }

            // error apk and none download apk
            mPackageAnalysisMap.put(downloadApkBean.getPackageName(), downloadApkBean);
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mDownloadBean.getAppBlockId(),
                            AggregationAdConfiguration.POST_DOWNLOAD_APP,
                            mDownloadBean.getPlatformVersion(),
                            mDownloadBean.getPlatformName(),
                            AggregationAdConfiguration.VideoAd));
            startTask(downloadApkBean.getDownloadUrl());
        }
    }

    // 暂停下载
    private void cancelDownload(String productId, float process, boolean showNotify) {
        Item item = VideoAggregationInfoDB.queryDownloadItem(productId);
        if (item != null) {
            DownloadTask task = mDownloadTasks.get(item.productId);

            if (task != null)
                task.pause();
        }
    }

    /**
     * Broadcasts the action with productId and, when non-null, packagePath. Other components can
     * then follow download state without a reference to this manager.
     */
    private void downloadCallback(String action, String productId, String packagePath) {
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        if (packagePath != null)
            bundle.putString("packagePath", packagePath);

        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onDownloadStart--->" + task.taskID);
        }

        // Only tasks that have a database record produce a start broadcast.
        Item item = VideoAggregationInfoDB.queryDownloadItem(task.taskID);
        if (item != null)
            downloadCallback(CB_ACTION_START, item.productId, item.packagePath);

    }

    @Override
    public void onDownloadPause(DownloadTask task) {

        // Dropping the paused task lets a later startDownload for the same URL take the no-task
        // branch and start a new task.
        mDownloadTasks.remove(task.taskID);
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onDownloadPause-->" + task.taskID);
        }
        Item item = VideoAggregationInfoDB.queryDownloadItem(task.taskID);

        if (item != null)
            downloadCallback(CB_ACTION_PAUSE, item.productId, item.packagePath);

    }

    @Override
    public void onDownloadComplete(DownloadTask task, String downloadType) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.e(TAG, "onDownloadComplete-->" + task.taskID);
        }
        AggreationDownloadBean downloadBean = mDownloadBeans.get(task.taskID);
        if ("1".equals(downloadType)) {
            NotificationBean notificationBean = new NotificationBean();
            notificationBean.productId = task.taskID;
            notificationBean.adId = task.databaseItem.adId;
            notificationBean.originalityId = task.databaseItem.originalityId;
            notificationBean.adUnitId = task.databaseItem.adUnitId;
            notificationBean.iconUrl = task.databaseItem.iconUrl;
            notificationBean.productName = task.databaseItem.productName;
            notificationBean.packagePath = task.databaseItem.packagePath;
            notificationBean.requestId = task.databaseItem.requestId;
            // The notification is built from the URL's download bean after its package path is set
            // from the task's database item.
            downloadBean.setPackagePath(task.databaseItem.packagePath);
            NotificationControl.getInstance().makeNotification(downloadBean, "1", 100);
        }
        // Only the first bean seen for a package name is kept, so one mapped earlier by
        // startDownload is not overwritten.
        if (!mPackageAnalysisMap.containsKey(task.databaseItem.packageName)) {
            AnalysisBean analysisBean = new AnalysisBean();
            analysisBean.packageName = task.databaseItem.packageName;
            analysisBean.productId = task.databaseItem.productId;
            analysisBean.adId = task.databaseItem.adId;
            analysisBean.originalityId = task.databaseItem.originalityId;
            analysisBean.adUnitId = task.databaseItem.adUnitId;
            analysisBean.requestId = task.databaseItem.requestId;
            mPackageAnalysisMap.put(task.databaseItem.packageName, downloadBean);
        }
        // The task is removed whether or not a database record is found below.
        mDownloadTasks.remove(task.taskID);

        Item item = VideoAggregationInfoDB.queryDownloadItem(task.taskID);
        if (item != null) {
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            downloadBean.getAppBlockId(),
                            AggregationAdConfiguration.POST_DOWNLOAD_APP_SUCCESS,
                            downloadBean.getPlatformVersion(),
                            downloadBean.getPlatformName(),
                            AggregationAdConfiguration.VideoAd));
            downloadCallback(CB_ACTION_COMPLETED, item.productId, item.packagePath);

            boolean valid = ContextUtil.verifyApkAvailability(mContext,
                    task.databaseItem.packagePath);

            if (valid) { // 未出现下载完毕却在sd被删除的环境
                ContextUtil.installPackage(mContext, new File(task.databaseItem.packagePath));
                AnalysisBuilder.getInstance().postEvent(
                        mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                downloadBean.getAppBlockId(),
                                AggregationAdConfiguration.POST_INSTALL_APP,
                                downloadBean.getPlatformVersion(),
                                downloadBean.getPlatformName(),
                                AggregationAdConfiguration.VideoAd));

            } else { // 下载完毕却在sd被删除
                // Removing the unusable file means a later request for this URL finds no leftover
                // APK on storage.
                new File(task.databaseItem.packagePath).delete();
                Log.e(TAG, task.databaseItem.packagePath
                        + " had been deleted when downloading and" +
                        " the system actually do not throw IOException!");
            }

        }
    }

    @Override
    public void onDownloadException(DownloadTask task) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.w(TAG, "onDownloadException-->" + task.taskID);
        }
        mDownloadTasks.remove(task.taskID);
        Item item = VideoAggregationInfoDB.queryDownloadItem(task.taskID);
        if (item != null)
            downloadCallback(CB_ACTION_EXCEPTION, item.productId, item.packagePath);

    }

    @Override
    public void onDownloadCancel(DownloadTask task) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.w(TAG, "onDownloadCancel-->" + task.taskID);
        }
        mDownloadTasks.remove(task.taskID);

        Item item = VideoAggregationInfoDB.queryDownloadItem(task.taskID);
        if (item != null)
            downloadCallback(CB_ACTION_CANCEL, item.productId, item.packagePath);

    }

    @Override
    public void onDownloadChange(final DownloadTask task, final int process, String downloadType) {
        if ("1".equals(downloadType)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Both the check and the update run on the main thread, so mLastNotifyTime is
                    // touched from one thread only.
                    if (0 == mLastNotifyTime || (System.currentTimeMillis() - mLastNotifyTime) > 1000) {
                        NotificationBean notificationBean = new NotificationBean();
                        notificationBean.productId = task.taskID;
                        notificationBean.adId = task.databaseItem.adId;
                        notificationBean.iconUrl = task.databaseItem.iconUrl;
                        notificationBean.productName = task.databaseItem.productName;
                        notificationBean.packagePath = task.databaseItem.packagePath;
                        AggreationDownloadBean downloadBean = mDownloadBeans.get(task.taskID);
                        downloadBean.setPackagePath(task.databaseItem.packagePath);
                        // State "0" goes with the reported progress, while completion uses "1"
                        // with 100.
                        NotificationControl.getInstance().makeNotification(downloadBean, "0",
                                process);
                        mLastNotifyTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    /**
     * Closes and clears the shared database handler when media is ejected. Mounted broadcasts
     * reach an empty branch, and unmounted broadcasts match neither branch.
     */
    private void registerMountReceiver() {
        if (mMountReceiver == null) {
            mMountReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {

                        if (VideoAggregationInfoDB.databaseHandler != null) {
                            VideoAggregationInfoDB.databaseHandler.close();
                            VideoAggregationInfoDB.databaseHandler = null;
                        }
                    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {

                    }

                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Media broadcasts carry file URIs, so without the "file" data scheme the filter would
            // match none of them.
            filter.addDataScheme("file");
            mContext.registerReceiver(mMountReceiver, filter);
        }
    }

    /**
     * 功能描述: 创建一个BroadcastReceiver，
     * 接收apk安装、替换后系统发出的广播
     */
    private void registerApkIntsallReceiver() {
        if (mApkIntsallReceiver == null) {
            mApkIntsallReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (null == intent)
                        return;
                    String action = intent.getAction();
                    String data = intent.getDataString();
                    if (null == action || "".equals(action)) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.w(TAG, "intent failed");
                        }
                        return;
                    }
                    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                        onMessageReceived(context, action, data);
                    } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                        onMessageReceived(context, action, data);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            mContext.registerReceiver(mApkIntsallReceiver, filter);
        }
    }

    /**
     * android.intent.action.PACKAGE_ADDED 是系统安装应用后发出的广播 有次广播当前才有数据
     */
    private void onMessageReceived(Context context, String action, String data) {
        Log.v(TAG, "");
        String packageName = "";
        if (data.contains(":")) {
            packageName = data.substring(data.indexOf(":") + 1);
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.w(TAG, "onMessageReceived packageName empty!!!");
            return;
        }
        if (action != null && context != null) {
            // 在这里去调用广告分析的接口
            Log.e(TAG, "Boardcast Receiver!");
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                Log.v(TAG, "ACTION_PACKAGE_ADDED");
                AggreationDownloadBean analysisBean = mPackageAnalysisMap.get(packageName);
                Log.v(TAG, "analysisBean: " + analysisBean);
                if (analysisBean != null) {
                    AnalysisBuilder.getInstance().postEvent(
                            mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                    analysisBean.getAppBlockId(),
                                    AggregationAdConfiguration.POST_INSTALL_APP_SUCCESS,
                                    analysisBean.getPlatformVersion(),
                                    analysisBean.getPlatformName(),
                                    AggregationAdConfiguration.VideoAd));

                }

            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                Log.v(TAG, "ACTION_PACKAGE_REPLACED");
            }
        } else {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.w(TAG, "onMessageReceived params error!!!");
            }
        }
    }

    /**
     * Reads the version name from an APK file on storage. It returns "" when parsing throws,
     * including when no PackageInfo is returned and reading versionName fails.
     */
    private static String getApkVersionName(Context context, String apkFilePath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String apkVersionName = "";
        try {
            packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            apkVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v(TAG, "getApkVersionName: " + apkVersionName);
        return apkVersionName;
    }

    /**
     * Returns the installed package's version name, or "" when the package manager throws
     * NameNotFoundException.
     */
    private static String getInstalledApkVersionName(Context context, String packageName) {
        PackageInfo packageInfo;
        String installedApkVersionName = "";
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            installedApkVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.v(TAG, "getInstalledApkVersionName: " + installedApkVersionName);
        return installedApkVersionName;
    }

    /**
     * 功能描述: 用于保存广告ID，分析接口使用的参数
     */
    class AnalysisBean {
        String adId;
        String originalityId;
        String packageName;
        String productId;
        String adUnitId;
        String requestId;
    }
}
