/*
 * Runnable that downloads one URL into a ".tmp" file, resuming after the bytes already in that
 * file, and reports the result through its listener. The constructor reads the resume offset. run
 * sends a GET, adding a Range header when resuming, and streams the body to the file. On
 * completion it renames the file without ".tmp" and then calls onDownLoadSucceed; errors and
 * cancellation call onDownLoadFailure. The httpClient field must be assigned before run.
 */
package com.valretix.aggregationad.download;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.listener.InterstitalDownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class YSDownloadTask implements Runnable {

	private static final String TAG = "ValretixAd_YSDownloadTask";
	/**
	 * Number of bytes read per loop pass.
	 */
	private static final int BUFFER = 4096;
	
	private Context mContext;

	private String mUrl;
	private String mFilePath;
	private NativeAdBean mNativeAdBean;
	private InterstitalDownloadTaskListener mInterstitalDownloadTaskListener;
	/**
	 * Checked under the task's lock between writes. Pause with cancel reports failure; pause alone
	 * ends the run with no callback unless the stream is already exhausted.
	 */
	private boolean mPauseRequired = false;
	private boolean mCancelRequired = false;
	/**
	 * Resume offset, starting at the existing ".tmp" length and growing with each write. For
	 * example, 2048 bytes on disk send "Range: bytes=2048-".
	 */
	private int mDownloadPosition;
	/**
	 * A null client makes run throw, which is reported as a failure.
	 */
	public HttpClient httpClient;

	public YSDownloadTask(Context context, String url, String filePath, NativeAdBean nativeAdBean,
			InterstitalDownloadTaskListener  listener) {
		this.mContext = context;
		this.mUrl = url;
		this.mFilePath = filePath;
		this.mNativeAdBean = nativeAdBean;
		this.mInterstitalDownloadTaskListener = listener;
		if (this.mFilePath != null) {
			determineStatusAndProgress(this.mFilePath);
		}
		disableConnectionReuseIfNecessary();
	}

	/**
	 * When the file is absent, creates its parent directories so the later FileOutputStream can
	 * open it.
	 */
	private void determineStatusAndProgress(String filePath) {
		if (filePath != null) {
			File file = new File(filePath);
			if (file.isFile() && file.exists()) {
				mDownloadPosition = (int) file.length();
			} else {
				file.getParentFile().mkdirs();
			}
		}
	}

	/**
	 * Turns off HTTP keep-alive on platform versions before Froyo.
	 */
	private void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// The property is process-wide, not limited to this task.
			System.setProperty("http.keepAlive", "false");
		}
	}

	@Override
	public void run() {
		FileOutputStream fos = null;
		InputStream is = null;
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(mUrl);
			httpGet.setHeader("Connection", "keep-alive");
			httpGet.setHeader("Accept-Encoding", "identity");
			if (mDownloadPosition > 0) {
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
			is = httpEntity.getContent();
			if (is == null) {
				throw new IOException("inputstream is null");
			}
			// Used only for the debug log; for example, 3000 bytes remaining plus 1000 on disk
			// logs 4000.
			int contentLength = (int) httpEntity.getContentLength();
			File file = new File(mFilePath);
			if (file.exists()) {
				contentLength += (int) file.length();
			}
			if (AggregationAdConfiguration.DEBUG_MODE) {
				Log.i(TAG, "content length is " + contentLength);
			}
			// Append mode for 206, so resumed bytes land after those already on disk; 200 replaces them.
			fos = new FileOutputStream(mFilePath, statusCode == HttpStatus.SC_PARTIAL_CONTENT);

			byte[] buffer = new byte[BUFFER];

			// read to the buffer
			int len = is.read(buffer);
			while (len != -1) {
				synchronized (this) {
					if (!mPauseRequired) {
						fos.write(buffer, 0, len);
						mDownloadPosition += len;
					} else {
						if (mCancelRequired) {
							onCancel();
						} else if (-1 == is.read()) {
							onComplete();
						} else {
							onPause();
						}
						return;
					}
				}
				len = is.read(buffer);
			}

			synchronized (this) {
				if (!mPauseRequired) {
					if (mCancelRequired) {
						onCancel();
					} else {
						onComplete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			onException();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpGet != null) {
				// Aborting releases the connection whether or not the body was read to its end.
				httpGet.abort();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void onException() {
		if(mInterstitalDownloadTaskListener != null){
			mInterstitalDownloadTaskListener.onDownLoadFailure(mNativeAdBean);
		}
	}

	private void onStart() {

	}

	private void onCancel() {
		if(mInterstitalDownloadTaskListener != null){
			mInterstitalDownloadTaskListener.onDownLoadFailure(mNativeAdBean);
		}

	}

	private void onPause() {

	}

	private void onComplete() {
		File file = new File(mFilePath);
		// Stripping ".tmp" gives the same root-plus-name path that localFileIsReady checks; for
		// example, ".../ab12.tmp" becomes ".../ab12".
		String filePath = mFilePath.substring(0, mFilePath.lastIndexOf(".tmp"));
		if (file.exists()) {
			file.renameTo(new File(filePath));
		}
		if(mInterstitalDownloadTaskListener != null){
			mInterstitalDownloadTaskListener.onDownLoadSucceed(mNativeAdBean);
		}
	}
}
