/*
 * Feeds a contact list view with rows built from PttpContact entries, and lets the list be
 * narrowed by a case-insensitive name search. The constructor stores the full list in both
 * allContacts and contacts and sets static permission flags from the PTT service. ContactFilter
 * builds a filtered copy from allContacts and publishes it into contacts, which getCount, getItem
 * and getView read. Each row gets a call or hang-up button that depends on the contact's current
 * call, a long-press menu whose items depend on those flags and on service capabilities, and a
 * title, subtitle and icon.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.PttpUser;
import com.goptt.ptt.R;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;

import app.attachment.AttachmentFiles;
import app.attachment.LogFile;
import app.util.ScreenSizeHelper;
import app.ellerel.PttUtils;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import androidx.core.content.ContextCompat;
import com.mikepenz.iconics.typeface.IIcon;

public class ContactEntryRowAdapter extends BaseAdapter implements Filterable
{
	/**
	 * The presenter.
	 */
	public ContactListFragment presenter;
	
	/**
	 * The contact filter.
	 */
	public class ContactFilter extends Filter
	{
		/*
		 * (non-Javadoc)
		 * @see android.widget.Filter#publishResults(java.lang.CharSequence,
		 * android.widget.Filter.FilterResults)
		 */
		@Override
		public void publishResults (CharSequence constraint, FilterResults results) 
		{
			// Replaces only the displayed list; allContacts keeps the unfiltered entries, so every
			// later search starts from the full set.
			ContactEntryRowAdapter.this.contacts = (ArrayList<PttpContact>) results.values;
			notifyDataSetChanged();
		}
		
		/*
		 * (non-Javadoc)
		 * @see
		 * android.widget.Filter#performFiltering(java.lang.CharSequence)
		 */
		@Override
		public FilterResults performFiltering (CharSequence constraint) 
		{
			LogFile.debug("ContactEntryRowAdapter", "ContactFilter.performFiltering " + constraint.toString());
			FilterResults results = new FilterResults();
			
			// A non-empty constraint keeps contacts whose upper-cased name contains the
			// upper-cased constraint, so "an" matches both "Dan" and "ANNA". An empty constraint
			// publishes the allContacts list itself.
			if(constraint.length() > 0)
			{
				ArrayList<PttpContact> filteredResults = new ArrayList<PttpContact>();
				
				for(int i = 0; i < allContacts.size(); i++)
				{
					PttpContact contact = allContacts.get(i);
					
					if(allContacts.get(i).getName().toUpperCase().contains(constraint.toString().toUpperCase()) || constraint.toString().isEmpty())
					{
						// Matches are cloned into their typed form, a group for type 1 and a user
						// for type 0; any other type is logged and added unchanged.
						if(contact.getType() == 1)
						{
							PttpGroup group = new PttpGroup(contact).clone();
							
							filteredResults.add(group);
						}
						else if(contact.getType() == 0)
						{
							PttpUser user = PttpUser.fromContact(contact).clone();
							
							filteredResults.add(user);
						}
						else
						{
							LogFile.warn("ContactEntryRowAdapter", "ContactFilter.performFiltering -> unknown contact type: " + contact.getType());
							
							filteredResults.add(contact);
						}
					}
				}
				
				results.count = filteredResults.size();
				results.values = filteredResults;
			}
			else
			{
				results.count = allContacts.size();
				results.values = allContacts;
			}
			
			return results;
		}
	}
	
	public PTTService pttService;
	public ContactFilter contactFilter;
	/**
	 * Selection state per contact URI, started as false for every contact passed to the
	 * constructor; contacts with the same URI share one entry.
	 */
	public Map<String, Boolean> selectedContacts = new HashMap();
	/**
	 * These flags are static, so each new adapter overwrites them for every instance; getView and
	 * the long-press menu read them when rows are built.
	 */
	public static boolean iconsEnabled;
	public Context context;
	public static boolean canCall;
	public static boolean canEditUsers;
	public static boolean canEditGroups;
	public static boolean canHangUp;
	public List<PttpContact> allContacts;
	public List<PttpContact> contacts;
	
	public ContactEntryRowAdapter (Context context, List<PttpContact> contacts, ContactListFragment presenter, PTTService pttService)
	{
		this.context = context;
		this.contacts = contacts;
		allContacts = contacts;
		this.presenter = presenter;
		this.pttService = pttService;
		PttpSettings settings = pttService.getSettings();
		// A missing settings object counts as lacking the capability, which turns off icons, user
		// editing and hang-up.
		iconsEnabled = (settings == null) ? false : settings.hasCapability(71);
		canCall = pttService.canCallUsers();
		settings = pttService.getSettings();
		canEditUsers = (settings == null) ? false : settings.hasCapability(76);
		canEditGroups = pttService.canManageGroups();
		settings = pttService.getSettings();
		canHangUp = (settings == null) ? false : settings.hasCapability(94);
		
		for(PttpContact contact : contacts)
		{
			selectedContacts.put(contact.getUri(), false);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount ()
	{
		// A null list is reported as zero rows.
		if(contacts == null)
		{
			return 0;
		}
		
		return contacts.size();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Filterable#getFilter()
	 */
	@Override
	public Filter getFilter ()
	{
		if(contactFilter == null)
		{
			contactFilter = new ContactFilter();
		}
		
		return contactFilter;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem (int position)
	{
		return contacts.get(position);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId (int position)
	{
		// The id is the position in the currently displayed list, so it changes when a filter is
		// applied.
		return position;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView (int position, View convertView, final ViewGroup parent)
	{
		final PttpContact contact = contacts.get(position);
		final boolean groupFlag = contact.getType() == 1;
		final LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.contact_list_item, parent, false);
		
		view.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view) 
			{
				// Each entry carries the numeric id given to buildItem (delete 0, edit 1, messages
				// 2, call back 3, map 4, share 5), and the selection goes to ContactMenuCallback,
				// which is built with this contact and its group flag.
				final MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new ContactMenuCallback(ContactEntryRowAdapter.this, contact, groupFlag));
				
				if(pttService.canSendMessages())
				{
					adapter.add(buildItem(R.string.LabelMessages, CommunityMaterial.Icon.cmd_email, 2));
				}
				
				if(groupFlag)
				{
					if(pttService.canManageGroups())
					{
						adapter.add(buildItem(R.string.LabelShare, CommunityMaterial.Icon.cmd_google_circles_group, 5));
					}
				}
				else
				{
					adapter.add(buildItem(R.string.LabelCallback, CommunityMaterial.Icon2.cmd_undo_variant, 3));
					
					PttpUser user = pttService.getUser(contact.getUri());
					PttpSettings settings = pttService.getSettings();
					boolean allowMap = (settings == null) ? false : settings.hasCapability(83);
					int screenSize = ScreenSizeHelper.getScreenSize(context);
					
					// The map entry appears only for a user with a set location, no location
					// error, a large screen layout and capability 83. On a normal-size screen it
					// is left out even when the location is known.
					if(user.getLocation().isSet() && user.getLocationError().isSet() == false && screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE && allowMap)
					{
						adapter.add(buildItem(R.string.LabelShowOnMap, CommunityMaterial.Icon.cmd_account_location, 4));
					}
				}
				
				// Edit and delete are offered together, governed by the user-edit flag for users
				// and the group-edit flag for groups.
				if((groupFlag == false && ContactEntryRowAdapter.canEditUsers) || (groupFlag == true && ContactEntryRowAdapter.canEditGroups))
				{
					adapter.add(buildItem(R.string.LabelEdit, CommunityMaterial.Icon2.cmd_pencil, 1));
					adapter.add(buildItem(R.string.LabelDelete, CommunityMaterial.Icon.cmd_delete, 0));
				}
				
				final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
				builder.title(contact.getName());
				builder.autoDismiss(true);
				builder.cancelable(true);
				builder.canceledOnTouchOutside(true);
				builder.adapter(adapter, null);
				builder.show();
				
				return true;
			}
		});
		
		IconicsImageButton button = (IconicsImageButton) view.findViewById(R.id.call_button);
		PttpCall call = pttService.getCall(contact.getUri());
		
		// For a non-empty call, the call is fetched again through the module for this contact
		// before its state is read.
		if(!call.isEmpty())
		{
			call = pttService.getPttp().getCallForContact(new PttpContact(contact.getUri()));
			// Any state other than 3 or 2 counts as active.
			boolean activeCall = call.getState() != 3 && call.getState() != 2;
			
			// The hang-up button appears when hang-up is permitted or the call is active.
			// Otherwise the button keeps its inflated look and no listener is set here.
			if(ContactEntryRowAdapter.canHangUp || activeCall)
			{
				IconicsDrawable drawable = new IconicsDrawable(context);
				drawable.icon(CommunityMaterial.Icon2.cmd_phone_hangup);
				drawable.color(Color.RED);
				drawable.sizeDp(32);
				button.setIcon(drawable);
				button.setOnClickListener(new EndCallClickListener (this, call));
				
				if(groupFlag)
				{
					PttpGroup group = new PttpGroup(contact);
					
					// A group in state 4 hides the button entirely.
					if(group.hasState(4))
					{
						button.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(groupFlag || ContactEntryRowAdapter.canCall)
		{
			IconicsDrawable drawable = new IconicsDrawable(context);
			drawable.icon(CommunityMaterial.Icon2.cmd_phone);
			drawable.color(Color.GREEN);
			drawable.sizeDp(24);
			button.setIcon(drawable);
			button.setOnClickListener(new ContactActionClickListener (this, groupFlag, contact));
		}
		
		TextView title = (TextView) view.findViewById(R.id.title);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
		title.setText(contact.getName());
		boolean isGroup = false;
		
		if(contact.getType() == 1)
		{
			isGroup = true;
		}
		
		// When icons are off, only users take this path: a non-empty user gets a white account
		// glyph and an empty one gets a null background. Groups always go to the colored branch
		// below.
		if(iconsEnabled == false && isGroup == false)
		{
			Context appContext = DornefenPushToTalk.instance.getApplicationContext();
			Drawable drawable = null;
			
			if(contact.getType() == 1)
			{
				drawable = ContextCompat.getDrawable(appContext, R.drawable.notification_group);
			}
			else
			{
				PttpUser user = PttpUser.fromContact(contact);
				
				if(user.isEmpty() == false)
				{
					IconicsDrawable accountIcon = new IconicsDrawable(appContext);
					drawable = accountIcon;
					accountIcon.icon(CommunityMaterial.Icon.cmd_account);
					accountIcon.sizeDp(20);
					accountIcon.paddingDp(2);
					accountIcon.color(Color.WHITE);
					
					drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				}
			}
			
			icon.setBackgroundDrawable(drawable);
		}
		else
		{
			// The title and subtitle share the contact's color, and PttUtils builds the subtitle
			// text using the presenter's activity.
			int color = PttUtils.getContactColor(contact);
			title.setTextColor(color);
			subtitle.setText(PttUtils.getContactSubtitle(contact, presenter.getPttActivity(), pttService));
			subtitle.setTextColor(color);
			Drawable drawable = AttachmentFiles.getContactIcon(contact);
			icon.setBackgroundDrawable(drawable);
		}
		
		return view;
	}
	
	/**
	 * Builds one long-press menu entry from a string resource and an icon on a grey background;
	 * the id lets the selection callback tell entries apart whatever order they were added in.
	 */
	public final MaterialSimpleListItem buildItem (int label, IIcon iconCode, int id) 
	{
		final MaterialSimpleListItem.Builder builder = new MaterialSimpleListItem.Builder(context);
		builder.content(context.getString(label));
		builder.icon(AttachmentFiles.createIcon(iconCode));
		builder.iconPaddingDp(10);
		builder.backgroundColorRes(R.color.material_grey);
		builder.id(id);
		return builder.build();
	}
}
