package prilelor.utils;

import prilelor.items.Album;
import prilelor.items.AppDetails;
import prilelor.items.Artist;
import prilelor.items.Song;
import prilelor.items.User;

import java.util.ArrayList;

/**
 * State the screens, the tasks and the player share while the app runs.
 */
public class AppState {
    /** Where the server's API answers; the system property "api.url" points it elsewhere. */
    public static String apiUrl = System.getProperty("api.url", "http://localhost:8080/api");
    public static String recentLimit = "15";
    public static boolean queueEnabled = true;

    // What the server's app details set
    public static AppDetails appDetails;
    public static String bannerAdId, interstitialAdId, publisherId, packageName;
    public static boolean bannerAd, interstitialAd, downloadEnabled;
    public static int interstitialAdClick;
    public static User user;

    // The play queue, the song in it that plays, which list filled it and whether it was rebuilt
    public static ArrayList<Song> playQueue = new ArrayList<>();
    public static int playPosition = 0;
    public static String currentQueue = "";
    public static boolean queueChanged = false;
    /** True when the queue's songs play from their URLs, false when from their files. */
    public static boolean isOnline = true;

    public static String searchQuery = "";

    // The device's own artists and albums
    public static ArrayList<Artist> artists = new ArrayList<>();
    public static ArrayList<Album> offlineAlbums = new ArrayList<>();
}
