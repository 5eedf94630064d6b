package com.ralbenia.unebpastpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The ways a user gets around from the main screen: launcher start, disclaimer, drawer and toolbar menu. */
final class MainScreen {
    private MainScreen() {
    }

    /** Taps the first-launch disclaimer's dismiss button. */
    static void acceptDisclaimer() {
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        disclaimer.findViewById(R.id.dismissButton).performClick();
        idle(100);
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
            idle(20);
            drawer.computeScroll();
        }
    }

    /** Selects an item of the toolbar menu, once its frame has been built. */
    static void menu(MainActivity main, int itemId) {
        idle(100);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle(100);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
