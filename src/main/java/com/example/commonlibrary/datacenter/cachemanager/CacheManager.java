/*
 * Caches Java-serializable objects in a SQLite table under a string key and returns them only
 * while younger than a caller-given age. put and get each open the database from one shared
 * helper, find the row through queryByKey, and close the database before returning. serialize
 * turns an object into a byte blob and deserialize turns it back, and each returns null when that
 * fails.
 */
package com.example.commonlibrary.datacenter.cachemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import unnamed.DatabaseHelper;

@SuppressLint("SimpleDateFormat")
public class CacheManager {

    private static CacheManager instance;
    /**
     * Static, so it is built once from the first context passed in, and later instances reuse it.
     */
    private static DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public static CacheManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new CacheManager(mContext);
        }
        return instance;
    }

    public CacheManager(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context, "cache_db", 1);
        }
    }

    private Cursor queryByKey(String cacheKey, String[] projection, SQLiteDatabase db) {
        String table = "cache";
        String selection = "cachekey" + "=?";
        String[] selectionArgs = new String[]{cacheKey};
        String sortOrder = null;
        String groupBy = null;
        String having = null;
        return db.query(table, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }

    public void put(Object data, String cacheKey) {

        database = dbHelper.getReadableDatabase();
        Cursor cursor = queryByKey(cacheKey, new String[]{"responsevalue"}, database);
        // A matching row decides between UPDATE and INSERT, so each key keeps at most one row
        // through put.
        boolean exist = cursor.moveToFirst();
        cursor.close();
        byte[] bytes = serialize(data);
        // When serialization fails, nothing is written and any older entry for the key stays as it
        // was.
        if (null == bytes) {
            database.close();
            return;
        }
        if (exist) {

            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append("cache")
                    .append(" SET ").append("responsevalue").append("=?,").append("createtime").append("=?")
                    .append(" WHERE ").
                    append("cachekey").append("=?");
            // The update also resets createtime, so the age check in get counts from the latest
            // put.
            database.execSQL(sb.toString(), new Object[]{bytes, System.currentTimeMillis(), cacheKey});
        } else {
            StringBuilder sb = new StringBuilder();
            // The values are positional: null first, then key, time and blob, so they must follow
            // the table's column order.
            sb.append("INSERT INTO ").append("cache").append(" VALUES (null,?,?,?)");
            database.execSQL(sb.toString(), new Object[]{cacheKey, System.currentTimeMillis(), bytes});
        }
        database.close();
    }

    public static byte[] serialize(Object object) {

        //序列化
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(byteOut);
            oos.writeObject(object);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                oos.close();
            } catch (IOException e) {

            }
        }
        // read the bytes only after close() has flushed the object stream
        return byteOut.toByteArray();
    }

    /**
     * expiryTime is an age limit in milliseconds; a missing key, an expired row, or an unreadable
     * blob all return null.
     */
    public Object get(String cacheKey, long expiryTime) {

        database = dbHelper.getReadableDatabase();
        Cursor cursor = queryByKey(cacheKey, new String[]{"createtime", "responsevalue"}, database);
        boolean exist = cursor.moveToFirst();
        byte[] bytes = null;
        if (exist) {
            long cacheTime = cursor.getLong(0);
            // For example, a row stored at 1000 and read at 6000 with expiryTime 5000 gives 5000 <
            // 5000, which is false, so it counts as expired.
            if (System.currentTimeMillis() - cacheTime < expiryTime) {
                bytes = cursor.getBlob(1);
            }
        }
        cursor.close();
        database.close();
        return deserialize(bytes);
    }

    public static Object deserialize(byte[] data) {
        //反序列化
        if (data == null) {
            return null;
        }
        ObjectInputStream ois = null;
        Object object = null;
        try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(byteIn);
            // Any failure while reading leaves object as null, which is returned.
            object = ois.readObject();
        } catch (Exception e) {

        } finally {
            try {
                ois.close();
            } catch (Throwable e) {
            }
        }
        return object;
    }
}
