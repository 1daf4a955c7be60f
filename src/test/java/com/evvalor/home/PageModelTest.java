/*
 * Checks PageModel's storage in the app database and how it encodes page values as numbers joined
 * by |, under Robolectric so that App.initDB can open the database.
 */
package com.evvalor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageModelTest {

    @Test
    public void pagesAreStoredFoundChangedAndDeleted() {
        // The database must be set up before any store or find.
        App.initDB(RuntimeEnvironment.getApplication());
        PageModel room = new PageModel();
        room.type = HomePagerAdapter.FRAGMENT_ROOM;
        room.name = "Attic";
        room.command = "port=1&mask=01&value=%";
        PageModel.store(room);
        PageModel levels = new PageModel();
        levels.type = HomePagerAdapter.FRAGMENT_LEVELS;
        PageModel.store(levels);

        PageModel found = PageModel.findById(room.id);
        assertEquals("Attic", found.name);
        assertEquals("port=1&mask=01&value=%", found.command);

        found.setValues(new boolean[]{true, false});
        found.name = "Loft";
        PageModel.store(found);
        List<PageModel> all = PageModel.getAllSorted();
        assertEquals(2, all.size());
        assertEquals("Loft", all.get(0).name);
        // Booleans are stored as 1 and 0 joined by |.
        assertEquals("1|0", all.get(0).stateValues);
        // The renamed room sorts first and the levels page second.
        assertEquals(levels.id, all.get(1).id);

        PageModel.del(found);
        assertNull(PageModel.findById(room.id));
        PageModel.clear();
        // After clear, getAll gives null rather than an empty list.
        assertNull(PageModel.getAll());
    }

    @Test
    public void idsMadeInOneMillisecondDiffer() {
        assertNotEquals(PageModel.makeId(), PageModel.makeId());
    }

    @Test
    public void storedValuesReadBackAsNumbersAndChecks() {
        PageModel page = new PageModel();
        int[] none = new int[3];
        // With nothing stored, getValues hands back the very array passed in.
        assertEquals(none, page.getValues(none));
        page.stateValues = "1|x|3";
        // A part that is not a number reads as 0.
        assertEquals("[1, 0, 3]", java.util.Arrays.toString(page.getValues(none)));
        // The stored text, not the passed array, sets the length: three checks come from an empty
        // array, and 1 reads as true while 3 reads as false.
        assertEquals("[true, false, false]", java.util.Arrays.toString(page.getValues(new boolean[0])));
        page.setValues(new int[]{7, 0});
        assertEquals("7|0", page.stateValues);
    }
}
