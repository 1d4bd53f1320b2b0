/*
 * Sends a caller-built request and reads back the server status, message and an average rating,
 * which reach a CountCallback with the average as an int. The average comes from an optional
 * rate_avg field and defaults to "0".
 */
package prilelor.task;

import android.os.AsyncTask;

import prilelor.callback.CountCallback;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateAverageTask extends AsyncTask<String, String, String> {
    RequestBody request;
    private String message = "";
    private String status = "0";
    private String rateAverage = "0";
    private CountCallback callback;

    public RateAverageTask(CountCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onEmpty();
        super.onPreExecute();
    }

    protected String doInBackground(String... args) {
        String jsonString = NetworkUtils.execute(AppState.apiUrl, request);
        try {
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray jsonArray = jObject.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                status = jObj.getString("success");
                message = jObj.getString("msg");
                // rate_avg is optional per row. When it is absent, the earlier value is kept; that
                // value starts as "0", which becomes 0.
                if (jObj.has("rate_avg"))
                    rateAverage = jObj.getString("rate_avg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Math.round on the parsed float gives 4 for "3.5" and 2 for "2.4".
     */
    protected void onPostExecute(String s) {
        // rate_avg may have a fraction, such as "3.5"; it is rounded to whole stars.
        callback.onResult(s, status, message, Math.round(Float.parseFloat(rateAverage)));
        super.onPostExecute(s);
    }
}
