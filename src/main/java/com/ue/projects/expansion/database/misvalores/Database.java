/*
 * Stores the user's favourite instruments in one SQLite table keyed by instrument code, using the
 * platform SQLiteOpenHelper. Each public static helper builds a Database, calls open, runs one
 * private operation on the db field and calls close, so callers never hold a connection. Every
 * helper except getFavList skips the database when the context is null. Items are written from
 * MisValoresItem getters and read back through rowToMisValoresItem in fav_order order. The nested
 * helper takes its create and upgrade statements from DatabaseConfiguration and DatabaseConstants.
 */
package com.ue.projects.expansion.database.misvalores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.ue.projects.expansion.datatypes.misvalores.MisValoresItem;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresList;

public class Database
{
    /**
     * Handles schema creation and upgrade; db is set only by open(), so each private query method
     * needs open() to have run first on the same instance.
     */
    private DBOpenHelper dbHelper;
    /**
     * Null until open() runs; close() calls close on it directly, so close() requires a prior
     * open().
     */
    private SQLiteDatabase db;
    private static String TAG = "Database";

    public Database(Context _context)
    {
        // Constructing the helper does not open the file; the database is created or upgraded on
        // the first getWritableDatabase or getReadableDatabase call in open().
        dbHelper = new DBOpenHelper(_context, DatabaseConfiguration.DATABASE_NAME, null, DatabaseConfiguration.DATABASE_VERSION);
    }

    /**
     * Unlike the other helpers, this one has no null check on context. It returns rows ordered by
     * fav_order, or an empty list when the table is empty.
     */
    public static MisValoresList getFavList(Context context){
        Database database = new Database(context);
        database.open();
        MisValoresList mis_valores_fav = database.getFav();
        database.close();
        return mis_valores_fav;
    }

    /**
     * Deletes each listed item by instrument code within one open/close cycle, then empties the
     * caller's list in memory. The list is cleared even when context is null and nothing was
     * deleted.
     */
    public static void deleteFavoritosList(Context context, MisValoresList listaValores){
        if(context!=null) {
            Database database = new Database(context);
            database.open();
            for (int i = 0; i < listaValores.size(); i++) {
                //Elimino un favorito
                database.deleteFavoritoItem(listaValores.get(i));
            }
            database.close();
        }

        listaValores.clear();
    }

    /**
     * Returns false when context is null, or when no row has the item's code, for example when the
     * item was never saved as a favourite.
     */
    public static boolean updatePos(Context context, MisValoresItem fav_item, int pos) {
        boolean updatePos = false;
        if(context!=null) {
            Database database = new Database(context);
            database.open();
            updatePos = database.updateFavoritoOrder(fav_item, pos);
            database.close();
        }
        return updatePos;
    }

    /**
     * Returns true only when this call added the item. False means it was removed, a
     * non-constraint SQLite error occurred, or context was null.
     */
    public static boolean toggle_fav(Context context, MisValoresItem fav_item){
        boolean isNewFav = false;
        if(context!=null) {
            Database database = new Database(context);
            database.open();
            isNewFav = database.toggle_Fav(fav_item);
            database.close();
        }
        return isNewFav;
    }

    /**
     * True when at least one row holds the item's instrument code; also false when context is
     * null.
     */
    public static boolean checkFavorito(Context context, MisValoresItem item){
        boolean isFav = false;
        if(context!=null) {
            Database database = new Database(context);
            database.open();
            isFav = database.isFavorito(item);
            database.close();
        }
        return isFav;
    }

    public void open() {
        try{
            db = dbHelper.getWritableDatabase();
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
        catch(SQLiteException e){
            db = dbHelper.getReadableDatabase();
        }
    }

    public void close(){
        db.close();
    }

    public boolean isOpen(){
        if(db==null)
            return false;
        return db.isOpen();
    }

    /**
     * Adds or removes in one step. The insert throws a constraint error when a row with the same
     * instrument code exists, because that column is the primary key, and that row is then deleted
     * instead. idBD stays -1 after a delete or any other SQLite error, so the result is true only
     * after a successful insert.
     */
    private boolean toggle_Fav(MisValoresItem item){
        long idBD = -1;
        ContentValues contentValues =  new ContentValues();
        contentValues.put(DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT, item.getCodigoInstrumento());
        contentValues.put(DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT_PARENT, item.getmCodigoInstrumentoParent());
        contentValues.put(DatabaseConstants.FAVORITOS_KEY_NAME, item.getNombreCorto());
        contentValues.put(DatabaseConstants.FAVORITOS_KEY_TYPE_ELEMENT, item.getTypeElement());
        // Writes the item's own order, so the column default applies only to rows that never had
        // this value written.
        contentValues.put(DatabaseConstants.FAVORITOS_KEY_ORDER, item.getOrder());
        try {
            idBD = db.insertOrThrow(DatabaseConstants.FAVORITOS_TABLE, null, contentValues);
            Log.d(TAG, "["+TAG+"][toggle_Fav]: Add");
        }
        catch (SQLiteConstraintException constraintException){//El elemento ya existe por lo que lo elimino
            db.delete(
                DatabaseConstants.FAVORITOS_TABLE,
                DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT + "=?",
                    new String[]{ String.valueOf(item.getCodigoInstrumento()) }
            );
            Log.d(TAG, "["+TAG+"][toggle_Fav]: Delete");
        }
        catch (SQLiteException e){
            Log.d(TAG, "["+TAG+"][toggle_Fav]: SQLite Error");
            e.printStackTrace();
        }

        contentValues.clear();
        return (idBD != -1);
    }

    private boolean isFavorito(MisValoresItem item){
        boolean isFav;
        Cursor cursor = db.query(
                DatabaseConstants.FAVORITOS_TABLE,
                null,
                DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT + " = ?",
                new String[]{ String.valueOf(item.getCodigoInstrumento()) },
                null,
                null,
                null);

        if(cursor.getCount() > 0) {
            isFav = true;
            cursor.close();
        } else{
            isFav = false;
            cursor.close();
        }
        return isFav;
    }

    /**
     * Reads all five stored columns sorted ascending by fav_order, so rows that kept the
     * Integer.MAX_VALUE default come last. Rows with equal order have no defined relative order.
     */
    private MisValoresList getFav(){
        MisValoresList misValoresFav = new MisValoresList();
        Cursor cursor;
        String[] projection = { DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT,
                DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT_PARENT,
                DatabaseConstants.FAVORITOS_KEY_NAME,
                DatabaseConstants.FAVORITOS_KEY_TYPE_ELEMENT,
                DatabaseConstants.FAVORITOS_KEY_ORDER
        };

        cursor = db.query(DatabaseConstants.FAVORITOS_TABLE,
                projection,
                null,
                null,
                null,
                null,
                DatabaseConstants.FAVORITOS_KEY_ORDER);

        // On an empty cursor, moveToFirst leaves the cursor after the last row. The loop body is
        // then skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MisValoresItem misValoresItem = rowToMisValoresItem(cursor);
            misValoresFav.add(misValoresItem);
            cursor.moveToNext();
        }
        cursor.close();
        return misValoresFav;
    }

    /**
     * Rewrites every column along with the new position. The code is matched exactly. Returns true
     * if at least one row changed.
     */
    private boolean updateFavoritoOrder(MisValoresItem item, int pos) {

        ContentValues values = new ContentValues();
        values.put(DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT, item.getCodigoInstrumento());
        values.put(DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT_PARENT, item.getmCodigoInstrumentoParent());
        values.put(DatabaseConstants.FAVORITOS_KEY_NAME, item.getNombreCorto());
        values.put(DatabaseConstants.FAVORITOS_KEY_TYPE_ELEMENT, item.getTypeElement());
        values.put(DatabaseConstants.FAVORITOS_KEY_ORDER, pos);
        return db.update(
                DatabaseConstants.FAVORITOS_TABLE,
                values,
                DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT + " = ?",
                new String[]{ String.valueOf(item.getCodigoInstrumento()) }) > 0;
    }

    /**
     * Removes the row whose code matches. If there is none, nothing happens, so deleting an
     * unsaved item has no effect.
     */
    private void deleteFavoritoItem(MisValoresItem item){
        db.delete(
                DatabaseConstants.FAVORITOS_TABLE,
                DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT + "=?",
                new String[]{ String.valueOf(item.getCodigoInstrumento()) }
        );
    }

    /**
     * Relies on the cursor holding the code, name, type, order and parent code columns, as
     * getFav's projection provides; getColumnIndex returns -1 for a column absent from the cursor.
     */
    private MisValoresItem rowToMisValoresItem(Cursor cur){
        MisValoresItem item = new MisValoresItem(cur.getString(cur.getColumnIndex(DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT)),
                cur.getString(cur.getColumnIndex(DatabaseConstants.FAVORITOS_KEY_NAME)),
                cur.getInt(cur.getColumnIndex(DatabaseConstants.FAVORITOS_KEY_TYPE_ELEMENT)),
                cur.getInt(cur.getColumnIndex(DatabaseConstants.FAVORITOS_KEY_ORDER)));
        // The parent code is set after construction because the constructor takes only four
        // values.
        item.setmCodigoInstrumentoParent(cur.getString(cur.getColumnIndex(DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT_PARENT)));
        return item;
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Drops every table listed in DatabaseConstants.tables; IF EXISTS lets it run on a partly
         * built schema.
         */
        static void dropTables(SQLiteDatabase db) throws SQLiteException {
            for(String table : DatabaseConstants.tables){
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs each statement in DatabaseConfiguration.creates, in list order, when the
            // database file is first created.
            for(String s : DatabaseConfiguration.creates){
                db.execSQL(s);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {

                // Applies the last (newVersion - oldVersion) entries of DB_UPGRADES in order,
                // skipping empty statements. For example, from version 2 to 3 there is one step
                // and one entry, so i starts at 0 and only entry 0 runs.
                int total_updates = (newVersion - oldVersion);
                int size_updates = DatabaseConstants.DB_UPGRADES.length;
                for (int i = (size_updates - total_updates); i < size_updates; i++){
                    for (String DBUpdate : DatabaseConstants.DB_UPGRADES[i]) {
                        if(!TextUtils.isEmpty(DBUpdate)) db.execSQL(DBUpdate);
                    }
                }

            }
            catch (Exception e){
                // Any failure during the upgrade drops all tables and recreates them empty, so
                // stored favourites are lost instead of being left in a half-upgraded schema.
                dropTables(db);
                onCreate(db);
            }
        }

    }
}
