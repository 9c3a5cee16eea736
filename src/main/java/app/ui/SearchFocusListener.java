package app.ui;

import android.view.View;

/**
 * Hides the tabs while the search field has focus and shows them again when focus leaves.
 */
public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final BaseFragment fragment;

    public SearchFocusListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        BaseFragment baseFragment = this.fragment;
        if (hasFocus) {
            // 8 is View.GONE; 0 below is View.VISIBLE.
            baseFragment.setTabsVisibility(8);
        } else {
            baseFragment.setTabsVisibility(0);
        }
    }
}
