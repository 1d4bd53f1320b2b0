package prilelor.fragments;

import androidx.fragment.app.Fragment;

public class AlbumListFragment extends Fragment {
}
