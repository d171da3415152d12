/*
 * A lazily created singleton that holds two executors for the whole life of the process.
 */
package com.valretix.aggregationad.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理：通用任务（网络请求、数据上报、下载）与视频/图片缓存任务各用一个线程池
 */
public class ThreadPoolExecutorManger {

    private static ThreadPoolExecutorManger sInstance;

    private final ExecutorService mGeneralExecutor = Executors.newCachedThreadPool();
    /**
     * At most two video tasks run at once and further submissions wait in the queue, while the
     * general pool creates threads as they are needed.
     */
    private final ExecutorService mVideoExecutor = Executors.newFixedThreadPool(2);

    private ThreadPoolExecutorManger() {
    }

    public static synchronized ThreadPoolExecutorManger getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolExecutorManger();
        }
        return sInstance;
    }

    public ExecutorService getGeneralExecutor() {
        return mGeneralExecutor;
    }

    public ExecutorService getVideoExecutor() {
        return mVideoExecutor;
    }
}
