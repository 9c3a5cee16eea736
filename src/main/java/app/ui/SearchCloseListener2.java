package app.ui;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchCloseListener2 implements SearchView.OnCloseListener {
    @Override
    public final boolean onClose() {
        // The tabs come back into view when this fires. The method always returns false.
        SearchCloseListener2.this.fragment.setTabsVisibility(View.VISIBLE);
        return false;
    }

    public final ContactListFragment fragment;

    public SearchCloseListener2(ContactListFragment fragment) {
        this.fragment = fragment;
    }
}
