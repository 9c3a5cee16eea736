package app.ui;

import androidx.appcompat.widget.SearchView;

public final class SearchCloseListener3 implements SearchView.OnCloseListener {
    public final BaseFragment fragment;

    public SearchCloseListener3(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onClose() {
        this.fragment.setTabsVisibility(0);
        // Returning false lets the SearchView still clear and collapse itself.
        return false;
    }
}
