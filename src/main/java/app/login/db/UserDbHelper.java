/*
 * Opens the SDK's SQLite file sjsdk.db under a given path prefix, at schema version 1.
 */
package app.login.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens dbPath + "sjsdk.db"; UserStore creates its tables itself.
 */
public class UserDbHelper extends SQLiteOpenHelper {

    public UserDbHelper(Context context, String dbPath) {
        // The prefix is joined as is, so it needs its own trailing separator: "/data/x/" gives
        // "/data/x/sjsdk.db". onUpgrade only runs if the version number rises.
        super(context, dbPath + "sjsdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
