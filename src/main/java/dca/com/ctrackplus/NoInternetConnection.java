/*
 * Fragment that inflates the no-internet layout. On API 21 and later it first turns on
 * whole-document drawing for WebViews.
 */
package dca.com.ctrackplus;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class NoInternetConnection extends Fragment {
    Context context;
    View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (Build.VERSION.SDK_INT >= 21) {
            // This setting is process-wide and must be made before any WebView is created, so it
            // runs before the layout is inflated.
            WebView.enableSlowWholeDocumentDraw();
        }
        view = inflater.inflate(R.layout.no_internet_connection1, container, false);

        return view;
    }
}
