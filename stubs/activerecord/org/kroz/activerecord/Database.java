/*
 * Stand-in for the ActiveRecord library org.kroz.activerecord, which no package registry serves:
 * a small working replacement over android.database.sqlite, with only what the app calls.
 */
package org.kroz.activerecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLite database laid out by the builder given to setBuilder; a new version drops and
 * recreates the tables.
 */
public class Database {
    private static DatabaseBuilder builder;
    private final SQLiteOpenHelper helper;
    SQLiteDatabase db;

    public static void setBuilder(DatabaseBuilder b) {
        builder = b;
    }

    public static Database createInstance(Context context, String name, int version) {
        return new Database(context, name, version, builder);
    }

    private Database(Context context, String name, int version, final DatabaseBuilder schema) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema.createStatements()) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (String sql : schema.dropStatements()) db.execSQL(sql);
                onCreate(db);
            }
        };
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void execute(String sql) {
        db.execSQL(sql);
    }
}
