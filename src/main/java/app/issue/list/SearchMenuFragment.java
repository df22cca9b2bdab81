/*
 * Menu screen of search options: it inflates the search menu layout and keeps it in rootView. It
 * then attaches a click handler that opens keyword search to the keyword row.
 */
package app.issue.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import jp.co.valraro.redminepm.R;


public final class SearchMenuFragment extends Fragment {
    public HashMap cache;
    public View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.cache != null) {
            this.cache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (inflater == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("inflater");
            throw null;
        }
        // Inflated without attaching to container, because the fragment framework adds the
        // returned view to the hierarchy itself.
        View inflate = inflater.inflate(R.layout.fragment_search_menu, container, false);
        kotlin.jvm.internal.Intrinsics.areEqual(inflate,
                "inflater.inflate(R.layou\u2026h_menu, container, false)");
        // Kept in a field so the same view can be wired up and then returned.
        rootView = inflate;
        View view = rootView;
        if (view == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("fragment");
            throw null;
        }
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.searchMenuKeyword);
        // If the layout has no keyword row, the menu is still returned, but nothing in it opens
        // search.
        if (linearLayout != null) {
            linearLayout.setOnClickListener(new SearchMenuClickListener(this));
        }
        view = rootView;
        if (view != null) {
            return view;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("fragment");
        throw null;
    }
}
