/*
 * Focus listener that hides the tab bar while the search field has focus and shows it again when
 * focus leaves, through BaseFragment.setTabsVisibility.
 */
package app.ui;

import android.view.View;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final BaseFragment fragment;

    public SearchFocusListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.fragment.setTabsVisibility(View.GONE);
        } else {
            this.fragment.setTabsVisibility(View.VISIBLE);
        }
    }
}
