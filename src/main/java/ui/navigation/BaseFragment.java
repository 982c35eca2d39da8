/*
 * Fragment subclass that adds nothing to the AndroidX Fragment.
 */
package ui.navigation;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
