/*
 * Fetches the icon and the image of native ad beans into a shared picture directory, and tells
 * each ad block's listener once both files for a bean are on disk or once one of its downloads
 * fails. A single instance holds the pending beans, one running task per icon URL and per image
 * URL, and the first listener registered for each block id. download and every task callback lock
 * the manager before touching that shared state. download first checks for finished files, then
 * starts at most one task per missing URL on the executor. Each task's callback walks the pending
 * beans that share its URL to settle them.
 */
package com.valretix.aggregationad.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;
import com.valretix.aggregationad.listener.InterstitalDownloadTaskListener;
import com.valretix.aggregationad.utility.ThreadPoolExecutorManger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class YSDownloadManager {

	private static final String TAG = "ValretixAd_YSDownloadManager";
	/**
	 * Cleared by onDestory, after which getInstance builds a fresh manager with empty maps and
	 * list.
	 */
	private static YSDownloadManager sInstance;
	/**
	 * Passed to every task created after it is set.
	 */
	private Context mContext;
	
	/**
	 * Running icon tasks keyed by icon URL; while a URL is present no second task is started for
	 * it, so beans sharing an icon share one download. The task's own callback removes the entry.
	 */
	private HashMap<String, YSDownloadTask> mIconHashMap = new HashMap<String, YSDownloadTask>();
	/**
	 * Running image tasks keyed by image URL, with the same one-task-per-URL rule as the icon map.
	 */
	private HashMap<String, YSDownloadTask> mImageHashMap = new HashMap<String, YSDownloadTask>();
	/**
	 * One listener per block id, where the first registration wins; entries are never removed
	 * here, so later beans of the same block report to that first listener.
	 */
	private HashMap<String, InterstitalDownloadListener> mListenerHashMap = new HashMap<String, InterstitalDownloadListener>();
	/**
	 * Beans waiting on at least one file; callbacks search it by URL and remove each bean once it
	 * has been reported.
	 */
	private List<NativeAdBean> mList = new ArrayList<NativeAdBean>();

	public static synchronized YSDownloadManager getInstance() {
		if (null == sInstance) {
			sInstance = new YSDownloadManager();
		}
		return sInstance;
	}

	private YSDownloadManager() {

	}

	/** 下载. Synchronized with the task callbacks, which run on executor threads. */
	public synchronized void download(Context context, String ourBlockId,
			NativeAdBean nativeBean, InterstitalDownloadListener listener) {
		// Only the first context is kept.
		if (mContext == null) {
			mContext = context;
		}
		
		// The listener map is keyed by block id, so a bean without one fails at once and nothing
		// is recorded for it.
		if (TextUtils.isEmpty(nativeBean.ourBlockId)) {
			if (listener != null) {
				listener.onDownloadFailed(nativeBean);
			}
			return;
		}
		
		// Readiness means both files exist, so a bean missing either URL can never succeed and
		// fails immediately.
		if (TextUtils.isEmpty(nativeBean.iconUrl) || TextUtils.isEmpty(nativeBean.imageUrl)) {
			if (listener != null) {
				listener.onDownloadFailed(nativeBean);
			}
			return;
		}
		
		// Equal beans are kept once; a repeated bean is moved to the end of the pending list
		// rather than duplicated.
		if (mList.contains(nativeBean)) {
			mList.remove(nativeBean);
		}
		mList.add(nativeBean);

		// A different listener passed later for the same block id is ignored.
		if (!mListenerHashMap.containsKey(nativeBean.ourBlockId)) {
			mListenerHashMap.put(nativeBean.ourBlockId, listener);
		}

		String iconUrl = nativeBean.iconUrl;
		String imageUrl = nativeBean.imageUrl;

		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "iconUrl：" + iconUrl + " " + nativeBean.ourBlockId);
			Log.i(TAG, "imageUrl：" + imageUrl + " " + nativeBean.ourBlockId);
		}

		// The task writes to this path plus ".tmp" and renames it on completion; if
		// localPathForUrl throws, the path stays null.
		String iconPath = null;
		try {
			iconPath = localPathForUrl(iconUrl) + ".tmp";
		} catch (Exception e) {
			e.printStackTrace();
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.w(TAG, "get icon path failed");
			}
		}
		String imagePath = null;
		try {
			imagePath = localPathForUrl(imageUrl) + ".tmp";

		} catch (Exception e) {
			e.printStackTrace();
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.w(TAG, "get image path failed");
			}
		}
		// Both final files are already present, so the bean is settled right away and its entries
		// are dropped. A later call for the same URLs can then start new tasks.
		boolean isFileReady = localFileIsReady(nativeBean);
		if (isFileReady) {
			if (AggregationAdConfiguration.DEBUG_MODE) {

				Log.d(TAG, "icon and image have been exist");
			}
			if (mList.contains(nativeBean)) {
				mList.remove(nativeBean);
			}
			if (mIconHashMap.containsKey(nativeBean.iconUrl)) {
				mIconHashMap.remove(nativeBean.iconUrl);
			}
			if (mImageHashMap.containsKey(nativeBean.imageUrl)) {
				mImageHashMap.remove(nativeBean.imageUrl);
			}
			InterstitalDownloadListener downloadListener = mListenerHashMap
					.get(nativeBean.ourBlockId);
			if (downloadListener != null) {
				downloadListener.onDownloadSucceeded(nativeBean);
			}

		} else {
			// Uses the same name rule as localFileIsReady, checked per file so that a file already
			// fetched for another bean is not downloaded again.
			File iconFile = null;
			try {
				iconFile = new File(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH
						+ iconUrl.substring(iconUrl.indexOf("/0/") + 3,
								iconUrl.lastIndexOf("/")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			File imageFile = null;
			try {
				imageFile = new File(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH
						+ imageUrl.substring(imageUrl.indexOf("/0/") + 3,
								imageUrl.lastIndexOf("/")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If a task already exists for this URL, the bean only waits in mList for that task's
			// callback.
			YSDownloadTask iconTask = mIconHashMap.get(nativeBean.iconUrl);
			if (iconFile != null && iconFile.exists()) {
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.d(TAG, "icon has been exist");
				}
			} else {
				if (iconTask == null) {
					iconTask = new YSDownloadTask(mContext, iconUrl, iconPath,
							nativeBean, new InterstitalDownloadTaskListener() {

								@Override
								public void onDownLoadSucceed(
										NativeAdBean nativeAdBean) {
									// Listeners are called while this lock is held, so download
									// calls from any thread wait until the callback finishes.
									synchronized (YSDownloadManager.this) {
										if (mIconHashMap
												.containsKey(nativeAdBean.iconUrl)) {
											if (AggregationAdConfiguration.DEBUG_MODE) {
												Log.d(TAG, "remove icon download task");
											}
											mIconHashMap.remove(nativeAdBean.iconUrl);
										}
										// Callbacks run on executor threads and share the manager's lock
										// with download. getBeanByIconUrl returns a new list, so
										// removing from mList inside the loop does not disturb the
										// iteration.
										List<NativeAdBean> list = getBeanByIconUrl(
												nativeAdBean.iconUrl, mList);
										if (list != null) {
											for (int i = 0; i < list.size(); i++) {
												NativeAdBean temp = list.get(i);

												// A bean whose image is still missing stays in
												// mList, and the image task's callback settles it
												// later.
												boolean isReady = localFileIsReady(temp);
												if (isReady) {
													InterstitalDownloadListener downloadListener = mListenerHashMap
															.get(temp.ourBlockId);
													if (downloadListener != null) {
														downloadListener
																.onDownloadSucceeded(temp);
													}
													if (mList.contains(temp)) {
														mList.remove(temp);
													}
												}
											}
										}
									}
								}

								@Override
								public void onDownLoadFailure(
										NativeAdBean nativeAdBean) {
									synchronized (YSDownloadManager.this) {
										if (mIconHashMap
												.containsKey(nativeAdBean.iconUrl)) {
											if (AggregationAdConfiguration.DEBUG_MODE) {
												Log.d(TAG, "remove icon download task because failed");
											}
											mIconHashMap.remove(nativeAdBean.iconUrl);
										}
										// A bean whose files are not both on disk is told of the failure
										// and removed.
										List<NativeAdBean> list = getBeanByIconUrl(
												nativeAdBean.iconUrl, mList);
										if (list != null) {
											for (int i = 0; i < list.size(); i++) {
												NativeAdBean temp = list.get(i);
												boolean isReady = localFileIsReady(temp);
												if (!isReady) {
													InterstitalDownloadListener downloadListener = mListenerHashMap
															.get(temp.ourBlockId);

													if (downloadListener != null) {
														downloadListener
																.onDownloadFailed(temp);
													}

													if (mList.contains(temp)) {
														mList.remove(temp);
													}
												}
											}
										}
									}
								}
							});
					// Each task gets its own client, with 10000 ms for both the connection timeout
					// and the read timeout.
					HttpParams httpParams = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					// The default value is zero, that means the timeout is not
					// used.
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParams,
							timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParams,
							timeoutConnection);
					DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
					iconTask.httpClient = httpclient;
					// The callback cannot remove this entry before download returns, because it
					// has to wait for the manager's lock.
					mIconHashMap.put(nativeBean.iconUrl, iconTask);
					ThreadPoolExecutorManger.getInstance().getVideoExecutor().execute(iconTask);
				}
			}

			YSDownloadTask imageTask = mImageHashMap.get(nativeBean.imageUrl);
			if (imageFile != null && imageFile.exists()) {
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.d(TAG, "image has been exist");
				}
			} else {
				if (imageTask == null) {
					imageTask = new YSDownloadTask(mContext, imageUrl,
							imagePath, nativeBean,
							new InterstitalDownloadTaskListener() {

								@Override
								public void onDownLoadSucceed(
										NativeAdBean nativeAdBean) {
									synchronized (YSDownloadManager.this) {
										if (mImageHashMap
												.containsKey(nativeAdBean.imageUrl)) {
											if (AggregationAdConfiguration.DEBUG_MODE) {
												Log.d(TAG, "remove image download task");
											}
											mImageHashMap
													.remove(nativeAdBean.imageUrl);
										}
										List<NativeAdBean> list = getBeanByImageUrl(
												nativeAdBean.imageUrl, mList);
										if (list != null) {
											for (int i = 0; i < list.size(); i++) {
												NativeAdBean temp = list.get(i);

												// A bean whose icon is still missing stays in mList
												// until the icon task's callback settles it.
												boolean isReady = localFileIsReady(temp);
												if (isReady) {
													InterstitalDownloadListener downloadListener = mListenerHashMap
															.get(temp.ourBlockId);
													if (downloadListener != null) {
														downloadListener
																.onDownloadSucceeded(temp);
													}
													if (mList.contains(temp)) {
														mList.remove(temp);
													}
												}
											}
										}
									}

								}

								@Override
								public void onDownLoadFailure(
										NativeAdBean nativeAdBean) {

									synchronized (YSDownloadManager.this) {
										if (mImageHashMap
												.containsKey(nativeAdBean.imageUrl)) {
											if (AggregationAdConfiguration.DEBUG_MODE) {
												Log.d(TAG,"remove image download task because failed");
											}
											mImageHashMap
													.remove(nativeAdBean.imageUrl);
										}
										List<NativeAdBean> list = getBeanByImageUrl(
												nativeAdBean.imageUrl, mList);
										if (list != null) {
											for (int i = 0; i < list.size(); i++) {
												NativeAdBean temp = list.get(i);

												boolean isReady = localFileIsReady(temp);
												if (!isReady) {
													InterstitalDownloadListener downloadListener = mListenerHashMap
															.get(temp.ourBlockId);
													if (downloadListener != null) {
														downloadListener
																.onDownloadFailed(temp);
													}
													if (mList.contains(temp)) {
														mList.remove(temp);
													}
												}
											}
										}
									}

								}
							});
					HttpParams httpParams = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					// The default value is zero, that means the timeout is not
					// used.
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParams,
							timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT) in
					// milliseconds
					// which is the timeout for waiting for data.
					HttpConnectionParams.setSoTimeout(httpParams,
							timeoutConnection);
					DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
					imageTask.httpClient = httpclient;
					mImageHashMap.put(nativeBean.imageUrl, imageTask);
					ThreadPoolExecutorManger.getInstance().getVideoExecutor()
							.execute(imageTask);
				}
			}
		}

		return;
	}

	/**
	 * Builds the root path plus the segment between "/0/" and the last "/". For example,
	 * ".../0/ab12/pic.jpg" gives root + "ab12". It throws IOException if the canonical form of
	 * that path, with ".." and links resolved, falls outside the root's directory.
	 */
	private static String localPathForUrl(String url) throws IOException {
		String base = AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH;
		String path = base + url.substring(url.indexOf("/0/") + 3, url.lastIndexOf("/"));
		// The parent of root + "x" is the directory that holds names built from the root. For
		// example, "/pics/" + "x" gives "/pics".
		File baseDir = new File(base + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
		File target = new File(path).getAbsoluteFile().getCanonicalFile();
		String basePath = baseDir.getPath();
		// The trailing separator keeps "/pics" from accepting a target such as "/pics2/ab12".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("path outside picture directory: " + path);
		}
		return path;
	}

	/** 判断本地文件是否完整(存在) */
	private boolean localFileIsReady(NativeAdBean bean) {
		boolean isReady = false;
		String localPath = AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH;
		// A URL without the expected slashes makes substring throw; it counts as not ready.
		try {
			String iconName = bean.iconUrl.substring(bean.iconUrl.indexOf("/0/") + 3,
					bean.iconUrl.lastIndexOf("/"));
			String imageName = bean.imageUrl.substring(bean.imageUrl.indexOf("/0/") + 3,
					bean.imageUrl.lastIndexOf("/"));
			File icon = new File(localPath + iconName);
			File image = new File(localPath + imageName);
			// Both files must exist; their sizes and contents are not checked.
			if (icon.exists() && image.exists()) {
				isReady = true;
			} else {
				isReady = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isReady;
	}

	/**
	 * Returns a new list of the beans whose icon URL matches. It returns null rather than an empty
	 * list when the URL is empty, the input list is empty or nothing matches.
	 */
	private List<NativeAdBean> getBeanByIconUrl(String iconUrl,
			List<NativeAdBean> listBean) {
		List<NativeAdBean> beans = null;

		if (!TextUtils.isEmpty(iconUrl)) {
			if (listBean != null && listBean.size() >= 1) {
				beans = new ArrayList<NativeAdBean>();
				for (int i = 0; i < listBean.size(); i++) {
					NativeAdBean temp = listBean.get(i);
					if (iconUrl.equals(temp.iconUrl)) {
						beans.add(temp);
					}
				}
				if (beans.size() < 1) {
					beans = null;
				}
			}
		}
		return beans;
	}
	
	/**
	 * Image counterpart of getBeanByIconUrl, with the same null rules.
	 */
	private List<NativeAdBean> getBeanByImageUrl(String imageUrl,
			List<NativeAdBean> listBean) {
		List<NativeAdBean> beans = null;

		if (!TextUtils.isEmpty(imageUrl)) {
			if (listBean != null && listBean.size() >= 1) {
				beans = new ArrayList<NativeAdBean>();
				for (int i = 0; i < listBean.size(); i++) {
					NativeAdBean temp = listBean.get(i);
					if (imageUrl.equals(temp.imageUrl)) {
						beans.add(temp);
					}
				}
				if (beans.size() < 1) {
					beans = null;
				}
			}
		}
		return beans;
	}

	/**
	 * Only drops the static reference; the old instance keeps its maps, and its running tasks
	 * still call back into it.
	 */
	public void onDestory() {
		if (null != sInstance) {
			sInstance = null;
		}
	}
}
