package prilelor.fragments;

import androidx.fragment.app.Fragment;

public class ArtistListFragment extends Fragment {
}
