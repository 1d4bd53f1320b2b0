package prilelor.task;

import android.os.AsyncTask;

import prilelor.callback.SongsLoadedCallback;

import okhttp3.RequestBody;

public class SongsLoadTask extends AsyncTask<String, String, String> {
    public SongsLoadTask(SongsLoadedCallback callback, RequestBody request) {
    }

    protected String doInBackground(String... args) {
        return null;
    }
}
