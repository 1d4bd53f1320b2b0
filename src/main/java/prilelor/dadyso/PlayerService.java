/*
 * A started service that plays AppState.playQueue with one shared MediaPlayer, starting at
 * AppState.playPosition. It advances automatically on completion. The player, the current song and
 * the prepared flag are static, so activities can query them through isPlaying, hasSong and
 * currentSong. Every state change is posted as a sticky Album built from the current song.
 */
package prilelor.dadyso;

import prilelor.items.Album;
import prilelor.items.Song;
import prilelor.utils.AppEventBus;
import prilelor.utils.AppState;
import prilelor.utils.PlaylistStore;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays AppState.playQueue from AppState.playPosition, one song after another. Each change is
 * posted as a sticky Album event, on which the song lists and the now-playing bar refresh.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static MediaPlayer player;
    private static Song song;
    /**
     * Stays false from reset until onPrepared; starting or pausing the player before then is not
     * allowed by MediaPlayer.
     */
    private static boolean prepared = false;

    public static boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    static boolean hasSong() {
        return song != null;
    }

    static Song currentSong() {
        return song;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent; that gives no action, so nothing happens.
        String action = intent == null ? null : intent.getAction();
        if ("action.ACTION_PLAY".equals(action)) {
            play();
        } else if ("action.ACTION_TOGGLE".equals(action) && player != null && prepared) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            postChange();
        }
        return START_NOT_STICKY;
    }

    private void play() {
        // An out-of-range position, including any position on an empty queue, does nothing at all.
        if (AppState.playPosition < 0 || AppState.playPosition >= AppState.playQueue.size()) return;
        AppState.queueChanged = false;
        song = AppState.playQueue.get(AppState.playPosition);
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        }
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // reset returns the reused player to its idle state, which setDataSource requires before a
        // new song can be loaded.
        player.reset();
        prepared = false;
        try {
            // Online mode streams from the song's URL, while offline mode reads its stored file
            // path.
            player.setDataSource(AppState.isOnline ? song.getUrl() : song.getFilePath());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new PlaylistStore(this).addRecentSong(song, AppState.isOnline);
        postChange();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        mediaPlayer.start();
        postChange();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // With a queue of 3, finishing position 1 moves to 2 and plays it; finishing position 2
        // only posts the change.
        if (AppState.playPosition + 1 < AppState.playQueue.size()) {
            AppState.playPosition++;
            play();
        } else {
            postChange();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        postChange();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion and
        // the queue does not advance.
        return true;
    }

    private void postChange() {
        // This reads song, which play sets before any path reaches here.
        AppEventBus.getBus().postSticky(new Album(song.getId(), song.getTitle(), song.getImage(), song.getImage(),
                song.getArtist()));
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // The player is released and cleared, so the next play creates a new one.
            player.release();
            player = null;
            prepared = false;
        }
        song = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
