/*
 * Applies schema changes when the SQLite database version rises. Only one step exists: an upgrade
 * that crosses version 100 drops a fixed set of tables. Every other version pair only logs.
 */
package com.welvatix.db.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DbUpgradeHelper {

    private static final String TAG = "DbUpgradeHelper";
    private static final boolean DEBUG_ON = true;

    public static void doUpgrade(Context context, SQLiteDatabase dataBase, int oldVersion, int newVersion) {

        Log.d(TAG, "doUpgrade oldVersion= " + oldVersion + " newVersion = " + newVersion);
        Log.d(TAG, "doUpgrade dbname= welvatix_qugo.db");

        // For example, 100 to 101 or 50 to 200 drops the tables, while 101 to 102 does nothing; IF
        // EXISTS keeps an already missing table from raising an error.
        if (oldVersion <= 100 && newVersion > 100) {
            dataBase.execSQL("DROP TABLE IF EXISTS animation");
            dataBase.execSQL("DROP TABLE IF EXISTS animation_avatar");
            dataBase.execSQL("DROP TABLE IF EXISTS animation_group");
            dataBase.execSQL("DROP TABLE IF EXISTS app_cred");
            dataBase.execSQL("DROP TABLE IF EXISTS group_sub_relation");
            dataBase.execSQL("DROP TABLE IF EXISTS groupmetadata");
            dataBase.execSQL("DROP TABLE IF EXISTS groups");
            dataBase.execSQL("DROP TABLE IF EXISTS recent");
            dataBase.execSQL("DROP TABLE IF EXISTS style");
        }
    }
}
