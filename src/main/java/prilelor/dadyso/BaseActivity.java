package prilelor.dadyso;

import prilelor.items.Album;
import prilelor.items.Song;
import prilelor.utils.AppEventBus;
import prilelor.utils.AppState;
import prilelor.utils.PlaylistStore;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An activity with the now-playing bar: the song's title and artist, play/pause, and the
 * favourite toggle through which songs reach Favourites.
 */
public class BaseActivity extends AppCompatActivity {

    private Song nowPlaying;

    /**
     * Shows the song in the bar; source names the list the song was taken from.
     */
    public void updateNowPlaying(final Song song, String source) {
        nowPlaying = song;
        findViewById(R.id.ll_now_playing).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_now_playing_title)).setText(song.getTitle());
        ((TextView) findViewById(R.id.tv_now_playing_artist)).setText(song.getArtist());

        Button play = findViewById(R.id.btn_now_playing_play);
        play.setText(PlayerService.isPlaying() ? R.string.pause : R.string.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                // Before the player has a song, the song shown is played from the queue; after,
                // the playing song is paused or resumed.
                if (PlayerService.hasSong()) {
                    intent.setAction("action.ACTION_TOGGLE");
                } else {
                    AppState.playPosition = Math.max(0, AppState.playQueue.indexOf(nowPlaying));
                    intent.setAction("action.ACTION_PLAY");
                }
                startService(intent);
            }
        });

        final PlaylistStore store = new PlaylistStore(this);
        final Button favourite = findViewById(R.id.btn_now_playing_favourite);
        favourite.setText(store.isFavorite(song) ? R.string.unfavourite : R.string.favourite);
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (store.isFavorite(nowPlaying)) {
                    store.removeFavorite(nowPlaying);
                    favourite.setText(R.string.favourite);
                } else {
                    store.addFavorite(nowPlaying);
                    favourite.setText(R.string.unfavourite);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppEventBus.getBus().register(this);
    }

    @Override
    protected void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    /**
     * The player posts an Album when it starts, pauses or changes a song.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPlayerChange(Album event) {
        if (PlayerService.hasSong()) {
            updateNowPlaying(PlayerService.currentSong(), "player");
        }
    }
}
