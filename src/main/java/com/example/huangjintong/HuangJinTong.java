/*
 * Opens the SQLite file named by the caller and, when the file is first created, builds one Config
 * table whose feedbacktime column FeedBack uses for its submission interval.
 */
package com.example.huangjintong;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HuangJinTong extends SQLiteOpenHelper {

    private static final String TAG = "huangjintong";

    private final Context mContext;

    /**
     * Every column except id is text, so a time written as a number is read back as a string and
     * parsed.
     */
    public static final String CREATE_CONFIG = "create table Config ("
            + "id integer primary key autoincrement, "
            + "feedbacktime text,"
            + "lineurl text, "
            + "shieidurl text, "
            + "other text)";

    public HuangJinTong(Context mContext,String name, SQLiteDatabase.CursorFactory factory, int version){
        super(mContext,name,factory,version);
        this.mContext = mContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CONFIG);

    }

    /**
     * Empty, so raising the version number leaves the existing table untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
