/*
 * Declares package-private abstract getters for a writable and a readable SQLiteDatabase.
 */
package com.valretix.aggregationad.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 获取读写数据库的接口分离出来
 */
abstract class DatabaseProvider {
    abstract SQLiteDatabase getWritableDbSafely();
    abstract SQLiteDatabase getReadableDbSafely();
}
