package prilelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import prilelor.dadyso.PlayerService;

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
        // A fresh bus: no sticky events, and no screens of an earlier test still subscribed.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Robolectric.setupContentProvider(PicassoProvider.class, "prilelor.dadyso.com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The player of an earlier test is gone with its application.
        ReflectionHelpers.setStaticField(PlayerService.class, "player", null);
        ReflectionHelpers.setStaticField(PlayerService.class, "song", null);
    }

    /** Robolectric starts no service: runs the PlayerService the app asked for last, as a phone would. */
    public static void runPlayer() {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
        await("playing", PlayerService::isPlaying);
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
