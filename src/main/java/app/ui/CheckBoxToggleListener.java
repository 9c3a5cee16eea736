/*
 * Click listener that flips a given checkbox, so a click on any view it is set on, such as a
 * surrounding row, toggles that box.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class CheckBoxToggleListener implements View.OnClickListener {
    public final AppCompatCheckBox checkBox;

    public CheckBoxToggleListener(AppCompatCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        this.checkBox.toggle();
    }
}
