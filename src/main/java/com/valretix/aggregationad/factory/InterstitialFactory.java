/*
 * Detects which interstitial ad SDKs are on the classpath and hands out the matching adapter for a
 * platform name. judgeThirdPartyPlatform probes one class per SDK with Class.forName and rebuilds
 * the shared name list. createPlatform runs that scan lazily while the list is empty, then builds
 * an adapter only for a name the scan recorded. Requests for "Valretix", "Housead", "Adview",
 * "Yumi", "Smaato", "Uniplay" and "Mobvista" reuse one cached adapter per SDK, while every other
 * name gets a new adapter on each call. onDestory drops the list and the cached adapters, so the
 * next request scans again and builds fresh ones, and all three methods synchronize on the class
 * so the list and caches change under one lock.
 */
package com.valretix.aggregationad.factory;

import android.text.TextUtils;

import com.valretix.aggregationad.platform.AdMobInterstitial;
import com.valretix.aggregationad.platform.AdviewInterstitial;
import com.valretix.aggregationad.platform.AliyunInterstitial;
import com.valretix.aggregationad.platform.ApplovinInterstitial;
import com.valretix.aggregationad.platform.BasePlatform;
import com.valretix.aggregationad.platform.ChartBoostInterstitial;
import com.valretix.aggregationad.platform.CoolPadInterstitial;
import com.valretix.aggregationad.platform.DianviewInterstitial;
import com.valretix.aggregationad.platform.FacebookInterstitial;
import com.valretix.aggregationad.platform.GDTInterstitial;
import com.valretix.aggregationad.platform.GDTYSInterstitial;
import com.valretix.aggregationad.platform.HouseAdInterstitial;
import com.valretix.aggregationad.platform.InmobiInterstitial;
import com.valretix.aggregationad.platform.InnotechInterstitial;
import com.valretix.aggregationad.platform.JinliInterstitial;
import com.valretix.aggregationad.platform.LenovoInterstitial;
import com.valretix.aggregationad.platform.MeizuInterstitial;
import com.valretix.aggregationad.platform.MiInterstitial;
import com.valretix.aggregationad.platform.MobvistaInterstitial;
import com.valretix.aggregationad.platform.OppoInterstitial;
import com.valretix.aggregationad.platform.SmaatoInterstitial;
import com.valretix.aggregationad.platform.UniplayInterstitial;
import com.valretix.aggregationad.platform.YumiInterstitial;

import java.util.ArrayList;

/**
 * Judges which interstitial ad platforms are integrated, and provides a method to
 * select the interstitial platform to use.
 */
public class InterstitialFactory {
	private static final String TAG = "ValretixAd_InterstitialFactory";
	/**
	 * Names of interstitial SDKs found on the classpath. The house ad SDK is stored as "Valretix"
	 * here, though the string returned by judgeThirdPartyPlatform calls it "Housead".
	 */
	private static ArrayList<String> mPlatformName = new ArrayList<String>();// read and refilled under the class lock

	// used to keep them single
	private static BasePlatform mYumiBasePlatform;
	private static BasePlatform mAdviewBasePlatform;
	private static BasePlatform mHouseAd;
	private static BasePlatform mSmaatoBasePlatform;
	private static BasePlatform mUniplayBasePlatform;
	private static BasePlatform mMobvistaPlatform;

	/**
	 * 创建第三方实例用来初始化
	 *
	 * @param thirdPartyName
	 * @return BasePlatform
	 */
	public static synchronized BasePlatform createPlatform(String thirdPartyName) {
		// Stays null, and is returned as null, when the name matches no branch or when its SDK was
		// not detected. A null name also ends up here, since each test calls equals on a constant
		// rather than on the argument.
		BasePlatform interstitialPlatform = null;
		// Detection runs on first use and again after onDestory. If the scan finds no SDK at all
		// the list stays empty, so every call repeats the full scan.
		if (mPlatformName.isEmpty()) {
			judgeThirdPartyPlatform();
		}
		// Names must match exactly, case included. "Valretix" and "Housead" share one cached
		// HouseAdInterstitial.
		if ("Valretix".equals(thirdPartyName)) {
			if (mPlatformName.contains("Valretix")) {
				// Lazy single instance: the first request creates the adapter and stores it, and
				// later requests for "Valretix" or "Housead" get that same object until onDestory
				// nulls the field.
				if (mHouseAd == null) {
                    interstitialPlatform = new HouseAdInterstitial();
                    mHouseAd = interstitialPlatform;
                } else {
                    interstitialPlatform = mHouseAd;
                }
			}

		} else if ("GDT".equals(thirdPartyName)) {
			if (mPlatformName.contains("GDT")) {
				// No cache here, so each call returns a new adapter and two calls give two
				// independent objects.
				interstitialPlatform = new GDTInterstitial();
			}

		} else if ("Inmobi".equals(thirdPartyName)) {
			if (mPlatformName.contains("Inmobi")) {
				interstitialPlatform = new InmobiInterstitial();
			}

		} else if ("Adview".equals(thirdPartyName)) {
			if (mPlatformName.contains("Adview")) {
				if (mAdviewBasePlatform == null) {
                    // Because the cached adapter is shared, state one caller sets on it is seen by
                    // every later caller asking for the same name.
                    interstitialPlatform = new AdviewInterstitial();
                    mAdviewBasePlatform = interstitialPlatform;
                } else {
                    interstitialPlatform = mAdviewBasePlatform;
                }
			}

		} else if ("Yumi".equals(thirdPartyName)) {
			if (mPlatformName.contains("Yumi")) {
				if (mYumiBasePlatform == null) {
                    interstitialPlatform = new YumiInterstitial();
                    mYumiBasePlatform = interstitialPlatform;
                } else {
                    interstitialPlatform = mYumiBasePlatform;
                }
			}

		} else if ("GDT_YS".equals(thirdPartyName)) {
			if (mPlatformName.contains("GDT_YS")) {
				interstitialPlatform = new GDTYSInterstitial();
			}

		} else if ("Housead".equals(thirdPartyName)) {
			// Checks "Valretix" rather than "Housead", because detection records the house ad SDK
			// under "Valretix".
			if (mPlatformName.contains("Valretix")) {
				if (mHouseAd == null) {
                    interstitialPlatform = new HouseAdInterstitial();
                    mHouseAd = interstitialPlatform;
                } else {
                    interstitialPlatform = mHouseAd;
                }
			}

		} else if ("Meizu".equals(thirdPartyName)) {
			if (mPlatformName.contains("Meizu")) {
				interstitialPlatform = new MeizuInterstitial();
			}

		} else if ("Jinli".equals(thirdPartyName)) {
			if (mPlatformName.contains("Jinli")) {
				interstitialPlatform = new JinliInterstitial();
			}

		} else if ("LenovoAd".equals(thirdPartyName)) {
			// The key is "LenovoAd", exactly as the scan stores it; any other spelling falls
			// through every branch to null.
			if (mPlatformName.contains("LenovoAd")) {
				interstitialPlatform = new LenovoInterstitial();
			}

		} else if ("Dianview".equals(thirdPartyName)) {
			if (mPlatformName.contains("Dianview")) {
				interstitialPlatform = new DianviewInterstitial();
			}

		} else if ("Oppo".equals(thirdPartyName)) {
			if (mPlatformName.contains("Oppo")) {
				interstitialPlatform = new OppoInterstitial();
			}

		} else if ("Smaato".equals(thirdPartyName)) {
			if (mPlatformName.contains("Smaato")) {
                if (mSmaatoBasePlatform == null) {
                    interstitialPlatform = new SmaatoInterstitial();
                    mSmaatoBasePlatform = interstitialPlatform;
                } else {
                    interstitialPlatform = mSmaatoBasePlatform;
                }
            }

		} else if ("Uniplay".equals(thirdPartyName)) {
			if (mPlatformName.contains("Uniplay")) {
                if (mUniplayBasePlatform == null) {
                    interstitialPlatform = new UniplayInterstitial();
                    mUniplayBasePlatform = interstitialPlatform;
                } else {
                    interstitialPlatform = mUniplayBasePlatform;
                }
            }

		} else if ("Applovin".equals(thirdPartyName)) {
			if (mPlatformName.contains("Applovin")) {
				interstitialPlatform = new ApplovinInterstitial();
			}

		} else if ("Chartboost".equals(thirdPartyName)) {
			if (mPlatformName.contains("Chartboost")) {
				interstitialPlatform = new ChartBoostInterstitial();
			}

		} else if ("Facebook".equals(thirdPartyName)) {
			if (mPlatformName.contains("Facebook")) {
				interstitialPlatform = new FacebookInterstitial();
			}

		} else if ("AdMob".equals(thirdPartyName)) {
			if (mPlatformName.contains("AdMob")) {
				interstitialPlatform = new AdMobInterstitial();
			}

		} else if ("CoolPad".equals(thirdPartyName)) {
			if (mPlatformName.contains("CoolPad")) {
				interstitialPlatform = new CoolPadInterstitial();
			}

		} else if ("Innotech".equals(thirdPartyName)) {
			if (mPlatformName.contains("Innotech")) {
				interstitialPlatform = new InnotechInterstitial();
			}

		} else if ("Aliyun".equals(thirdPartyName)) {
			if (mPlatformName.contains("Aliyun")) {
				interstitialPlatform = new AliyunInterstitial();
			}
		} else if ("Xiaomi".equals(thirdPartyName)) {
            if (mPlatformName.contains("Xiaomi")) {
                interstitialPlatform = new MiInterstitial();
            }
		} else if ("Mobvista".equals(thirdPartyName)) {
			if (mPlatformName.contains("Mobvista")) {
				// Same lazy caching as the other cached platforms; only onDestory resets the
				// field.
				if (mMobvistaPlatform == null) {
					interstitialPlatform = new MobvistaInterstitial();
					mMobvistaPlatform = interstitialPlatform;
				} else {
					interstitialPlatform = mMobvistaPlatform;
				}
			}
		}
		// Callers must handle null: an unknown, misspelled or undetected name all come back as
		// null rather than raising an error.
		return interstitialPlatform;
	}

	/**
	 * 判断当前存在的第三方插屏
	 *
	 * @return comma separated list of the detected platforms
	 */
	public static synchronized String judgeThirdPartyPlatform() {
		// The list and the returned string are built side by side in probe order. For example,
		// with only the "GDT" and "AdMob" classes present, the list is [GDT, AdMob] and the string
		// is "GDT,AdMob".
		StringBuilder stringBuilder = new StringBuilder("");
		// Clearing first makes the scan a full rebuild, so a repeated call never adds a name
		// twice, and a name is present only if its class loaded during this run.
		if (!mPlatformName.isEmpty()) {
			mPlatformName.clear();
		}
		// Class.forName throws ClassNotFoundException when the SDK is absent, so the add and
		// append run only after a successful load, and the catch prints the trace before moving on
		// to the next probe. Class.forName also initializes the class it loads. Errors other than
		// ClassNotFoundException, such as a failing static initializer, are not caught here and
		// leave the method.
		try {
			Class<?> cls = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
			if (cls != null) {
				mPlatformName.add("GDT");
				stringBuilder.append("GDT,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.kuaiyou.adbid.AdInstlBIDView");
			if (cls != null) {
				mPlatformName.add("Adview");
				stringBuilder.append("Adview,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
			if (cls != null) {
				mPlatformName.add("Yumi");
				stringBuilder.append("Yumi,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// The "GDT_YS" entry is decided by the same class NativeFactory probes for its "GDT"
			// adapter, not by the class used for the "GDT" entry above, so either entry can be
			// present without the other.
			Class<?> cls = Class.forName("com.qq.e.ads.nativ.NativeAD");
			if (cls != null) {
				mPlatformName.add("GDT_YS");
				stringBuilder.append("GDT_YS,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.inmobi.ads.InMobiInterstitial");
			if (cls != null) {
				mPlatformName.add("Inmobi");
				stringBuilder.append("Inmobi,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// The house ad SDK goes into the list as "Valretix" but into the returned string as
			// "Housead".
			Class<?> cls = Class.forName("idreamsky.housead.InterstitialHouseAdSDK");
			if (cls != null) {
				mPlatformName.add("Valretix");
				stringBuilder.append("Housead,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.gionee.ad.sspsdk.normalAd.HjInsertAd");
			if (cls != null) {
				mPlatformName.add("Jinli");
				stringBuilder.append("Jinli,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.meizu.advertise.api.Interstitial");
			if (cls != null) {
				mPlatformName.add("Meizu");
				stringBuilder.append("Meizu,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.lestore.ad.sdk.Interstitial");
			if (cls != null) {
				mPlatformName.add("LenovoAd");
				stringBuilder.append("LenovoAd,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.dianjoy.video.InterstitialAd");
			if (cls != null) {
				mPlatformName.add("Dianview");
				stringBuilder.append("Dianview,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.oppo.mobad.api.ad.InterstitialAd");
			if (cls != null) {
				mPlatformName.add("Oppo");
				stringBuilder.append("Oppo,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.smaato.soma.interstitial.Interstitial");
			if (cls != null) {
				mPlatformName.add("Smaato");
				stringBuilder.append("Smaato,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.uniplay.adsdk.InterstitialAd");
			if (cls != null) {
				mPlatformName.add("Uniplay");
				stringBuilder.append("Uniplay,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.applovin.sdk.AppLovinSdk");
			if (cls != null) {
				mPlatformName.add("Applovin");
				stringBuilder.append("Applovin,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.chartboost.sdk.Chartboost");
			if (cls != null) {
				mPlatformName.add("Chartboost");
				stringBuilder.append("Chartboost,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.facebook.ads.InterstitialAd");
			if (cls != null) {
				mPlatformName.add("Facebook");
				stringBuilder.append("Facebook,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.google.android.gms.ads.InterstitialAd");
			if (cls != null) {
				mPlatformName.add("AdMob");
				stringBuilder.append("AdMob,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("com.yulong.sdk.ad.ssp_sdk.HjAdManager");
			if (cls != null) {
				mPlatformName.add("CoolPad");
				stringBuilder.append("CoolPad,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			Class<?> cls = Class.forName("org.prebids.ads.PrebidsInterstitialView");
			if (cls != null) {
				mPlatformName.add("Innotech");
				stringBuilder.append("Innotech,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			Class<?> cls = Class.forName("cn.sirius.nga.NGASDK");
			if (cls != null) {
				mPlatformName.add("Aliyun");
				stringBuilder.append("Aliyun,");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

        try {
            Class<?> cls = Class.forName("com.xiaomi.ad.adView.InterstitialAd");
            if (cls != null) {
                mPlatformName.add("Xiaomi");
                stringBuilder.append("Xiaomi").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

		try {
			// This is the last probe, so when it succeeds "Mobvista" is the final entry in both
			// the list and the string.
			Class<?> cls = Class.forName("com.mobvista.msdk.out.MVInterstitialHandler");
			if (cls != null) {
				mPlatformName.add("Mobvista");
				stringBuilder.append("Mobvista").append(",");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Every appended name ends with a comma, so the last character is cut: "GDT,Yumi," becomes
		// "GDT,Yumi". When nothing was found the string is empty and the cut is skipped, since
		// substring(0, -1) would throw.
		String platformList = stringBuilder.toString();
		if (!TextUtils.isEmpty(platformList)) {
			platformList = platformList.substring(0, platformList.length() - 1);
		}
		// createPlatform reads only the list, not this string, so callers of createPlatform never
		// need the return value.
		return platformList;
	}

	/**
	 * 释放内存
	 */
	public static synchronized void onDestory() {
		// Emptying the list makes the next createPlatform call rescan the classpath.
		mPlatformName.clear();
		// Nulling the cache fields makes the next request for a cached name build a new adapter;
		// adapters already handed out stay with the callers holding them.
		mYumiBasePlatform = null;
		mAdviewBasePlatform = null;
		mHouseAd = null;
		mSmaatoBasePlatform = null;
		mUniplayBasePlatform = null;
		mMobvistaPlatform = null;
	}
}
