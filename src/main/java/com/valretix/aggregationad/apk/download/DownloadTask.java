/*
 * Downloads the file for one database record into a ".tmp" file next to the record's package path,
 * and resumes with an HTTP Range request when part of that file already exists. The constructor
 * loads the record and works out the resume position and progress from the temp file. run() is
 * meant for a worker thread: it streams the body in 4096-byte chunks and checks the pause and
 * cancel flags under the task's lock before each write. Progress goes to the listener straight
 * from that thread, while start, pause, complete, cancel and exception are written to the database
 * and reported through a handler on the main looper.
 */
package com.valretix.aggregationad.apk.download;

import android.content.ContentValues;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.database.VideoAggregationInfoDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;

public class DownloadTask implements Runnable {

    private static final String TAG = "ValretixAd_DownloadTask";
    private static final int BUFFER = 4096;
    /**
     * Negative values for downloadProgress: -2 means no temp file existed yet, so the size is
     * still unknown; -1 means neither the record nor the server gave a total size.
     */
    private static final int PROGRESS_RETRIEVING_CONTENT_LENGTH = -2;
    private static final int PROGRESS_CONTENT_LENGTH_NOT_KNOWN = -1;
    //为了在主线程更新UI
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Key used to load the database row and for every later update to it.
     */
    public String taskID;
    public String adId;
    public String adUnitId;
    public String originalityId;
    public HttpClient httpClient;
    public DownloadTaskListener taskListener;
    /**
     * Loaded in the constructor; supplies jumpUrl, packagePath, targetSize and downloadType.
     */
    public VideoAggregationInfoDB.Item databaseItem;
    private String tempFilePath = "";
    /**
     * Percent from 0 to 100, or one of the negative values; during run it only ever rises, so each
     * whole-percent step is reported once.
     */
    private int downloadProgress;
    /**
     * Bytes already in the temp file; it is the Range start and decides whether output appends or
     * overwrites.
     */
    private long downloadPosition;
    /**
     * Both flags are read and written only while holding this task's lock.
     */
    private boolean mPauseRequired = false;
    private boolean mCancelRequired = false;
    /**
     * Set only inside runnables posted to the main thread, so it can lag behind the worker.
     */
    private int downloadStatus;
    /**
     * Total file size in bytes; a value of zero or less means it is not known.
     */
    private long targetSize;
    /**
     * Set when a Range header was sent, so a full (non-206) reply can be detected.
     */
    private boolean isRange;

    /**
     * Create a new download task with default config
     */
    public DownloadTask(String productId) {
        taskID = productId;

        //根据taskID在本地数据库搜寻对应数据
        databaseItem = VideoAggregationInfoDB.queryDownloadItem(taskID);
        // A missing row throws, so the caller must create the record before building the task.
        if (databaseItem != null) {
            targetSize = databaseItem.targetSize;
        } else {
            throw new RuntimeException("The local database has no record with id " + productId);
        }
        // Must run after targetSize is set, because the progress figure is divided by it.
        determineStatusAndProgress();

        //旧系统上关闭HTTP keep-alive
        disableConnectionReuseIfNecessary();
    }

    /**
     * The system property applies to the whole process, so it affects every HttpURLConnection on
     * those older versions.
     */
    private void disableConnectionReuseIfNecessary() {
        // Disable HTTP keep-alive before Froyo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * 根据本地文件，判断下载状态和下载进度
     */
    private void determineStatusAndProgress() {
        downloadStatus = DownloadTaskListener.STATUS_PREPARING;
        tempFilePath = databaseItem.packagePath + ".tmp";
        File temp = new File(tempFilePath);
        // Example: a 30000-byte temp file with a targetSize of 120000 gives a resume position of
        // 30000 and a progress of 25; if the size is unknown, progress keeps its default of 0.
        if (temp.isFile() && temp.exists()) {
            downloadPosition = temp.length();
            //得到下载进度数字
            if (targetSize > 0) {
                downloadProgress = (int) (downloadPosition * 100 / targetSize);
            }
        } else {
            // Creates the parent directories so FileOutputStream can create the temp file later.
            temp.getParentFile().mkdirs();
            downloadProgress = PROGRESS_RETRIEVING_CONTENT_LENGTH;
        }
    }

    @Override
    public void run() {
        FileOutputStream output = null;
        InputStream input = null;
        try {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "jumpUrl-->" + databaseItem.jumpUrl);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(databaseItem.jumpUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "keep-alive");
            //支持断点续传
            if (downloadPosition > 0) {
                // Open-ended range from the first missing byte, for example "bytes=30000-".
                connection.setRequestProperty("Range", "bytes=" + downloadPosition + "-");
                isRange = true;
            }
            // 更新为下载中状态，然后建立连接
            onStart();
            connection.connect();
            // 获取输入流
            input = connection.getInputStream();
            if (input == null) {
                throw new IOException("inputstream is null");
            } else {
                boolean cancelRequired, pauseRequired;
                // The value is -1 when the server sends no length; for a partial reply it counts
                // only the remaining bytes.
                long length = connection.getContentLength();
                // The server ignored the Range and is sending the whole file, so the position is
                // reset and the file is overwritten instead of appended to.
                if (isRange && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // 服务器忽略了Range，返回的是完整文件，从头写起
                    downloadPosition = 0;
                }
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG,"content length is "+length);
                }
                long oldTargetSize = targetSize;
                // Example: resuming at 30000 with an unknown stored size and 90000 bytes remaining
                // gives a targetSize of 120000; a fresh download takes the length as it is.
                if (downloadPosition > 0) {
                    if (targetSize < 0 && length > 0) {
                        // we are continue downloading, record total size
                        targetSize = downloadPosition + length;
                    }
                } else {
                    if (length > 0) {
                        targetSize = length;
                    }
                }
                if (targetSize < 0) {
                    downloadProgress = PROGRESS_CONTENT_LENGTH_NOT_KNOWN;
                } else {  // update database for the total size
                    // The size is saved only when it was unknown before this run, and the write is
                    // posted to the main thread.
                    if (oldTargetSize < 0) {
                        final ContentValues values = new ContentValues();
                        values.put("_size", targetSize);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoAggregationInfoDB.updateDownloadLog(taskID, values);
                            }
                        });
                    }
                }
                // start downloading
                output = new FileOutputStream(tempFilePath, downloadPosition > 0);//续传时追加
                byte data[] = new byte[BUFFER];

                // Each read returns up to 4096 bytes; -1 marks the end of the stream.
                for (int count = input.read(data); -1 != count; count = input.read(data)) {
                    // check status: paused, canceled?
                    synchronized (this) {
                        // Takes a snapshot under the same lock that pause() uses, so the loop acts
                        // on a consistent pair of flags.
                        pauseRequired = mPauseRequired;
                        cancelRequired = mCancelRequired;
                    }
                    if (pauseRequired) {
                        if (cancelRequired) {
                            onCancel();
                        } else {
                            // Reads one extra byte to learn whether this chunk was the last one.
                            // If it was, the chunk is written and the task completes. If not, the
                            // chunk is dropped and downloadPosition does not move, so the next
                            // resume requests those bytes again.
                            boolean reachedEnd = (-1 == input.read()); // EOF reached?
                            if (reachedEnd) {
                                output.write(data, 0, count);
                                onComplete();
                            } else {
                                onPause();
                            }
                        }
                        // The loop is left here, and the check after the loop then finds
                        // pauseRequired true and reports nothing more.
                        break;
                    }
                    // 写数据进文件流
                    output.write(data, 0, count);
                    // 更新下载进度
                    downloadPosition += count;
                    if (targetSize > 0) {
                        // Example: 60000 of 120000 bytes gives 50. This callback runs on the
                        // worker thread, unlike the posted status callbacks.
                        int newProgress = (int) (downloadPosition * 100 / targetSize);
                        if (newProgress > downloadProgress) {
                            downloadProgress = newProgress;
                            taskListener.onDownloadChange(DownloadTask.this,downloadProgress,databaseItem.downloadType);
                        }
                    }
                }
                // 读取结束
                synchronized (this) {
                    // Checks the flags again after the end of the stream; if a pause was handled
                    // inside the loop, nothing more is reported here.
                    pauseRequired = mPauseRequired;
                    cancelRequired = mCancelRequired;
                }
                if (!pauseRequired) {
                    // 未暂停：取消或者完成
                    if (cancelRequired) {
                        onCancel();
                    } else {
                        onComplete();
                    }
                }
            }
        } catch (Exception e) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                e.printStackTrace();
            }
            // A failed connection, a failed read or a failed write all end here. The temp file is
            // kept, so a later task can resume from its length.
            onException();
        } finally {
            // do necessary cleanup
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "task " + taskID + " end in thread " + Thread.currentThread().getName());
        }
    }

    /**
     * Called before connect(), so a start is reported even when the connection then fails and an
     * exception follows.
     */
    private void onStart() {
        // 更新数据库，变为下载中状态
        final ContentValues values = new ContentValues();
        values.put("_status", DownloadTaskListener.STATUS_DOWNLOADING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoAggregationInfoDB.updateDownloadLog(taskID, values);
                downloadStatus = DownloadTaskListener.STATUS_DOWNLOADING;
                if(taskListener != null){
                    Log.v(TAG,"taskListener监听器状态变更");
                    taskListener.onDownloadStart(DownloadTask.this);
                }
            }
        });
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "task " + taskID + " started in thread " + Thread.currentThread().getName());
        }
    }

    /**
     * Renames the temp file on the worker thread, then posts the done status, the final size and
     * the completion callback.
     */
    private void onComplete() {
        // 下载完成,更新数据库
        final ContentValues values = new ContentValues();
        values.put("_status", DownloadTaskListener.STATUS_DONE);
        if (targetSize > 0) {
            values.put("_size", targetSize);
        }
        File temp = new File(tempFilePath);
        if (temp.exists()) {
            try {
                //去掉临时文件的.tmp后缀
                temp.renameTo(new File(temp.getAbsolutePath().replace(".tmp", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoAggregationInfoDB.updateDownloadLog(taskID, values);
                downloadStatus = DownloadTaskListener.STATUS_DONE;
                if(taskListener != null){
                    taskListener.onDownloadComplete(DownloadTask.this,databaseItem.downloadType);
                }
            }
        });
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "task " + taskID + " completed in thread " + Thread.currentThread().getName());
        }
    }

    /**
     * Leaves the temp file in place, so a new task resumes from its length.
     */
    private void onPause() {
        // 下载暂停,更新数据库
        final ContentValues values = new ContentValues();
        values.put("_status", DownloadTaskListener.STATUS_PAUSED);
        if (targetSize > 0) {
            values.put("_size", targetSize);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoAggregationInfoDB.updateDownloadLog(taskID, values);
                downloadStatus = DownloadTaskListener.STATUS_PAUSED;
                if(taskListener != null){
                    taskListener.onDownloadPause(DownloadTask.this);
                }
            }
        });
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "task " + taskID + " paused in thread " + Thread.currentThread().getName());
        }
    }

    /**
     * Deletes the file at the record's package path, then posts the canceled status and the
     * callback.
     */
    private void onCancel() {
        // 取消下载
        File localFile = new File(databaseItem.packagePath);
        boolean success = localFile.delete();
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "task canceled, delete file " + localFile.getPath()+"success-->"+success);
        }
        final ContentValues values = new ContentValues();
        values.put("_status", DownloadTaskListener.STATUS_CANCELED);
        if (targetSize > 0) {
            values.put("_size", targetSize);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoAggregationInfoDB.updateDownloadLog(taskID, values);
                downloadStatus = DownloadTaskListener.STATUS_CANCELED;
                if(taskListener != null){
                    taskListener.onDownloadCancel(DownloadTask.this);
                }
            }
        });
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "task " + taskID + " canceled in thread " + Thread.currentThread().getName());
        }
    }

    /**
     * Records the exception status together with any known size; the listener is told on the main
     * thread.
     */
    private void onException() {
        // 下载失败
        final ContentValues values = new ContentValues();
        values.put("_status", DownloadTaskListener.STATUS_EXCEPTION);
        if (targetSize > 0) {
            values.put("_size", targetSize);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoAggregationInfoDB.updateDownloadLog(taskID, values);
                downloadStatus = DownloadTaskListener.STATUS_EXCEPTION;
                if(taskListener != null){
                    taskListener.onDownloadException(DownloadTask.this);
                }
            }
        });
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "task " + taskID + " ran into exception in thread " + Thread.currentThread().getName());
        }
    }

    /**
     * Uses the same lock as the snapshot in run, so the flag is seen before the next chunk is
     * written; it has an effect only while the read loop is running.
     */
    public synchronized void pause() {
        mPauseRequired = true;
    }

    /**
     * Only calls the superclass finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
