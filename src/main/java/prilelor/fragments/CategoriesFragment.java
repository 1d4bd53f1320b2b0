/*
 * Reuses ArtistListFragment's grid, paging and empty states for categories by overriding three
 * hooks. A tap opens SongByCatActivity with the categories type and the item's id and name. Each
 * page comes from CategoryListTask with the action cat_list. The no-data text is
 * err_no_data_found, which showEmptyState matches to pick the no-data layout.
 */
package prilelor.fragments;

import prilelor.callback.AlbumCallback;
import prilelor.dadyso.R;
import prilelor.dadyso.SongByCatActivity;
import prilelor.items.Artist2;
import prilelor.task.CategoryListTask;

import android.content.Intent;

import java.util.ArrayList;

/**
 * The Dashboard's categories tab: the server's categories in the artists' grid. A tap opens the
 * category's songs.
 */
public class CategoriesFragment extends ArtistListFragment {

    @Override
    protected void openItem(int position) {
        Intent intent = new Intent(getActivity(), SongByCatActivity.class);
        intent.putExtra("type", getString(R.string.categories));
        intent.putExtra("id", artists.get(position).getId());
        intent.putExtra("name", artists.get(position).getName());
        startActivity(intent);
    }

    @Override
    protected void requestPage(int page) {
        // Artist2 results reach showPage through its wildcard parameter and join artists.
        new CategoryListTask(new AlbumCallback() {
            @Override
            public void onEmpty() {
                showLoading();
            }

            @Override
            public void onResult(String success, String auth, String message, ArrayList<Artist2> results) {
                showPage(success, auth, message, results);
            }
        }, connectionHelper.buildRequest("cat_list", page)).execute();
    }

    @Override
    protected String noDataMessage() {
        return getString(R.string.err_no_data_found);
    }
}
