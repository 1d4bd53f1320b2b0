package prilelor.task;

import android.os.AsyncTask;

import prilelor.callback.LibraryCallback;

import okhttp3.RequestBody;

public class SearchTask extends AsyncTask<String, String, String> {
    public SearchTask(LibraryCallback callback, RequestBody request) {
    }

    protected String doInBackground(String... args) {
        return null;
    }
}
