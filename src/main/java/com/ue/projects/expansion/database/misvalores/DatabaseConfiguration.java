/*
 * Holds the SQLite file name, the schema version whose increase triggers onUpgrade, and the create
 * statements that Database's nested open helper runs on a new file.
 */
package com.ue.projects.expansion.database.misvalores;

import java.util.ArrayList;
import java.util.Arrays;

public class DatabaseConfiguration
{
    static final String DATABASE_NAME = "Expansion.db";
    static final int DATABASE_VERSION = 3;

    /**
     * The code column is the primary key, which toggle_Fav relies on to turn a duplicate insert
     * into a delete. fav_order defaults to Integer.MAX_VALUE.
     */
    static final String FAVORITOS =
            "create table " + DatabaseConstants.FAVORITOS_TABLE
                    + "(" + DatabaseConstants.FAVORITOS_KEY_TYPE_ELEMENT + " integer, "
                    + DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT + " text, "
                    + DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT_PARENT + " text, "
                    + DatabaseConstants.FAVORITOS_KEY_NAME + " text, "
                    + DatabaseConstants.FAVORITOS_KEY_ORDER + " integer DEFAULT " + Integer.MAX_VALUE + ", "
                    + "primary key (" + DatabaseConstants.FAVORITOS_KEY_CODE_INSTRUMENT + ")"
                    + ");";

    static ArrayList<String> creates = new ArrayList<>(
        Arrays.asList(FAVORITOS)
    );
}
