/*
 * Edits one PTT user contact: a name, a username whose SIP host comes from either the edited
 * contact or the user's own contact, and an accepted or blocked flag where at most one can be set.
 * onCreateView binds the fields, and onPttReady fills them once the service is ready. The save
 * button validates the input and builds a new PttpUser, then either asks before overwriting a user
 * that already exists or saves directly. saveContact sends an add or update to the module and
 * shows a progress dialog. Its handler, kept in saveTask, is unregistered in onPause and
 * registered again in onResume until a result clears it.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSipUri;
import com.dornefen.ptt.PttpUser;
import com.goptt.ptt.R;

import app.audio.ContactsActionHandler;
import app.Notifier;
import app.attachment.LogFile;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment for adding or updating a user contact.
 */
public class ContactFragment extends BaseFragment
{
	private static final String TAG = "ContactFragment";
	public static final int DEFAULT_MODE = View.VISIBLE;
	public CompoundButton acceptedBox = null;
	public CompoundButton blockedBox = null;
	public ContactsActionHandler saveTask;
	public EditText nameField = null;
	public EditText usernameField = null;
	public String domain = "";
	/**
	 * The contact being edited; newInstance replaces this default to edit a given user, and the
	 * save button replaces it with the newly built user.
	 */
	public PttpUser contact = new PttpUser(PttpModuleJNI.new_PttpUser__SWIG_0(), true);
	
	public ContactFragment()
	{
		LogFile.debug(TAG, this + ".ContactFragment()");
	}
	
	public static ContactFragment newInstance(PttpUser contact)
	{
		ContactFragment fragment = new ContactFragment();
		fragment.contact = contact;
		return fragment;
	}
	
	@Override
	public String getTitle()
	{
		// The title depends on whether a non-empty contact is already known in the service's user
		// list.
		if(isExistingContact())
		{
			return DornefenPushToTalk.getStringById(R.string.Contacts_UpdateContact);
		}
		
		return DornefenPushToTalk.getStringById(R.string.Contacts_AddContact);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogFile.debug(TAG, this + ".onCreate()");
		layoutId = R.layout.contact;
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPttReady()
	{
		LogFile.debug(TAG, this + ".onReady()");
		super.onPttReady();
		// The domain defaults to the host of the user's own URI, so a new contact is placed on
		// that same host.
		PttpSipUri sipUri = new PttpSipUri(pttService.getPttp().getMyContact().getUri());
		
		// For an existing contact the username field is locked, and both its user part and the
		// domain come from the contact's URI. This uses fields assigned in onCreateView, so
		// onCreateView must have run first.
		if(contact.isEmpty() == false)
		{
			sipUri = new PttpSipUri(contact.getUri());
			usernameField.setEnabled(false);
			usernameField.setFocusable(false);
			usernameField.setClickable(false);
			nameField.setText(contact.getName());
			usernameField.setText(PttpModuleJNI.PttpSipUri_getUser(sipUri.swigCPtr, sipUri));
			
			// Access 1 checks the accepted box and 2 checks the blocked box; any other value
			// leaves both boxes as inflated.
			if(PttpModuleJNI.PttpUser_getAccess(contact.swigCPtr, contact) == 1)
			{
				acceptedBox.setChecked(true);
			}
			else if(PttpModuleJNI.PttpUser_getAccess(contact.swigCPtr, contact) == 2)
			{
				blockedBox.setChecked(true);
			}
		}
		
		domain = PttpModuleJNI.PttpSipUri_getHost(sipUri.swigCPtr, sipUri);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Empties the options menu so this screen shows no menu items.
		menu.close();
		menu.clear();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(layoutId, container, false);
		
		if(rootView == null)
		{
			return null;
		}
		
		acceptedBox = (CompoundButton)rootView.findViewById(R.id.accepted_checkbox);
		blockedBox = (CompoundButton)rootView.findViewById(R.id.blocked_checkbox);
		nameField = (EditText)rootView.findViewById(R.id.contact_name);
		usernameField = (EditText)rootView.findViewById(R.id.contact_username);
		Button actionButton = (Button)rootView.findViewById(R.id.saveContactButton);
		actionButton.setOnClickListener(new View.OnClickListener ()
		{
			@Override
			public void onClick(View view)
			{
				final boolean valid = isDataValid();
				
				if(valid)
				{
					String name = nameField.getText().toString().trim();
					String username = usernameField.getText().toString().trim();
					PttpSipUri sipUri = new PttpSipUri(PttpModuleJNI.new_PttpSipUri__SWIG_3(username, domain), true);
					PttpUser newContact = new PttpUser(PttpModuleJNI.PttpSipUri_getUri(sipUri.swigCPtr, sipUri), name);
					// Access is 1 when accepted is checked, otherwise 2 when blocked is checked,
					// otherwise 3; accepted is tested first.
					int access = 3;
					
					if(acceptedBox.isChecked())
					{
						access = 1;
					}
					else if(blockedBox.isChecked())
					{
						access = 2;
					}
					
					PttpModuleJNI.PttpUser_setAccess(newContact.swigCPtr, newContact, access);
					
					if(newContact.isEmpty() == false)
					{
						// contact is replaced before the existence check. saveContact and
						// isExistingContact then both work on the new URI.
						ContactFragment.this.contact = newContact;
						PttpUser user = pttService.getUser(contact.getUri());
						
						// A user already stored under the same URI leads to a confirmation dialog
						// that cannot be dismissed by touch outside. Its positive button goes to
						// DialogButtonCallback and its negative button only closes the dialog. A
						// new URI is saved at once.
						if(user.isEmpty() == false)
						{
							FragmentActivity activity = ContactFragment.this.getActivity();
							
							// Without an attached activity, no dialog is shown and nothing is
							// saved.
							if(activity != null)
							{
								MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
								builder.cancelable(false);
								builder.canceledOnTouchOutside(false);
								builder.content(String.format(ContactFragment.this.getString(R.string.Contact_ContactExists),
														newContact.getName()));
								builder.positiveText(R.string.Contact_Update);
								builder.onPositive(new DialogButtonCallback (ContactFragment.this));
								builder.negativeText(R.string.Contact_Cancel).show();
							}
						}
						else
						{
							saveContact();
						}
					}
				}
			}
		});
		acceptedBox.setOnClickListener(new View.OnClickListener ()
		{
			@Override
			public void onClick(View view)
			{
				// Checking one box clears the other, so at most one is ever checked; unchecking a
				// box leaves both clear.
				if(acceptedBox.isChecked() && blockedBox.isChecked())
				{
					blockedBox.setChecked(false);
				}
			}
		});
		blockedBox.setOnClickListener(new View.OnClickListener ()
		{
			@Override
			public void onClick(View view)
			{
				if(acceptedBox.isChecked() && blockedBox.isChecked())
				{
					acceptedBox.setChecked(false);
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogFile.debug(TAG, this + ".onDestroy()");
	}

	private boolean isDataValid()
	{
		FragmentActivity activity = getActivity();
		// An empty name fails first, and the URI is validated only when a name is present, so at
		// most one message appears.
		int nameLength = nameField.length();
		boolean valid = true;
		
		if(nameLength == 0)
		{
			valid = false;
			Notifier.showMessage(activity, R.string.Contact_NameEmpty);
		}
		else
		{
			String username = usernameField.getText().toString().trim();
			PttpSipUri sipUri = new PttpSipUri(PttpModuleJNI.new_PttpSipUri__SWIG_3(username, domain), true);
			
			// Codes 1, 2 and 4 fail with a message, code 3 fails without one, and any other value
			// passes.
			switch(PttpModuleJNI.PttpSipUri_validate(sipUri.swigCPtr, sipUri))
			{
				case 1:
				{
					valid = false;
					Notifier.showMessage(activity, R.string.Contact_UsernameEmpty);
				}
				break;
				case 2:
				{
					valid = false;
					Notifier.showMessage(activity, R.string.Contact_DomainEmpty);
				}
				break;
				case 3:
				{
					valid = false;
				}
				break;
				case 4:
				{
					valid = false;
					Notifier.showMessage(activity, R.string.Contact_UriInvalid);
				}
				break;
				default:
				break;
			}
		}
		
		return valid;
	}

	public final boolean isExistingContact()
	{
		// An empty contact never counts as existing; a non-empty one counts only if the service
		// knows its URI.
		return contact.isEmpty() == false && pttService.getUser(contact.getUri()).isEmpty() == false;
	}

	public final void saveContact()
	{
		LogFile.debug(TAG, this + ".saveContact()");
		// The handler is stored in saveTask before the add or update is sent. Both callbacks
		// dismiss the progress dialog and clear saveTask, and only success calls finish.
		saveTask = new ContactsActionHandler (this)
		{
			@Override
			public void onContactsChanged()
			{
				PTTActivity activity = getPttActivity();
				progressDialog.dismiss();
				Notifier.showMessage(activity, R.string.Contact_ContactSaved);
				finish(true);
				ContactFragment.this.saveTask = null;
			}
			
			@Override
			public void onContactsError(int error)
			{
				FragmentActivity activity = ContactFragment.this.getActivity();
				LogFile.debug(TAG, this + " onContactsError");
				progressDialog.dismiss();
				Notifier.showMessage(activity, R.string.Contact_ErrorSaving);
				ContactFragment.this.saveTask = null;
			}
		};
		progressDialog.show();
		
		// Here contact is the newly built user, so its URI decides between adding and updating.
		if(isExistingContact() == false)
		{
			progressDialog.setMessage(getText(R.string.Contact_AddingContact));
			pttService.getModule().addContact(contact);
		}
		else
		{
			progressDialog.setMessage(getText(R.string.Contact_UpdatingContact));
			pttService.getModule().updateContact(contact);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LogFile.debug(TAG, this + ".onPause()");
		
		// Drops the pending save handler. onResume registers it again while saveTask is still set.
		if(saveTask != null)
		{
			saveTask.unregister();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LogFile.debug(TAG, this + ".onResume()");
		
		// Registers the pending save handler again after onPause removed it, so its callbacks can
		// run while the fragment is resumed.
		if(saveTask != null)
		{
			saveTask.register();
		}
	}
}
