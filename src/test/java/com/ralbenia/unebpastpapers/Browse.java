package com.ralbenia.unebpastpapers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Walks the browsing screens of MainActivity as a user would: rows are tapped by their text. */
final class Browse {
    private Browse() {
    }

    /** Lets fragment transactions, LiveData and the toolbar's menu frame run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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
        settle();
    }

    /** Taps the grade and waits for its subjects. */
    static RecyclerView openGrade(MainActivity main, String name) throws Exception {
        tap(main, R.id.grades_recycler_view, name);
        RecyclerView subjects = list(main, R.id.subjects_recycler_view);
        AppHost.idleUntil(() -> subjects.getChildCount() > 0);
        return subjects;
    }

    static void back(MainActivity main) {
        main.getOnBackPressedDispatcher().onBackPressed();
        settle();
    }

    static Menu toolbarMenu(MainActivity main) {
        settle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    static String title(MainActivity main) {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }
}
