/*
 * Requests an artist list with a caller-supplied body, parses it off the UI thread and delivers it
 * to a ListCallback. onEmpty is signalled first on the UI thread. Later, onResult gets "1" or "0"
 * for parse success, the server status and message, and the collected artists.
 */
package prilelor.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import prilelor.callback.ListCallback;
import prilelor.items.Artist;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistListTask extends AsyncTask<String, String, String> {
    RequestBody request;
    private String status = "0";
    private String message = "";
    private ListCallback callback;
    private ArrayList<Artist> artists = new ArrayList<>();

    public ArtistListTask(ListCallback callback, RequestBody request) {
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
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray jsonArray = jObject.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                // Rows with a "success" key carry the server status; when there are several, the
                // last one is kept. All other rows are artists, read from id, artist_name,
                // artist_image and artist_image_thumb.
                if (!jObj.has("success")) {
                    String id = jObj.getString("id");
                    String name = jObj.getString("artist_name");
                    String image = jObj.getString("artist_image");
                    String img = jObj.getString("artist_image_thumb");
                    Artist artist = new Artist(id, name, image, img);
                    artists.add(artist);
                } else {
                    status = jObj.getString("success");
                    message = jObj.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // The artists list is a field, so entries added before the exception still reach the
            // callback alongside "0".
            return "0";
        }
    }

    protected void onPostExecute(String s) {
        callback.onResult(s, status, message, artists);
        super.onPostExecute(s);
    }
}
