/*
 * Runs the DAO on a worker thread and blocks on get(), so an assertion failure inside the task
 * fails the test as an ExecutionException. The sequence checks that an empty table has no last
 * position and that sections are listed by their position field, not by insertion order. It also
 * checks that moving a section to position 0 puts it first, and that deleting by URL removes only
 * that section.
 */
package com.ue.projects.expansion.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ue.projects.expansion.database.room.MySectionDatabase;
import com.ue.projects.expansion.database.room.dao.MySectionDao;
import com.ue.projects.expansion.database.room.entity.MySection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

/** "My section": the sections the user adds, in their order, found and removed by URL. */
@RunWith(RobolectricTestRunner.class)
public class MySectionDatabaseTest {

    @Test
    public void sectionsAreKeptInOrderAndRemovedByUrl() throws Exception {
        // Room refuses queries on the main thread; the app runs them on a worker too
        Executors.newSingleThreadExecutor().submit(() -> {
            // The DAO comes from the database for the test application's context.
            MySectionDao dao = MySectionDatabase.getDatabase(RuntimeEnvironment.getApplication()).mySectionDao();
            // The table is empty, so there is no highest position.
            assertNull(dao.getLastPosition());
            dao.insert(new MySection("mercados", "Mercados", "https://www.site.example/mercados.html", null, "noticias", 2));
            dao.insert(new MySection("empresas", "Empresas", "https://www.site.example/empresas.html", null, "noticias", 1));
            assertEquals(2, dao.count());
            // empresas was inserted second, but its position 1 is lower than 2.
            assertEquals("empresas", dao.getAll().get(0).getIdSection());
            // The highest position, 2, not the row count.
            assertEquals(Integer.valueOf(2), dao.getLastPosition());
            MySection found = dao.findByUrl("https://www.site.example/mercados.html");
            assertEquals("Mercados", found.getNameSection());

            // Position 0 is lower than empresas' 1, so mercados moves to the front.
            dao.setPosition(found.getId(), 0);
            assertEquals("mercados", dao.getAll().get(0).getIdSection());
            dao.deleteBySectionUrl("https://www.site.example/empresas.html");
            assertEquals(1, dao.count());
            return null;
        }).get();
    }
}
