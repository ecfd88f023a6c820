package au.com.tellatro.visualizerpro.views.fragment;

import android.support.v4.app.Fragment;

/**
 * NavigationActivity only looks this fragment up by its "contact" tag; nothing shows it.
 */
public class ContactUsFragment extends Fragment {
}
