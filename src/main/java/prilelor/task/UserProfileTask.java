/*
 * Fetches a user's profile and stores it as AppState.user, a static field other code can read
 * after onResult. The ErrorCallback itself only gets the parse result, status and message.
 */
package prilelor.task;

import android.os.AsyncTask;

import prilelor.callback.ErrorCallback;
import prilelor.items.User;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileTask extends AsyncTask<String, String, String> {
    RequestBody request;
    private String status = "0";
    /**
     * message is never assigned from the reply in this task, so onResult receives "" here.
     */
    private String message = "";
    private ErrorCallback callback;

    public UserProfileTask(ErrorCallback callback, RequestBody request) {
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
                // Each row replaces AppState.user, so the last row wins. A missing name, email or
                // phone throws before the assignment and leaves any earlier user in place.
                String userId = jObj.getString("user_id");
                if (userId != null) {
                    String userName = jObj.getString("name");
                    String userEmail = jObj.getString("email");
                    String userPhone = jObj.getString("phone");
                    AppState.user = new User(userId, userName, userEmail, userPhone);
                } else {
                    status = "0";
                }
            }
            return "1";
        } catch (Exception e) {
            // On failure, status may already hold the success value of the row being read.
            e.printStackTrace();
            return "0";
        }
    }

    protected void onPostExecute(String s) {
        callback.onResult(s, status, message);
        super.onPostExecute(s);
    }
}
