/*
 * Fetches ad-mediation configuration from the server for interstitial, splash, native and rewarded
 * video ads, and posts analytics payloads, all through one pooled HTTP client held by a lazily
 * created singleton. Each public method does quick argument checks on the caller's thread. It then
 * hands a Runnable to the shared general executor, which builds a GET URL or POST body, passes the
 * response through ResponseProcessor.analysisResponse and parses the resulting string as JSON. A
 * response whose success value reads as "true" and whose data is non-empty goes, with the
 * listener, to the matching BlockConfigManager save method; other outcomes end in the listener's
 * onRequestFailed. The interstitial, splash and native paths keep the last parsed data and
 * globalConfig strings in instance fields, which their background tasks overwrite on each
 * successful parse.
 */
package com.valretix.aggregationad.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.BlockConfigManager;
import com.valretix.aggregationad.ErrorCode;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.NativeAggregationSDK;
import com.valretix.aggregationad.factory.InterstitialFactory;
import com.valretix.aggregationad.factory.SplashFactory;
import com.valretix.aggregationad.factory.VideoFactory;
import com.valretix.aggregationad.listener.RequestStateListener;
import com.valretix.aggregationad.utility.ContextUtil;
import com.valretix.aggregationad.utility.PreferenceUtil;
import com.valretix.aggregationad.utility.ThreadPoolExecutorManger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkExecute{

    private static final String TAG = "ValretixAd_RequestExecutor";

    /**
     * Used both as the key of the data array in the video config response and as the preference
     * key under which that array is stored as a string.
     */
    public static final String KEY_DATA = "data";

	/**
	 * Created by getInstance and cleared by onDestory; after clearing, the next getInstance builds
	 * a fresh instance with its own client and pool.
	 */
	private static NetworkExecute sInstance;
	/**
	 * One client shared by every request task, so several executor tasks may run requests through
	 * it at the same time.
	 */
	private HttpClient mHttpClient;
    private ResponseProcessor responseProcessor;
    /**
     * Last interstitial data and globalConfig strings. They start null and are overwritten only
     * when a response reports success. The catch path in executorConfigRequest reads
     * resultContent, which may still hold data from an earlier call.
     */
    private String resultContent = null;
    private String globalConfig = null;

    /**
     * Splash and native counterparts start as empty strings and are read only within the same
     * successful parse, never in an error path.
     */
    private String splashResultContent = "";
    private String splashGlobalConfig = "";
    
    private String nativeResultContent = "";
    private String nativeGlobalConfig = "";

	private NetworkExecute() {
        generateHttpClient();
        responseProcessor = new ResponseProcessor();
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot each build an instance with its own
	 * connection pool.
	 */
	public synchronized static NetworkExecute getInstance() {
		if (null == sInstance) {
			sInstance = new NetworkExecute();
		}
		return sInstance;
	}

	/**
	 * The pool allows up to 20 connections per host route and 100 in total. Plain sockets serve
	 * http on port 80, and the default SSL factory serves https on 443.
	 */
	private void generateHttpClient() {
		/** HttpClient连接池处理*/
        HttpParams params = new BasicHttpParams();
        ConnPerRoute connPerRoute = new ConnPerRouteBean(20);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute );
        ConnManagerParams.setMaxTotalConnections(params, 100);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // A thread-safe manager is needed because executor tasks share mHttpClient and may execute
        // requests concurrently.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params,schemeRegistry);
        mHttpClient = new DefaultHttpClient(cm, params);
	}

	public void executorConfigRequest(final Context context, final String ourAppkey, final String channelId, final RequestStateListener requestStateListener) {
        // A null context returns at once with no listener callback. The report event below is
        // issued on the caller's thread before the network work is queued, so it goes out even if
        // the request later fails.
        if(context == null) {
            return;
        }
        // 上报接口请求
        AnalysisBuilder.getInstance().postEvent(context, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_REQUEST_CONFIG,"","",AggregationAdConfiguration.InterstitialAd));
		ThreadPoolExecutorManger.getInstance().getGeneralExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
                    String networktype = null;
                    // Wi-Fi takes precedence over any SIM reading; the SIM type is consulted only
                    // when the device is not on Wi-Fi.
                    if ("wifi".equals(ContextUtil.getSimpleNetwork(context))) {
                        networktype = "5";
                    }else if (-1 == ContextUtil.getSimCardType(context)) {
                        networktype = "4";
                    }else{
                        networktype = String.valueOf(ContextUtil.getSimCardType(context));
                    }
                    // All three string-built config requests send the same parameter set except
                    // adIntegrationType and adsList, which differ per ad format.
                    String configUrl = AggregationAdConfiguration.HOST + AggregationAdConfiguration.GET_API + "?appKey=" + ourAppkey
                            + "&adIntegrationType=" + AggregationAdConfiguration.InterstitialAd // 聚合广告接入形式
                            + "&sdkVersion=" + AggregationAdConfiguration.sdk_version
                            + "&platform=1" // 操作系统类型：1-Android
                            + "&adsList=" + InterstitialFactory.judgeThirdPartyPlatform()
                            + "&channelId=" + channelId
                            + "&gameVersion=" + ContextUtil.getVersionName(context) // 应用版本名称
                            + "&userId=" + ContextUtil.getIMEI(context) // 设备id
                            + "&networktype=" + networktype // 设备网络类型：4:未知,5:wifi,其他为SIM卡类型
                            + "&isNewUser=" + isNewUser(context); // 1-新用户 0-老用户
                    HttpUriRequest request = new HttpGet(configUrl);
                    if(AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG,"configUrl："+configUrl);
                    }
                    HttpResponse response = mHttpClient.execute(request);

                    // analysisResponse turns the HTTP response into a string and also receives the
                    // listener. The string must parse as a JSON object, or the constructor throws
                    // and control moves to the catch block.
                    String httpResponse = responseProcessor.analysisResponse(response,requestStateListener);
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    // getString throws when success, data or globalConfig is absent, which also
                    // lands in the catch block. A JSON boolean true reads back as the string
                    // "true".
                    if("true".equals(jsonObject.getString("success"))){
                        resultContent = jsonObject.getString("data");
                        globalConfig = jsonObject.getString("globalConfig");
                        if(resultContent != null && !"".equals(resultContent)){
                            if(AggregationAdConfiguration.DEBUG_MODE) {
                                Log.i(TAG,"syncConfig resultContent："+resultContent);
                                Log.i(TAG,"syncConfig globalConfig: "+ globalConfig);
                            }
                            //存储配置
                            BlockConfigManager.getInstance().saveConfig(context, globalConfig, resultContent, ourAppkey, channelId, requestStateListener);
                        }else{
                            if(AggregationAdConfiguration.DEBUG_MODE) {
                                Log.e(TAG,"syncConfig failed!!!");
                            }
                            requestStateListener.onRequestFailed(-1);
                        }
                    }else{
                        requestStateListener.onRequestFailed(-1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
                    // Falls back to whatever data string the field holds, possibly from an earlier
                    // successful call, and saves it without a global config. The failure callback
                    // still fires afterwards.
                    if(resultContent != null && !"".equals(resultContent)){
                        // 存储配置
                        BlockConfigManager.getInstance().saveConfig(context, null, resultContent, ourAppkey, channelId, requestStateListener);
                    }
                    requestStateListener.onRequestFailed(-1);
                }
			}
		});
	}
	
	/**
	 * 上报数据
	 * @param context
	 * @param params
	 * @param requestStateListener
	 */
	public void executorAnalysisPost(final Context context, final String params,
			final RequestStateListener requestStateListener) {
		// Only an empty string is rejected here; any other params body is sent unchanged.
		if("".equals(params) || context == null) {
			if(AggregationAdConfiguration.DEBUG_MODE) {
				Log.e(TAG,"Analysis Post Params Error");
			}
			return;
		}
		
		ThreadPoolExecutorManger.getInstance().getGeneralExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpUriRequest request = null;
					String postUrl ="";
					if(AggregationAdConfiguration.DEBUG_MODE) {
						Log.i(TAG,"postUrl： "+AggregationAdConfiguration.POST_HOST+AggregationAdConfiguration.POST_API+" "+params);
					}
					// The payload becomes the UTF-8 body of a POST to POST_HOST plus POST_API.
					// postUrl is built only for the debug log.
					HttpPost post = new HttpPost(AggregationAdConfiguration.POST_HOST+AggregationAdConfiguration.POST_API);
					StringEntity entity = new StringEntity(params, "UTF-8");
					post.setEntity(entity);
					request = post;
					postUrl = AggregationAdConfiguration.POST_HOST+AggregationAdConfiguration.POST_API+" "+params;
					HttpResponse response = mHttpClient.execute(request);
					
					// The result is only logged. Exceptions are printed and swallowed, so the
					// caller hears of a failure only through whatever analysisResponse does with
					// the listener.
					String result = responseProcessor.analysisResponse(response,
							requestStateListener);
					if(AggregationAdConfiguration.DEBUG_MODE) {
						Log.i(TAG,"post result： "+result + " postUrl:"+postUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


    /**
     * 判断是否为①新用户：第一次请求时（激活）②老用户：激活的第二天及以后进行判断(如果大于激活后的第二天，就算是老用户)
     */
    private String isNewUser(Context context){
        // Returns "1" unless the current local calendar date differs from the install date. For
        // example, an app installed at 23:50 and queried at 00:10 the next day gives "0" after
        // only twenty minutes. If the package lookup fails, the default "1" is returned.
        String isNewUser = "1";
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            Long firstInstallTime = pinfo.firstInstallTime; // 应用第一次安装的时间
            Time nowTime = new Time();
            nowTime.setToNow();
            Time installTime = new Time();
            installTime.set(firstInstallTime);
            // Day, month and year are compared separately, so any change of date counts, including
            // the same day number in a later month or year.
            if(nowTime.monthDay != installTime.monthDay || nowTime.month != installTime.month
                    || nowTime.year != installTime.year){ // 激活后的第二天及以后
                isNewUser = "0";
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isNewUser;
    }

    /**
     * =========开屏广告===========
     */
    /**
     * 获取开屏广告配置信息
     * @param context
     * @param ourAppkey
     * @param channelId
     * @param requestStateListener
     */
    public void executorSplashConfigRequest(final Context context, final String ourAppkey, final String channelId, final RequestStateListener requestStateListener) {
        // Unlike executorConfigRequest, a null context here reports failure to the listener.
        // onRequestStart fires on the caller's thread before the task is queued.
        if(context == null) {
            requestStateListener.onRequestFailed(-1);
            return;
        }
        // 开屏广告上报接口请求
        AnalysisBuilder.getInstance().postEvent(context, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_REQUEST_SPLASH_CONFIG,"","",AggregationAdConfiguration.SplashAd));
        // 上报开屏广告发起请求
        requestStateListener.onRequestStart();
        ThreadPoolExecutorManger.getInstance().getGeneralExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String networktype = null;
                    if ("wifi".equals(ContextUtil.getSimpleNetwork(context))) {
                        networktype = "5";
                    }else if (-1 == ContextUtil.getSimCardType(context)) {
                        networktype = "4";
                    }else{
                        networktype = String.valueOf(ContextUtil.getSimCardType(context));
                    }
                    String configUrl = AggregationAdConfiguration.HOST + AggregationAdConfiguration.GET_API + "?appKey=" + ourAppkey
                            + "&adIntegrationType=" + AggregationAdConfiguration.SplashAd // 聚合广告接入形式
                            + "&sdkVersion=" + AggregationAdConfiguration.sdk_version
                            + "&platform=1" // 操作系统类型：1-Android
                            + "&adsList=" + SplashFactory.getAdList() // 开屏广告接口
                            + "&channelId=" + channelId
                            + "&gameVersion=" + ContextUtil.getVersionName(context) // 应用版本名称
                            + "&userId=" + ContextUtil.getIMEI(context) // 设备id
                            + "&networktype=" + networktype // 设备网络类型：4:未知,5:wifi,其他为SIM卡类型
                            + "&isNewUser=" + isNewUser(context); // 1-新用户 0-老用户
                    HttpUriRequest request = new HttpGet(configUrl);
                    if(AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG,"configUrl："+configUrl);
                    }
                    HttpResponse response = mHttpClient.execute(request);

                    String httpResponse = responseProcessor.analysisResponse(response,requestStateListener);
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    if("true".equals(jsonObject.getString("success"))){
                        splashResultContent = jsonObject.getString("data");
                        splashGlobalConfig = jsonObject.getString("globalConfig");
                        if(splashResultContent != null && !"".equals(splashResultContent)){
                            if(AggregationAdConfiguration.DEBUG_MODE) {
                                Log.i(TAG,"syncConfig splashResultContent："+splashResultContent);
                                Log.i(TAG,"syncConfig globalConfig: "+ splashGlobalConfig);
                            }
                            //存储配置
                            BlockConfigManager.getInstance().saveSplashConfig(context, splashGlobalConfig, splashResultContent, ourAppkey, requestStateListener);
                        }else{
                            if(AggregationAdConfiguration.DEBUG_MODE) {
                                Log.e(TAG,"syncConfig failed!!!");
                            }
                            requestStateListener.onRequestFailed(ErrorCode.REQUEST_SPLASH_CONFIG_FAILED);
                        }
                    }else{
                        requestStateListener.onRequestFailed(ErrorCode.REQUEST_SPLASH_CONFIG_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // No earlier data is reused here. Any exception, including a missing JSON key
                    // or non-JSON text, ends in REQUEST_SPLASH_CONFIG_FAILED.
                    requestStateListener.onRequestFailed(ErrorCode.REQUEST_SPLASH_CONFIG_FAILED);// 请求异常
                }
            }
        });
    }

    /**
     * =========Native广告 ===========
     */
    public void executorNativeConfigRequest(final Context context, final String ourAppkey, final String channelId, final RequestStateListener requestStateListener) {
        // As in the splash path, a null context reports failure rather than returning silently,
        // and the start callback runs before the task is queued.
        if(context == null) {
            requestStateListener.onRequestFailed(-1);
            return;
        }
        // native广告上报接口请求
        AnalysisBuilder.getInstance().postEvent(context, NativeAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_REQUEST_NATIVE_CONFIG,"","",AggregationAdConfiguration.NativeAd));
        // 上报native广告发起请求
        requestStateListener.onRequestStart();
        ThreadPoolExecutorManger.getInstance().getGeneralExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String networktype = null;
                    if ("wifi".equals(ContextUtil.getSimpleNetwork(context))) {
                        networktype = "5";
                    }else if (-1 == ContextUtil.getSimCardType(context)) {
                        networktype = "4";
                    }else{
                        networktype = String.valueOf(ContextUtil.getSimCardType(context));
                    }
                    // adsList here comes from the NativeAggregationSDK instance rather than from a
                    // factory class.
                    String configUrl = AggregationAdConfiguration.HOST + AggregationAdConfiguration.GET_API + "?appKey=" + ourAppkey
                            + "&adIntegrationType=" + AggregationAdConfiguration.NativeAd // 聚合广告接入形式(Native广告的typeID 是4)
                            + "&sdkVersion=" + AggregationAdConfiguration.sdk_version
                            + "&platform=1" // 操作系统类型：1-Android
                            + "&adsList=" + NativeAggregationSDK.getInstance().getAdList()
                            + "&channelId=" + channelId
                            + "&gameVersion=" + ContextUtil.getVersionName(context) // 应用版本名称
                            + "&userId=" + ContextUtil.getIMEI(context) // 设备id
                            + "&networktype=" + networktype // 设备网络类型：4:未知,5:wifi,其他为SIM卡类型
                            + "&isNewUser=" + isNewUser(context); // 1-新用户 0-老用户
                    HttpUriRequest request = new HttpGet(configUrl);
                    if(AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG,"configUrl："+configUrl);
                    }
                    HttpResponse response = mHttpClient.execute(request);

                    String httpResponse = responseProcessor.analysisResponse(response,requestStateListener);
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    if("true".equals(jsonObject.getString("success"))){
                        nativeResultContent = jsonObject.getString("data");
                        nativeGlobalConfig = jsonObject.getString("globalConfig");
                        if(nativeResultContent != null && !"".equals(nativeResultContent)){
                            if(AggregationAdConfiguration.DEBUG_MODE) {
                                Log.i(TAG,"nativeGlobalConfig: "+ nativeGlobalConfig);
                                Log.i(TAG,"nativeResultContent："+nativeResultContent);
                            }
                            //存储配置
                            BlockConfigManager.getInstance().saveNativeConfig(context, nativeGlobalConfig, nativeResultContent, ourAppkey, channelId, requestStateListener);
                        }else{
                            if(AggregationAdConfiguration.DEBUG_MODE) {
                                Log.e(TAG,"syncConfig failed!!!");
                            }
                            requestStateListener.onRequestFailed(ErrorCode.REQUEST_NATIVE_CONFIG_FAILED);
                        }
                    }else{
                        requestStateListener.onRequestFailed(ErrorCode.REQUEST_NATIVE_CONFIG_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // As in the splash path, the catch block does not reuse nativeResultContent;
                    // every exception ends in REQUEST_NATIVE_CONFIG_FAILED.
                    requestStateListener.onRequestFailed(ErrorCode.REQUEST_NATIVE_CONFIG_FAILED);// 请求异常
                }
            }
        });
    }


    /**
     * => 激励式视频
     * 初始化视频广告配置信息
     * @param pContext
     * @param pGameAppkey
     * @param channelId
     * @param pListener
     */
    public void executorVideoConfigRequest(final Context pContext, final String pGameAppkey, final String channelId, final RequestStateListener pListener){

        // Returns silently, with no callback, when the context is null or the app key is null or
        // empty.
        if(pContext == null || TextUtils.isEmpty(pGameAppkey)) return;

        ThreadPoolExecutorManger.getInstance().getGeneralExecutor().execute(new Runnable() {

            @Override
            public void run() {

                // These locals shadow the fields of the same names, so nothing from an earlier
                // video request is reused.
                JSONObject globalConfig = null;
                JSONArray resultContent = null;

                try {
                    // Parameters go through genUrl rather than inline concatenation. Unlike the
                    // other three config requests, no networktype or isNewUser value is sent.
                    HashMap<String,Object> keyValue = new HashMap<String,Object>();
                    keyValue.put("appKey", pGameAppkey);
                    keyValue.put("adIntegrationType", AggregationAdConfiguration.VideoAd);
                    keyValue.put("sdkVersion", AggregationAdConfiguration.sdk_version);
                    keyValue.put("platform", "1");
                    // 提交当前工程中的所有渠道号
                    keyValue.put("adsList", VideoFactory.getInstance().getPlatformList());
                    keyValue.put("channelId", channelId);
                    keyValue.put("gameVersion", ContextUtil.getVersionName(pContext));
                    keyValue.put("userId", ContextUtil.getIMEI(pContext));
                    String sUrl =  AggregationAdConfiguration.HOST + AggregationAdConfiguration.GET_API;
                    sUrl = genUrl(sUrl, keyValue);
                    HttpUriRequest request = new HttpGet( sUrl);
                    if(AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG,"request url："+sUrl);
                    }
                    HttpResponse httpResponse = mHttpClient.execute(request);
                    String result = responseProcessor.analysisResponse(httpResponse,pListener);
                    JSONObject jResult = new JSONObject(result);
                    // optString and the opt getters return empty or null instead of throwing. A
                    // missing or wrongly typed key therefore leads to the else branch and
                    // onRequestFailed(-1), not the catch block.
                    if("true".equals(jResult.optString("success"))) {
                        resultContent = jResult.optJSONArray(KEY_DATA);
                        globalConfig = jResult.optJSONObject("globalConfig");
                    }
                    if(resultContent != null && resultContent.length() > 0) {
                        if(AggregationAdConfiguration.DEBUG_MODE) {
                            Log.i(TAG,"globalConfig："+ globalConfig.toString());
                            Log.i(TAG,"resultContent："+ resultContent.toString());
                        }
                        // The data array is written to preferences under KEY_DATA before
                        // saveVideoConfig runs.
                        PreferenceUtil.putString(KEY_DATA, resultContent.toString());
                        BlockConfigManager.getInstance().saveVideoConfig(pContext, globalConfig, resultContent, pGameAppkey, channelId, pListener);
                    }else {
                        if(AggregationAdConfiguration.DEBUG_MODE) {
                            Log.w(TAG,"config request error");
                        }
                        if(pListener != null) {
                            pListener.onRequestFailed(-1);
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                    // A non-empty array exists here only if the failure came after parsing, for
                    // example inside saveVideoConfig. In that case saveVideoConfig is called again
                    // with a null global config, and the failure callback follows either way.
                    if(resultContent != null && resultContent.length() > 0) {
                        BlockConfigManager.getInstance().saveVideoConfig(pContext, null, resultContent, pGameAppkey, channelId, pListener);
                    }
                    if(pListener != null) {
                        pListener.onRequestFailed(-1);
                    }
                }
            }
        });
    }

    /**
     * Builds "api?k1=v1&k2=v2" from the map: each entry appends key=value& and the final & is
     * removed. With {appKey=abc, platform=1} the result is api?appKey=abc&platform=1 or the
     * reverse order, since HashMap iteration order is unspecified. An empty api gives null, and a
     * null or empty map returns the api unchanged. A null value is appended as the text null.
     */
    private String genUrl(String pUrlApi, HashMap<String,Object> pValues) {
        if( TextUtils.isEmpty(pUrlApi)) return  null;

        if(pValues == null || pValues.isEmpty()) return pUrlApi;

        StringBuilder result = new StringBuilder(pUrlApi);
        result.append("?");
        Iterator<Map.Entry<String, Object>> iterator = pValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            result.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append("&");
        }
        // The map is non-empty by this point, so the last character is always the trailing &.
        result = result.deleteCharAt(result.length()-1);
        return result.toString();
    }

    /**
     * Only drops the static reference. The next getInstance creates a new instance with a new pool
     * and reset cached strings, while callers already holding the old instance can keep using it.
     */
    public void onDestory() {
        if(sInstance != null) {
            sInstance = null;
        }
    }

}
