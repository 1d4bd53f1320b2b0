/*
 * Runs one playlist request off the UI thread, turning each entry of the ONLINE_MP3 array into a
 * Genre and reading status records along the way. onPreExecute calls onEmpty first, doInBackground
 * fills the fields, and onPostExecute hands the outcome, status, message and list to the callback
 * on the UI thread.
 */
package prilelor.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import prilelor.callback.GenresCallback;
import prilelor.items.Genre;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the server's playlists, built as Genre objects, and hands them to GenresCallback.
 */
public class PlaylistSearchTask extends AsyncTask<String, String, String> {
    RequestBody request;
    /**
     * Left at "0" when no record carries success, even if playlists were found.
     */
    private String status = "0";
    private String message = "";
    private GenresCallback callback;
    private ArrayList<Genre> playlists = new ArrayList<>();

    public PlaylistSearchTask(GenresCallback callback, RequestBody request) {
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
            // Any failure here or while parsing, such as a missing key, makes the result "0";
            // playlists added before it are still passed on.
            String jsonString = NetworkUtils.execute(AppState.apiUrl, request);
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray jsonArray = jObject.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                // A "success" key marks a status record rather than a playlist, and the last
                // record wins.
                if (!jObj.has("success")) {
                    String id = jObj.getString("pid");
                    String name = jObj.getString("playlist_name");
                    String image = jObj.getString("playlist_image");
                    playlists.add(new Genre(id, name, image));
                } else {
                    status = jObj.getString("success");
                    message = jObj.getString("msg");
                }
            }
            // An empty array gives "1" with status "0" and no playlists.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void onPostExecute(String s) {
        // Example: one playlist record followed by {success: 1, msg: ok} gives s "1", status "1",
        // message ok and one Genre.
        callback.onResult(s, status, message, playlists);
        super.onPostExecute(s);
    }
}
