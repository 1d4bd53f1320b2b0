package prilelor.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import prilelor.callback.SongsLoadedCallback;
import prilelor.items.Song;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the songs for the given request and hands them to SongsLoadedCallback on the UI thread.
 */
public class SongsLoadTask extends AsyncTask<String, String, String> {
    RequestBody request;
    private String status = "0";
    private String message = "";
    private SongsLoadedCallback callback;
    private ArrayList<Song> songs = new ArrayList<>();

    public SongsLoadTask(SongsLoadedCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    /** A song from the server's song keys, read as HomeDataTask reads them; SearchTask uses it too. */
    static Song parseSong(JSONObject jObj) throws JSONException {
        String id = jObj.getString("id");
        String cat_id = jObj.getString("cat_id");
        String category_name = jObj.getString("category_name");
        String mp3_artist = jObj.getString("mp3_artist");
        String mp3_title = jObj.getString("mp3_title");
        String mp3_url = jObj.getString("mp3_url");
        String mp3_description = jObj.getString("mp3_description");
        String mp3_duration = jObj.getString("mp3_duration");
        String mp3_thumbnail_b = jObj.getString("mp3_thumbnail_b").replace(" ", "%20");
        String mp3_thumbnail_s = jObj.getString("mp3_thumbnail_s").replace(" ", "%20");
        String total_rate = jObj.getString("total_rate");
        String rate_avg = jObj.getString("rate_avg");
        String total_views = jObj.getString("total_views");
        String total_download = jObj.getString("total_download");
        // Song takes url before the thumbnails and title after them.
        return new Song(id, cat_id, category_name, mp3_artist, mp3_url, mp3_thumbnail_b, mp3_thumbnail_s, mp3_title,
                mp3_duration, mp3_description, total_rate, rate_avg, total_views, total_download);
    }

    @Override
    protected void onPreExecute() {
        callback.onEmpty();
        super.onPreExecute();
    }

    protected String doInBackground(String... args) {
        try {
            String jsonString = NetworkUtils.execute(AppState.apiUrl, request);
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray jsonArray = jObject.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                // Entries with a "success" key carry a status and message instead of song data,
                // and the last such entry wins.
                if (!jObj.has("success")) {
                    songs.add(parseSong(jObj));
                } else {
                    status = jObj.getString("success");
                    message = jObj.getString("msg");
                }
            }
            // An empty array still reports "1", with status "0" and no songs.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void onPostExecute(String s) {
        callback.onResult(s, status, message, songs);
        super.onPostExecute(s);
    }
}
