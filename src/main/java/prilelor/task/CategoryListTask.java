/*
 * Fetches categories from the API with the given request and returns them to an AlbumCallback as
 * Artist2 items, each holding an id, name and image. The callback's onEmpty runs before the
 * background work, and onResult runs after it, both on the UI thread.
 */
package prilelor.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import prilelor.callback.AlbumCallback;
import prilelor.items.Artist2;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListTask extends AsyncTask<String, String, String> {
    RequestBody request;
    private String status = "0";
    private String message = "";
    private AlbumCallback callback;
    private ArrayList<Artist2> categories = new ArrayList<>();

    public CategoryListTask(AlbumCallback callback, RequestBody request) {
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
                // A row with "success" is the status row. Every other row becomes a category built
                // from cid, category_name and category_image; no thumbnail field is read for
                // categories.
                if (!jObj.has("success")) {
                    String id = jObj.getString("cid");
                    String name = jObj.getString("category_name");
                    String image = jObj.getString("category_image");
                    Artist2 category = new Artist2(id, name, image);
                    categories.add(category);
                } else {
                    status = jObj.getString("success");
                    message = jObj.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, the categories read so far are still passed on, with "0" as the
            // result and status and message as last set.
            return "0";
        }
    }

    protected void onPostExecute(String s) {
        callback.onResult(s, status, message, categories);
        super.onPostExecute(s);
    }
}
