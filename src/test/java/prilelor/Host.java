package prilelor;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import prilelor.utils.AppEventBus;
import prilelor.utils.AppState;
import standin.MusicApi;

/**
 * What every Robolectric test starts with: the API stand-in, a clean shared app state, Picasso's
 * provider and a MediaPlayer that prepares and plays any data source.
 */
public class Host {
    private static String apiUrl;

    public static void start() {
        if (apiUrl == null) apiUrl = MusicApi.start(0);
        AppState.apiUrl = apiUrl;
        AppState.playQueue.clear();
        AppState.playPosition = 0;
        AppState.currentQueue = "";
        AppState.queueChanged = false;
        AppState.isOnline = true;
        AppState.searchQuery = "";
        AppEventBus.getBus().removeAllStickyEvents();
        Robolectric.setupContentProvider(PicassoProvider.class, "prilelor.dadyso.com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Runs the main looper until done holds; AsyncTasks post their results to it. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(what, e);
            }
        }
    }
}
