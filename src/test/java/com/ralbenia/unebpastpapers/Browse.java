package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the app's screens as a user would: the first-launch disclaimer, the drawer, the toolbar
 * menu, dialog buttons, and rows tapped by their text.
 */
final class Browse {
    private Browse() {
    }

    /** The main screen (disclaimer accepted) -> the grade -> the subject's papers. */
    static MainActivity papers(String grade, String subject) throws Exception {
        MainActivity main = AppHost.startMain();
        acceptDisclaimer();
        openGrade(main, grade);
        openSubject(main, subject);
        return main;
    }

    /** Taps the first-launch disclaimer's dismiss button. */
    static void acceptDisclaimer() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dismissButton).performClick();
        AppHost.idle(100);
    }

    /** Opens the drawer, taps the item and lets the drawer slide closed again. */
    static void drawer(MainActivity main, int itemId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        slide(drawer);
    }

    /** Plays the drawer's slide frame by frame, as the display would. */
    static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 30; i++) {
            AppHost.idle(20);
            drawer.computeScroll();
        }
    }

    /** The toolbar's menu, once fragment transactions, LiveData and the menu's frame have run. */
    static Menu toolbarMenu(Activity activity) {
        AppHost.idle(500);
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Selects an item of the toolbar menu and lets what it opens settle. */
    static void menu(Activity activity, int itemId) {
        toolbarMenu(activity).performIdentifierAction(itemId, 0);
        AppHost.idle(500);
    }

    /** Clicks a button of the latest alert dialog; its handler runs on the main looper. */
    static void press(int which) {
        AppHost.idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppHost.idle(0);
    }

    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The list with this id in the fragment on top. */
    static RecyclerView list(MainActivity main, int id) {
        return current(main).requireView().findViewById(id);
    }

    /** The text of each row shown, in order. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppHost.visibleText(list.getChildAt(i)).trim());
        }
        return rows;
    }

    static void tap(MainActivity main, int listId, String text) {
        RecyclerView list = list(main, listId);
        int index = rows(list).indexOf(text);
        if (index < 0) {
            throw new AssertionError("no row " + text + " in " + rows(list));
        }
        list.getChildAt(index).performClick();
        AppHost.idle(500);
    }

    /** Taps the grade and waits for its subjects. */
    static RecyclerView openGrade(MainActivity main, String name) throws Exception {
        tap(main, R.id.grades_recycler_view, name);
        RecyclerView subjects = list(main, R.id.subjects_recycler_view);
        assertTrue(AppHost.idleUntil(() -> subjects.getChildCount() > 0));
        return subjects;
    }

    /** Taps the subject and waits for its papers. */
    static RecyclerView openSubject(MainActivity main, String name) throws Exception {
        tap(main, R.id.subjects_recycler_view, name);
        RecyclerView papers = list(main, R.id.yearsRecyclerView);
        assertTrue(AppHost.idleUntil(() -> papers.getChildCount() > 0));
        return papers;
    }

    static void back(MainActivity main) {
        main.getOnBackPressedDispatcher().onBackPressed();
        AppHost.idle(500);
    }

    static String title(MainActivity main) {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }
}
