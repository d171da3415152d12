/*
 * Declares database access split into writes that return at once and calls that block for a
 * result: the database itself, a query cursor or an inserted row id.
 */
package com.valretix.aggregationad.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作接口。写操作按提交顺序执行，读操作在之前提交的写操作完成后才返回
 */
public interface DatabaseHandler {

    SQLiteDatabase getDatabase();

    void execSQL(String sql, Object[] bindArgs);

    Cursor query(String sql, String[] selectionArgs);

    void insert(String table, ContentValues values);

    long insertAndWait(String table, ContentValues values);

    void update(String table, ContentValues values, String whereClause, String[] whereArgs);

    void delete(String table, String whereClause, String[] whereArgs);

    void close();
}
