/*
 * Fetches one splash image over HTTP into a path containing ".tmp", resuming from bytes already on
 * disk, and reports the final path to a listener. The constructor reads the resume offset, or
 * creates the parent directory when no file exists yet. run sends a GET with a Range header from
 * that offset and streams the body into the file in 4096-byte chunks. On completion it strips
 * ".tmp" from the name and passes the new path to onDownLoadSucceed. A bad status, a missing
 * entity or stream, an I/O error or a cancel all end in onDownLoadFailure.
 */
package com.valretix.aggregationad.download;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.listener.SplashDownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Runnable that downloads mUrl into mFilePath, appending to bytes already there on a 206. httpClient must
 * be assigned before run, or execute throws and the listener gets a failure.
 */
public class SplashDownloadTask implements Runnable {

	/**
	 * Set by the caller before the task runs; SplashDownloadManager assigns a client with
	 * 10-second connect and read timeouts.
	 */
	public HttpClient httpClient;
	private boolean mPauseRequired = false;
	private boolean mCancelRequired = false;

	private static final String TAG = "ValretixAd_SplashDownloadTask";
	private static final int BUFFER = 4096;
	private Context mContext;
	private SplashDownloadTaskListener mSplashDownloadTaskListener;
	private String mUrl;
	private String mFilePath;
	/**
	 * Resume offset: the partial file's length at construction, then increased by each chunk
	 * written.
	 */
	private int mDownloadPosition;

	public SplashDownloadTask(Context context, String url, String filePath, SplashDownloadTaskListener downloadListener) {

		this.mContext = context;
		this.mUrl = url;
		this.mFilePath = filePath;
		this.mSplashDownloadTaskListener = downloadListener;

		if (mFilePath != null) {
			determineStatusAndProgress(mFilePath);
		}
		disableConnectionReuseIfNecessary();
	}

	private void determineStatusAndProgress(String filePath) {
		if (filePath != null) {
			File f = new File(filePath);

			if (f.isFile() && f.exists()) {
				// 返回值是这个路径标记的文件的长度，如果这个路径标记文件不存在，或者是一个目录，那么就会返回0L。
				mDownloadPosition = (int) f.length();
			} else {
				// Creating the parent directory lets the FileOutputStream in run create the file
				// later. getParentFile returns null for a bare file name, and the constructor
				// would then throw here.
				f.getParentFile().mkdirs();
			}
		}
	}

	// Determine if we need to disable connection reuse.
	private void disableConnectionReuseIfNecessary() {
		// Turn off HTTP keep-alive on pre-Froyo devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}

	}

	@Override
	public void run() {

		InputStream inputStream = null;
		FileOutputStream os = null;
		HttpGet httpGet = null;

		int contentLength = 0;

		try {

			httpGet = new HttpGet(mUrl);
			httpGet.setHeader("Connection", "keep-alive");
			// 防止服务器对gzip压缩，要求不要使用encoding对获取的数据处理(不要告诉服务器我可以理解gzip)
			httpGet.setHeader("Accept-Encoding", "identity");

			// 支持断点续传
			if (mDownloadPosition > 0) {
				// With 2048 bytes on disk the header is "bytes=2048-". A server that honours it
				// answers 206 and the bytes are appended; one that ignores it answers 200 and the
				// file is rewritten from the start.
				httpGet.setHeader("Range", "bytes=" + mDownloadPosition + "-");
			}

			onStart();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// 200 sends the whole file and 206 the rest after the resume offset; any other status fails.
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				throw new IOException("status code is " + statusCode);
			}
			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity == null) {
				throw new IOException("entity is null");
			}

			inputStream = httpEntity.getContent();
			if (inputStream == null) {
				throw new IOException("inputstream is null");
			}

			contentLength = (int) httpEntity.getContentLength();
			File f = new File(mFilePath);
			if (f.exists()) {
				// Only logged: the resumed bytes plus the entity's length, for example 2048 + 6000
				// = 8048.
				contentLength += (int) f.length();
			}
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.i(TAG, "content length is " + contentLength);
			}

			// Append mode for 206 keeps the resumed part and adds the new bytes after it; 200 replaces it.
			os = new FileOutputStream(mFilePath, statusCode == HttpStatus.SC_PARTIAL_CONTENT);

			byte[] buffer = new byte[BUFFER];

			int readCount = inputStream.read(buffer);
			boolean isDownloadComplete = false;
			while (readCount != -1) {
				boolean isPause;
				boolean isCancel;

				// Both flags are taken under one lock so that they describe the same moment.
				synchronized (this) {
					isPause = mPauseRequired;
					isCancel = mCancelRequired;
				}
				if (isPause) {
					if (isCancel) {
						onCancel();
					} else {
						// 整个下载任务结束(有可能是暂停也有可能是下载完成)
						isDownloadComplete = (-1 == inputStream.read());
						if (isDownloadComplete) {
							onComplete();
						} else {
							onPause();
						}
					}
					// After a pause or cancel request, reading stops; the partial file is left on
					// disk for a later resume.
					break;
				}

				os.write(buffer, 0, readCount);
				mDownloadPosition += readCount;
				readCount = inputStream.read(buffer);
			}

			boolean isPause;
			boolean isCancel;
			synchronized (this) {
				isPause = mPauseRequired;
				isCancel = mCancelRequired;
			}

			// A loop that broke for a pause leaves isPause true, so nothing more is reported.
			// Otherwise the stream reached its end, and cancel or completion is reported once.
			if (!isPause) {
				if (isCancel) {
					onCancel();
				} else {
					onComplete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			onException();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpGet != null) {
				// Aborting ends the connection before the stream is closed, on success and failure
				// alike.
				httpGet.abort();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void onStart() {
	}

	private void onException() {
		if (mSplashDownloadTaskListener != null) {
			mSplashDownloadTaskListener.onDownLoadFailure();
		}
	}

	private void onCancel() {
		if (mSplashDownloadTaskListener != null) {
			mSplashDownloadTaskListener.onDownLoadFailure();
		}
	}

	private void onPause() {

	}

	private void onComplete() {
		File currentTempFile = new File(mFilePath);
		// For example, "/splash/abc.tmp" becomes "/splash/abc", the name SplashDownloadManager
		// checks to find a finished image.
		String newFilePath = mFilePath.substring(0, mFilePath.lastIndexOf(".tmp"));
		if (currentTempFile.exists()) {
			currentTempFile.renameTo(new File(newFilePath));
		}
		if (mSplashDownloadTaskListener != null) {
			mSplashDownloadTaskListener.onDownLoadSucceed(newFilePath);
		}
	}
}
