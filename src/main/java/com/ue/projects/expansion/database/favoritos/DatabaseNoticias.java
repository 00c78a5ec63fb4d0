/*
 * Stores news items marked as favourites in a local SQLite table and reads them back, either as
 * light list rows or as the full item parsed from its saved JSON. Callers build an instance, call
 * open() so the shared SQLiteDatabase field is set, then go through the static helpers or the
 * public instance methods. Adding and removing are one call, toggle_fav: it checks the count cap,
 * then tries an insert, and a primary-key clash on the item id turns that into a delete. The
 * nested open helper creates the schema from DatabaseNoticiasConfiguration and runs version
 * upgrades.
 */
package com.ue.projects.expansion.database.favoritos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.ue.projects.expansion.datatypes.favoritos.FavoritosItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.Multimedia;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo;
import com.ue.projects.framework.uecmsparser.parsers.noticias.UECMSParser;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DatabaseNoticias {
    /**
     * Null until open() runs; every query method uses it, so open() must come before any of them.
     */
    private SQLiteDatabase db;
    private DBOpenHelper dbHelper;
    private static String TAG = "Database";

    /**
     * Codes returned by toggle_fav: -1 means the cap was reached, 1 means a row was inserted, 0
     * means the item was removed or nothing was stored.
     */
    public static final int MAX_FAV_IN_DATABASE_FLAG = -1;
    public static final int FAV_ADDED = 1;
    public static final int FAV_NOT_ADDED = 0;

    public DatabaseNoticias(Context _context) {

        // Only builds the open helper; no database connection exists until open() is called.
        dbHelper = new DBOpenHelper(_context, DatabaseNoticiasConfiguration.DATABASE_NAME, null, DatabaseNoticiasConfiguration.DATABASE_VERSION);
    }

    // UTILS
    public static int toggle_fav(Context context, DatabaseNoticias db, CMSItem item, String json) {
        // A null instance gives FAV_NOT_ADDED. The cap applies only to items not yet stored: with
        // 400 rows, a new item returns -1, but an item that is already stored still reaches
        // toggle_Fav and is removed.
        if (null != db) {
            if (!db.isFavorito(item) && db.getFavCount() >= DatabaseNoticiasConstants.MAX_FAV_DATABASE_RECORS) {
                return MAX_FAV_IN_DATABASE_FLAG;
            } else {
                return db.toggle_Fav(context, item, json);
            }
        } else return FAV_NOT_ADDED;
    }

    /**
     * Unlike toggle_fav and checkFavorito, this and the other static helpers below do not check db
     * for null.
     */
    public static int getFavCount(DatabaseNoticias db) {
        return db.getFavCount();
    }

    public static CMSList getFavList(DatabaseNoticias db) {
        return db.getFav();
    }

    public static ArrayList<String> getFavListIds(DatabaseNoticias db) {
        return db.getFavListIds();
    }

    /**
     * Deletes the rows, then empties the caller's list in place, so after the call the passed list
     * has no items.
     */
    public static void deleteFavoritosList(DatabaseNoticias db, CMSList listaFavoritos) {
        db.deleteMultipleFavoritosItems(listaFavoritos);
        listaFavoritos.clear();
    }

    public static void deleteFavoritosList(DatabaseNoticias db, ArrayList<CMSItem> listaFavoritos) {
        db.deleteMultipleFavoritosItems(listaFavoritos);
        listaFavoritos.clear();
    }

    public static boolean checkFavorito(DatabaseNoticias db, CMSItem item) {
        return (null != db) ? db.isFavorito(item) : false;
    }

    /**
     * Database operations
     */

    public void open() {
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("PRAGMA foreign_keys=ON;");
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Throws if open() was never called, because db is still null.
     */
    public void close() {
        db.close();
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    /**
     * [DataBase][Favoritos] general operations
     */
    private int toggle_Fav(Context context, CMSItem item, String json) {
        // Builds one row from the item and its optional JSON. It returns 1 only when a new row is
        // inserted; removing an existing favourite, an SQL error, or a null item or empty id all
        // return 0.
        ContentValues values = new ContentValues();

        // Check if item is valid
        if (item != null && !TextUtils.isEmpty(item.getId())) {
            // Every text column gets "" rather than null when the source value is empty.
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_ID, (TextUtils.isEmpty(item.getId())) ? "" : item.getId());
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_SECCION, (TextUtils.isEmpty(item.getSectionName())) ? "" : item.getSectionName());
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_CINTILLO, (TextUtils.isEmpty(item.getCintillo())) ? "" : item.getCintillo());
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_TITULAR, (TextUtils.isEmpty(item.getTitulo())) ? "" : item.getTitulo());
            // Author is taken from the first signature only: the name upper-cased and converted
            // from HTML to plain text, then " | " and the location if there is one. A name "abc"
            // with location "def" gives "ABC | def"; with no name it is just "def".
            String autor = "";
            if (item.getFirmas() != null && item.getFirmas().size() > 0) {
                if (!TextUtils.isEmpty(item.getFirmas().get(0).getName())) {
                    autor = Html.fromHtml(item.getFirmas().get(0).getName().toUpperCase()).toString();
                    if (!TextUtils.isEmpty(item.getFirmas().get(0).getLocation())) {
                        autor = autor + " | " + Html.fromHtml(item.getFirmas().get(0).getLocation());
                    }
                } else {
                    if (!TextUtils.isEmpty(item.getFirmas().get(0).getLocation())) {
                        autor = Html.fromHtml(item.getFirmas().get(0).getLocation()).toString();
                    }
                }
            }
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_AUTOR, autor);
            // The date is saved with a year-first pattern, so rows with the same offset sort by
            // time when fecha is ordered as text.
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_FECHA, (TextUtils.isEmpty(item.getPublishedAt())) ? "" : item.getFormatPublishedAt("yyyy-MM-dd'T'HH:mm:ssZ"));
            // Image choice: the thumbnail if it is an image, otherwise the first image met while
            // iterating the multimedia map.
            MultimediaImage mh = null;
            if (item.getThumbnail() != null && item.getThumbnail() instanceof MultimediaImage) {
                mh = (MultimediaImage) item.getThumbnail();
            }
            if (mh == null && item.getMultimedia() != null) {
                Iterator iterator = item.getMultimedia().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Multimedia> pair  = (Map.Entry<String, Multimedia>) iterator.next();
                    if (pair.getValue() instanceof MultimediaImage) {
                        mh = (MultimediaImage) pair.getValue();
                        break;
                    }
                }

            }
            // The URL comes from Utils.getPhantomImage. If that is empty, the URL of the first
            // image in the multimedia map is used instead. With no image or no context, the column
            // is not put at all and the insert leaves it unset.
            String multimedia = "";
            if (mh != null && context != null) {
                multimedia = Utils.getPhantomImage(context, mh, false);

                if (TextUtils.isEmpty(multimedia)) {
                    Map<String,Multimedia> multimediaItems = item.getMultimedia();
                    if (multimediaItems != null) {
                        Iterator it = multimediaItems.keySet().iterator();
                        while (it.hasNext()) {
                            Multimedia auxMultimedia = multimediaItems.get(it.next());
                            if (auxMultimedia instanceof MultimediaImage) {
                                multimedia = ((MultimediaImage) auxMultimedia).getUrl();
                                break;
                            }
                        }
                    }
                }

                values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_MULTIMEDIA_URL, multimedia);
            }

            // Booleans go through ContentValues and are read back in rowToFavoritosItem as an int
            // greater than 0.
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_IS_PREMIUM, item.isPremium());
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_IS_SPECIAL, item.isSpecial());

            int tieneVideo = 0;

            if (item instanceof NoticiaItem){
                NoticiaItem noticiaItem = (NoticiaItem) item;
                if (noticiaItem.hasVideoPrincipal()) tieneVideo = 1;
            }

            // The video id is the thumbnail's id only when the thumbnail is a video. tiene_video
            // is 1 only for a NoticiaItem that has a main video.
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_KALTURA_ID, (item.getThumbnail() != null && item.getThumbnail() instanceof MultimediaVideo) ? item.getThumbnail().getId() : "");
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_TIENE_VIDEO, tieneVideo);

            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_TIPO_ELEMENTO, (TextUtils.isEmpty(item.getType())) ? "" : item.getType());
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_ITEM_URL, (TextUtils.isEmpty(item.getLink())) ? "" : item.getLink());
            values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_ITEM_JSON, (TextUtils.isEmpty(json)) ? "" : json);

            long resultado = -1;

            // id is the table's primary key, so inserting an id that is already stored raises
            // SQLiteConstraintException. That case is what turns the insert into a delete, and
            // resultado stays -1 so the method returns 0.
            try {
                // Try to insert item. If it exist, throws an exception
                resultado = db.insertOrThrow(DatabaseNoticiasConstants.FAVORITOS_TABLE, null, values);
                // If doesn't exist, added OK
                Log.d(TAG, "[" + TAG + "][toggle_Fav]: Add");

            } catch (SQLiteConstraintException e) {
                // If exist, delete
                // Delete by ID Key
                db.delete(DatabaseNoticiasConstants.FAVORITOS_TABLE, DatabaseNoticiasConstants.FAVORITOS_KEY_ID + " = ?", new String[]{String.valueOf(item.getId())});
                Log.d(TAG, "[" + TAG + "][toggle_Fav]: Delete");
            } catch (SQLiteException e) {
                Log.d(TAG, "[" + TAG + "][toggle_Fav]: SQLite Error");
                e.printStackTrace();
            }

            values.clear();
            // resultado is the new row id on success and stays -1 on either exception.
            return (resultado == -1) ? 0 : 1;

        }
        return 0;
    }

    /**
     * Matches on id only. Any query error is printed and the item counts as not favourite.
     */
    private boolean isFavorito(CMSItem item) {
        boolean esFavorito = false;
        if (item != null) {
            Cursor cursor = null;
            try {
                cursor = db.query(
                        DatabaseNoticiasConstants.FAVORITOS_TABLE,
                        null, DatabaseNoticiasConstants.FAVORITOS_KEY_ID + " = ?", new String[]{String.valueOf(item.getId())}, null, null,
                        null);
                esFavorito = (cursor != null && cursor.getCount() > 0);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return esFavorito;
    }

    /**
     * Replaces only the stored JSON. An empty or null favJson is saved as "". Returns false when
     * no row has that id.
     */
    public boolean updateFavJson(String favId, String favJson) {
        ContentValues values = new ContentValues();
        values.put(DatabaseNoticiasConstants.FAVORITOS_KEY_ITEM_JSON, (TextUtils.isEmpty(favJson)) ? "" : favJson);

        int updated = db.update(DatabaseNoticiasConstants.FAVORITOS_TABLE,
                values,
                DatabaseNoticiasConstants.FAVORITOS_KEY_ID + " = ?",
                new String[]{String.valueOf(favId)});

        return updated > 0;
    }

    /**
     * Reads only the JSON column for favId and rebuilds the item with the JSON parser using the
     * given rules. Returns null when there is no row or the stored JSON is empty.
     */
    public CMSItem getFavItem(String favId, String rules, String rulesNoticia) {
        String json = null;

        Cursor cursor = null;
        try {
            cursor = db.query(
                    DatabaseNoticiasConstants.FAVORITOS_TABLE,
                    new String[]{DatabaseNoticiasConstants.FAVORITOS_KEY_ITEM_JSON},
                    DatabaseNoticiasConstants.FAVORITOS_KEY_ID + " = ?",
                    new String[]{String.valueOf(favId)},
                    null,
                    null,
                    null);

            // id is the primary key, so there is at most one row; the loop keeps the last value
            // read.
            while (cursor.moveToNext()) {
                json = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_ITEM_JSON));
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        CMSItem item = null;
        if (!TextUtils.isEmpty(json)) {
            item = UECMSParser.getInstance(UECMSParser.TypeService.JSON, false, false).parseItem(json, rules, rulesNoticia);
        }

        return item;
    }

    /**
     * Loads every stored favourite, newest fecha first. The JSON column is left out, so each
     * FavoritosItem holds only the list fields, and getFavItem is needed for the full item.
     */
    private CMSList getFav() {
        CMSList lista = new CMSList();

        Cursor cursor = null;
        try {
            cursor = db.query(
                    DatabaseNoticiasConstants.FAVORITOS_TABLE,
                    new String[]{DatabaseNoticiasConstants.FAVORITOS_KEY_ID,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_SECCION,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_CINTILLO,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_TITULAR,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_AUTOR,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_FECHA,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_IS_PREMIUM,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_IS_SPECIAL,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_MULTIMEDIA_URL,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_TIENE_VIDEO,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_TIPO_ELEMENTO,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_ITEM_URL,
                            DatabaseNoticiasConstants.FAVORITOS_KEY_KALTURA_ID
                    },
                    null,
                    null,
                    null,
                    null,
                    DatabaseNoticiasConstants.FAVORITOS_KEY_FECHA + " DESC"
            );

            // Parser to object
            cursor.moveToFirst();
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop does
            // not run and an empty list is returned.
            while (!cursor.isAfterLast()) {
                CMSItem favItem = rowToFavoritosItem(cursor);
                lista.add(favItem);
                cursor.moveToNext();
            }
        } finally {

            if (cursor != null) cursor.close();
        }
        return lista;
    }

    /**
     * Same order as getFav, so the ids line up with that list position by position.
     */
    private ArrayList<String> getFavListIds() {
        ArrayList<String> lista = new ArrayList<String>();

        Cursor cursor = null;
        try {
            cursor = db.query(
                    DatabaseNoticiasConstants.FAVORITOS_TABLE,
                    new String[]{DatabaseNoticiasConstants.FAVORITOS_KEY_ID},
                    null,
                    null,
                    null,
                    null,
                    DatabaseNoticiasConstants.FAVORITOS_KEY_FECHA + " DESC"
            );

            // Parser to object
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                lista.add(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_ID)));
                cursor.moveToNext();
            }
        } finally {

            if (cursor != null) cursor.close();
        }
        return lista;
    }

    /**
     * count(*) always yields exactly one row, so count ends as the table size.
     */
    private int getFavCount() {

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.query(
                    DatabaseNoticiasConstants.FAVORITOS_TABLE,
                    new String[]{"count(*)"},
                    null,
                    null,
                    null,
                    null,
                    null
            );

            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }

        } finally {

            if (cursor != null) cursor.close();
        }

        return count;
    }

    /**
     * A null list, or a list with no items, deletes nothing.
     */
    private void deleteMultipleFavoritosItems(CMSList listaFavoritos) {
        if (listaFavoritos != null && listaFavoritos.getCMSListItems() != null) {
            deleteFavoritosByIds(listaFavoritos.getCMSListItems());
        }
    }

    private void deleteMultipleFavoritosItems(ArrayList<CMSItem> listaFavoritos) {
        if (listaFavoritos != null && !listaFavoritos.isEmpty()) {
            deleteFavoritosByIds(listaFavoritos);
        }
    }

    /**
     * Builds one "?" per non-null item so ids are bound, not spliced into the SQL. Three items
     * with one null give "id IN (?, ?)" with two arguments. When every item is null the method
     * returns before calling delete.
     */
    private void deleteFavoritosByIds(Iterable<? extends CMSItem> items) {
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> placeholders = new ArrayList<String>();
        for (CMSItem item : items) {
            if (item != null) {
                ids.add(String.valueOf(item.getId()));
                placeholders.add("?");
            }
        }
        if (ids.isEmpty()) return;
        db.delete(DatabaseNoticiasConstants.FAVORITOS_TABLE,
                DatabaseNoticiasConstants.FAVORITOS_KEY_ID + " IN (" + TextUtils.join(", ", placeholders) + ")",
                ids.toArray(new String[0]));
    }


    /**
     * Removes the single row whose id matches the given item; a null item does nothing.
     */
    private void deleteFavoritoItem(FavoritosItem favoritoItem) {
        if (favoritoItem != null) {
            db.delete(DatabaseNoticiasConstants.FAVORITOS_TABLE, DatabaseNoticiasConstants.FAVORITOS_KEY_ID + " = ?", new String[]{String.valueOf(favoritoItem.getId())});
        }
    }

    /**
     * Columns are looked up by name, so the cursor must contain all thirteen columns selected in
     * getFav, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private CMSItem rowToFavoritosItem(Cursor cur) {
        CMSItem item = new FavoritosItem(
                cur.getString(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_ID)),
                cur.getString(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_SECCION)),
                cur.getString(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_CINTILLO)),
                cur.getString(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_TITULAR)),
                cur.getString(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_FECHA)),
                (cur.getInt(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_IS_PREMIUM)) > 0),
                (cur.getInt(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_IS_SPECIAL)) > 0),
                cur.getString(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_AUTOR)),
                cur.getString(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_MULTIMEDIA_URL)),
                cur.getInt(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_TIENE_VIDEO)),
                cur.getString(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_TIPO_ELEMENTO)),
                cur.getString(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_ITEM_URL)),
                cur.getString(cur.getColumnIndexOrThrow(DatabaseNoticiasConstants.FAVORITOS_KEY_KALTURA_ID))
        );
        return item;
    }

    /**
     * Creates the schema on first open and migrates it when DATABASE_VERSION is higher than the
     * stored version.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {

        private DBOpenHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Drops each table listed in DatabaseNoticiasConstants.tables; used before rebuilding the
         * schema after a failed upgrade.
         */
        static void dropTables(SQLiteDatabase db) throws SQLiteException {
            for (String table : DatabaseNoticiasConstants.tables)
                db.execSQL("DROP TABLE IF EXISTS " + table);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs each CREATE statement from DatabaseNoticiasConfiguration.creates in list order.
            for (String create : DatabaseNoticiasConfiguration.creates) {
                db.execSQL(create);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Version 2 adds the premium and special columns, with text default 'false', to a
            // version-1 table.
            if (newVersion == 2 && oldVersion == 1) {
                db.execSQL("ALTER TABLE " + DatabaseNoticiasConstants.FAVORITOS_TABLE + " ADD COLUMN " + DatabaseNoticiasConstants.FAVORITOS_KEY_IS_PREMIUM + " text DEFAULT 'false'");
                db.execSQL("ALTER TABLE " + DatabaseNoticiasConstants.FAVORITOS_TABLE + " ADD COLUMN " + DatabaseNoticiasConstants.FAVORITOS_KEY_IS_SPECIAL + " text DEFAULT 'false'");
            }

            try {
                // Applies the last numVersions batches of DB_UPGRADES, one batch per version step,
                // skipping empty statements. If any statement throws, every table is dropped and
                // recreated empty, so the stored favourites are lost.
                int numVersions = newVersion - oldVersion;
                int lastVersion = DatabaseNoticiasConstants.DB_UPGRADES.length;
                // loop getting and performing upgrades
                for (int version = lastVersion - numVersions; version < lastVersion; version++) {
                    String queries[] = DatabaseNoticiasConstants.DB_UPGRADES[version];
                    for (String query : queries) {
                        if (!TextUtils.isEmpty(query)) {
                            db.execSQL(query);
                        }
                    }
                }
            } catch (Exception e) {
                // drop existing tables
                dropTables(db);

                // create the most current
                onCreate(db);
            }

        }

    }
}
