/*
 * Shows a third-party splash ad before handing control to the game activity named in the manifest
 * meta-data. onCreate runs a chain of gates: meta-data, an optional sim check, the app key,
 * storage permission and the picture directory. Any failure goes straight to openRealActivity.
 * initSplashAd then decides from the cached SharedPreferences config whether to pick and show a
 * platform through chosePlatformAndShow, or to open the game and call syncSplashConfig so a later
 * launch has a fresh config. The lifecycle callbacks forward to the platform named in
 * cachePlatformName and share ifActivityChangeToResume with openRealActivity, so the game is
 * started only while the splash is resumed.
 */
package com.valretix.aggregationad;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.aggregationad.bean.ThirdPartyInfoBean;
import com.valretix.aggregationad.factory.SplashFactory;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.listener.RequestStateListener;
import com.valretix.aggregationad.platform.BaseSplashPlatform;
import com.valretix.aggregationad.utility.ContextUtil;
import com.valretix.aggregationad.utility.EnvironmentJudge;
import com.valretix.aggregationad.utility.ResourceLoader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开屏界面对象，完成对三方的调用
 */
public class SplashActivity extends Activity {

    private static final String TAG = "ValretixAd_SplashActivity";

    private RelativeLayout mBaseRelativeLayout;
    private Context splashContext;
    /**
     * Game activity resolved by Class.forName from the splashactivityname meta-data; every way out
     * of the splash starts it through openRealActivity.
     */
    private Class<?> mGameActivity;
    private String splashAppkey;
    private AnalysisBuilder mAnalysisBuilder;
    /**
     * True between onResume and onPause. openRealActivity also sets it when a launch is requested
     * while paused, so the next onResume carries out that deferred launch.
     */
    private boolean ifActivityChangeToResume = false;
    /**
     * Set once a platform has been created. Before that, openRealActivity launches at once;
     * afterwards it goes through the resume gate.
     */
    private boolean initFinished = false;
    /**
     * Name of the platform picked in chosePlatformAndShow, empty until then; used to look the
     * platform up again for lifecycle forwarding and for the onRestart special case.
     */
    private String cachePlatformName="";
    /**
     * Main-looper handler that schedules the close-button overlay; its queue is emptied in
     * onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String viewDelay = AggregationAdConfiguration.DEFUALT_DELAY_TIME;//ms 开屏广告延迟关闭时间
    private String isShowView = AggregationAdConfiguration.DEFUALT_IS_SHOW_VIEW;//0不显示1显示
    private String mCacheChannel;

    /**
     * Set in onRestart just before jumpWhenCanClick, so that method takes its launching branch.
     */
    private boolean waitingOnRestart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("PRODUCT INFO","author:ExampleDev email:dev@mail.example version:0.2.0 productName:SplashAggregationAdSDK");
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "----------SplashActivity onCreate----------");
        }
        EnvironmentJudge.environmentChange();
        String chinaSim = "";
        try {
            // A null metaData bundle or an unknown activity class name throws in this block and
            // ends in the outer catch.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            splashAppkey = appInfo.metaData.getString("splashappkey");
            String splashactivityname = appInfo.metaData.getString("splashactivityname");
            mGameActivity = Class.forName(splashactivityname);
            try {
                chinaSim = appInfo.metaData.getString("simcard");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Without the game activity's class there is nothing to open, so the splash only ends.
            finish();
            return;
        }
        // only operator types 1..3 count as a chinese operator sim card
        if ("open".equals(chinaSim) &&
                ((ContextUtil.getSimCardServerType(this.getApplicationContext()) < 1) || (ContextUtil.getSimCardServerType(this.getApplicationContext()) > 3))) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.w(TAG, "No chinese operator sim card");
            }
            // With the simcard meta-data set to "open" and no matching operator, the ad is skipped
            // before any view is set.
            openRealActivity();
            return;
        }
        // The transparent root is set before the remaining checks so that setBaseImageView can
        // later add the fallback image to it.
        setContentView(getBaseView());
        if (TextUtils.isEmpty(splashAppkey)) {
            Log.e(TAG, "SplashAppkey error!!!");
            openRealActivity();
            return;
        }
        // The application context is kept here; the config listener, the preferences and the
        // overlay window all use it instead of the activity.
        if (null == splashContext) {
            splashContext = this.getApplicationContext();
        }

        // Needs both the storage write permission and external storage in the MEDIA_MOUNTED state;
        // read-only media fails this check.
        boolean ret = checkPermissionAndExternalStoreReady(splashContext);
        if (!ret) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "PermissionAndExternalStore error!!!");
            }
            openRealActivity();
            return;
        }
        // Prepares an empty picture directory on each launch, so files from a previous run are not
        // reused.
        ret = checkSplashFilePath();
        if (!ret) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "checkSplashFilePath error!!!");
            }
            openRealActivity();
            return;
        }

        initSplashAd();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG,"onRestart");
        }
        // Only the platform named Adview is handled here. Because waitingOnRestart is set just
        // before, jumpWhenCanClick always launches from this path, so returning to the splash
        // opens the game.
        if("Adview".equals(cachePlatformName)){
            waitingOnRestart = true;
            jumpWhenCanClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG,"onPause: " + ifActivityChangeToResume);
        }
        // Clearing the flag means a later openRealActivity call only arms the launch instead of
        // starting the game while the splash is hidden.
        ifActivityChangeToResume = false;
        BaseSplashPlatform baseSplashPlatform = SplashFactory.getPlatform(cachePlatformName);
        if(baseSplashPlatform != null){
            baseSplashPlatform.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onStop");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onResume");
        }
        // A launch requested while paused is carried out now. The flag is read before it is set to
        // true below, so a plain resume never launches. Example: the ad closes while another
        // screen covers the splash, onPause has set false, onAdClose arms true, and this onResume
        // starts the game.
        if (ifActivityChangeToResume) {
            openRealActivity();
        }
        ifActivityChangeToResume = true;
        BaseSplashPlatform baseSplashPlatform = SplashFactory.getPlatform(cachePlatformName);
        if(baseSplashPlatform != null){
            baseSplashPlatform.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check guards the forwarding when the factory has no platform for
        // cachePlatformName.
        BaseSplashPlatform baseSplashPlatform = SplashFactory.getPlatform(cachePlatformName);
        if(baseSplashPlatform != null){
            baseSplashPlatform.onDestory();
        }
        // The close button's overlay lives only as long as the splash: a pending one is dropped
        // and a shown one removed.
        handler.removeCallbacksAndMessages(null);
        removeDelayDialog();
    }

    /**
     * Launches the game when the splash has window focus or a restart is already pending;
     * otherwise it only records that one is pending. Its only caller here, onRestart, sets
     * waitingOnRestart first, so from there it always launches and resets the flag.
     */
    private void jumpWhenCanClick(){
        if (!this.hasWindowFocus() && !waitingOnRestart) {
            waitingOnRestart = true;
        } else {
            openRealActivity();
            waitingOnRestart = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back and home key events are consumed so a key press does not close the splash; it ends
        // through the ad callbacks, the close overlay or the resume gate.
        if (keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Builds the full-screen transparent container and keeps it in mBaseRelativeLayout for later
     * additions.
     */
    private View getBaseView(){
        mBaseRelativeLayout = new RelativeLayout(this);
        mBaseRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mBaseRelativeLayout.setLayoutParams(layoutParams);
        return mBaseRelativeLayout;
    }

    /**
     * Adds a full-screen image from the splashbaseimage.png asset behind the ad, stretched with
     * FIT_XY. It is called only once the platform reports ready; if the asset can't be decoded the
     * view has no drawable.
     */
    private void setBaseImageView(){
        if(mBaseRelativeLayout != null){
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView.setImageDrawable(getResource("splashbaseimage.png"));
            mBaseRelativeLayout.addView(imageView, imageViewParams);
        }
    }

    /**
     * 开屏广告初始化，主要进行调用第三方开屏的广告准备以及展示。
     */
    public void initSplashAd() {
        SplashFactory.judgeThirdPartySplashPlatform();
        // The analytics singleton is initialised once per activity with the app key and channel,
        // before the init event is posted.
        if (null == mAnalysisBuilder) {
            mAnalysisBuilder = AnalysisBuilder.getInstance();
            mAnalysisBuilder.initAnalysisBuilder(splashContext, splashAppkey, getChannel());
        }
        mAnalysisBuilder.postEvent(splashContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_INIT_SDK, "", "", AggregationAdConfiguration.SplashAd));
        String configs = "";
        String blockId = "";
        String lifeCycle = AggregationAdConfiguration.DEFUALT_SPLASH_CONFIG_LIFECYCLE;
        String lastUpdateTimestamp = "";
        try {
            // All cached settings come from the splashad preferences. A non-numeric stored
            // lifeCycle or viewDelay makes Long.valueOf throw NumberFormatException, which lands
            // in the catch below.
            SharedPreferences sp = this.getSharedPreferences("splashad", Context.MODE_PRIVATE);
            configs = sp.getString("configs", "");
            blockId = sp.getString("blockId", "");
            lifeCycle = sp.getString("lifeCycle", AggregationAdConfiguration.DEFUALT_SPLASH_CONFIG_LIFECYCLE);
            // The cache lifetime has a floor of one minute: a stored 30000 is replaced by the
            // default.
            if (Long.valueOf(lifeCycle) < 60000) {
                lifeCycle = AggregationAdConfiguration.DEFUALT_SPLASH_CONFIG_LIFECYCLE;
            }
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "lifeCycle： " + lifeCycle);
            }
            lastUpdateTimestamp = sp.getString("lastUpdateTimestamp", "");
            isShowView = sp.getString("isShowView",AggregationAdConfiguration.DEFUALT_IS_SHOW_VIEW);
            viewDelay = sp.getString("viewDelay",AggregationAdConfiguration.DEFUALT_DELAY_TIME);
            // The close-button delay has a floor of one second in the same way: a stored 500
            // becomes the default.
            if (Long.valueOf(viewDelay) < 1000) {
                viewDelay = AggregationAdConfiguration.DEFUALT_DELAY_TIME;
            }
        } catch (Exception e) {
            // Unreadable settings skip the ad on this launch and refetch the config for the next
            // one.
            e.printStackTrace();
            openRealActivity();
            syncSplashConfig();
            return;
        }
        // No cached config or no timestamp means there is nothing to show yet: the game opens at
        // once and the fetch fills the cache for the next launch.
        if ("".equals(configs) || "".equals(lastUpdateTimestamp)) {
            openRealActivity();
            syncSplashConfig();
        } else {
            // Staleness check. For example, a timestamp of 1000000, a lifeCycle of 60000 and a
            // current time of 1070000 give an age of 70000, which is more than 60000, so the ad is
            // skipped and the config refreshed.
            if (System.currentTimeMillis() - Long.valueOf(lastUpdateTimestamp) > Long.valueOf(lifeCycle)) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.w(TAG, "over lifeCycle and sync config");
                }
                openRealActivity();
                syncSplashConfig();
            } else {
                // Only a fresh, non-empty cache reaches platform selection, with the isShowView
                // and viewDelay values read above.
                chosePlatformAndShow(configs,blockId, isShowView, viewDelay);
            }
        }
    }

    /**
     * Starts a config refresh through BlockConfigManager. This listener does not store the result
     * itself: it logs, reports the finished event to analytics, and on one failure code clears the
     * whole preferences file.
     */
    private void syncSplashConfig(){
        RequestStateListener listener = new RequestStateListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess() {

            }

            @Override
            public void onRequestFailed(int code) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG,"onRequestFailed: " + code);
                }
                // 115: drop the cached splash config
                if (code == ErrorCode.REQUEST_SPLASH_CONFIG_FAILED) {
                    SharedPreferences sp = splashContext.getSharedPreferences("splashad", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // clear removes every key, lastUpdateTimestamp included, so the next launch
                    // takes the empty-cache path in initSplashAd.
                    editor.clear();
                    // commit writes synchronously, before the callback returns.
                    editor.commit();
                }
            }

            @Override
            public void onConfigRequestFinished(String configs) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG,"onConfigRequestFinished: " + configs);
                }
                AnalysisBuilder.getInstance().postEvent(splashContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_REQUEST_SPLASH_CONFIG_FINISHED, "", "", AggregationAdConfiguration.SplashAd));
            }
        };
        BlockConfigManager.getInstance().syncSplashConfig(getApplicationContext(), splashAppkey, getChannel(), listener);
    }

    private void chosePlatformAndShow(String configs,String blockId, String isShowView, String viewDelay) {
        if (!TextUtils.isEmpty(configs)) {
            List<ThirdPartyInfoBean> beans = new ArrayList<>();
            JSONArray array = null;
            try {
                // Each array element must be a JSON object. A non-object element fails the cast
                // and, like malformed JSON, drops to the fallback.
                array = new JSONArray(configs);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tpJson = (JSONObject) (array.get(i));
                    ThirdPartyInfoBean bean = new ThirdPartyInfoBean();
                    bean.decode(tpJson);
                    beans.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openRealActivity();
                syncSplashConfig();
                return;
            }
            // An empty array gives no candidate and is handled like a parse failure.
            if (beans.size() < 1) {
                openRealActivity();
                syncSplashConfig();
            } else {
                // BlockConfigManager picks one entry from the candidates; its thirdPartyName
                // selects the platform class from the factory.
                ThirdPartyInfoBean bean = BlockConfigManager.choseThirdPartyInfoBean(beans);

                BaseSplashPlatform splashPlatform = SplashFactory.createPlatform(bean.thirdPartyName);
                if (null == splashPlatform) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.w(TAG,"Third party splash platform create failed!!!");
                    }
                    openRealActivity();
                    syncSplashConfig();
                } else {
                    // initFinished and cachePlatformName are set before preload, so lifecycle
                    // forwarding and the resume gate in openRealActivity apply from here on.
                    initFinished = true;
                    cachePlatformName = bean.thirdPartyName;
                    // The listener routes the end of the ad, closed or failed, to openRealActivity
                    // plus a config refresh. Show, click and cache-ready events are ignored.
                    splashPlatform.preload(SplashActivity.this, bean.thirdPartyAppkey, bean.thirdPartyBlockId, bean.thirdPartyAppsecret, blockId,
                            new InterstitialAggregationAdEventListener() {
                    @Override
                    public void onAdShow(Activity activity, String blockId, String platformName) {

                    }

                    @Override
                    public void onAdClose(Activity activity, String blockId) {
                        openRealActivity();
                        syncSplashConfig();
                    }

                    @Override
                    public void onAdClick(Activity activity, String blockId) {

                    }

                    @Override
                    public void onCacheReady(Activity activity, String blockId) {

                    }

                    @Override
                    public void onAdFailed(Activity activity, String blockId) {
                        openRealActivity();
                        syncSplashConfig();
                    }
                });
                    // 2: platform is ready to show
                    if (splashPlatform.getStatusCode("") == AggregationAdConfiguration.STATUS_CODE_READY) {
                        setBaseImageView();
                        splashPlatform.show(SplashActivity.this, bean.thirdPartyBlockId, blockId);
                        if ("1".equals(isShowView)) { //1显示
                            initDelayDialog();
                        }
                    } else {
                        // The status is read straight after preload returns. When this runs from
                        // onCreate, onResume has not yet run, so openRealActivity only arms the
                        // flag and the first onResume starts the game.
                        openRealActivity();
                    }

                }
            }
        } else {
            openRealActivity();
            syncSplashConfig();
        }
    }

    /**
     * Looks up this app's process among the running processes. It returns true only when that
     * process has IMPORTANCE_BACKGROUND importance; any other importance, or no matching process,
     * gives false.
     */
    private boolean isForeground() {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) splashContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(splashContext.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    result = true;
                } else {
                    Log.i("前台", appProcess.processName);
                }
                break;
            }
        }
        return result;
    }

    /**
     * Both conditions must hold: the permission check via ContextUtil and the MEDIA_MOUNTED
     * storage state.
     */
    private static boolean checkPermissionAndExternalStoreReady(Context context) {
        boolean permission = ContextUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String sdStatus = Environment.getExternalStorageState();
        if (permission && sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }


    /**
     * 创建开屏图片目录，已存在时清空其中的文件
     */
    private static boolean checkSplashFilePath() {
        // If the path exists but cannot be listed, listFiles yields null, the loop throws, and the
        // catch returns false.
        boolean result = false;
        try {
            File file = new File(AggregationAdConfiguration.AD_SPLASH_PICTURE_ROOT_PATH);
            if (!file.exists()) {
                // mkdirs also creates missing parent directories; a false from it becomes the
                // method's result.
                result = file.mkdirs();
            } else {
                // Only direct entries are deleted, and a failed delete does not change the true
                // result.
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists())
                        files[i].delete();
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * The channel_id config value is read once and cached. A null or empty value falls back to the
     * default channel, which is then cached too, so later calls don't query ResourceLoader again.
     */
    public String getChannel() {
        if (mCacheChannel == null) {
            mCacheChannel = ResourceLoader.getDefault(getApplicationContext())
                    .getConfig("channel_id");

        }
        if (mCacheChannel == null || mCacheChannel.equals(""))
            mCacheChannel = AggregationAdConfiguration.DEFUALT_CHANNEL_ID;
        return mCacheChannel;
    }

    /**
     * 跳转进入真正的游戏开始界面处理
     */
    private void openRealActivity() {
        // Before a platform exists, the launch happens at once. After that, the splash must be
        // resumed: a call while paused or during onCreate only arms ifActivityChangeToResume, and
        // the next onResume calls back here to launch.
        if (!initFinished) {
            Intent intent = new Intent(SplashActivity.this, mGameActivity);
            startActivity(intent);
            if (!this.isFinishing())
                this.finish();
        } else {
            if (ifActivityChangeToResume) {
                Intent intent = new Intent(SplashActivity.this, mGameActivity);
                startActivity(intent);
                if (!this.isFinishing())
                    this.finish();
            } else {
                ifActivityChangeToResume = true;
            }
        }
    }

    /**
     * Window manager and root view of the close-button overlay; mRelativeLayout is non-null only
     * while the overlay is attached.
     */
    private WindowManager mWindowManager;
    private RelativeLayout mRelativeLayout;

    private void initDelayDialog() {
        showDelayDialog(viewDelay);
    }

    private void removeDelayDialog() {
        // The field is nulled after removal, so repeated calls remove the window only once.
        if (mRelativeLayout != null) {
            mWindowManager.removeView(mRelativeLayout);
            mRelativeLayout = null;
        }
    }

    /**
     * viewDelay is parsed with Long.valueOf as a number of milliseconds; initSplashAd has already
     * raised any stored value below 1000 to the default.
     */
    private void showDelayDialog(final String viewDelay) {
        // The overlay is built viewDelay ms after this call, unless the splash is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The overlay is attached through the application context's window manager as a
                // TYPE_SYSTEM_ALERT window. It is separate from the activity's own window and has
                // to be removed explicitly.
                mWindowManager = (WindowManager) splashContext.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                mRelativeLayout = new RelativeLayout(splashContext);
                mRelativeLayout.setFocusable(true);
                mRelativeLayout.requestFocus(View.FOCUS_DOWN);
                mRelativeLayout.setVisibility(View.VISIBLE);

                TextView closeView = new TextView(splashContext);
                closeView.setBackgroundColor(Color.BLACK);
                closeView.setText("关闭");
                closeView.setTextColor(Color.WHITE);
                closeView.setTextSize(20);
                RelativeLayout.LayoutParams closeViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mRelativeLayout.addView(closeView, closeViewParams);

                // A tap removes the overlay first and then goes through openRealActivity, so the
                // launch still waits for the resume gate if the splash is paused.
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDelayDialog();
                        openRealActivity();
                    }
                });
                Log.v(TAG, "add window view");
                WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // FLAG_NOT_FOCUSABLE leaves key input with the activity below, while touches
                // inside the 150 by 80 pixel box still reach the button.
                windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                windowManagerParams.format = PixelFormat.TRANSLUCENT;
                windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                windowManagerParams.width = 150;
                windowManagerParams.height = 80;
                // END and BOTTOM place the box in the bottom corner on the end side, matching the
                // button's own right and bottom alignment inside it.
                windowManagerParams.gravity = Gravity.END | Gravity.BOTTOM;
                mWindowManager.addView(mRelativeLayout, windowManagerParams);
            }
        }, Long.valueOf(viewDelay));
    }

    /**
     * Decodes an asset image into a BitmapDrawable built with the app's resources. It returns
     * null, after logging a warning, when the asset is missing or its bytes don't decode.
     */
    private Drawable getResource(String fileName){
        Drawable drawable = null;
        AssetManager assetManager = getApplicationContext().getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if(bitmap != null) {
                drawable = new BitmapDrawable(getApplicationContext().getResources(), bitmap);
            }
            is.close();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        if(drawable == null){
            Log.w(TAG,"Failed to drawable the picture resource");
            drawable = null;
        }
        return drawable;
    }
}
