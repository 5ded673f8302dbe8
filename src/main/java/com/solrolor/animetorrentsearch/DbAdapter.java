/*
 * Wraps the favourites table behind open, close, insert, delete and query calls. open builds a
 * DatabaseHelper and takes a writable database, which every other method uses. close closes that
 * helper. Callers must call open before any other method and close once done.
 */
package com.solrolor.animetorrentsearch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbAdapter {
    private final static String TABELLAPREFERITI = "preferiti";
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;

    public DbAdapter(Context context){
        this.context = context;
    }

    /**
     * Returns this so a call can chain straight after open().
     */
    public DbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        System.out.println("APERTODB");
        return this;
    }

    public void close() {
        dbHelper.close();
        System.out.println("CHIUSODB");
    }

    private ContentValues creaContentValues(String nome,String dimensione, String tipo, String link) {
        ContentValues values = new ContentValues();
        values.put("nome", nome);
        values.put("dimensione", dimensione);
        values.put("tipo", tipo);
        values.put("link", link);
        return values;
    }

    /**
     * Returns the new row's id. insertOrThrow throws SQLException on failure instead of returning
     * -1.
     */
    public long AggiungiPreferito(String nome,String dimensione, String tipo, String link){
        return database.insertOrThrow(TABELLAPREFERITI, null, creaContentValues(nome,dimensione,tipo,link));
    }

    /**
     * The name is passed as a bound parameter, and every row whose nome equals it is deleted.
     */
    public void CancellaPreferito(String nome){
        database.execSQL("DELETE FROM preferiti WHERE nome=?", new Object[]{nome});
    }

    /**
     * Returns all columns in table order. The caller must close the cursor.
     */
    public Cursor getPreferiti(){
        return database.rawQuery("SELECT * FROM preferiti", null);
    }

    /**
     * Deleting from sqlite_sequence resets the AUTOINCREMENT counters of every table. Returns true
     * only if some row was removed.
     */
    public boolean resetID(){
        return database.delete("sqlite_sequence", null, null) > 0;
    }

    public boolean cancellatabella(){
        return database.delete(TABELLAPREFERITI, null, null) > 0;
    }
}
