/*
 * Shows the device's songs and a mini player bar for MusicService. GetSongTask loads songs into
 * lstSongs, the same list SongsAdapter displays. Choosing a song passes it and its list to the
 * service's PlayerAdapter. The view's creation binds and starts the service. When the connection
 * arrives, onServiceConnected stores the service, its player holder and its notification manager,
 * attaches a PlaybackListener and restores the bar. mPlayerAdapter stays null until then, so the
 * lifecycle methods that use it check it first. EventBus messages, received from onAttach to
 * onDetach, reload the songs, restore the bar or filter the list.
 */
package com.bravonex.musicequalizer.volumebooster.main.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.admob.InterstitialUtils;
import com.bravonex.musicequalizer.volumebooster.main.activities.BaseActivity;
import com.bravonex.musicequalizer.volumebooster.main.activities.PlayingActivity;
import com.bravonex.musicequalizer.volumebooster.main.eventBus.MessageEvent;
import com.bravonex.musicequalizer.volumebooster.player.Utils;
import com.bravonex.musicequalizer.volumebooster.player.adapter.SongsAdapter;
import com.bravonex.musicequalizer.volumebooster.player.model.Song;
import com.bravonex.musicequalizer.volumebooster.player.playback.MusicNotificationManager;
import com.bravonex.musicequalizer.volumebooster.player.playback.MusicService;
import com.bravonex.musicequalizer.volumebooster.player.playback.PlaybackInfoListener;
import com.bravonex.musicequalizer.volumebooster.player.playback.PlayerAdapter;
import com.bravonex.musicequalizer.volumebooster.player.provider.SongProvider;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, SongsAdapter.SongSelectedListener {
    private RecyclerView rvSongs;
    /**
     * The same list object the adapter was built with; GetSongTask refills it in place, so the
     * adapter sees the new songs.
     */
    private ArrayList<Song> lstSongs;
    private SongsAdapter mSongsAdapter;
    private View layoutControl;
    private TextView mPlayingAlbum, mPlayingSong;
    private ImageView btnNext, btnPlayPause, btnPrev;
    private PlayerAdapter mPlayerAdapter;
    private MusicNotificationManager mMusicNotificationManager;
    private MusicService mMusicService;
    private View playerInfo;
    /**
     * True from the bind call until doUnbindService; it keeps unbindService from being called
     * twice.
     */
    private boolean sBound;
    private PlaybackListener mPlaybackListener;
    /**
     * Host activity, set in onAttach; used as the context for binding, loading songs and starting
     * activities.
     */
    private BaseActivity mContext;
    /**
     * Current loader; loadSongs replaces it with a fresh task each time.
     */
    private GetSongTask getSongTask;

    public static PlayerFragment newInstance() {
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_player, container, false);
        initViews();
        initEvents();
        doBindService();
        return mRootView;
    }

    private void initViews() {
        try {
            layoutControl = mRootView.findViewById(R.id.design_bottom_sheet);
            mPlayingSong = mRootView.findViewById(R.id.playing_song);
            mPlayingAlbum = mRootView.findViewById(R.id.playing_album);
            btnNext = mRootView.findViewById(R.id.skip_next);
            btnPlayPause = mRootView.findViewById(R.id.play_pause);
            btnPrev = mRootView.findViewById(R.id.skip_prev);
            playerInfo = mRootView.findViewById(R.id.player_info);
            rvSongs = mRootView.findViewById(R.id.songs_rv);
            lstSongs = new ArrayList<>();
            // mContext is already set here because onAttach runs before onCreateView.
            mSongsAdapter = new SongsAdapter(mContext, lstSongs, this);
            rvSongs.setLayoutManager(new LinearLayoutManager(mContext));
            rvSongs.setAdapter(mSongsAdapter);
            getSongTask = new GetSongTask();
            loadSongs();
        } catch (Exception ignored) {
        }
    }

    private void initEvents() {
        try {
            btnPrev.setOnClickListener(this);
            btnPlayPause.setOnClickListener(this);
            btnNext.setOnClickListener(this);
            playerInfo.setOnClickListener(this);
        } catch (Exception ignored) {
        }
    }

    private void doUnbindService() {
        try {
            if (sBound) {
                mContext.unbindService(mConnection);
                sBound = false;
            }
        } catch (Exception ignored) {
        }
    }

    private void doBindService() {
        try {
            // BIND_AUTO_CREATE delivers the service later through mConnection; startService also
            // keeps it as a started service, so it can outlive the binding.
            mContext.bindService(new Intent(mContext, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
            // Set right after the bind call, before onServiceConnected, so onDestroy still unbinds
            // if the connection has not arrived yet.
            sBound = true;
            mContext.startService(new Intent(mContext, MusicService.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * Both branches run a new task, and an old task that is not yet cancelled is cancelled first.
     * An AsyncTask can execute only once, so each load needs a new instance.
     */
    private void loadSongs() {
        if (getSongTask.isCancelled()) {
            getSongTask = new GetSongTask();
            getSongTask.execute();
        } else {
            getSongTask.cancel(true);
            getSongTask = new GetSongTask();
            getSongTask.execute();
        }
    }

    /**
     * Delivered on the main thread. A permission grant reloads songs, the reset key restores the
     * bar, and the two search keys clear or apply the adapter's filter. The filter key needs a
     * CharSequence in getData; other keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        try {
            switch (event.getKey()) {
                case "granted_store_permission":
                    loadSongs();
                    break;
                case "reset_info_control_player":
                    restorePlayerStatus();
                    break;
                case "search_player_clear_text":
                    mSongsAdapter.clearTextFilter();
                    break;
                case "search_player_filter":
                    mSongsAdapter.getFilter().filter((CharSequence) event.getData());
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reuses one listener per fragment instance. It is called from onServiceConnected and from
     * every onResume, and does nothing until the service is connected.
     */
    private void setPlayback() {
        try {
            if (mPlayerAdapter != null) {
                if (mPlaybackListener == null) {
                    mPlaybackListener = new PlaybackListener();
                }
                mPlayerAdapter.setPlaybackInfoListener(mPlaybackListener);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only with a media player is the holder told the screen paused; restorePlayerStatus
            // makes the matching onResumeActivity call.
            if (mPlayerAdapter != null && mPlayerAdapter.isMediaPlayer()) {
                mPlayerAdapter.onPauseActivity();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the service connects, these see a null adapter, so the bar is hidden and the
        // button shows play; onServiceConnected repeats the first two once it arrives.
        setPlayback();
        restorePlayerStatus();
        updatePlayingStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Taken off the holder, unless another screen has set its own since, and cleared so
        // setPlayback makes a new listener if the fragment is created again.
        if (mPlayerAdapter != null) {
            mPlayerAdapter.removePlaybackInfoListener(mPlaybackListener);
        }
        mPlaybackListener = null;
        doUnbindService();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails unless the host is a BaseActivity.
        mContext = (BaseActivity) context;
        try {
            // Registered for the whole attachment and removed in onDetach, so events also arrive
            // while the view is being recreated.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws while the service is not connected; each caller catches this, so the controls do
     * nothing until then.
     */
    private boolean checkIsPlayer() {
        return mPlayerAdapter.isMediaPlayer();
    }

    private void updateResetStatus(boolean completed) {
    }

    /**
     * Does nothing without a media player; reset runs only if the holder reports isReset after
     * instantReset.
     */
    public void skipPrev(@NonNull View view) {
        try {
            if (checkIsPlayer()) {
                mPlayerAdapter.instantReset();
                if (mPlayerAdapter.isReset()) {
                    mPlayerAdapter.reset();
                    updateResetStatus(false);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the bar with the current song only when a media player exists; in every other case,
     * connected or not, the bar is hidden.
     */
    private void restorePlayerStatus() {
        try {
            if (mPlayerAdapter != null) {
                if (mPlayerAdapter.isMediaPlayer()) {
                    mPlayerAdapter.onResumeActivity();
                    updatePlayingInfo(true, false);
                } else {
                    layoutControl.setVisibility(View.GONE);
                }
            } else {
                layoutControl.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    private void updatePlayingStatus() {
        try {
            if (mPlayerAdapter != null) {
                // PAUSED shows the play icon; every other state shows pause.
                int drawable = mPlayerAdapter.getState() != PlaybackInfoListener.State.PAUSED ?
                        R.drawable.ic_pause : R.drawable.ic_play;
                // Posted to the view's queue so the icon changes on the main thread.
                btnPlayPause.post(() -> btnPlayPause.setImageResource(drawable));
            } else {
                btnPlayPause.post(() -> btnPlayPause.setImageResource(R.drawable.ic_play));
            }
        } catch (Exception ignored) {
        }
    }

    public void resumeOrPause(@NonNull View view) {
        try {
            if (checkIsPlayer()) {
                mPlayerAdapter.resumeOrPause();
            }
        } catch (Exception ignored) {
        }
    }

    public void skipNext(@NonNull View view) {
        try {
            if (checkIsPlayer()) {
                mPlayerAdapter.skip(true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the playing screen once the interstitial ad is closed.
     */
    public void expandArtistDetails(@NonNull View view) {
        InterstitialUtils.getInstance().showInterstitialAd(new InterstitialUtils.AdCloseListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(mContext, PlayingActivity.class);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public void onSongSelected(@NonNull Song song, @NonNull ArrayList<Song> lstSongs) {
        try {
            // The song and its list become current before the media player is initialised with
            // that song.
            mPlayerAdapter.setCurrentSong(song, lstSongs);
            mPlayerAdapter.initMediaPlayer(song);
        } catch (Exception ignored) {
        }
    }

    /**
     * Refreshes the bar. restore is true when called from restorePlayerStatus and may take the
     * service out of the foreground. startPlay is true when called from PlaybackListener: it
     * starts the player and puts the service in the foreground with a new notification.
     */
    private void updatePlayingInfo(boolean restore, boolean startPlay) {
        try {
            if (startPlay) {
                mPlayerAdapter.getMediaPlayer().start();
                // The foreground call runs 250 ms after start, on a Handler created on the calling
                // thread.
                new Handler().postDelayed(() -> mMusicService.startForeground(MusicService.NOTIFICATION_ID,
                        mMusicNotificationManager.createNotification()), 250);
            }
            if (mPlayerAdapter.isMediaPlayer()) {
                layoutControl.setVisibility(View.VISIBLE);
            } else {
                layoutControl.setVisibility(View.GONE);
            }

            Song selectedSong = mPlayerAdapter.getCurrentSong();
            // The playing_song string is filled with the artist first, then the title.
            Spanned playingSong = Utils.buildSpanned(getString(R.string.playing_song,
                    selectedSong.artistName, selectedSong.title));
            mPlayingSong.post(() -> {
                mPlayingSong.setText(playingSong);
            });
            Utils.updateTextView(mPlayingAlbum, selectedSong.albumName);
            updatePlayingStatus();

            // After 250 ms, if the service was restored from a pause, it leaves the foreground but
            // keeps its notification. The notification is then reposted from the builder, and the
            // flag is cleared so this runs once per restore.
            if (restore) {
                updateResetStatus(false);
                new Handler().postDelayed(() -> {
                    if (mMusicService.isRestoredFromPause()) {
                        mMusicService.stopForeground(false);
                        mMusicService.getMusicNotificationManager().getNotificationManager()
                                .notify(
                                        MusicService.NOTIFICATION_ID,
                                        mMusicService.getMusicNotificationManager().getNotificationBuilder().build()
                                );
                        mMusicService.setRestoredFromPause(false);
                    }
                }, 250);
            }
        } catch (Exception ignored) {
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(@NonNull ComponentName componentName) {
            mMusicService = null;
        }

        @Override
        public void onServiceConnected(@NonNull ComponentName componentName, @NonNull IBinder iBinder) {
            // LocalBinder hands over the service object directly, which works only with the
            // service in the same process.
            mMusicService = ((MusicService.LocalBinder) iBinder).getInstance();
            mPlayerAdapter = mMusicService.getMediaPlayerHolder();
            mMusicNotificationManager = mMusicService.getMusicNotificationManager();
            // Listener attachment and bar restore run here as well, because onResume may have run
            // before the connection existed.
            setPlayback();
            restorePlayerStatus();
        }
    };

    @Override
    public void onClick(View v) {
        // Routes taps on play/pause, next, previous and the song info area.
        switch (v.getId()) {
            case R.id.play_pause:
                resumeOrPause(v);
                break;
            case R.id.player_info:
                expandArtistDetails(v);
                break;
            case R.id.skip_next:
                skipNext(v);
                break;
            case R.id.skip_prev:
                skipPrev(v);
                break;
        }
    }

    /**
     * Receives playback events from the player holder and mirrors them on the bar.
     */
    class PlaybackListener extends PlaybackInfoListener {

        @Override
        public void onStateChanged(int state) {
            try {
                updatePlayingStatus();
                // Full info, including the start call and the foreground notification, is
                // refreshed only for states other than PAUSED and RESUMED.
                if (mPlayerAdapter.getState() != PlaybackInfoListener.State.RESUMED &&
                        mPlayerAdapter.getState() != PlaybackInfoListener.State.PAUSED) {
                    updatePlayingInfo(false, true);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onPositionChanged(int position) {
        }

        @Override
        public void onPlaybackCompleted() {
            updateResetStatus(true);
        }
    }

    /**
     * Loads songs off the main thread, then refills the shared lstSongs and refreshes the adapter
     * on the main thread. A failed query leaves the list empty.
     */
    private class GetSongTask extends AsyncTask<Void, Void, ArrayList<Song>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            try {
                // Builds a cursor in the loader's sort order and turns it into Song objects; any
                // exception returns null.
                return SongProvider.getSongs(mContext, SongProvider.makeSongCursor(mContext,
                        SongProvider.getSongLoaderSortOrder()));
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songs) {
            super.onPostExecute(songs);
            // Guards against lstSongs being null so that clear and addAll can run.
            if (lstSongs == null) {
                lstSongs = new ArrayList<>();
            }
            lstSongs.clear();
            if (songs != null) {
                lstSongs.addAll(songs);
            }
            // A full refresh, since the new list can differ from the old one in any way.
            mSongsAdapter.notifyDataSetChanged();
        }
    }
}
