/*
 * Submits a login request and returns to a DetailsCallback the parse result, the server status and
 * message, and the user's id and name when the server reports success. onEmpty runs first on the
 * UI thread, and onResult runs after the background work.
 */
package prilelor.task;

import android.os.AsyncTask;

import prilelor.callback.DetailsCallback;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginTask extends AsyncTask<String, String, String> {
    RequestBody request;
    private String userId = "";
    private String userName = "";
    private String status = "0";
    private String message = "";
    private DetailsCallback callback;

    public UserLoginTask(DetailsCallback callback, RequestBody request) {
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
                status = jObj.getString("success");
                // The id and name are read only when success is exactly "1". For any other status
                // both stay empty strings.
                if (status.equals("1")) {
                    userId = jObj.getString("user_id");
                    userName = jObj.getString("name");
                }
                // msg is read after the user fields. If user_id or name is missing, the exception
                // skips this line, so message keeps its earlier value while status already reads
                // "1".
                message = jObj.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void onPostExecute(String s) {
        callback.onResult(s, status, message, userId, userName);
        super.onPostExecute(s);
    }
}
