package com.valretix.aggregationad.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.listener.SplashDownloadListener;
import com.valretix.aggregationad.listener.SplashDownloadTaskListener;
import com.valretix.aggregationad.utility.ThreadPoolExecutorManger;
import com.valretix.aggregationad.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Process-wide singleton that keeps at most one download task per image URL. Calls for a URL whose
 * task runs wait for that task's result.
 */
public class SplashDownloadManager {
	private static final String TAG = "ValretixAd_SplashDownloadManager";

	private static SplashDownloadManager sInstance = null;
	private Context mContext;
	private HashMap<String, SplashDownloadTask> mImageHashMap = new HashMap<String, SplashDownloadTask>();
	private HashMap<String, List<SplashDownloadListener>> mListenerHashMap = new HashMap<String, List<SplashDownloadListener>>();

	private SplashDownloadManager() {

	}

	public static synchronized SplashDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new SplashDownloadManager();
		}
		return sInstance;
	}

	// Synchronized with the task callbacks, which run on executor threads.
	public synchronized void download(Context context, final String imageUrl, final SplashDownloadListener splashDownloadListener) {
		if (mContext == null) {
			// Only the first context is kept, and later ones are ignored.
			mContext = context;
		}
		if (TextUtils.isEmpty(imageUrl)) {
			if (splashDownloadListener != null) {
				splashDownloadListener.onDownloadFailed();
			}
			return;
		}
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "Splash imageUrl\uff1a" + imageUrl);
		}

		String imagePath = null;

		// The file name is the md5 of the URL, so one URL always maps to the same file. A finished
		// image has no extension, and a partial one ends in ".tmp".
		String imageName = Utils.md5(imageUrl);

		try {
			imagePath = AggregationAdConfiguration.AD_SPLASH_PICTURE_ROOT_PATH + imageName + ".tmp";
		} catch (Exception e) {
			e.printStackTrace();
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.w(TAG, "get image path failed");
			}
		}

		File imageFile = new File(AggregationAdConfiguration.AD_SPLASH_PICTURE_ROOT_PATH + imageName);

		// A finished file wins: success is reported at once with its path, and the map entry is
		// dropped. A task's entry is also dropped when the task ends.
		if (imageFile.exists()) {
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.d(TAG, "icon and image have been exist");
			}
			if (mImageHashMap.containsKey(imageUrl)) {
				mImageHashMap.remove(imageUrl);
			}

			if (splashDownloadListener != null) {
				splashDownloadListener.onDownloadSucceeded(AggregationAdConfiguration.AD_SPLASH_PICTURE_ROOT_PATH
						+ imageName);
			}
		} else {
			SplashDownloadTask splashDownloadTaskImage = mImageHashMap.get(imageUrl);

			// A URL already in the map gets no second task, and this caller's listener waits for the
			// running task's result. A ".tmp" file left without a task is resumed by a new task.
			if (splashDownloadTaskImage != null) {
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.d(TAG, "image is downloading");
				}
				mListenerHashMap.get(imageUrl).add(splashDownloadListener);
			} else {
				if (splashDownloadTaskImage == null) {
					final List<SplashDownloadListener> listeners = new ArrayList<SplashDownloadListener>();
					listeners.add(splashDownloadListener);
					final SplashDownloadTask imageTask = new SplashDownloadTask(mContext, imageUrl, imagePath,
							new SplashDownloadTaskListener() {

								@Override
								public void onDownLoadSucceed(String imagePath) {
									synchronized (SplashDownloadManager.this) {
										mImageHashMap.remove(imageUrl);
										mListenerHashMap.remove(imageUrl);
									}
									for (SplashDownloadListener listener : listeners) {
										if (listener != null) {
											listener.onDownloadSucceeded(imagePath);
										}
									}
								}

								@Override
								public void onDownLoadFailure() {
									synchronized (SplashDownloadManager.this) {
										mImageHashMap.remove(imageUrl);
										mListenerHashMap.remove(imageUrl);
									}
									for (SplashDownloadListener listener : listeners) {
										if (listener != null) {
											listener.onDownloadFailed();
										}
									}
								}
							});
					// Each task gets its own client with 10 s connect and read timeouts.
					HttpParams imgParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(imgParams, 10000);
					HttpConnectionParams.setSoTimeout(imgParams, 10000);
					DefaultHttpClient client = new DefaultHttpClient(imgParams);
					imageTask.httpClient = client;

					// The entry is stored before execute, so a call arriving while the task runs
					// finds it.
					mImageHashMap.put(imageUrl, imageTask);
					mListenerHashMap.put(imageUrl, listeners);
					ThreadPoolExecutorManger.getInstance().getVideoExecutor()
							.execute(imageTask);
				}
			}
		}
	}

	/**
	 * Only the static reference is cleared. Running tasks continue, and the next getInstance
	 * creates a manager with empty maps and no context.
	 */
	public void onDestory() {
		if (sInstance != null) {
			sInstance = null;
		}
	}
}
