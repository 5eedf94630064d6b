/*
 * Starts MainActivity before each test. openSearch then opens Ordinary Level's subjects and
 * selects the search item, which replaces the subjects with SearchFragment. type() sets a query
 * without submitting it and lets 500 ms pass. The tests read the result list and the placeholder
 * image to check filtering, blank queries, and the return to SubjectsFragment when the search
 * collapses.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.ralbenia.unebpastpapers.fragments.SearchFragment;
import com.ralbenia.unebpastpapers.fragments.SubjectsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Searching a grade's subjects (SearchFragment), from the search item of the subjects. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        main = AppHost.startMain();
    }

    /** Opens Ordinary Level, selects its search item and returns the search item shown then. */
    private MenuItem openSearch() throws Exception {
        Browse.openGrade(main, "Ordinary Level");
        Browse.menu(main, R.id.action_search);
        // The item is read from the toolbar menu after selecting it, so it is the one shown
        // alongside SearchFragment.
        return Browse.toolbarMenu(main).findItem(R.id.action_search);
    }

    private void type(MenuItem search, String query) {
        ((SearchView) search.getActionView()).setQuery(query, false);
        AppHost.idle(500);
    }

    private boolean placeholderShown() {
        // imageView1 of the current fragment is the placeholder; it counts as shown only when it
        // is VISIBLE.
        return Browse.current(main).requireView().findViewById(R.id.imageView1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typingFiltersThatGradesCachedSubjectsIgnoringCase() throws Exception {
        // Primary Level is opened first so its subjects are loaded too; only Ordinary Level's
        // three show up, so the search covers just the grade that was opened.
        Browse.openGrade(main, "Primary Level");
        Browse.back(main);

        MenuItem search = openSearch();
        assertTrue(Browse.current(main) instanceof SearchFragment);
        assertTrue(search.isActionViewExpanded());

        // Every subject of both grades has a lower-case "i" in its name.
        type(search, "I");

        assertEquals(Arrays.asList("Chemistry", "Physics", "biology"), Browse.rows(Browse.list(main, R.id.recyclerview_id)));
        assertFalse(placeholderShown());
    }

    @Test
    public void blankQueryShowsThePlaceholderAndNoRows() throws Exception {
        MenuItem search = openSearch();
        type(search, "bio");
        // bio matches one subject, biology.
        assertEquals(1, Browse.list(main, R.id.recyclerview_id).getChildCount());

        // A query of spaces only counts as blank: no rows, and the placeholder shows.
        type(search, "   ");

        assertEquals(0, Browse.list(main, R.id.recyclerview_id).getChildCount());
        assertTrue(placeholderShown());
    }

    @Test
    public void collapsingTheSearchReturnsToTheSubjects() throws Exception {
        MenuItem search = openSearch();

        // Collapsing must bring back SubjectsFragment with the full list and the grade's title.
        search.collapseActionView();
        AppHost.idle(500);

        assertTrue(Browse.current(main) instanceof SubjectsFragment);
        assertEquals(Arrays.asList("biology", "Chemistry", "Physics"), Browse.rows(Browse.list(main, R.id.subjects_recycler_view)));
        assertEquals("Ordinary Level", Browse.title(main));
    }
}
