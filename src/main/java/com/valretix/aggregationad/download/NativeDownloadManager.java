/*
 * Downloads the icon and main image of native ad beans into a local picture folder, then tells
 * each bean's listener once both files are present or once either download fails. download()
 * queues the bean in a shared pending list and registers its listener under block id plus platform
 * name. It starts at most one task per remote URL and records each in an icon or image task map
 * keyed by that URL. Task callbacks drop their map entry and post a message to a main-looper
 * Handler. The handler finds pending beans by the reported URL, checks both files by their
 * MD5-derived names, rewrites the bean's URLs to local paths, notifies the listener and dequeues
 * the bean.
 */
package com.valretix.aggregationad.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;
import com.valretix.aggregationad.listener.NativeDownloadTaskListener;
import com.valretix.aggregationad.utility.ThreadPoolExecutorManger;
import com.valretix.aggregationad.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * 原生资源管理
 *
 */
public class NativeDownloadManager {

	private static final String TAG = "ValretixAd_NativeDownloadManager";
	
	/* icon 文件下载成功*/
	private static final int DOWNLOAD_ICON_FINISHED = 0X01;
	/* image 文件下载成功*/
	private static final int DOWNLOAD_IMAGE_FINISHED = 0X02;
	
	/* icon 文件下载失败*/
	private static final int DOWNLOAD_ICON_FAILED = 0X03;
	/* image 文件下载失败*/
	private static final int DOWNLOAD_IMAGE_FAILED = 0X04;
	
	/**
	 * Set only by the first download() call; later contexts are ignored, and this one is handed to
	 * every task this instance creates.
	 */
	private Context mContext;
	
	/* icon线程管理器; task callbacks remove entries from executor threads*/
	private Map<String, NativeDownloadTask> mIconHashMap = Collections.synchronizedMap(new HashMap<String, NativeDownloadTask>());
	/* image线程管理器*/
	private Map<String, NativeDownloadTask> mImageHashMap = Collections.synchronizedMap(new HashMap<String, NativeDownloadTask>());
	/* 原生广告资源下载之后的回调接口，外部传递过来*/
	private static HashMap<String, InterstitalDownloadListener> mListenerHashMap = new HashMap<String, InterstitalDownloadListener>();
	/* 等待下载结果的广告实体*/
	private static List<NativeAdBean> mList = Collections.synchronizedList(new ArrayList<NativeAdBean>());
	
	private static NativeDownloadManager sInstance;
	/**
	 * Recreated by init() each time getInstance() builds a new instance, for example after
	 * onDestory() has cleared sInstance.
	 */
	private static Handler mHandler;
	
	private NativeDownloadManager() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single instance and run init() only
	 * once.
	 */
	public synchronized static NativeDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new NativeDownloadManager();
			init();
		}
		return sInstance;
	}
	/**
	 * The handler is bound to the main looper, so callbacks posted from executor threads are
	 * handled on the main thread, and so are the listener calls made from handleMessage.
	 */
	private static void init() {
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// The two success cases deliver only beans whose icon and image files both exist.
				// The two failure cases fail every pending bean whose URL matches, whatever the
				// state of its other file.
				switch (msg.what) {
				case DOWNLOAD_ICON_FINISHED:
					Bundle bundle = msg.getData();
					String iconUrl = bundle.getString("iconUrl");
					String iconName = bundle.getString("iconName");
					String imageName = bundle.getString("imageName");
					
					// Example: beans A and B share icon X but have images P and Q. When X
					// finishes, A is delivered only if P's file exists, and otherwise it stays
					// pending until P's own finished message finds it by imageUrl.
					List<NativeAdBean> temp = getBeanByIconUrl(iconUrl, mList);
					if (temp != null) {
						for (int i = 0; i < temp.size(); i++) {
							NativeAdBean tempBean = temp.get(i);
							// Beans that share this icon may have other images: each bean's own is checked.
							imageName = Utils.md5(tempBean.imageUrl);
							if(localFileIsReady(iconName, imageName)){
								InterstitalDownloadListener listener = mListenerHashMap.get(tempBean.ourBlockId + tempBean.platformName);
								if (listener != null) {
									// Paths are rewritten and the listener is called only when a
									// listener is stored for the key. The bean is removed from the
									// pending list either way, so it is never delivered twice.
									tempBean.iconUrl = AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + iconName;
									tempBean.imageUrl = AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + imageName;
									listener.onDownloadSucceeded(tempBean);
								}
								//下载完成
								if(mList.contains(tempBean)){
									mList.remove(tempBean);
								}
							}
						}
					}
					break;
				case DOWNLOAD_IMAGE_FINISHED:
					Bundle bundle2 = msg.getData();
					String imageUrl2 = bundle2.getString("imageUrl");
					String iconName2 = bundle2.getString("iconName");
					String imageName2 = bundle2.getString("imageName");
					
					List<NativeAdBean> temp2 = getBeanByImageUrl(imageUrl2, mList);
					if (temp2 != null) {
						for (int i = 0; i < temp2.size(); i++) {
							NativeAdBean tempBean = temp2.get(i);
							// Beans that share this image may have other icons: each bean's own is checked.
							iconName2 = Utils.md5(tempBean.iconUrl);
							if(localFileIsReady(iconName2, imageName2)){
								InterstitalDownloadListener listener = mListenerHashMap.get(tempBean.ourBlockId + tempBean.platformName);
								if (listener != null) {
									tempBean.iconUrl = AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + iconName2;
									tempBean.imageUrl = AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + imageName2;
									listener.onDownloadSucceeded(tempBean);
								}
								if(mList.contains(tempBean)){
									mList.remove(tempBean);
								}
							}
						}
					}
					break;
				// When an icon fails, its beans leave the pending list at once. A later image
				// success for one of them then finds no bean with that imageUrl and notifies
				// nothing.
				case DOWNLOAD_ICON_FAILED:
					Bundle bundle3 = msg.getData();
					String iconUrl3 = bundle3.getString("iconUrl");
					List<NativeAdBean> temp3 = getBeanByIconUrl(iconUrl3, mList);
					if (temp3 != null) {
						for (int i = 0; i < temp3.size(); i++) {
							NativeAdBean tempBean = temp3.get(i);
							InterstitalDownloadListener listener = mListenerHashMap.get(tempBean.ourBlockId + tempBean.platformName);
							if (listener != null) {
								listener.onDownloadFailed(tempBean);
							}
							if(mList.contains(tempBean)){
								mList.remove(tempBean);
							}
						}
					}
					break;
				case DOWNLOAD_IMAGE_FAILED:
					Bundle bundle4 = msg.getData();
					String imageUrl4 = bundle4.getString("imageUrl");
					List<NativeAdBean> temp4 = getBeanByImageUrl(imageUrl4, mList);
					if (temp4 != null) {
						for (int i = 0; i < temp4.size(); i++) {
							NativeAdBean tempBean = temp4.get(i);
							InterstitalDownloadListener listener = mListenerHashMap.get(tempBean.ourBlockId + tempBean.platformName);
							if (listener != null) {
								listener.onDownloadFailed(tempBean);
							}
							if(mList.contains(tempBean)){
								mList.remove(tempBean);
							}
						}
					}
					break;
				default :
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * 下载
	 * @param context
	 * @param ourBlockId
	 * @param nativeAdBean
	 * @param interstitalDownloadListener
	 */
	public void download(Context context, final String ourBlockId, final NativeAdBean nativeAdBean,
			final InterstitalDownloadListener interstitalDownloadListener) {
		if (mContext == null) {
			mContext = context;
		}
		// A null bean returns without any callback. An empty block id or a missing URL fails at
		// once, before the bean enters the pending list or the listener map.
		if (nativeAdBean == null) {
			return;
		}
		if (TextUtils.isEmpty(nativeAdBean.ourBlockId)) {
			if (interstitalDownloadListener != null) {
				interstitalDownloadListener.onDownloadFailed(nativeAdBean);
			}
			return;
		}
		
		if (TextUtils.isEmpty(nativeAdBean.iconUrl) || TextUtils.isEmpty(nativeAdBean.imageUrl)) {
			if (interstitalDownloadListener != null) {
				interstitalDownloadListener.onDownloadFailed(nativeAdBean);
			}
			return;
		}
		
		//移除该对象
		if(mList.contains(nativeAdBean)){
			// Removing before adding keeps at most one entry equal to this bean and moves it to
			// the end of the list.
			mList.remove(nativeAdBean);
		}
		// The bean is queued before the file check, so a task already running for the same URL on
		// behalf of another bean will also deliver to this one through the handler's URL lookup.
		mList.add(nativeAdBean);
		
		// Only the first listener for a key is stored, and later ones for the same block and
		// platform are ignored. The key is the one the lookups use.
		if(!mListenerHashMap.containsKey(nativeAdBean.ourBlockId+nativeAdBean.platformName)){
			mListenerHashMap.put(nativeAdBean.ourBlockId+nativeAdBean.platformName, interstitalDownloadListener);
		}
		
		
		//拿到广告的iconUrl和imageUrl
		String iconUrl = nativeAdBean.iconUrl;
		String imageUrl = nativeAdBean.imageUrl;
		
		if (AggregationAdConfiguration.DEBUG_MODE) {
			Log.i(TAG, "iconUrl: " + iconUrl);
			Log.i(TAG, "imageUrl: " + imageUrl);
		}
		
		//根据iconUrl和imageUrl生成加密后的iconName和imageName
		final String iconName = Utils.md5(iconUrl);
		final String imageName = Utils.md5(imageUrl);
		
		String iconPath = null;
		String imagePath = null;
		
		//生成icon文件下载时的临时全路径（.tmp）
		try {
			// The task is given the .tmp path, while localFileIsReady looks only for the name
			// without the suffix. A file still under the .tmp name does not count as ready.
			iconPath = AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + iconName + ".tmp";
		} catch (Exception e) {
			e.printStackTrace();
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.w(TAG, "get icon path failed");
			}
		}
		
		//生成image文件下载时的临时全路径（.tmp）
		try {
			imagePath = AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + imageName + ".tmp";
		} catch (Exception e) {
			e.printStackTrace();
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.w(TAG, "get image path failed");
			}
		}

		//如果icon和image文件都已存在，则不需要下载了
		if(localFileIsReady(iconName, imageName)){
			// Both files are already present, so the bean succeeds synchronously on the caller's
			// thread, no task is started, and task records for both URLs are cleared.
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.i(TAG, "icon and image have been exist");
			}
			
			//结束任务，并销毁
			//移除该对象
			if(mList.contains(nativeAdBean)){
				mList.remove(nativeAdBean);
			}
			
			//清除下载任务记录
			if (mIconHashMap.containsKey(nativeAdBean.iconUrl)) {
				mIconHashMap.remove(nativeAdBean.iconUrl);
			}
			
			if (mImageHashMap.containsKey(nativeAdBean.imageUrl)) {
				mImageHashMap.remove(nativeAdBean.imageUrl);
			}
			
			// The listener is read from the map rather than taken from the parameter. If another
			// listener was stored first for this key, that one receives the bean, and if the
			// stored listener is null, nobody is told.
			InterstitalDownloadListener listener = mListenerHashMap.get(nativeAdBean.ourBlockId + nativeAdBean.platformName);
			if (listener != null) {
				nativeAdBean.iconUrl = AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + iconName;
				nativeAdBean.imageUrl = AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + imageName;
				listener.onDownloadSucceeded(nativeAdBean);
			}
		}else{
			
			//判断我们需要下载的资源是否已经存在
			File iconFile = null;
			try {
				iconFile = new File(AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + iconName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			File imageFile = null;
			try {
				imageFile = new File(AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + imageName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			

			
			// The map is keyed by the remote URL, so a second bean with the same icon URL starts
			// no task and relies on the handler matching it by URL. The two else branches only
			// log.
			NativeDownloadTask iconTask = mIconHashMap.get(nativeAdBean.iconUrl);
			//iconTask不存在且iconFile不存在
			if ((iconFile==null || !iconFile.exists()) && (iconTask==null) ) {
				// Both names are passed so that the callback can report them back in the message
				// bundle.
				iconTask = new NativeDownloadTask(mContext ,iconUrl, iconPath, nativeAdBean, iconName, imageName,
						new NativeDownloadTaskListener() {

							@Override
							public void onDownLoadSucceed(NativeAdBean nativeBean, String iconName, String imageName) {
								//移除该icon下载管理器
								if (mIconHashMap.containsKey(nativeBean.iconUrl)) {
									if (AggregationAdConfiguration.DEBUG_MODE) {
										Log.d(TAG, "remove icon download task");
									}
									mIconHashMap.remove(nativeBean.iconUrl);
								}

								// This runs on the task's thread. The map entry is removed before
								// posting, so a download() made afterwards can start a fresh task
								// if the file is still missing. The bundle carries the bean's
								// iconUrl so the handler can match pending beans.
								Message msg = new Message();
								msg.what = DOWNLOAD_ICON_FINISHED;
								Bundle bundle = new Bundle();
								bundle.putString("iconUrl", nativeBean.iconUrl);
								bundle.putString("iconName", iconName);
								bundle.putString("imageName", imageName);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}

							@Override
							public void onDownLoadFailure(NativeAdBean nativeBean, String iconName, String imageName) {
								//移除该icon下载管理器
								if (mIconHashMap.containsKey(nativeBean.iconUrl)) {
									if (AggregationAdConfiguration.DEBUG_MODE) {
										Log.d(TAG, "remove icon download task because failed: " + iconName);
									}
									mIconHashMap.remove(nativeBean.iconUrl);
								}
								
								Message msg = new Message();
								msg.what = DOWNLOAD_ICON_FAILED;
								Bundle bundle = new Bundle();
								bundle.putString("iconUrl", nativeBean.iconUrl);
								bundle.putString("iconName", iconName);
								bundle.putString("imageName", imageName);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
				});
				
				HttpParams httpParams = new BasicHttpParams();
				// 链接超时时间
				HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
				// 装载数据超时时间
				HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

				// Each task gets its own client with 10 000 ms connect and read timeouts.
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				
				iconTask.httpClient = httpClient;

				// The task is recorded before execute(). If a fast task finished first, its
				// callback would find nothing to remove, and the entry put afterwards would block
				// every later download of this URL.
				mIconHashMap.put(nativeAdBean.iconUrl, iconTask);
				ThreadPoolExecutorManger.getInstance().getVideoExecutor().execute(iconTask);
			}else if (iconFile != null && iconFile.exists()) {
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.i(TAG, "icon has been exist");
				}
			}else {
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.d(TAG, "iconTask have been exist");
				}
			}
			
			// The image is handled independently of the icon, so one may already exist on disk
			// while the other is downloaded.
			NativeDownloadTask imageTask = mImageHashMap.get(nativeAdBean.imageUrl);

			//imageTask不存在且imageFile本身也不存在
			if ( (imageFile==null || !imageFile.exists()) && (imageTask==null) ) {
				
				imageTask = new NativeDownloadTask(mContext ,imageUrl, imagePath, nativeAdBean, iconName, imageName,
					new NativeDownloadTaskListener() {

						@Override
						public void onDownLoadSucceed(NativeAdBean nativeBean, String iconName, String imageName) {
							//移除该image下载管理器
							if (mImageHashMap.containsKey(nativeBean.imageUrl)) {
								if (AggregationAdConfiguration.DEBUG_MODE) {
									Log.d(TAG, "remove image download task");
								}
								mImageHashMap.remove(nativeBean.imageUrl);
							}

							Message msg = new Message();
							msg.what = DOWNLOAD_IMAGE_FINISHED;
							Bundle bundle = new Bundle();
							bundle.putString("imageUrl", nativeBean.imageUrl);
							bundle.putString("iconName", iconName);
							bundle.putString("imageName", imageName);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}

						@Override
						public void onDownLoadFailure(NativeAdBean nativeBean, String iconName, String imageName) {
							//移除该image下载管理器
							if (mImageHashMap.containsKey(nativeBean.imageUrl)) {
								if (AggregationAdConfiguration.DEBUG_MODE) {
									Log.d(TAG, "remove image download task because failed: " + imageName);
								}
								mImageHashMap.remove(nativeBean.imageUrl);
							}
							
							Message msg = new Message();
							msg.what = DOWNLOAD_IMAGE_FAILED;
							Bundle bundle = new Bundle();
							bundle.putString("imageUrl", nativeBean.imageUrl);
							bundle.putString("iconName", iconName);
							bundle.putString("imageName", imageName);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
				});
				
				HttpParams httpParams = new BasicHttpParams();
				// 链接超时时间
				HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
				// 装载数据超时时间
				HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				
				imageTask.httpClient = httpClient;

				mImageHashMap.put(nativeAdBean.imageUrl, imageTask);
				ThreadPoolExecutorManger.getInstance().getVideoExecutor().execute(imageTask);
			}else if (imageFile != null && imageFile.exists()) {
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.i(TAG, "image has been exist");
				}
			}else {
				if (AggregationAdConfiguration.DEBUG_MODE) {
					Log.d(TAG, "imageTask have been exist");
				}
			}
		}
	}
	
	/**
	 * 根据icon和image的文件名来判断本地文件是否都已存在
	 * @param iconName
	 * @param imageName
	 * @return
	 */
	private static boolean localFileIsReady(String iconName, String imageName) {
		// Both names are resolved against the same folder. The method returns true only when both
		// files exist, and an exception from exists() is logged and treated as not ready.
		String folderPath = AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL;
		File iconFile = new File(folderPath + iconName);
		File imageFile = new File(folderPath + imageName);
		
		try {
			if (iconFile.exists() && imageFile.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 根据iconUrl找到对应的广告实体
	 * @param iconUrl
	 * @param listBean
	 * @return
	 */
	private static List<NativeAdBean> getBeanByIconUrl(String iconUrl, List<NativeAdBean> listBean) {
		// Returns null rather than an empty list for an empty URL, an empty list or no match, and
		// the handler tests only for null. Matching is exact equality with the bean's current
		// iconUrl, so a bean whose URL was already rewritten to a local path no longer matches.
		if (TextUtils.isEmpty(iconUrl)) {
			return null;
		}
		if (listBean == null || listBean.size() < 1) {
			return null;
		}
		
		List<NativeAdBean> beans = new ArrayList<NativeAdBean>();
		for (int i = 0; i < listBean.size(); i++) {
			NativeAdBean tempBean = listBean.get(i);
			if (iconUrl.equals(tempBean.iconUrl)) {
				beans.add(tempBean);
			}
		}
		if (beans.size() < 1) {
			return null;
		}
		return beans;
	}
	
	/**
	 * 根据imageUrl找到对应的广告实体
	 * @param imageUrl
	 * @param listBean
	 * @return
	 */
	private static List<NativeAdBean> getBeanByImageUrl(String imageUrl, List<NativeAdBean> listBean) {
		// Same contract as getBeanByIconUrl, matched on imageUrl.
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		if (listBean == null || listBean.size() < 1) {
			return null;
		}
		List<NativeAdBean> beans = new ArrayList<NativeAdBean>();

		for (int i = 0; i < listBean.size(); i++) {
			NativeAdBean tempBean = listBean.get(i);
			if (imageUrl.equals(tempBean.imageUrl)) {
				beans.add(tempBean);
			}
		}
		if (beans.size() < 1) {
			return null;
		}
		return beans;
	}
	
	/**
	 * 资源释放
	 */
	public void onDestory() {
		// Only the singleton reference is cleared. The static pending list and listener map
		// survive, while the task maps belong to the dropped instance. The next getInstance()
		// builds a new instance with empty task maps and a new handler.
		if (sInstance != null) {
			sInstance = null;
		}
	}
}
