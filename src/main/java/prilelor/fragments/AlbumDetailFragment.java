package prilelor.fragments;

import prilelor.items.Artist;

import okhttp3.RequestBody;

/**
 * The albums of the artist given under "item", in the albums' grid.
 */
public class AlbumDetailFragment extends AlbumListFragment {

    @Override
    protected RequestBody buildRequest(int page) {
        Artist artist = (Artist) getArguments().getSerializable("item");
        return adsHelper.buildRequest("artist_albums", page, artist.getId());
    }
}
