package prilelor.fragments;

import prilelor.utils.ApiService;
import prilelor.utils.AppState;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.RequestBody;

/**
 * All songs that match the search text in AppState.searchQuery, listed and paged as
 * SongListFragment lists all songs, without its search menu. A tap plays the list from the tapped
 * song.
 */
public class SongSearchFragment extends SongListFragment {

    /** The search text when the screen opened; later searches elsewhere don't change its pages. */
    private String query;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        query = AppState.searchQuery;
        // The play queue holds this list under a key that names the search text.
        category = "search " + query;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(false);
        return view;
    }

    @Override
    protected RequestBody buildRequest(ApiService apiService, int page) {
        return apiService.buildRequest("song_search", page, "", "", query, "song");
    }
}
