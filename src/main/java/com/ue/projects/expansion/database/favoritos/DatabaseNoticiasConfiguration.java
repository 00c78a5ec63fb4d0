/*
 * Holds the database file name, schema version and CREATE statements that the open helper uses to
 * build the favourites table.
 */
package com.ue.projects.expansion.database.favoritos;

import java.util.ArrayList;
import java.util.Arrays;

public class DatabaseNoticiasConfiguration {

    // DB
    static final String DATABASE_NAME = "ExpansionNoticiasFavoritos.db";
    /**
     * A raised version makes onUpgrade read more DB_UPGRADES batches.
     */
    static final int DATABASE_VERSION = 2;
    /**
     * Column names must match the key constants, including "authr" for the author column.
     */
    static final String FAVORITOS = "create table favoritos_noticias(id text, seccion text, cintillo text, titular text, authr text, fecha text, is_premium text DEFAULT 'false', is_special text DEFAULT 'false', multimedia_url text, " +
            "tiene_video integer, tipo_elemento text, id_kaltura text, item_url text, item_json text, primary key (id));";

    // DB Versions
    // 2: add is_special and is_premium fields ('false' by default)

    static ArrayList<String> creates = new ArrayList<String>(Arrays.asList(
            FAVORITOS
    ));
}
