/*
 * Sends one search request off the UI thread and builds three result lists from it: songs through
 * SongsLoadTask.parseSong, and artists and albums from their own keys. onPreExecute calls onEmpty,
 * doInBackground fills the lists, and onPostExecute hands the outcome and the lists to the
 * callback on the UI thread. An AsyncTask runs only once, so a task's lists hold a single search.
 */
package prilelor.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import prilelor.callback.LibraryCallback;
import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Song;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a search across songs, artists and albums and hands the three lists to LibraryCallback,
 * with no status or message.
 */
public class SearchTask extends AsyncTask<String, String, String> {
    RequestBody request;
    private LibraryCallback callback;
    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();

    public SearchTask(LibraryCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onEmpty();
        super.onPreExecute();
    }

    protected String doInBackground(String... args) {
        try {
            String jsonString = NetworkUtils.execute(AppState.apiUrl, request);
            // ONLINE_MP3 is an object holding one array for each kind of result.
            JSONObject jObject = new JSONObject(jsonString).getJSONObject("ONLINE_MP3");
            // A missing songs, artists or albums array throws, which turns the result into "0";
            // lists filled before it are still passed on.
            JSONArray jsonSongs = jObject.getJSONArray("songs");
            for (int i = 0; i < jsonSongs.length(); i++) {
                songs.add(SongsLoadTask.parseSong(jsonSongs.getJSONObject(i)));
            }
            JSONArray jsonArtists = jObject.getJSONArray("artists");
            for (int i = 0; i < jsonArtists.length(); i++) {
                JSONObject jObj = jsonArtists.getJSONObject(i);
                artists.add(new Artist(jObj.getString("id"), jObj.getString("artist_name"),
                        jObj.getString("artist_image"), jObj.getString("artist_image_thumb")));
            }
            JSONArray jsonAlbums = jObject.getJSONArray("albums");
            for (int i = 0; i < jsonAlbums.length(); i++) {
                JSONObject jObj = jsonAlbums.getJSONObject(i);
                // Albums use the four-argument constructor, so their artist stays null.
                albums.add(new Album(jObj.getString("aid"), jObj.getString("album_name"),
                        jObj.getString("album_image"), jObj.getString("album_image_thumb")));
            }
            // No match anywhere gives "1" with three empty lists.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void onPostExecute(String s) {
        // Example: two songs and one album give s "1", a two-song list, an empty artist list and a
        // one-album list.
        callback.onResult(s, songs, artists, albums);
        super.onPostExecute(s);
    }
}
