/*
 * Logs which ad SDKs are fully integrated into the host app, grouped by ad type. It first gathers
 * the names at the root of the assets folder and the activity classes declared in the manifest,
 * then runs one block per network: a block counts only if its main class loads and its required
 * activity, asset or resource is also present, and it appends the network's label plus a comma to
 * each ad-type list it supports. Finally it logs the SDK version and each non-empty list with its
 * trailing comma removed.
 */
package com.valretix.aggregationad.utility;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;

public class PlatformChecker {
	
	public static final String TAG = "MobgAd_PlatformChecker";
	public static final String version = "2.5.0";
	
	public static void checkPlatform(Context context){
		AssetManager assetManager = context.getAssets();
		// Only the top level of the assets folder is listed, so a required asset must sit at the
		// root; a listing error leaves the set empty and every asset-based check then fails.
		HashSet<String> fileList = new HashSet<String>();
		// Holds fully qualified activity names from the manifest; GET_ACTIVITIES is what makes
		// packageInfo.activities populated.
		HashSet<String> manifestSet = new HashSet<String>();
		// One list per ad type, interstitial, video, splash and native, each built as
		// comma-terminated labels.
		StringBuilder interDk = new StringBuilder("");
		StringBuilder videoDk = new StringBuilder("");
		StringBuilder splashDk = new StringBuilder("");
		StringBuilder nativeDk = new StringBuilder("");
		
		try {
			String [] assetNames = assetManager.list("");
			for(String assetName : assetNames)
				fileList.add(assetName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// If the lookup fails, manifestSet stays empty and every block that needs a declared
			// activity fails.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
			context.getPackageName(), PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = packageInfo.activities;
			for (ActivityInfo info : activities) {
				manifestSet.add(info.name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Adcolony
		try {
			// Class.forName throws ClassNotFoundException instead of returning null when the SDK
			// is absent, so the catch is what skips a missing SDK and the null comparison always
			// holds; the && also stops before the manifest test.
			if (null != Class.forName("com.jirbo.adcolony.AdColonyAd")
					&& manifestSet.contains("com.jirbo.adcolony.AdColonyFullscreen")) {
				interDk.append("Adcolony,");
				videoDk.append("Adcolony,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// AdMob
		try {
			if (null != Class.forName("com.google.android.gms.ads.InterstitialAd")
					&& manifestSet.contains("com.google.android.gms.ads.AdActivity")) {
				interDk.append("AdMob,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		
		// Adview
		try {
			// All three parts must hold: the class, an asset at the assets root and the declared
			// activity; a network that passes appends its label to the interstitial, video and
			// splash lists.
			if (null != Class.forName("com.kuaiyou.adbid.AdInstlBIDView")
					&& fileList.contains("close_ad_btn.png")
					&& manifestSet.contains("com.kyview.AdActivity")
					) {
				interDk.append("Adview,");
				videoDk.append("Adview,");
				splashDk.append("Adview,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Applovin
		try {
			if (null != Class.forName("com.applovin.adview.AppLovinInterstitialAdDialog")
					&& manifestSet.contains("com.applovin.adview.AppLovinInterstitialActivity")) {
				interDk.append("Applovin,");
				videoDk.append("Applovin,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Centrixlink
		try {
			if (null != Class.forName("com.centrixlink.SDK.Centrixlink")
					&& fileList.contains("cl_close_video_28px.png")
					&& manifestSet.contains("com.centrixlink.SDK.FullScreenADActivity")
					) {
				// Networks append only to the lists they support; this one counts for video and
				// splash only.
				videoDk.append("Centrixlink,");
				splashDk.append("Centrixlink,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// chartboost
		try {
			if (null != Class.forName("com.chartboost.sdk.Chartboost")
					&& manifestSet.contains("com.chartboost.sdk.CBImpressionActivity")) {
				videoDk.append("Chartboost,");
				interDk.append("Chartboost,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Dianview
		try {
			if (null != Class.forName("com.dianjoy.video.InterstitialAd")
					&& fileList.contains("dj_ad_flag.png")
					&& manifestSet.contains("com.dianjoy.video.DianViewActivity")) {
				videoDk.append("Dianview,");
				interDk.append("Dianview,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Changxian
		try {
			// Resources.getIdentifier returns 0 when no resource of that name and type exists in
			// the app package, so the 0 < test requires the drawable to be packaged.
			if (null != Class.forName("cn.idianyun.streaming.DianyunSdk")
					&& manifestSet.contains("cn.idianyun.streaming.play.PreviewActivity")
					&& 0 < context.getResources().getIdentifier("dianyun_btn_bg_fill", "drawable", context.getApplicationInfo().packageName)) {
				videoDk.append("Changxian,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Domob
		try {
			if (null != Class.forName("com.pad.android_independent_video_sdk.IndependentVideoManager")
					&& manifestSet.contains("com.pad.android_independent_video_sdk.view.DvxVideoActivity")) {
				videoDk.append("Domob,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Facebook
		try {
			if (null != Class.forName("com.facebook.ads.Ad")
					&& manifestSet.contains("com.facebook.ads.InterstitialAdActivity")
					) {
				interDk.append("Facebook,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// GDT
		try {
			// fileList.contains matches any root asset entry name, so a folder name passes as well
			// as a file.
			if (null != Class.forName("com.qq.e.ads.interstitial.InterstitialAD")
					&& fileList.contains("gdt_plugin")
					&& manifestSet.contains("com.qq.e.ads.ADActivity")) {
				interDk.append("GDT,");
				splashDk.append("GDT,");
				nativeDk.append("GDT,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Valretix
		try {
			// This label is appended by two separate blocks: this one checks the interstitial
			// class and the next checks a video class, each in its own try, so either list can get
			// the label without the other.
			if (null != Class.forName("idreamsky.housead.InterstitialHouseAdSDK")
					&& fileList.contains("InterstitialHouseAd_IdreamskyLogo.png")
					&& 0 < context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName)) {
				interDk.append("Valretix,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Like the block above, it needs the provider_paths xml resource, but checks a declared
		// activity instead of an asset.
		try {
			if (null != Class.forName("com.idreamsky.ad.video.housead.HouseAdVideoSDK")
					&& manifestSet.contains("com.idreamsky.ad.video.housead.HouseAdVideoActivity")
					&& 0 < context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName)) {
				videoDk.append("Valretix,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Inmobi
		try {
			// Passing here adds the label to three lists at once: interstitial, native and splash.
			if (null != Class.forName("com.inmobi.ads.InMobiInterstitial")
					&& manifestSet.contains("com.inmobi.rendering.InMobiAdActivity")) {
				interDk.append("Inmobi,");
				nativeDk.append("Inmobi,");
				splashDk.append("Inmobi,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Innotech
		try {
			if (null != Class.forName("org.prebids.ads.PrebidsInterstitialView")
					&& manifestSet.contains("org.prebids.ads.AppActivity")) {
				interDk.append("Innotech,");
				splashDk.append("Innotech,");
				videoDk.append("Innotech,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Lmjoy
		try {
			if (null != Class.forName("com.md.videosdkshell.VideoSdk")
					&& manifestSet.contains("com.md.activity.InterstitialVideoProxyActivity")) {
				videoDk.append("Lmjoy,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Mobvista
		try {
			if (null != Class.forName("com.mobvista.msdk.out.MVInterstitialHandler")
					&& manifestSet.contains("com.mobvista.msdk.interstitial.view.MVInterstitialActivity")
					&& 0 < context.getResources().getIdentifier("mobvista_cm_backward", "drawable", context.getApplicationInfo().packageName)) {
				interDk.append("Mobvista,");
				videoDk.append("Mobvista,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Oneway
		try {
			if (null != Class.forName("mobi.oneway.sdk.OnewaySdk")
					&& manifestSet.contains("mobi.oneway.sdk.AdShowActivity")) {
				videoDk.append("Oneway,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Pingcoo
		try {
			if (null != Class.forName("com.pc.android.video.api.PingcooVideo")
					&& fileList.contains("pingcoo")
					&& manifestSet.contains("com.pc.android.video.activity.VideoPlayActivity")
			) {
				videoDk.append("Pingcoo,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Tapjoy
		try {
			if (null != Class.forName("com.tapjoy.Tapjoy")
					&& manifestSet.contains("com.tapjoy.TJAdUnitActivity")
			) {
				videoDk.append("Tapjoy,");
				}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Uniplay
		try {
			if (null != Class.forName("com.uniplay.adsdk.InterstitialAd")
					&& fileList.contains("uniplayad_close.png")
					&& manifestSet.contains("com.uniplay.adsdk.AdActivity")
					) {
				interDk.append("Uniplay,");
				videoDk.append("Uniplay,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Unity
		try {
			if (null != Class.forName("com.unity3d.ads.UnityAds")
					&& manifestSet.contains("com.unity3d.ads.adunit.AdUnitActivity")
			) {
				videoDk.append("Unity,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Vungle
		try {
			if (null != Class.forName("com.vungle.publisher.VunglePub")
					&& manifestSet.contains("com.vungle.publisher.VideoFullScreenAdActivity")
			) {
				videoDk.append("Vungle,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Yumi
		try {
			if (null != Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial")
					&& fileList.contains("yumiad_flag.png")
					&& manifestSet.contains("com.yumi.android.sdk.ads.selfmedia.activity.YumiFullScreenActivity")
			) {
				interDk.append("Yumi,");
				videoDk.append("Yumi,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Output, dropping the trailing comma of each list
		Log.i(TAG, "Mobgi创量");
		Log.i(TAG, "SDK_Version：" + version);
		// TextUtils.isEmpty takes any CharSequence, so an empty builder is skipped; this also
		// avoids substring(0, -1) on a zero-length list.
		if (!TextUtils.isEmpty(interDk)) {
			// Drops the trailing comma: for "A,B," of length 4, substring(0, 3) gives "A,B".
			Log.i(TAG, "Interstitial：" + interDk.toString().substring(0, interDk.length() - 1));
		}
		if (!TextUtils.isEmpty(videoDk)) {
			Log.i(TAG, "Video：" + videoDk.toString().substring(0, videoDk.length() - 1));
		}
		if (!TextUtils.isEmpty(splashDk)) {
			Log.i(TAG, "Splash：" + splashDk.toString().substring(0, splashDk.length() - 1));
		}
		if (!TextUtils.isEmpty(nativeDk)) {
			Log.i(TAG, "Native：" + nativeDk.toString().substring(0, nativeDk.length() - 1));
		}
	}
}
