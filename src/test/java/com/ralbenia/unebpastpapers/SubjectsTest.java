/*
 * Opens grades from the main screen and checks that subjects are sorted by name ignoring case. It
 * then points the data property at a missing file to show that a revisit and its paper list come
 * from the local cache.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A grade's subjects (SubjectsFragment). */
@RunWith(RobolectricTestRunner.class)
public class SubjectsTest {
    @Test
    public void eachGradeShowsItsSubjectsSortedByNameIgnoringCaseAndASecondVisitComesFromTheCacheWithPapers() throws Exception {
        MainActivity main = AppHost.startMain();

        RecyclerView subjects = Browse.openGrade(main, "Primary Level");

        assertEquals("Primary Level", Browse.title(main));
        // The case-insensitive order puts mathematics between English and Science; a plain string
        // sort would put the lowercase name last.
        assertEquals(Arrays.asList("English", "mathematics", "Science"), Browse.rows(subjects));
        Browse.back(main);

        assertEquals(Arrays.asList("biology", "Chemistry", "Physics"), Browse.rows(Browse.openGrade(main, "Ordinary Level")));
        Browse.back(main);

        // No Firestore from here on: what shows comes from the cache.
        System.setProperty("firestore.data", "/nonexistent/firestore.json");
        assertEquals(Arrays.asList("English", "mathematics", "Science"), Browse.rows(Browse.openGrade(main, "Primary Level")));
        Browse.tap(main, R.id.subjects_recycler_view, "English");
        // The expected rows pair "Paper 1" with an empty string, twice, as Browse.rows reports
        // them.
        assertEquals(Arrays.asList("Paper 1", "", "Paper 1", ""), Browse.rows(Browse.list(main, R.id.yearsRecyclerView)));
    }
}
