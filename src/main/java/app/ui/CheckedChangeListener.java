/*
 * Links one contact picker checkbox, at a fixed position, to the adapter's selection. Each change
 * asks the adapter to set that position's selection, and a refused request is undone by toggling
 * the box back.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    
    public final ContactPickerFragment.ContactAdapter callback;
    
    public final int position;
    
    public final AppCompatCheckBox checkBox;

    public CheckedChangeListener(ContactPickerFragment.ContactAdapter adapter,
                                 int position,
                                 AppCompatCheckBox checkBox) {
        this.callback = adapter;
        this.position = position;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ContactPickerFragment.ContactAdapter contactAdapter = this.callback;
        int i = this.position;
        CheckBox checkBox = this.checkBox;
        // toggle() fires this listener again with the reverted value, which is then passed to
        // setItemSelected in turn.
        if (contactAdapter.setItemSelected(i, isChecked, false))
            return;
        checkBox.toggle();
    }
}
