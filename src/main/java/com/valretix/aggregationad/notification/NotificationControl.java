package com.valretix.aggregationad.notification;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.apk.download.DownloadUtils;
import com.valretix.aggregationad.bean.AggreationDownloadBean;
import com.valretix.aggregationad.service.ServiceManager;
import com.valretix.aggregationad.utility.AdUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide singleton. init() must run before makeNotification, because the builder needs
 * mContext and notify needs notificationManager.
 */
public class NotificationControl {
    private static final String TAG = "ValretixAd_NotificationControl";

    /**
     * Bitmaps keyed by download URL. Nothing is ever removed, so they live as long as the
     * singleton.
     */
    private HashMap<String, Bitmap> mIconCache = new HashMap<String, Bitmap>();

    private Context mContext;
    private NotificationManager notificationManager;
    private static NotificationControl sInstance;

    /**
     * Counts the downloads shown. Each download URL keeps the id it got first, so its progress and
     * finished notifications replace each other and leave the other downloads' notifications.
     */
    private static AtomicInteger sNotificationIdCounter = new AtomicInteger(0);// 计数
    private HashMap<String, Integer> mNotificationIds = new HashMap<String, Integer>();

    private NotificationControl() {
    }

    public synchronized static NotificationControl getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationControl();
        }
        return sInstance;
    }

    @SuppressLint("ServiceCast")
    public void init(Context context){
        mContext = context;
        try{
            notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void removeNotification(){
    }

    /**
     * Needs a non-null state. "0" shows progress; any other value shows completion with an install
     * tap action.
     */
    public void makeNotification(AggreationDownloadBean downloadBean, String state, int progress){
        // Without an icon URL, no notification is posted at all.
        if(downloadBean == null || TextUtils.isEmpty(downloadBean.getIconUrl())){
            return;
        }
        Bitmap bitmap;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(downloadBean.getApkName());
        // Icons are cached by download URL
        if (mIconCache.get(downloadBean.getDownloadUrl()) == null) {
            // Loads the icon from the local picture folder, using the file name taken from the
            // icon URL. A failed decode caches nothing, so the next call tries the file again.
            bitmap = BitmapFactory.decodeFile(AggregationAdConfiguration.AD_PICTURE_ROOT_PATH + AdUtil.getFileAllNameByUrl(downloadBean.getIconUrl()));
            if(bitmap != null){
                builder.setLargeIcon(bitmap);
                mIconCache.put(downloadBean.getDownloadUrl(), bitmap);
            }
        }else{
            builder.setLargeIcon(mIconCache.get(downloadBean.getDownloadUrl()));
        }

        Integer notificationId = mNotificationIds.get(downloadBean.getDownloadUrl());
        if (notificationId == null) {
            notificationId = sNotificationIdCounter.incrementAndGet();
            mNotificationIds.put(downloadBean.getDownloadUrl(), notificationId);
        }

        // "0" means still downloading, anything else means finished
        if(state.equals("0")){
            builder.setContentText("正在下载中： "+ DownloadUtils.getADProress(progress) +"%");
        }else{
            builder.setContentText("下载完成");
            // A tap dismisses the finished notification.
            builder.setAutoCancel(true);
            PendingIntent pendingIntent = generateInstallIntent(downloadBean, notificationId);
            // If the PendingIntent could not be created, tapping only dismisses.
            if(pendingIntent != null){
                builder.setContentIntent(pendingIntent);
            }
        }

        notificationManager.notify(notificationId, builder.build());

    }

    /**
     * Install request sent to ServiceManager. The extras carry the package name, the APK path, the
     * download URL as "productId", and the notification id as "adId". The notification id is also
     * the request code, so each download has its own PendingIntent; an existing one keeps its first
     * extras. FLAG_ONE_SHOT lets it fire once.
     */
    private PendingIntent generateInstallIntent(AggreationDownloadBean downloadBean, int notificationId) {
        PendingIntent pendingIntent = null;
        Intent targetIntent = new Intent(mContext, ServiceManager.class);// Intent事件
        targetIntent.setAction("action_install");
        targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        targetIntent.putExtra("packageName",downloadBean.getPackageName());
        targetIntent.putExtra("packagePath", downloadBean.getPackagePath());
        targetIntent.putExtra("productId", downloadBean.getDownloadUrl());
        targetIntent.putExtra("adId", String.valueOf(notificationId));
        try {
            pendingIntent = PendingIntent.getService(mContext,notificationId,targetIntent, PendingIntent.FLAG_ONE_SHOT);
        }catch (Exception e){
            e.printStackTrace();
        }
        return pendingIntent;
    }
}
