/*
 * Shows the current song, a seek bar, transport buttons and the playlist, all driven by a
 * MusicService that is bound in onStart and unbound in onStop. When the binder arrives, the
 * connection callback takes the service's player holder and notification manager, installs a
 * PlaybackListener, copies the playlist into the list adapter and restores the on-screen state.
 * Player events come back through PlaybackListener to move the seek bar and refresh the icons and
 * song details, while button clicks and list taps call into the holder. Calls into the holder sit
 * in try blocks that swallow any exception, so a click before the service connects has no effect.
 */
package com.bravonex.musicequalizer.volumebooster.main.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.main.eventBus.MessageEvent;
import com.bravonex.musicequalizer.volumebooster.player.Utils;
import com.bravonex.musicequalizer.volumebooster.player.adapter.SongsAdapter;
import com.bravonex.musicequalizer.volumebooster.player.model.Song;
import com.bravonex.musicequalizer.volumebooster.player.playback.MediaPlayerHolder;
import com.bravonex.musicequalizer.volumebooster.player.playback.MusicNotificationManager;
import com.bravonex.musicequalizer.volumebooster.player.playback.MusicService;
import com.bravonex.musicequalizer.volumebooster.player.playback.PlaybackInfoListener;
import com.bravonex.musicequalizer.volumebooster.player.playback.PlayerAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingActivity extends BaseActivity implements View.OnClickListener, SongsAdapter.SongSelectedListener {
    /**
     * Player holder taken from the bound service; it stays null until onServiceConnected runs,
     * which is why several methods test it before use.
     */
    private PlayerAdapter mPlayerAdapter;
    /**
     * True while a finger drags the seek bar; PlaybackListener.onPositionChanged skips its
     * progress update then, so playback ticks do not pull the thumb away from the user.
     */
    private boolean mUserIsSeeking = false;

    private TextView mPlayingSong;
    private TextView mPlayingAlbum;
    private SeekBar mSeekBarAudio;
    private TextView mDuration;
    private TextView mSongPosition;

    private ImageView btnNext;
    private ImageView btnPlayPause;
    private ImageView btnPrev;
    private ImageView btnShuffle;
    private ImageView btnRepeat;
    private View playerInfo;
    private RecyclerView rvSongs;
    /**
     * Backing list given to mSongsAdapter; loadSongs refills this same instance in place, so the
     * adapter keeps seeing the current songs.
     */
    private ArrayList<Song> lstSongs;
    private SongsAdapter mSongsAdapter;

    private PlaybackListener mPlaybackListener;
    private MusicNotificationManager mMusicNotificationManager;


    private MusicService mMusicService;
    /**
     * Set when bindService is called rather than when the connection arrives, so doUnbindService
     * unbinds once for each bind.
     */
    private boolean sBound;

    /**
     * The holder and notification manager are fetched first because setPlayback, loadSongs and
     * restorePlayerStatus all read mPlayerAdapter; an exception anywhere in this chain silently
     * skips the remaining steps.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(@NonNull ComponentName className, @NonNull IBinder binder) {

            try {
                mMusicService = ((MusicService.LocalBinder) binder).getInstance();
                mPlayerAdapter = mMusicService.getMediaPlayerHolder();
                mMusicNotificationManager = mMusicService.getMusicNotificationManager();
                setPlayback();
                loadSongs();
                restorePlayerStatus();


            } catch (Exception ignored) {
            }
        }

        public void onServiceDisconnected(@NonNull ComponentName arg0) {
            // Only the service reference is cleared; mPlayerAdapter and mMusicNotificationManager
            // keep their old values.
            mMusicService = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing);
        initToolbar();
        initViews();
        initEvents();
        // The seek listener is attached before any service exists; only onStopTrackingTouch checks
        // for a null holder before seeking.
        initializeSeekBar();
    }

    private void initToolbar() {
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch then
            // leaves the up button off.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception ignored) {
        }
    }

    private void initViews() {
        try {
            mPlayingSong = findViewById(R.id.playing_song);
            mPlayingAlbum = findViewById(R.id.playing_album);
            mSeekBarAudio = findViewById(R.id.seekTo);
            mDuration = findViewById(R.id.duration);
            mSongPosition = findViewById(R.id.song_position);
            btnNext = findViewById(R.id.skip_next);
            btnPlayPause = findViewById(R.id.play_pause);
            btnPrev = findViewById(R.id.skip_prev);
            btnShuffle = findViewById(R.id.shuffle);
            btnRepeat = findViewById(R.id.repeat);
            playerInfo = findViewById(R.id.player_info);
            rvSongs = findViewById(R.id.songs_rv);
            // Starts empty; songs arrive only after the service connects and loadSongs runs.
            lstSongs = new ArrayList<>();
            mSongsAdapter = new SongsAdapter(this, lstSongs, this);
            rvSongs.setLayoutManager(new LinearLayoutManager(this));
            rvSongs.setAdapter(mSongsAdapter);
        } catch (Exception ignored) {
        }
    }

    private void initEvents() {
        try {
            btnPrev.setOnClickListener(this);
            btnPlayPause.setOnClickListener(this);
            btnNext.setOnClickListener(this);
            btnShuffle.setOnClickListener(this);
            btnRepeat.setOnClickListener(this);
            playerInfo.setOnClickListener(this);
        } catch (Exception ignored) {
        }
    }

    private void initializeSeekBar() {

        try {
            mSeekBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Captured once when the listener is built, so the position text can return to its
                // first color after a drag turns it blue.
                final int currentPositionColor = mSongPosition.getCurrentTextColor();
                int userSelectedPosition = 0;


                @Override
                public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
                    mUserIsSeeking = true;
                    // -1 means no position has been chosen in this touch; if onProgressChanged
                    // never reports a user change before the finger lifts, it stays -1 and no seek
                    // is sent.
                    userSelectedPosition = -1;
                }


                @Override
                public void onProgressChanged(@NonNull SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Only user changes record a target and recolor the label, but the label text
                    // follows every change, including progress set by PlaybackListener during
                    // playback.
                    if (fromUser) {
                        userSelectedPosition = progress;
                        mSongPosition.setTextColor(getResources().getColor(R.color.blue));
                    }
                    mSongPosition.setText(Song.formatDuration(progress));
                }


                @Override
                public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
                    if (mUserIsSeeking) {
                        mSongPosition.setTextColor(currentPositionColor);
                    }
                    mUserIsSeeking = false;
                    // The player is sought only when this touch chose a position, and only once
                    // the service has connected.
                    if (mPlayerAdapter != null && userSelectedPosition >= 0) {
                        mPlayerAdapter.seekTo(userSelectedPosition);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like back; the item still goes on to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void doUnbindService() {
        // The flag keeps unbindService from being called for a connection that is not bound, which
        // the platform rejects with an exception.
        if (sBound) {
            unbindService(mConnection);
            sBound = false;
        }
    }

    private void doBindService() {
        try {
            // Binding with BIND_AUTO_CREATE and also starting the service keeps it running after
            // onStop unbinds, so playback can go on without this screen.
            bindService(new Intent(this, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
            sBound = true;

            startService(new Intent(this, MusicService.class));
        } catch (Exception ignored) {
        }
    }

    private void loadSongs() {
        try {
            if (lstSongs == null)
                lstSongs = new ArrayList<>();
            // Clearing before addAll means each reconnect, which happens after every onStart,
            // replaces the list instead of appending a second copy.
            lstSongs.clear();
            lstSongs.addAll(mPlayerAdapter.getPlaylist());
            mSongsAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    private void setPlayback() {
        try {
            if (mPlayerAdapter != null) {
                // Reused while non-null, so the calls from onServiceConnected and onResume hand
                // the holder the same object.
                if (mPlaybackListener == null) {
                    mPlaybackListener = new PlaybackListener();
                }
                mPlayerAdapter.setPlaybackInfoListener(mPlaybackListener);
            }
        } catch (Exception ignored) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only the key reset_info_control_player is handled, re-reading the player state into the
        // views; ThreadMode.MAIN delivers it on the UI thread.
        switch (event.getKey()) {
            case "reset_info_control_player":
                restorePlayerStatus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        doBindService();
        try {
            // Registration is undone in onDestroy rather than onStop; if this object is already
            // registered EventBus throws, and the catch only prints it.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Tells the holder the screen is leaving the foreground, only when a media player
            // exists; restorePlayerStatus makes the matching onResumeActivity call.
            if (mPlayerAdapter != null && mPlayerAdapter.isMediaPlayer()) {
                mPlayerAdapter.onPauseActivity();
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the listener and views on resume; on the first resume mPlayerAdapter is still
        // null, so setPlayback skips and the restore call ends in its catch.
        setPlayback();
        restorePlayerStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is taken off the holder, unless another screen has set its own since, and
        // dropped before unbinding, so the next setPlayback creates a new one.
        if (mPlayerAdapter != null) {
            mPlayerAdapter.removePlaybackInfoListener(mPlaybackListener);
        }
        mPlaybackListener = null;
        doUnbindService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean checkIsPlayer() {
        // Dereferences mPlayerAdapter directly, so before the service connects it throws and each
        // caller's catch block ends the action.
        return (mPlayerAdapter.isMediaPlayer());
    }

    public void skipPrev(@NonNull View view) {
        try {
            if (checkIsPlayer()) {
                // instantReset runs first; a full reset follows only if the holder then reports
                // isReset.
                mPlayerAdapter.instantReset();
                if (mPlayerAdapter.isReset()) {
                    mPlayerAdapter.reset();
                    updateResetStatus(false);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void restorePlayerStatus() {
        try {
            // The seek bar is enabled only when the holder has a media player; then the holder is
            // told the screen is back and the views are refilled in restore mode, which also moves
            // the seek bar to the current position.
            mSeekBarAudio.setEnabled(mPlayerAdapter.isMediaPlayer());
            if (mPlayerAdapter != null && mPlayerAdapter.isMediaPlayer()) {
                mPlayerAdapter.onResumeActivity();
                updatePlayingInfo(true, false);
            }
        } catch (Exception ignored) {
        }
    }

    private void updatePlayingStatus() {
        try {

            // Any state other than PAUSED shows the pause icon; PAUSED shows play.
            final int drawable = mPlayerAdapter.getState() != PlaybackInfoListener.State.PAUSED ? R.drawable.ic_pause
                    : R.drawable.ic_play;
            // Posting to the view makes the image change run on the UI thread whichever thread
            // calls this method.
            btnPlayPause.post(new Runnable() {
                @Override
                public void run() {
                    btnPlayPause.setImageResource(drawable);
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void shuffle(View view) {

        try {
            if (checkIsPlayer()) {
                mPlayerAdapter.shuffle();
            }
        } catch (Exception ignored) {
        }
    }

    private void repeat(View view) {
        try {
            if (checkIsPlayer()) {
                mPlayerAdapter.repeat();
            }
        } catch (Exception ignored) {
        }
    }

    public void expandArtistDetails(@NonNull View view) {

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

    @Override
    public void onSongSelected(@NonNull Song song, @NonNull ArrayList<Song> songArrayList) {
        try {
            // A selection re-enables a seek bar that restorePlayerStatus disabled when there was
            // no player yet.
            if (!mSeekBarAudio.isEnabled()) {
                mSeekBarAudio.setEnabled(true);
            }
            // The holder records the song before building its player from it; the list argument
            // from the adapter is not used.
            mPlayerAdapter.setCurrentSong(song);
            mPlayerAdapter.initMediaPlayer(song);

        } catch (Exception ignored) {
        }
    }


    private void updateControlState(MediaPlayerHolder.RepeatState mRepeatMode, boolean mIsShuffling) {
        final int shuffleDrawableRes = mIsShuffling ? R.drawable.ic_shuffle_on
                : R.drawable.ic_shuffle_off;
        int repeatDrawableRes = R.drawable.ic_repeat_on;
        try {
            // Any repeat mode other than ONE or OFF keeps the repeat-on icon set above.
            switch (mRepeatMode) {
                case ONE:
                    repeatDrawableRes = R.drawable.ic_repeat_one;
                    break;
                case OFF:
                    repeatDrawableRes = R.drawable.ic_repeat_off;
                    break;
            }
            btnShuffle.post(new Runnable() {
                @Override
                public void run() {
                    btnShuffle.setImageResource(shuffleDrawableRes);
                }
            });
            // Copied to a final local because the anonymous Runnable can only capture effectively
            // final values, and repeatDrawableRes is reassigned in the switch.
            final int finalRepeatDrawableRes = repeatDrawableRes;
            btnRepeat.post(new Runnable() {
                @Override
                public void run() {
                    btnRepeat.setImageResource(finalRepeatDrawableRes);
                }
            });
        } catch (Exception ignored) {
        }

    }

    private void updatePlayingInfo(boolean restore, boolean startPlay) {
        try {
            if (startPlay) {
                // With startPlay the player starts at once, and 250 ms later the service is moved
                // to the foreground with a new notification from the manager.
                mPlayerAdapter.getMediaPlayer().start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMusicService.startForeground(MusicService.NOTIFICATION_ID,
                                mMusicNotificationManager.createNotification());
                    }
                }, 250);
            }

            Song selectedSong = mPlayerAdapter.getCurrentSong();


            int duration = selectedSong.duration;
            // The song's stored duration becomes the seek bar maximum, so progress values and
            // seekTo targets share its units.
            mSeekBarAudio.setMax(duration);
            Utils.updateTextView(mDuration, Song.formatDuration(duration));

            final Spanned playingInfo = Utils.buildSpanned(getString(R.string.playing_song,
                    selectedSong.artistName, selectedSong.title));
            mPlayingSong.post(new Runnable() {
                @Override
                public void run() {
                    mPlayingSong.setText(playingInfo);
                }
            });

            Utils.updateTextView(mPlayingAlbum, selectedSong.albumName);
            updatePlayingStatus();

            // Marks the playing row in the list by the holder's current index.
            mSongsAdapter.setPositionPlaying(mPlayerAdapter.getPositionCurrentSong());

            if (restore) {
                // Restoring also moves the seek bar to the player's current position.
                mSeekBarAudio.setProgress(mPlayerAdapter.getPlayerPosition());
                updateResetStatus(false);
                // After 250 ms, if the service reports it was restored from pause, it leaves the
                // foreground while keeping its notification, reposts the notification from the
                // current builder and clears the flag so this happens once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMusicService.isRestoredFromPause()) {
                            mMusicService.stopForeground(false);
                            mMusicService.getMusicNotificationManager().getNotificationManager()
                                    .notify(MusicService.NOTIFICATION_ID
                                            , mMusicService.getMusicNotificationManager().getNotificationBuilder().build());
                            mMusicService.setRestoredFromPause(false);
                        }
                    }
                }, 250);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {

        // Views without a matching case are ignored.
        switch (view.getId()) {
            case R.id.play_pause:
                resumeOrPause(view);
                break;
            case R.id.player_info:
                expandArtistDetails(view);
                break;
            case R.id.repeat:
                repeat(view);
                break;
            case R.id.shuffle:
                shuffle(view);
                break;
            case R.id.skip_next:
                skipNext(view);
                break;
            case R.id.skip_prev:
                skipPrev(view);
                break;
        }
    }

    /**
     * Receives events from the holder; setPlayback installs it and onStop removes it.
     */
    class PlaybackListener extends PlaybackInfoListener {
        @Override
        public void onPositionChanged(int position) {
            try {
                // Playback positions are dropped during a drag; otherwise each tick would move the
                // thumb and, through onProgressChanged, overwrite the label the user is reading.
                if (!mUserIsSeeking) {
                    mSeekBarAudio.setProgress(position);
                }
            } catch (Exception ignored) {
            }
        }


        @Override
        public void onStateChanged(int state) {
            try {
                // The play/pause icon is refreshed on every state change, including PAUSED and
                // RESUMED.
                updatePlayingStatus();
                // Full playing info, together with starting playback and promoting the service,
                // only runs for states other than PAUSED and RESUMED.
                if (mPlayerAdapter.getState() != PlaybackInfoListener.State.RESUMED &&
                        mPlayerAdapter.getState() != PlaybackInfoListener.State.PAUSED) {
                    updatePlayingInfo(false, true);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onPlaybackCompleted() {
            updateResetStatus(true);
        }

        @Override
        public void onControlChanged(MediaPlayerHolder.RepeatState mRepeatMode, boolean mIsShuffling) {
            updateControlState(mRepeatMode, mIsShuffling);
        }

    }

    private void updateResetStatus(boolean resetMusic) {

    }
}
