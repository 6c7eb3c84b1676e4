/*
 * Shows the booster, equalizer and player pages in a ViewPager and turns the action-bar search
 * into EventBus messages. The page count and tab titles both come from the titles array, while
 * getItem picks the fragment by position, so the array order and the switch must stay in step.
 * Search text never reaches a fragment directly: each change posts a filter message and collapsing
 * the search field posts a clear message, for any subscriber of those keys.
 */
package com.bravonex.musicequalizer.volumebooster.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.equalizer.EqualizerFragment;
import com.bravonex.musicequalizer.volumebooster.main.eventBus.MessageEvent;
import com.bravonex.musicequalizer.volumebooster.main.fragments.BoostFragment;
import com.bravonex.musicequalizer.volumebooster.main.fragments.PlayerFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Main screen: the booster, equalizer and player pages, with Settings and the song search in the
 * action bar.
 */
public class HomeActivity extends BaseActivity {
    /**
     * String resource IDs in page order (0 boost, 1 equalizer, 2 player), matching the cases of
     * getItem.
     */
    private final int[] titles = {R.string.title_boost, R.string.title_equalizer, R.string.title_player};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ViewPager pager = findViewById(R.id.view_pager);
        // All three pages stay created, so the player keeps its list and service while hidden.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 2, and any position past it, falls to the default branch and gets the
                // player page.
                switch (position) {
                    case 0:
                        return BoostFragment.newInstance();
                    case 1:
                        return EqualizerFragment.newInstance();
                    default:
                        return PlayerFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // Three titles give three pages, positions 0 to 2.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; the list is
                // already filtered while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Posted on every change with the whole current query, not just the character
                // typed.
                EventBus.getDefault().post(new MessageEvent("search_player_filter", text));
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search field expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing posts the clear key with null data, so subscribers must not read a
                // query from it.
                EventBus.getDefault().post(new MessageEvent("search_player_clear_text", null));
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        // Any other menu item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
