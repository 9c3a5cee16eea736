/*
 * Close listener that shows the tab bar again when search closes, returning false so SearchView
 * still performs its default close.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchCloseListener implements SearchView.OnCloseListener {
    public final BaseFragment fragment;

    public SearchCloseListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onClose() {
        this.fragment.setTabsVisibility(View.VISIBLE);
        return false;
    }
}
