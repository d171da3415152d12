/*
 * Runs all database work for one helper on a single daemon thread that takes FutureTasks from an
 * unbounded queue one at a time. Writes are wrapped so their exceptions are printed and dropped,
 * and the caller returns at once. Reads and insertAndWait block on the task's result, so FIFO
 * order makes each read see every write submitted before it. Nothing runs until activeSelf()
 * starts the thread.
 */
package com.valretix.aggregationad.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 一个数据库文件的操作线程：所有操作排队依次执行；写操作提交后即返回，读操作等待结果，
 * 因此读到的总是之前所有写操作完成后的数据
 */
public class DatabaseOperationThread extends Thread implements DatabaseHandler {

    private final DatabaseHelper mHelper;
    private final LinkedBlockingQueue<FutureTask<?>> mQueue = new LinkedBlockingQueue<FutureTask<?>>();

    public DatabaseOperationThread(DatabaseHelper helper) {
        super("ValretixAd_DatabaseOperationThread");
        mHelper = helper;
        setDaemon(true);
    }

    /**
     * Synchronized and guarded by the NEW state because Thread.start may be called only once;
     * later calls do nothing. Until the thread runs, await from another thread blocks.
     */
    public synchronized void activeSelf() {
        if (getState() == State.NEW) {
            start();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                // An exception inside a task is kept by the FutureTask, not thrown here, so one
                // failing operation does not stop the loop; only an interrupt ends it.
                mQueue.take().run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private <T> FutureTask<T> post(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        // Work posted from the operation thread itself runs inline, since queuing it and then
        // waiting, as await does, would block the only thread that can run it.
        if (Thread.currentThread() == this) {
            task.run();
        } else {
            mQueue.add(task);
        }
        return task;
    }

    private <T> T await(Callable<T> callable) {
        try {
            return post(callable).get();
        } catch (ExecutionException e) {
            // The task's own exception is rethrown unchecked; for example, a null database from
            // getReadableDbSafely surfaces as a RuntimeException around a NullPointerException.
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void postWrite(final Callable<?> write) {
        post(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    return write.call();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return await(new Callable<SQLiteDatabase>() {
            @Override
            public SQLiteDatabase call() {
                // Opening happens on this thread, so onCreate or onUpgrade runs here for whichever
                // operation comes first.
                return mHelper.getWritableDbSafely();
            }
        });
    }

    @Override
    public void execSQL(final String sql, final Object[] bindArgs) {
        postWrite(new Callable<Object>() {
            @Override
            public Object call() {
                if (bindArgs == null) {
                    mHelper.getWritableDbSafely().execSQL(sql);
                } else {
                    mHelper.getWritableDbSafely().execSQL(sql, bindArgs);
                }
                return null;
            }
        });
    }

    @Override
    public Cursor query(final String sql, final String[] selectionArgs) {
        return await(new Callable<Cursor>() {
            @Override
            public Cursor call() {
                return mHelper.getReadableDbSafely().rawQuery(sql, selectionArgs);
            }
        });
    }

    @Override
    public void insert(final String table, final ContentValues values) {
        postWrite(new Callable<Long>() {
            @Override
            public Long call() {
                return mHelper.getWritableDbSafely().insert(table, null, values);
            }
        });
    }

    @Override
    public long insertAndWait(final String table, final ContentValues values) {
        return await(new Callable<Long>() {
            @Override
            public Long call() {
                return mHelper.getWritableDbSafely().insert(table, null, values);
            }
        });
    }

    @Override
    public void update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        postWrite(new Callable<Integer>() {
            @Override
            public Integer call() {
                return mHelper.getWritableDbSafely().update(table, values, whereClause, whereArgs);
            }
        });
    }

    @Override
    public void delete(final String table, final String whereClause, final String[] whereArgs) {
        postWrite(new Callable<Integer>() {
            @Override
            public Integer call() {
                return mHelper.getWritableDbSafely().delete(table, whereClause, whereArgs);
            }
        });
    }

    @Override
    public void close() {
        // Closing is queued like a write, so it runs after earlier writes; the thread keeps
        // running and a later operation reopens the file.
        postWrite(new Callable<Object>() {
            @Override
            public Object call() {
                mHelper.close();
                return null;
            }
        });
    }
}
