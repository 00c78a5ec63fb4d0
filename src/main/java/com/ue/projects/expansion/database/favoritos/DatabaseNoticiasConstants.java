/*
 * Names the favourites table and its columns, the tables dropped after a failed upgrade, and the
 * cap on stored favourites.
 */
package com.ue.projects.expansion.database.favoritos;

import java.util.ArrayList;
import java.util.Arrays;

public class DatabaseNoticiasConstants {

    // DB Upgrades
    public static final String[][] DB_UPGRADES = {
    };

    // TABLE
    // FAVORITOS
    static final String FAVORITOS_TABLE = "favoritos_noticias";
    /**
     * Each value must match a column in the CREATE statement, because the queries select these
     * names and read them with getColumnIndexOrThrow.
     */
    public static final String FAVORITOS_KEY_ID = "id";
    public static final String FAVORITOS_KEY_SECCION = "seccion";
    public static final String FAVORITOS_KEY_CINTILLO = "cintillo";
    public static final String FAVORITOS_KEY_TITULAR = "titular";
    public static final String FAVORITOS_KEY_AUTOR = "authr";
    public static final String FAVORITOS_KEY_FECHA = "fecha";
    public static final String FAVORITOS_KEY_IS_PREMIUM = "is_premium";
    public static final String FAVORITOS_KEY_IS_SPECIAL = "is_special";
    public static final String FAVORITOS_KEY_MULTIMEDIA_URL = "multimedia_url";
    public static final String FAVORITOS_KEY_TIENE_VIDEO = "tiene_video";
    public static final String FAVORITOS_KEY_TIPO_ELEMENTO = "tipo_elemento";
    public static final String FAVORITOS_KEY_KALTURA_ID = "id_kaltura";

    public static final String FAVORITOS_KEY_ITEM_URL = "item_url";
    public static final String FAVORITOS_KEY_ITEM_JSON = "item_json" ;

    /**
     * Each table here is dropped by dropTables when an upgrade fails.
     */
    static ArrayList<String> tables = new ArrayList<String>(Arrays.asList(
            FAVORITOS_TABLE
    ));

    /**
     * Checked by toggle_fav only for items not yet stored, so removing a favourite still works at
     * the cap.
     */
    public static final int MAX_FAV_DATABASE_RECORS = 400;
}
