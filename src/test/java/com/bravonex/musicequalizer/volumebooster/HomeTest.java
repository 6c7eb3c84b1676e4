package com.bravonex.musicequalizer.volumebooster;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.bravonex.musicequalizer.volumebooster.main.activities.HomeActivity;
import com.bravonex.musicequalizer.volumebooster.main.activities.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 2 (Home's menu) and job 14 (song search). */
public class HomeTest extends AppTest {
    private HomeActivity home;
    private Menu menu;

    private void openHome() {
        home = home().get();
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
            addSong(title, "Band", "Album", 60000);
        }
        openHome();
        RecyclerView songs = home.findViewById(R.id.songs_rv);
        assertEquals(3, waitForCount(songs, 3));
        MenuItem search = menu.findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ROCK", false);
        assertEquals(2, waitForCount(songs, 2));
        search.collapseActionView();
        assertEquals(3, waitForCount(songs, 3));
    }

    /** The list loads and filters off the main thread: waits up to 5 s for the expected row count. */
    private int waitForCount(RecyclerView list, int expected) throws InterruptedException {
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(50);
            Robolectric.flushBackgroundThreadScheduler();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter().getItemCount();
    }
}
