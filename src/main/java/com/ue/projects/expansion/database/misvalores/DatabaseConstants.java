/*
 * Names the favourites table and its columns, which are shared by the create statement, the
 * queries in Database and the upgrade list.
 */
package com.ue.projects.expansion.database.misvalores;

import java.util.ArrayList;
import java.util.Arrays;

public class DatabaseConstants
{
    //****************************************************************************************
    // FAVORITOS
    //****************************************************************************************
    static final String FAVORITOS_TABLE = "favoritos";

    public static final String FAVORITOS_KEY_CODE_INSTRUMENT = "id";
    public static final String FAVORITOS_KEY_CODE_INSTRUMENT_PARENT = "id_parent";
    public static final String FAVORITOS_KEY_NAME = "name";
    public static final String FAVORITOS_KEY_TYPE_ELEMENT = "type_element";
    public static final String FAVORITOS_KEY_ORDER = "fav_order";

    /**
     * dropTables removes exactly these tables, so a table added to creates must also be listed
     * here to be rebuilt after a failed upgrade.
     */
    static ArrayList<String> tables = new ArrayList<>(
            Arrays.asList(
                    FAVORITOS_TABLE
            )
    );

    /**
     * Each inner array holds the statements for one version step, and onUpgrade runs the last
     * (newVersion - oldVersion) entries in order. The single step adds fav_order with the same
     * default as the create statement, so upgraded and newly created tables match.
     */
    public static final String[][] DB_UPGRADES = {
            {
                "ALTER TABLE " + FAVORITOS_TABLE
                        + " ADD COLUMN "
                        + FAVORITOS_KEY_ORDER + " integer "
                        + "DEFAULT " + Integer.MAX_VALUE
            }
    };

}
