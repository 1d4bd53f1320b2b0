package prilelor.fragments;

import androidx.fragment.app.Fragment;

public class CategoriesFragment extends Fragment {
}
