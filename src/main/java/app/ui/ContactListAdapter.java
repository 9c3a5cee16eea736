/*
 * List adapter over users that shows each user's name, presence text and icon, and filters the
 * list by name. allUsers holds the full list and visibleUsers holds what is shown. The filter
 * builds its result from allUsers on a worker thread, and publishResults swaps that result into
 * visibleUsers on the main thread. Each row gets a long-click listener whose menu entries come
 * from createMenuItem.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.attachment.AttachmentFiles;
import app.ellerel.PttUtils;

import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpUser;
import com.goptt.ptt.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter implements Filterable {
	public Context context;
	public BaseFragment fragment;
	public PTTService pttService;
	/**
	 * The full list passed at construction. Filtering reads it and never changes it.
	 */
	public List<PttpUser> allUsers;
	/**
	 * Starts out as the same list object as allUsers. The count, item and row lookups all read
	 * this list, so they follow the latest filter result.
	 */
	public List<PttpUser> visibleUsers;
	public ContactFilter filter;

    public ContactListAdapter(Context context, List<PttpUser> users, BaseFragment fragment, PTTService pttService) {
        super();
        this.context = context;
        this.fragment = fragment;
        this.pttService = pttService;
        allUsers = users;
        visibleUsers = allUsers;
    }

	/**
	 * Builds one dialog entry from a string resource. The id is the value the menu callback later
	 * switches on.
	 */
	public final MaterialSimpleListItem createMenuItem(int textRes, int id) {
        MaterialSimpleListItem.Builder builder = new MaterialSimpleListItem.Builder(this.context);
        builder.content(this.context.getString(textRes));
        builder.id(id);

		return builder.build();
	}

	@Override
	public final int getCount() {
		return visibleUsers.size();
	}

    @Override
    public Filter getFilter() {
        // The filter is created once and then reused.
        if (filter == null) {
            filter = new ContactFilter();
        }

        return filter;
    }

	@Override
	public Object getItem(int index) {
		return visibleUsers.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position is used as the id, so an item's id changes when filtering moves it.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
        final PttpUser user = visibleUsers.get(index);

        // A recycled row is reused when one is passed in; otherwise base_list_item is inflated.
        // Every field is set again below, so no data from the row's earlier user remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.base_list_item, group, false);
        }

        TextView name = view.findViewById(R.id.title);
        ImageView profilePic = view.findViewById(R.id.icon);
        TextView status = view.findViewById(R.id.subtitle);
        // The name and the presence line use the same colour, chosen from the user.
        int contactColor = PttUtils.getContactTextColor(user);
        name.setText(user.getName());
        name.setTextColor(contactColor);
        Drawable drawable = AttachmentFiles.getUserIcon(user);
        status.setText(PttUtils.getPresenceText(user, fragment.getPttActivity(), pttService));
        status.setTextColor(contactColor);
        profilePic.setBackgroundDrawable(drawable);
        // A new listener is created on every bind, so a recycled row acts on the user it now
        // shows.
        view.setOnLongClickListener(new ContactLongClickListener(this, user));

		return view;
	}

    public class ContactFilter extends Filter {
        @Override
        public void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Replaces the shown list with the filter's result list.
            visibleUsers = (List<PttpUser>) results.values;

            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            }

            else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();

            if (constraint == null) {
                constraint = "";
            }

            // The match is a case-insensitive substring test. For example, the constraint "an"
            // keeps "Anna" and "Dan", because both names contain "AN" once upper-cased.
            if (constraint.length() > 0) {
                ArrayList<PttpUser> filterUsers = new ArrayList<>();

                for (PttpUser user : allUsers) {
                    if (user.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterUsers.add(user);
                    }
                }

                filterResults.count = filterUsers.size();
                filterResults.values = filterUsers;
            }

            else {
                // A null or empty constraint returns allUsers itself, so visibleUsers becomes the
                // same list object again.
                filterResults.count = allUsers.size();
                filterResults.values = allUsers;
            }

            return filterResults;
        }
    }
}
