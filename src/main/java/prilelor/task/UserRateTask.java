/*
 * Sends a caller-built request and reads a user_rate value from the reply, delivering it as an int
 * to a CountCallback. Unlike the other tasks, its result is a Boolean, which is turned into the
 * text "true" or "false" for the callback. Status and message are passed as empty strings.
 */
package prilelor.task;

import android.os.AsyncTask;

import prilelor.callback.CountCallback;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRateTask extends AsyncTask<String, String, Boolean> {
    RequestBody request;
    private String userRate = "0";
    private CountCallback callback;

    public UserRateTask(CountCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onEmpty();
        super.onPreExecute();
    }

    protected Boolean doInBackground(String... args) {
        String jsonString = NetworkUtils.execute(AppState.apiUrl, request);
        try {
            JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("ONLINE_MP3");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                // With several rows, the last row's user_rate is kept. With none, it stays "0".
                userRate = jObj.getString("user_rate");
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void onPostExecute(Boolean result) {
        // Integer.parseInt expects whole-number text: "4" gives 4, and the default "0" gives 0
        // when no row was read.
        callback.onResult(String.valueOf(result), "", "", Integer.parseInt(userRate));
        super.onPostExecute(result);
    }
}
