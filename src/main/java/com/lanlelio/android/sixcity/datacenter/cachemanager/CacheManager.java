/*
 * Stores serializable objects in a SQLite "cache" table under a string key, with a write
 * timestamp, and returns them only while they are younger than an age the caller gives. saveCache
 * first looks the key up, serializes the object, then updates the existing row or inserts a new
 * one. getCache reads the timestamp and blob, applies the age check, and deserializes after
 * closing the database. Both methods open the database into the shared instance field and close it
 * before returning, so they share that field across calls.
 */
package com.lanlelio.android.sixcity.datacenter.cachemanager;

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
	
	/**
	 * Static and built only by the first constructor call, so the Context passed to any later
	 * constructor is ignored.
	 */
	private static DatabaseHelper dbHelper = null;
	
	private static CacheManager instance = null;
	
	private SQLiteDatabase database;
	
	public CacheManager(Context context){
		if(dbHelper == null){
			dbHelper = new DatabaseHelper(context, "cache_db", 1);
		}
	}
	
	public static CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}
	
	private Cursor queryCache(String args, String[] columns,SQLiteDatabase sqLiteDatabase) {
		return sqLiteDatabase.query("cache", columns,
				"cachekey" + "=?", new String[]{args}, null, null, null);
	}
	
	/**
	 * The existence check must come before the write because it decides between UPDATE and INSERT.
	 * If serialization returns null, nothing is written, but the database is still closed.
	 */
	public void saveCache(Object object,String key) {
		database = dbHelper.getReadableDatabase();
		Cursor cursor = queryCache(key, new String[] {"responsevalue"},database);
		Boolean hasKeyData = cursor.moveToFirst();
		cursor.close();
		byte[] byts = serialize(object);
		if (byts != null) {
			if (hasKeyData) {
				StringBuilder sqls = new StringBuilder();
				sqls.append("UPDATE ").append("cache").append(" SET ")
						.append("responsevalue").append("=?,").append("createtime")
						.append("=? WHERE ").append("cachekey").append("=?");
				database.execSQL(sqls.toString(), new Object[] { byts, System.currentTimeMillis(),key});
			} else {
				StringBuilder sqls = new StringBuilder();
				// Values are positional: the first column gets null, then key, time and blob, so
				// the table's column order must match.
				sqls.append("INSERT INTO ").append("cache")
						.append(" VALUES (null,?,?,?)");
				database.execSQL(sqls.toString(), new Object[] {key,System.currentTimeMillis(), byts });
			}
		}
		database.close();
	}
	
	/**
	 * Returns null when writing the object throws an IOException, so a value that cannot be
	 * serialized is silently not stored.
	 */
	public static byte[] serialize(Object object) {
		byte[] bytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			// 序列化
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
		} catch (IOException e) {
			return bytes;
		} finally {
			try {
				oos.close();
			} catch (IOException e) {
			}
		}
		bytes = baos.toByteArray();
		return bytes;
	}
	
	public Object getCache(String key,long cacheTimeMillis) {
		database = dbHelper.getReadableDatabase();
		Cursor cursor = queryCache(key, new String[] {"createtime","responsevalue"},database);
		Object object = null;
		boolean haveKey = cursor.moveToFirst();
		byte[] bytes = null;
		if(haveKey){
			long createTime = cursor.getLong(0);
			// With cacheTimeMillis 60000, a row written 30000 ms ago passes (30000 < 60000). At
			// exactly 60000 ms it is treated as missing, and a zero or negative age never hits.
			if(System.currentTimeMillis()-createTime<cacheTimeMillis){
				bytes = cursor.getBlob(1);
			}
		}
		cursor.close();
		database.close();
		if (bytes != null) {
			object = deserialize(bytes);
		}
		return object;
	}
	
	/**
	 * Yields null for null input and for any exception while reading, so callers cannot tell a
	 * failure from a miss.
	 */
	public static Object deserialize(byte[] byts) {
		ObjectInputStream ois = null;
		ByteArrayInputStream bais = null;
		Object object = null;
		if (byts != null) {
			try {
				// 反序列化
				bais = new ByteArrayInputStream(byts);
				ois = new ObjectInputStream(bais);
				object = ois.readObject();
			} catch (Exception e) {
			} finally {
				try {
					ois.close();
				} catch (Throwable e) {
				}
			}
		}
		return object;
	}
	
}
