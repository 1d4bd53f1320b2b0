/*
 * Posts the given request in the background and returns the server's success and msg values to an
 * ErrorCallback. onEmpty is called on the UI thread first. onResult follows with "1" if the reply
 * was fully read, or "0" if any step threw; in that case status and message keep whatever they
 * held.
 */
package prilelor.task;

import android.os.AsyncTask;

import prilelor.callback.ErrorCallback;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateStatusTask extends AsyncTask<String, String, String> {
    RequestBody request;
    private String status = "0";
    private String message = "";
    private ErrorCallback callback;

    public RateStatusTask(ErrorCallback callback, RequestBody request) {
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
            // With several rows, only the last row's values survive. With none, status stays "0"
            // and message "".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                status = jObj.getString("success");
                message = jObj.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void onPostExecute(String s) {
        callback.onResult(s, status, message);
        super.onPostExecute(s);
    }
}
