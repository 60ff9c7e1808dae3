/*
 * Creates the local SQLite schema the first time the database file is made: a response cache
 * table, a search history table and a website table, each keyed by an autoincrement _id. The name
 * and version come from the caller, and onCreate runs only when the database does not exist yet.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sqlCache = new StringBuilder();
        // Columns other than _id are declared without a type, so SQLite keeps each value with
        // whatever type it was inserted as.
        sqlCache.append("create table ").append("cache").append("(_id integer primary key autoincrement ,")
                .append("cachekey").append(",").append("createtime").append(",")
                .append("responsevalue").append(")");


        StringBuilder sqlSearchInfo = new StringBuilder();
        sqlSearchInfo.append("create table ").append("search_info").append("(_id integer primary key autoincrement , ")
                .append("keyword").append(",").append("time").append(")");

        StringBuilder sqlWebsite= new StringBuilder();
        sqlWebsite.append("create table ").append("website").append("(_id integer primary key autoincrement ,")
                .append("SearchUrl").append(",").append("isCheck").append(")");

        db.execSQL(sqlCache.toString());
        db.execSQL(sqlSearchInfo.toString());
        db.execSQL(sqlWebsite.toString());

        StringBuilder keyWordsSQL = new StringBuilder();
        // The unique index makes a second insert of the same keyword fail with a constraint error,
        // so each search term is stored once.
        keyWordsSQL.append("CREATE UNIQUE INDEX ").append("keyword_index").append(" ON ")
                .append("search_info").append("(").append("keyword").append(");");
        db.execSQL(keyWordsSQL.toString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < newVersion) {
            for (int i = oldVersion + 1; i <= newVersion; i++) {
            }
        }

    }
}
