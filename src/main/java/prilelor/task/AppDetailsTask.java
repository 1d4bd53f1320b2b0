/*
 * Loads app-wide settings from the API and stores them in static AppState fields, which other code
 * can read once the callback's onResult has run. Unlike the list tasks, it builds its own
 * "app_details" request through an ApiService created from the given Context in the constructor.
 * Results reach the LoadCallback as "1" or "0", plus the server's status and message.
 */
package prilelor.task;

import android.content.Context;
import android.os.AsyncTask;

import prilelor.callback.LoadCallback;
import prilelor.items.AppDetails;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailsTask extends AsyncTask<String, String, String> {
    private LoadCallback callback;
    private ApiService apiService;
    private String message = "";
    private String status = "0";

    public AppDetailsTask(Context mContext, LoadCallback callback) {
        this.callback = callback;
        apiService = new ApiService(mContext);
    }

    @Override
    protected void onPreExecute() {
        callback.onEmpty();
        super.onPreExecute();
    }

    protected String doInBackground(String... args) {
        try {
            // Only the action name is set for this call. The remaining arguments are passed as 0,
            // empty strings and null.
            RequestBody request = apiService.buildRequest("app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null);
            String jsonString = NetworkUtils.execute(AppState.apiUrl, request);
            JSONObject jObject = new JSONObject(jsonString);
            // A reply without an "ONLINE_MP3" key skips parsing and still returns "1". Status is
            // then left at "0" and message stays empty.
            if (jObject.has("ONLINE_MP3")) {
                JSONArray jsonArray = jObject.getJSONArray("ONLINE_MP3");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    if (!jObj.has("success")) {
                        String app_name = jObj.getString("app_name");
                        String app_logo = jObj.getString("app_logo");
                        String app_description = jObj.getString("app_description");
                        String app_version = jObj.getString("app_version");
                        String app_author = jObj.getString("app_author");
                        String app_contact = jObj.getString("app_contact");
                        String app_email = jObj.getString("app_email");
                        String app_website = jObj.getString("app_website");
                        String app_privacy_policy = jObj.getString("app_privacy_policy");
                        String app_developed_by = jObj.getString("app_developed_by");
                        AppState.bannerAdId = jObj.getString("banner_ad_id");
                        AppState.interstitialAdId = jObj.getString("interstital_ad_id");
                        // Boolean.parseBoolean yields true only for "true" in any letter case. Any
                        // other text, such as "1" or "yes", gives false.
                        AppState.bannerAd = Boolean.parseBoolean(jObj.getString("banner_ad"));
                        AppState.interstitialAd = Boolean.parseBoolean(jObj.getString("interstital_ad"));
                        AppState.publisherId = jObj.getString("publisher_id");
                        // A value that is not a whole number makes parseInt throw. The catch then
                        // returns "0", but the AppState fields set just above keep their new
                        // values and appDetails is left as it was.
                        AppState.interstitialAdClick = Integer.parseInt(jObj.getString("interstital_ad_click"));
                        AppState.downloadEnabled = Boolean.parseBoolean(jObj.getString("song_download"));
                        AppState.packageName = jObj.getString("package_name");
                        // AppDetails is built only after every field of the row was read, so
                        // appDetails is replaced with a complete object or not at all.
                        AppState.appDetails = new AppDetails(app_name, app_logo, app_description, app_version, app_author, app_contact, app_email, app_website, app_privacy_policy, app_developed_by);
                    } else {
                        status = jObj.getString("success");
                        message = jObj.getString("msg");
                    }
                }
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
