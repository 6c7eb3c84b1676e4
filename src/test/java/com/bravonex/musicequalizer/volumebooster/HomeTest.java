/*
 * Tests that Home's toolbar menu opens settings and that song search filters the list by title and
 * restores it when cleared. openHome builds Home, idles so the menu is in place, then reads the
 * menu from the support action bar toolbar.
 */
package com.bravonex.musicequalizer.volumebooster;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.bravonex.musicequalizer.volumebooster.main.activities.HomeActivity;
import com.bravonex.musicequalizer.volumebooster.main.activities.SettingActivity;
import com.bravonex.musicequalizer.volumebooster.player.adapter.SongsAdapter;
import com.bravonex.musicequalizer.volumebooster.player.model.Song;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 2 (Home's menu) and job 14 (song search). */
public class HomeTest extends AppTest {
    /**
     * Both fields are set by openHome, which each test calls before using them.
     */
    private HomeActivity home;
    private Menu menu;

    private void openHome() {
        home = home().get();
        // Runs the posted work first, so the toolbar menu exists when it is read.
        ShadowLooper.idleMainLooper();
        menu = ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void menuOpensSettings() {
        openHome();
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFiltersSongsByTitleAndClearBringsThemBack() throws Exception {
        for (String title : new String[]{"Rock Anthem", "Slow Jazz", "rocking chair"}) {
            // The songs are added before Home opens, so its first load includes them. Two of the
            // three titles contain "rock" in some letter case.
            addSong(title, "Band", "Album", 60000);
        }
        openHome();
        RecyclerView songs = home.findViewById(R.id.songs_rv);
        assertEquals(3, waitForCount(songs, 3));
        SongsAdapter adapter = (SongsAdapter) songs.getAdapter();
        adapter.clearTextFilter();
        assertEquals(3, adapter.getItemCount());
        MenuItem search = menu.findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ROCK", false);
        assertEquals(2, waitForCount(songs, 2));
        // Collapsing the search view clears the filter and brings back all three songs.
        search.collapseActionView();
        assertEquals(3, waitForCount(songs, 3));
        // After swapSongs, filtering and clearing work on the new one-song list: clearing gives 1,
        // not the 3 songs first loaded.
        adapter.swapSongs(new ArrayList<>(Collections.singletonList(new Song("Rock On", "Band", "Album", 60000, null, null))));
        adapter.getFilter().filter("rock");
        assertEquals(1, waitForCount(songs, 1));
        adapter.clearTextFilter();
        assertEquals(1, adapter.getItemCount());
    }

    /** The list loads and filters off the main thread: waits up to 5 s for the expected row count. */
    private int waitForCount(RecyclerView list, int expected) throws InterruptedException {
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(50);
            // Idles the looper on each round so results posted back from the background are
            // delivered. Returning the final count lets the assertion show the actual number.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter().getItemCount();
    }
}
