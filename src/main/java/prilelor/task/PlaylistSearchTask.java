package prilelor.task;

import android.os.AsyncTask;

import prilelor.callback.GenresCallback;

import okhttp3.RequestBody;

public class PlaylistSearchTask extends AsyncTask<String, String, String> {
    public PlaylistSearchTask(GenresCallback callback, RequestBody request) {
    }

    protected String doInBackground(String... args) {
        return null;
    }
}
