/*
 * Long-click handler for a contact row. It opens a cancelable dialog titled with the user's name
 * and lists actions for that user. A UserAction built for this adapter and user handles whichever
 * entry is picked.
 */
package app.ui;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.dornefen.ptt.PttpUser;
import com.goptt.ptt.R;

public final class ContactLongClickListener implements View.OnLongClickListener {
	public final ContactListAdapter adapter;
	public final PttpUser user;

	public ContactLongClickListener(ContactListAdapter adapter, PttpUser user) {
		super();
		this.adapter = adapter;
		this.user = user;
	}

	@Override
	public final boolean onLongClick(final View v) {
        ContactListAdapter adapter = this.adapter;
        PttpUser user = this.user;
        // The callback gets the adapter and the user, so the choice acts on the row that was
        // pressed.
        UserAction action = new UserAction(adapter, user);
        MaterialSimpleListAdapter simpleListAdapter = new MaterialSimpleListAdapter(action);

        simpleListAdapter.add(adapter.createMenuItem(R.string.context_menu_call, 0));
        simpleListAdapter.add(adapter.createMenuItem(R.string.context_menu_open_chat, 1));

        // Id 2 (add contact) is offered only when the service does not already hold the user's uri
        // as a contact. In that case the ids jump from 1 to 3.
        if (!adapter.pttService.isContact(user.getUri()))
            simpleListAdapter.add(adapter.createMenuItem(R.string.context_menu_add_contact, 2));

        simpleListAdapter.add(adapter.createMenuItem(R.string.context_menu_callback, 3));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(adapter.context);
        builder.title(user.getName());

        // The dialog closes on its own after a pick, on back, or on a touch outside it.
        builder.autoDismiss(true);
        builder.cancelable(true);
        builder.canceledOnTouchOutside(true);
        builder.adapter(simpleListAdapter, null);
        builder.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
	}
}
