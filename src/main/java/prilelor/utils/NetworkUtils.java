package prilelor.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the API's requests.
 */
public class NetworkUtils {
    static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs the body to url and returns the answer's text, or "" when the server can't be
     * reached, which the tasks' parsing then reports as a failure.
     */
    public static String execute(String url, RequestBody body) {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
