/*
 * Holds helpers that callers use with their own Context. They build the form body of an API call,
 * pass row taps to a listener while counting them for interstitials, check connectivity, show
 * dialogs, style the window, size grid cells, format counts, and run the song menu's playlist,
 * share and download actions. The playlist and download actions go through PlaylistStore. The
 * download fetches with NetworkUtils' shared OkHttp client on an AsyncTask worker thread and shows
 * its result on the main thread. Ad choices read the flags in AppState.
 */
package prilelor.utils;

import prilelor.callback.ItemClickListener;
import prilelor.dadyso.R;
import prilelor.items.Playlist;
import prilelor.items.Song;

import ads.AdManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Helpers the screens share: the API request, tap dispatch to the screen's listener, network
 * check, messages, and the song menu's actions.
 */
public class ApiService {
    /** Names under which buildRequest sends its arguments after method and page. */
    private static final String[] ARGUMENT_NAMES = {"id", "user_id", "search_text", "search_type", "name", "email",
            "password", "phone", "rate", "message"};
    /**
     * Static, so taps made through every ApiService instance add to one count, and the
     * interstitial rhythm carries over from one screen to the next.
     */
    private static int clicks = 0;

    private Context context;
    /**
     * Set only by the two-argument constructor, and read only by handleItemClick.
     */
    private ItemClickListener listener;

    public ApiService(Context context) {
        this.context = context;
    }

    public ApiService(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The API request: the method's name, the page, and each argument that is not empty.
     */
    public RequestBody buildRequest(String method, int page, String... arguments) {
        // method_name and page always go first, whatever arguments follow.
        FormBody.Builder body = new FormBody.Builder().add("method_name", method).add("page", String.valueOf(page));
        // Arguments are matched to ARGUMENT_NAMES by position, and any beyond the tenth are
        // dropped. For example, buildRequest("m", 2, "", "7") sends method_name=m, page=2 and
        // user_id=7. The empty first argument still takes up the "id" slot.
        for (int i = 0; i < arguments.length && i < ARGUMENT_NAMES.length; i++) {
            if (arguments[i] != null && !arguments[i].isEmpty()) body.add(ARGUMENT_NAMES[i], arguments[i]);
        }
        return body.build();
    }

    /**
     * Hands a tap to the screen's listener, after an interstitial on every interstitialAdClick-th
     * tap when the app details switch them on.
     */
    public void handleItemClick(int position, String type) {
        // Counted before the check, so with interstitialAdClick = 3 the ad shows on the 3rd, 6th
        // and 9th taps. The guard against zero keeps the modulo from dividing by zero.
        clicks++;
        if (AppState.interstitialAd && AppState.interstitialAdClick > 0 && clicks % AppState.interstitialAdClick == 0) {
            AdManager.show(clicks);
        }
        // The listener gets the tap whether or not an ad was shown.
        listener.onItemClick(position, type);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // comes before isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showErrorDialog(String title, String message) {
        // A null listener on the OK button means the button only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The banner slot shows only when the app details switch banners on. */
    public void showBannerAd(LinearLayout layout) {
        // GONE rather than INVISIBLE, so a hidden slot takes no room in the layout.
        layout.setVisibility(AppState.bannerAd ? View.VISIBLE : View.GONE);
    }

    public void setupWindow(Window window) {
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
    }

    public void setupWindowInsets(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * The width of one of columns grid cells, with spacing dp between and around them.
     */
    public int getColumnWidth(int columns, int spacing) {
        // Spacing is given in dp and converted to pixels with the display's density.
        float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                context.getResources().getDisplayMetrics());
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The gaps are one more than the cells because there is one on each outer edge. With a
        // 1080 px width, density 3, spacing 4 and 3 columns: space = 12 and (1080 - 4 * 12) / 3 =
        // 344 px. The cast truncates.
        return (int) ((width - (columns + 1) * space) / columns);
    }

    /** 950 stays 950, 1200 becomes 1.2K, 3400000 becomes 3.4M. */
    public String formatNumber(Double number) {
        // Below 1000 the fraction is truncated: 999.9 gives "999".
        if (number < 1000) return String.valueOf(number.longValue());
        // Each factor of 1000 adds one to the exponent, capped at 3, so 2e12 stays in B as
        // "2000.0B". Any number here is at least 1000, so the exponent is at least 1 and the
        // charAt index below is never negative.
        int exponent = Math.min((int) (Math.log10(number) / 3), 3);
        return String.format(Locale.US, "%.1f%c", number / Math.pow(1000, exponent), "KMB".charAt(exponent - 1));
    }

    public boolean isYoutubeAvailable() {
        try {
            // The package lookup throws NameNotFoundException when the app is not installed, and
            // that exception is the false answer.
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lets the user choose one of the playlists of the kind and adds the song to it.
     */
    public void addToPlaylist(final Song song, boolean online) {
        final PlaylistStore store = new PlaylistStore(context);
        // Only the playlists of the requested kind are offered. "online" must match the kind of
        // song being added.
        final ArrayList<Playlist> playlists = store.loadPlaylists(online);
        // With no playlist of that kind a toast shows and no dialog opens.
        if (playlists.size() == 0) {
            Toast.makeText(context, context.getString(R.string.err_no_playlist_found), Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[playlists.size()];
        // names keeps the order of playlists, so the dialog's "which" picks the same index in
        // both.
        for (int i = 0; i < names.length; i++) names[i] = playlists.get(i).getName();
        new AlertDialog.Builder(context).setTitle(R.string.add_to_playlist).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // PlaylistStore.addToPlaylist returns false when the playlist already holds a song
                // with this id. That result chooses between the two messages.
                boolean added = store.addToPlaylist(playlists.get(which).getId(), song);
                Toast.makeText(context, context.getString(added ? R.string.song_added : R.string.song_in_playlist),
                        Toast.LENGTH_SHORT).show();
            }
        }).show();
    }

    /** Shares the song's title and the address it plays from. */
    public void shareSong(Song song, boolean online) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Online songs share their URL, and device songs share their file path.
        share.putExtra(Intent.EXTRA_TEXT, song.getTitle() + " - " + (online ? song.getUrl() : song.getFilePath()));
        Intent chooser = Intent.createChooser(share, context.getString(R.string.share));
        // Needed because the Context may not be an Activity. Starting an activity from any other
        // Context requires a new task.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Saves the song's file as <external storage>/<app_name>/temp/<id>.mp3 and records it in the
     * downloads.
     */
    public void downloadSong(final Song song) {
        // The folder is built on the caller's thread, and the directories are only created in the
        // background.
        final File folder = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_name) + File.separator + "temp");
        Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... args) {
                // The result of mkdirs is ignored. If the folder cannot be made, opening the file
                // throws and the download reports failure.
                folder.mkdirs();
                File file = new File(folder, song.getId() + ".mp3");
                // The blocking execute is allowed because doInBackground runs off the main thread.
                // The try-with-resources closes the response on every path.
                try (Response response = NetworkUtils.client.newCall(new Request.Builder().url(song.getUrl()).build()).execute()) {
                    // On an unsuccessful HTTP status no file has been opened yet, so there is
                    // nothing to delete.
                    if (!response.isSuccessful()) return false;
                    // FileOutputStream truncates an existing file, so a second download of the
                    // same id overwrites the first.
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A copy that fails partway leaves a partial file, and deleting it keeps a
                    // broken .mp3 out of the folder.
                    file.delete();
                    return false;
                }
                // Reached only after the whole body is written. addDownload replaces any earlier
                // record with the same id.
                new PlaylistStore(context).addDownload(song);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // onPostExecute runs on the main thread, where a Toast may be shown.
                Toast.makeText(context, context.getString(done ? R.string.download_done : R.string.err_download),
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
