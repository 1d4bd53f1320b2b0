package prilelor.fragments;

import androidx.fragment.app.Fragment;

public class SongSearchFragment extends Fragment {
}
