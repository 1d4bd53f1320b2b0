/*
 * Fetches a list of albums from the API with a caller-supplied request and hands it to a
 * SongsCallback on the UI thread. doInBackground fills the albums field and the status fields.
 * onPostExecute passes them on together with "1" for a fully parsed reply, or "0" if the request
 * or any parsing step threw.
 */
package prilelor.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import prilelor.callback.SongsCallback;
import prilelor.items.Album;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListTask extends AsyncTask<String, String, String> {
    RequestBody request;
    private String status = "0";
    private String message = "";
    private SongsCallback callback;
    private ArrayList<Album> albums = new ArrayList<>();

    public AlbumListTask(SongsCallback callback, RequestBody request) {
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
                // The reply array mixes album rows and a status row. A row carrying a "success"
                // key is taken as status, and any other row as an album built from aid, album_name
                // and both image fields.
                if (!jObj.has("success")) {
                    String id = jObj.getString("aid");
                    String album_name = jObj.getString("album_name");
                    String album_image = jObj.getString("album_image");
                    String album_image_thumb = jObj.getString("album_image_thumb");
                    Album album = new Album(id, album_name, album_image, album_image_thumb);
                    albums.add(album);
                } else {
                    status = jObj.getString("success");
                    message = jObj.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Albums parsed before the failure stay in the field list, so the callback can receive
            // a partial list together with "0".
            return "0";
        }
    }

    protected void onPostExecute(String s) {
        callback.onResult(s, status, message, albums);
        super.onPostExecute(s);
    }
}
