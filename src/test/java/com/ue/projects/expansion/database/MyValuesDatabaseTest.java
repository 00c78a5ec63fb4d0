/*
 * Tests the static favourites helpers. toggle_fav returns true when it adds an item and false when
 * it removes it, and checkFavorito agrees with both. getFavList follows the stored positions.
 * updatePos returns false for an item that was never stored. deleteFavoritosList empties both the
 * list passed in and the store. Each test expects to start from empty storage.
 */
package com.ue.projects.expansion.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ue.projects.expansion.database.misvalores.Database;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresItem;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My Values: the star adds and removes a value, the list keeps the user's order. */
@RunWith(RobolectricTestRunner.class)
public class MyValuesDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void starTogglesAValue() {
        MisValoresItem san = new MisValoresItem("SAN", "SANTANDER", MisValoresItem.TYPE_ELEMENT_VALOR, 0);
        // The first toggle adds the value, so it returns true; the second removes it.
        assertTrue(Database.toggle_fav(context, san));
        assertTrue(Database.checkFavorito(context, san));
        assertFalse(Database.toggle_fav(context, san));
        assertFalse(Database.checkFavorito(context, san));
        assertTrue(Database.getFavList(context).isEmpty());
    }

    @Test
    public void listFollowsTheStoredOrderAndDeletes() {
        MisValoresItem san = new MisValoresItem("SAN", "SANTANDER", MisValoresItem.TYPE_ELEMENT_VALOR, 0);
        MisValoresItem ibex = new MisValoresItem("I.IB", "IBEX 35", MisValoresItem.TYPE_ELEMENT_INDICE, 1);
        Database.toggle_fav(context, san);
        Database.toggle_fav(context, ibex);
        // With SAN moved to position 5 it sorts after the index, so the list reads I.IB, SAN.
        assertTrue(Database.updatePos(context, san, 5));
        MisValoresList list = Database.getFavList(context);
        assertEquals("I.IB", list.get(0).getCodigoInstrumento());
        assertEquals("SAN", list.get(1).getCodigoInstrumento());
        // BBVA was never stored, so no position is updated and the call returns false.
        assertFalse(Database.updatePos(context, new MisValoresItem("BBVA", "BBVA", MisValoresItem.TYPE_ELEMENT_VALOR, 0), 2));

        // The list object itself is emptied as well, as the next assertion checks.
        Database.deleteFavoritosList(context, list);
        assertTrue(list.isEmpty());
        assertTrue(Database.getFavList(context).isEmpty());
    }
}
