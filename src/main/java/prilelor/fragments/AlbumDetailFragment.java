package prilelor.fragments;

import androidx.fragment.app.Fragment;

public class AlbumDetailFragment extends Fragment {
}
