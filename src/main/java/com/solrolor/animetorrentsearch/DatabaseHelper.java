/*
 * Opens the favourites database for DbAdapter and builds its single table the first time the file
 * is made. SQLiteOpenHelper picks between onCreate and onUpgrade from the version stored in the
 * file.
 */
package com.solrolor.animetorrentsearch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the favourites table used by DbAdapter. Its readers take columns 0 to 3 as name, type,
 * size and link, so the id comes last. AUTOINCREMENT makes SQLite keep the row in sqlite_sequence
 * that DbAdapter.resetID clears.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NOME_DATABASE = "preferiti.db";
    /**
     * Android compares this with the version saved in the database file and calls onUpgrade only
     * when this one is higher, so raising it without upgrade steps leaves an installed table
     * unchanged.
     */
    private static final int VERSIONE_DATABASE = 1;

    public DatabaseHelper(Context context) {
        super(context, NOME_DATABASE, null, VERSIONE_DATABASE);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE preferiti (nome TEXT, tipo TEXT, dimensione TEXT, link TEXT, "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
