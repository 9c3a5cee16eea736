/*
 * Displays the message history with one peer (a contact, a group or the server) in a list, or in a
 * grid when the image filter is chosen, and offers text and attachment sending. Once the
 * push-to-talk service is ready, onPttReady loads the peer's messages into MessageAdapter, wires
 * the send, attachment, group and contact buttons, and sets control visibility from the
 * registration state and attachment settings. A broadcast receiver and EventBus subscriptions keep
 * rows, visibility and the progress bar current while the fragment lives. The adapter keeps a full
 * list and a filtered visible list; MessageFilter swaps the visible list, and MessageItemVisitor
 * fills each row according to the message's concrete class. Peer fields are saved in
 * onSaveInstanceState and read back in onViewStateRestored, which runs onPttReady again.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.audio.Placeholder;

import app.attachment.AttachmentFiles;
import app.attachment.AttachmentPicker;
import app.attachment.BroadcastReceiverHelper;
import app.attachment.LogFile;
import app.attachment.ResourceHelper;

import app.di.component.AppGraph;
import common.types.names.FilterTypeNames;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.PttpAudioMessage;
import com.dornefen.ptt.PttpCallbackRequest;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroupAdvert;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpMessageVisitor;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.PttpTextMessage;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.widget.GlideView;
import com.goptt.ptt.R;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the messages exchanged with a contact, a group or the server.
 */
public class MessagesViewerFragment extends BaseFragment {


    
    private static final String TAG = "MessagesViewerFragment";
	
	private static final String MESSAGE_ADAPTER_TAG = "MessageViewRowAdapter";

	private static final String MESSAGE_VISITOR_TAG = "MessageViewVisitor";

    // Whether the progress bar is shown; shared by all instances.
    public static boolean progressVisible;

    /**
     * Visibility follows the last TranscodeEvent; when the view is rebuilt, onCreateView shows it
     * again if the static progressVisible is still set.
     */
    public ProgressBar progressBar = null;

	/**
	 * Enum for different peer types
	 */
	public enum PeerType {
		/**
		 * CONTACT and SAVEDCONTACT both read messages and titles by remoteUri, but only CONTACT
		 * gets the save-contact handler and a branch in updateViewVisibility.
		 */
		CONTACT,
		SAVEDCONTACT,
		GROUP,
		SERVER
	}

    /**
     * Created on the first onPttReady and kept afterwards; onActivityResult skips it while it is
     * still null.
     */
    public AttachmentPicker attachmentHelper = null;

	/**
	 * Shown for every filter except images (4), when mediaGrid takes its place; both views use the
	 * same adapter.
	 */
	public ListView messagesList;

	public GridView mediaGrid;

	/**
	 * Replaced with a fresh adapter over loadMessages each time onPttReady runs.
	 */
	public MessageAdapter adapter = null;

	/** Peer that the messages are from/to
	 * - the contact for 1:1 messages
	 * - the group for group messages
	 */
	public PeerType peerType;

	/**
	 * The URI of the remote contact.
	 */
	public String remoteUri = null;

    /**
     * The URI of the group.
     */
    public String groupUri = null;

	/**
	 * The current group name.
	 */
	public String groupName = "";

	/**
	 * Sender's URI
	 */
	public String sender = null;

	/** Layout with the text and attachment send controls */
	public View sendControls;

	/** Layout where group join button is shown */
	public View connectGroupLayout;

    /** Layout where contact save button is shown */
    public View saveContactLayout;

	public EditText sendText;

	public View sendButton;

	public View sendAttachmentButton;

	public Button connectGroupButton;

	public Button saveContactButton;

    /**
     * Recomputed in each onPttReady from the service and settings; being static, every instance
     * reads the latest values, and updateViewVisibility relies on them.
     */
    public static boolean isRegistered = false;
    public static boolean imageAttachmentsEnabled = false;
    public static boolean videoAttachmentsEnabled = false;

    /**
     * Group repository taken from the app graph in onCreate; it answers group name lookups and
     * whether a group URI is known.
     */
    public Placeholder placeholder;

	/**
	 * Registered in onCreateView and unregistered in onDestroy; it listens at priority 1 for
	 * message state changes, one event action named by the native module, and UPDATE_UI.
	 */
	public final BroadcastReceiverHelper messageReceiver = new BroadcastReceiverHelper() {{
		filter.setPriority(1);
		filter.addAction("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED");
		filter.addAction(PttpModuleJNI.pttp_event_to_str(32));
		filter.addAction("UPDATE_UI");
	}

		@Override
		public void onIntentReceived(Intent intent) {
			String action = intent.getAction();
			LogFile.logDebug(TAG, MessagesViewerFragment.this + ".handleBroadcast(): received action " + action);
			// Without the service there is nothing to query, so the broadcast is ignored until it
			// is set.
			if (pttService == null) {
				LogFile.logDebug(TAG, MessagesViewerFragment.this + ".handleBroadcast(): ptt is null, doing nothing");
				return;
			}
			// These two actions only change which controls are shown; no rows are touched.
			if ("UPDATE_UI".equals(action) || PttpModuleJNI.pttp_event_to_str(32).equals(action)) {
				updateViewVisibility();
				return;
			}

			// Refresh the visible rows of the message whose state changed.
			String callId = intent.getStringExtra("com.dornefen.ptt.intent.extra.CALL_ID");
			// Reloads the peer's messages from the store to get the fresh copy of the changed
			// message, then looks for rows with the same id in the adapter.
			for (PttpMessage message : loadMessages()) {
				if (callId.equals(message.getId())) {
					int firstIndex = messagesList.getFirstVisiblePosition();
					int lastIndex = messagesList.getLastVisiblePosition();
					LogFile.logDebug(TAG, MessagesViewerFragment.this + ".updateRow(): callId=" + callId);
					LogFile.logDebug(TAG, MessagesViewerFragment.this + ".updateRow(): firstIndex=" + firstIndex);
					LogFile.logDebug(TAG, MessagesViewerFragment.this + ".updateRow(): lastIndex=" + lastIndex);
					boolean notFound = true;
					for (int i = 0; i < adapter.getCount(); i++) {
						PttpMessage rowMessage = adapter.getMessage(i);
						// A null slot in the visible list is treated as a match too and receives
						// the fresh message if its row is on screen.
						if (rowMessage == null || callId.equals(rowMessage.getId())) {
							// Only on-screen rows are rebound; the ListView child index is the
							// position minus the first visible position, e.g. position 12 with
							// first visible 10 is child 2.
							if (i >= firstIndex && i <= lastIndex) {
								ViewGroup rowView = (ViewGroup) messagesList.getChildAt(i - firstIndex);
								if (rowView != null) {
									// Writing the entry back keeps visibleMessages in step with
									// the rebound row, so later getView calls draw the new state.
									adapter.visibleMessages.set(i, message);
									adapter.bindMessage(rowView, message);
								}
							}
							notFound = false;
						}
					}
					// A message found in the store but in no adapter row is appended through
					// ArrayAdapter.add, which adds it to the list given to the constructor and
					// notifies the views.
					if (notFound) {
						adapter.add(message);
					}
				}
			}
		}
	};

    /**
     * Factory for a one-to-one conversation; only remoteUri and peerType are set, so groupUri
     * stays null.
     */
    public static MessagesViewerFragment newForContact(PttpUser contact) {
        MessagesViewerFragment fragment = new MessagesViewerFragment();
        fragment.remoteUri = contact.getUri();
        fragment.peerType = PeerType.CONTACT;
        return fragment;
    }

	// 1 all, 2 chats, 3 audio, 4 images
	public int filterType = 1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFile.logDebug(TAG, this + ".onCreate()");

		// Needed for onCreateOptionsMenu to be called, which adds the filter menu.
		setHasOptionsMenu(true);

        // onCreateView inflates whatever layoutId holds.
        this.layoutId = R.layout.messages_viewer;

        placeholder = ((AppGraph) DornefenPushToTalk.instance.getComponent()).groupRepositoryProvider.get();

        // A group name set before creation is kept; otherwise it is looked up by groupUri in the
        // repository.
        if (groupName.isEmpty()) {
            groupName = placeholder.getGroupByUri(groupUri).getName();
        }
	}

	@Override
	public void onPttReady() {
		LogFile.logDebug(TAG, this + "onReady()");
        super.onPttReady();
		// A recreated fragment learns its peer in onViewStateRestored, which calls this again.
		if (peerType == null) {
			return;
		}

		// Registration and attachment flags are read again on every ready call, so later
		// visibility decisions use current values.
		isRegistered = pttService.isRegistered();
        PttpSettings settings = pttService.getSettings();
        // Image attachments need setting 80 on and string setting 30 non-empty; a missing settings
        // object counts as off.
        imageAttachmentsEnabled = (settings != null ?
                settings.getBool(80) : false) &&
                !(pttService.getSettings().getString(30).isEmpty());
        PttpSettings videoSettings = pttService.getSettings();
        // Video attachments need setting 81 on, the same non-empty string setting, and setting 61
        // on the pttp settings.
        videoAttachmentsEnabled = (videoSettings != null ?
                videoSettings.getBool(81) : false) &&
                !(pttService.getSettings().getString(30).isEmpty()) &&
                pttService.getPttp().getSettings().getBool(61);

		List<PttpMessage> messages = loadMessages();

		adapter = new MessageAdapter(getActivity(), messages);

        // The list and grid share one adapter, so filtering changes both; getView returns grid
        // cells while the image filter is active.
        messagesList.setAdapter(adapter);
        mediaGrid.setAdapter(adapter);

        switch (peerType) {
            case CONTACT:
                // Set click handler for add contact button.
                saveContactButton.setOnClickListener(new UserClickListener(this));
                break;
            default:
                break;
        }

		// Handlers are set again on each ready call, replacing the previous ones.
		sendButton.setOnClickListener(new SendTextClickListener(this));

		// Created once, so state restored into it survives later onPttReady calls.
		if (attachmentHelper == null) {
            attachmentHelper = new AttachmentPicker(getActivity(), sendAttachmentButton,
                    imageAttachmentsEnabled, videoAttachmentsEnabled, new MediaMessageSender(this));
        }

        // Set click handler for load group button.
		if (placeholder.groupExist(groupUri)) {
            connectGroupButton.setVisibility(View.VISIBLE);
            connectGroupButton.setOnClickListener(new GroupClickListener(this));
        } else {
            connectGroupButton.setVisibility(View.GONE);
        }

        // All send controls hide while unregistered; the attachment button also needs at least one
        // attachment kind enabled.
        sendControls.setVisibility(isRegistered ? View.VISIBLE : View.GONE);
        sendAttachmentButton.setVisibility((isRegistered && (imageAttachmentsEnabled || videoAttachmentsEnabled)) ? View.VISIBLE : View.GONE);
		sendText.setVisibility(isRegistered ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(isRegistered ? View.VISIBLE : View.GONE);
   }

	@Override
	public String getTitle() {
		// Contacts show their saved name when the service knows the URI and the raw URI otherwise;
		// groups show groupName, the server peer a fixed label, and a null peerType an empty
		// string.
		PTTBaseActivity activity = getPttActivity();

        if (peerType == PeerType.CONTACT || peerType == PeerType.SAVEDCONTACT) {
			return (activity != null && activity.pttService.hasContact(remoteUri))
                    ? activity.pttService.findContact(remoteUri).getName()
                    : remoteUri;
		} else if (peerType == PeerType.GROUP) {
            return groupName;
        } else if (peerType == PeerType.SERVER) {
            return "WebAdmin";
        }
        return "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		View viewRoot = inflater.inflate(this.layoutId, container, false);

		if (viewRoot == null) {
			return null;
		}

		messagesList = (ListView) viewRoot.findViewById(R.id.messagesLayout);
        mediaGrid = (GridView) viewRoot.findViewById(R.id.media_messages_grid);

		sendControls = viewRoot.findViewById(R.id.send_controls);

		connectGroupLayout = viewRoot.findViewById(R.id.layout_conect_group);

		saveContactLayout = viewRoot.findViewById(R.id.layout_save_contact);

        sendText = (EditText) viewRoot.findViewById(R.id.send_text);

        sendButton = viewRoot.findViewById(R.id.send_button);

		sendAttachmentButton = viewRoot.findViewById(R.id.send_attachment_button);

		connectGroupButton = (Button) viewRoot.findViewById(R.id.connect_group_button);

        saveContactButton = (Button) viewRoot.findViewById(R.id.saveContact);

        // Lets controls inside rows, such as play or call buttons, take focus and clicks instead
        // of the list row.
        messagesList.setItemsCanFocus(true);

		// Paired with the unregister in onDestroy, so the receiver outlives the view until the
		// fragment itself is destroyed.
		messageReceiver.registerForActivity(this, TAG);

        progressBar = (ProgressBar) viewRoot.findViewById(R.id.progressbar);
        // progressVisible is static, so a transcode still pending when the view was rebuilt shows
        // the bar again.
        if (progressVisible) {
            progressBar.setVisibility(View.VISIBLE);
        }

        return viewRoot;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LogFile.logDebug(TAG, this + ".onDestroy()");

		messageReceiver.unregisterFromActivity(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogFile.logDebug(TAG, this + ".onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogFile.logDebug(TAG, this + ".onResume()");
        // Reads contact and group call state again on each resume.
        updateViewVisibility();
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Maps the menu item to a filter code; items outside the four filters return false and are
		// left to other handlers.
		int requestedFilter = filterType;
		switch (item.getItemId()) {
			case R.id.filter_chats:
				requestedFilter = 2;
				break;
			case R.id.filter_audio:
				requestedFilter = 3;
				break;
			case R.id.filter_images:
				requestedFilter = 4;
				break;
			case R.id.filter_all:
				requestedFilter = 1;
				break;
			default:
				return false;
		}
		LogFile.logDebug(TAG, "onOptionsItemSelected " + FilterTypeNames.nameOf(requestedFilter));
		// Choosing the current filter again does nothing. Otherwise the filter runs with an empty
		// constraint, since MessageFilter reads filterType and ignores the text.
		if (requestedFilter != filterType) {
			filterType = requestedFilter;
			adapter.getFilter().filter("");
			item.setChecked(true);
			// Images (4) use the grid; INVISIBLE keeps the hidden view's space in the layout,
			// unlike GONE.
			if (requestedFilter == 4) {
				messagesList.setVisibility(View.INVISIBLE);
				mediaGrid.setVisibility(View.VISIBLE);
			} else {
				messagesList.setVisibility(View.VISIBLE);
				mediaGrid.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		return false;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogFile.logDebug(TAG, "onCreateOptionsMenu " + FilterTypeNames.nameOf(filterType));
		// Clear menu options just in case
		menu.close();
		// Clearing first keeps items from piling up when the menu is rebuilt.
		menu.clear();

		inflater.inflate(R.menu.menu_messages_filter, menu);

		// Set filter button icon
		MenuItem filterItem = menu.findItem(R.id.option_filter);
		// Draws the filter icon from the Material icon font in white at 24 dp.
		IconicsDrawable filterDraw = new IconicsDrawable(getActivityContext());
		filterDraw.icon(CommunityMaterial.Icon.cmd_filter);
		filterDraw.color(Color.WHITE);
		filterDraw.sizeDp(24);
		filterItem.setIcon(filterDraw);

		// Select Filter all option by default
		MenuItem filterAll = menu.findItem(R.id.filter_all);
		// Marks the all filter as checked whenever the menu is built.
		filterAll.setChecked(true);
	}

	@Override
	public void onStart() {
		super.onStart();

		// EventBus delivers only between onStart and onStop; on registering, the latest sticky
		// event of each subscribed type is delivered at once.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onActivityResultEvent(AttachmentPicker.TranscodeEvent event) {
		if(event.success) {
			progressBar.setVisibility(View.GONE);
			progressVisible = false;
		} else {
			progressBar.setVisibility(View.VISIBLE);
			progressVisible = true;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onActivityResultEvent(PTTActivity.ActivityResultEvent event) {
		EventBus.getDefault().removeStickyEvent(event);
        onActivityResult(event.requestCode, event.resultCode, event.data);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogFile.logDebug(TAG, "onActivityResult (requestCode=" + requestCode
                + " resultCode=" + resultCode + ")");
        super.onActivityResult(requestCode, resultCode, data);
        // Before the first onPttReady there is no attachment helper, so the result only reaches
        // the base class.
        if (attachmentHelper != null) {
            attachmentHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys read back in onViewStateRestored; the presence of "mPeer" marks a bundle this
		// fragment wrote.
		outState.putSerializable("mPeer", peerType);
		outState.putString("mRemoteUri", remoteUri);
		outState.putString("mGroupUri", groupUri);
		outState.putString("mGroupName", groupName);
		outState.putString("mSender", sender);
		// The attachment helper stores its own state in the same bundle.
		attachmentHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// Runs only for state saved by onSaveInstanceState, keyed by "mPeer". The calls below
		// read pttService, so it must already be set; onPttReady creates the attachment helper.
		if ((savedInstanceState != null) && (savedInstanceState.containsKey("mPeer"))) {
			peerType = (PeerType)savedInstanceState.get("mPeer");
			remoteUri = savedInstanceState.getString("mRemoteUri");
			groupUri = savedInstanceState.getString("mGroupUri");
			groupName = savedInstanceState.getString("mGroupName");
			sender = savedInstanceState.getString("mSender");

			// Visibility is set before onPttReady rebuilds the adapter and buttons and, on its
			// first run, creates the helper whose state is restored next.
			updateViewVisibility();
			onPttReady();
			attachmentHelper.restoreSavedInstanceState(savedInstanceState);
		}
		super.onViewStateRestored(savedInstanceState);
	}

    /**
     * Sets which of the three bottom layouts show for the current peer; peerType must be set. For
     * CONTACT the save layout shows only for a URI the service does not know. For GROUP the join
     * layout replaces the send controls while the group's call is active, and never shows for an
     * unknown group. SERVER hides all three; SAVEDCONTACT changes nothing.
     */
    public final void updateViewVisibility() {
        switch (peerType) {
            case CONTACT:
                if (pttService.hasContact(remoteUri)) {
                    saveContactLayout.setVisibility(View.GONE);
                    sendControls.setVisibility(View.VISIBLE);
                    connectGroupLayout.setVisibility(View.GONE);
                } else {
                    saveContactLayout.setVisibility(View.VISIBLE);
                    sendControls.setVisibility(View.VISIBLE);
                    connectGroupLayout.setVisibility(View.GONE);
                }
                // Unregistered with an attachment kind enabled still keeps the send controls
                // visible.
                if (!isRegistered) {
                    if (!imageAttachmentsEnabled && !videoAttachmentsEnabled) {
                        sendControls.setVisibility(View.GONE);
                    }
                }
                break;
            case GROUP:
                saveContactLayout.setVisibility(View.GONE);

                // The call for the group is looked up by URI on every call.
                if (!pttService.getPttp().getCallForGroup(new PttpContact(groupUri)).isActive()) {
                    sendControls.setVisibility(View.VISIBLE);
                    connectGroupLayout.setVisibility(View.GONE);
                } else {
                    sendControls.setVisibility(View.GONE);
                    connectGroupLayout.setVisibility(View.VISIBLE);
                }

                if (!placeholder.groupExist((groupUri))) {
                    connectGroupLayout.setVisibility(View.GONE);
                }
                break;
            case SERVER:
                sendControls.setVisibility(View.GONE);
                saveContactLayout.setVisibility(View.GONE);
                connectGroupLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns an empty list until the service is set. Groups read by groupUri, the server peer
     * reads server messages, and both contact kinds read by remoteUri. When the store reports no
     * unread messages, all message notifications are cancelled as a side effect.
     */
    public final List<PttpMessage> loadMessages() {
		List<PttpMessage> messages;
        if (pttService == null) {
            return Collections.EMPTY_LIST;
        }

        PttpIm im = pttService.getIm();
        if (peerType == PeerType.GROUP) {
            messages = im.getGroupMessages(groupUri);
        } else if (peerType == PeerType.SERVER) {
            messages = im.getServerMessages();
        } else {
            messages = im.getUserMessages(remoteUri);
        }
        if (!im.hasUnreadMessages()) {
            pttService.messageNotifier.cancelAll();
        }
        return messages;
    }

	/**
	 * allMessages is the unfiltered list from loadMessages; visibleMessages is what getCount,
	 * getItem and getView read. Both start as the same list object; publishResults replaces
	 * visibleMessages with the filter's result, which is allMessages itself for filter 1 and a new
	 * list otherwise.
	 */
	public class MessageAdapter extends ArrayAdapter implements Filterable {
		public List<PttpMessage> allMessages;
		public List<PttpMessage> visibleMessages;

        public final Context context;
		public MessageFilter messageFilter;
		public final MessagesViewerFragment fragment = MessagesViewerFragment.this;

        public MessageAdapter(Context context, List<PttpMessage> messages) {
            super(context, R.layout.message_view_item, messages);
			this.context = context;
			this.allMessages = messages;
			this.visibleMessages = messages;
        }

        /**
         * Matches by id rather than identity, so a reloaded copy of the message is found. The
         * visible list is searched only if the message was in allMessages.
         */
        public void removeMessage(PttpMessage message) {
            boolean deleted = false;
            for (int i = 0; i < allMessages.size(); i++) {
                if (allMessages.get(i).getId().equals(message.getId())) {
                    allMessages.remove(i);
                    deleted = true;
                    break;
                }
            }

            if (!deleted) return;

            for (int i = 0; i < visibleMessages.size(); i++) {
                if (visibleMessages.get(i).getId().equals(message.getId())) {
                    visibleMessages.remove(i);
                    break;
                }
            }

            notifyDataSetInvalidated();
        }

        /**
         * Reads the filtered list, so positions match what the list or grid shows.
         */
        public PttpMessage getMessage(int position) {
            return (PttpMessage)visibleMessages.get(position);
        }

        /**
         * Fills the parts every row shares, time and delivery state, then hands the type-specific
         * parts to MessageItemVisitor. A null message leaves the row as inflated.
         */
        public void bindMessage(ViewGroup rowView, PttpMessage message) {
            if (message == null) {
                return;
            }

			TextView date = (TextView) rowView.findViewById(R.id.date);
			// Only the time part of the timestamp is shown in the row.
			String timestamp = message.getTimestamp();
			// Shows the text after the first space, e.g. "X 14:07" shows as "14:07"; with no
			// space, or a trailing one, the whole timestamp is shown.
			int timeSplit = timestamp.indexOf(' ');
            date.setText(timeSplit >= 0 && timeSplit < timestamp.length() - 1
                    ? timestamp.substring(timeSplit + 1) : timestamp);

			// Unsent rows show a sending label and no icon; failed rows show tap-to-resend, the
			// undelivered icon and a resend handler; others show the delivered icon. Unsent and
			// delivered rows are made unclickable, so a row rebound after a failed send stops
			// taking taps.
			if (message.isOutgoing()) {
				IconicsImageView sentIcon = (IconicsImageView) rowView.findViewById(R.id.delivered);

				if (message.isUnsent()) {
					date.setText(R.string.MessagesViewer_Sending);
					sentIcon.setVisibility(View.GONE);
					rowView.setClickable(false);
				} else if (message.isFailed()) {
					date.setText(R.string.MessagesViewer_TapToResend);
					sentIcon.setVisibility(View.VISIBLE);
					sentIcon.setImageDrawable(AttachmentFiles.deliveryIcon(false));
					rowView.setOnClickListener(new MessageResendClickListener(this, message));
				} else {
					sentIcon.setVisibility(View.VISIBLE);
					sentIcon.setImageDrawable(AttachmentFiles.deliveryIcon(true));
					rowView.setClickable(false);
				}
			}

            // Double dispatch: the message calls the visit method for its own class.
            MessageItemVisitor itemVisitor = new MessageItemVisitor(rowView);
            message.accept(itemVisitor);
        }

		@Override
		public int getCount() {
			return visibleMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return visibleMessages.get(position);
		}

		@Override
		public int getViewTypeCount() {
			// Incoming messages are type 1; outgoing and null messages are type 0.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			PttpMessage message = visibleMessages.get(position);

			// Handle null message.
			if (message == null) {
				LogFile.logError(MESSAGE_ADAPTER_TAG, "getItemViewType:e: message == null");
				return 0;
			}

			return !message.isOutgoing() ? 1 : 0;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Layout by message type: 2 or 3 use the call item, 5 the media item, 6 the audio
            // item, and anything else or null the text item. A new view is inflated on every call;
            // convertView is not reused.
            int layout;
			PttpMessage message = visibleMessages.get(position);

			// Handle null message.
			if(message != null) {
				int type = message.getType();
				if (type == 2 || type == 3) {
					layout = R.layout.message_view_call_item;
				} else if (type == 5) {
					layout = R.layout.message_view_media_item;
				}else if (type == 6) {
					layout = R.layout.message_view_audio_item;
				} else {
					layout = R.layout.message_view_text_item;
				}
			} else {
				// Fall back to a working layout.
				layout = R.layout.message_view_text_item;
			}

            // Under the image filter every cell is a grid item; only type 5 messages are bound
            // into it, other cells stay blank.
            if (filterType == 4) {
                ViewGroup rowView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.message_view_media_grid_item, parent, false);
                if (message != null && message.getType() == 5) {
                    MessageItemVisitor itemVisitor = new MessageItemVisitor(rowView);
                    message.accept(itemVisitor);
                }
                return rowView;
            } else {
                ViewGroup rowView = (ViewGroup) LayoutInflater.from(context).inflate(layout, parent, false);
                // Set message background and alignment
                RelativeLayout background = (RelativeLayout) rowView
                        .findViewById(R.id.backgroundLayout);
                LinearLayout dateLayout = (LinearLayout) rowView
                        .findViewById(R.id.dateLayout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) background
                        .getLayoutParams();

                LinearLayout mediaBaloon = (LinearLayout) rowView
                        .findViewById(R.id.media_message_content_layout);

                // Retrieve paddings of the background
                int paddingTop = background.getPaddingTop();
                int paddingLeft = background.getPaddingLeft();
                int paddingRight = background.getPaddingRight();
                int paddingBottom = background.getPaddingBottom();

                // Values in dp, converted with the screen density; at density 2.0 the 55 dp margin
                // becomes 110 px and 7 dp padding 14 px.
                int imagePadding = 2;
                int defaultPadding = 7;
                int defaultMargin = 55;

                // screen density must be a float
                float density;
                try {
                    density = getResources().getDisplayMetrics().density;
                } catch (Exception e) {
                    LogFile.log(Log.ERROR, MESSAGE_ADAPTER_TAG, "initListItemLayout:density:e:", e);
                    // Fall back to the baseline density (160 dpi).
                    density = 1f;
                }

                // Outgoing rows align to the end with a start margin (media rows keep theirs) and
                // the sent balloon. Media gets 2 dp padding plus the 7 dp default on the end, e.g.
                // at density 2.0 that is 4, 4, 4 and 18 px; audio drops bottom and left padding.
                if (message != null && message.isOutgoing()) {
                    // Sent messages appears at right side
                    if (message.getType() != 5)
                        params.setMargins((int) (density * defaultMargin), 0, 0, 0);
                    params.gravity = Gravity.END;

                    paddingRight = (int) (density * defaultPadding);
                    if (message.getType() == 5) {
                        paddingTop = (int) (density * imagePadding);
                        paddingLeft = paddingTop;
                        paddingBottom = paddingTop;
                        paddingRight = (int) (density * imagePadding + density * defaultPadding);
                    } else if (message.getType() == 6) {
                        paddingBottom = 0;
                        paddingLeft = 0;
                    }
                    background.setBackgroundResource(R.drawable.message_baloon_sent);

                } else {
                    // Received messages at left side
                    if ((message != null) && (message.getType() != 5))
                        params.setMargins(0, 0, (int) (density * defaultMargin), 0);
                    params.gravity = Gravity.START;
                    paddingLeft = (int) (density * defaultPadding);
                    if (message != null && message.getType() == 5) {
                        paddingTop = (int) (density * imagePadding);
                        paddingRight = paddingTop;
                        paddingBottom = paddingTop;
                        paddingLeft = (int) (density * defaultPadding + density * imagePadding);
                    } else if (message != null && message.getType() == 6) {
                        paddingBottom = 0;
                        paddingRight = 0;
                    }
                    background.setBackgroundResource(R.drawable.message_baloon_received);
                }

                // Media rows position their content layout; other rows position the date layout.
                if (mediaBaloon != null)
                    mediaBaloon.setLayoutParams(params);
                else dateLayout.setLayoutParams(params);

                // Set background paddings
                background.setPadding(paddingLeft,
                        paddingTop, paddingRight, paddingBottom);

                bindMessage(rowView, message);

                // The date separator shows when this row's day label differs from the row above;
                // the first row compares with an empty label. An empty timestamp uses the
                // message's fallback date instead.
                PttpMessage previousMessage = null;
                if (position > 0) {
                    previousMessage = getMessage(position - 1);
                }

                String previousDate = "";
                if (previousMessage != null) {
                    if (previousMessage.getTimestamp().isEmpty()) {
                        previousDate = previousMessage.getFallbackDate();
                    } else {
                        previousDate = formatDayLabel(MessagesViewerFragment.this, previousMessage.getTimestamp());
                    }
                }

                String currentDate = "";
                if (message != null) {
                    if (message.getTimestamp().isEmpty()) {
                        currentDate = message.getFallbackDate();
                    } else {
                        currentDate = formatDayLabel(MessagesViewerFragment.this, message.getTimestamp());
                    }
                }

                if (!currentDate.equals(previousDate)) {
                    rowView.findViewById(R.id.dateLineSeparator).setVisibility(View.VISIBLE);
                    ((TextView) (rowView.findViewById(R.id.dateLineSeparatorValue))).setText(currentDate);
                }

                return rowView;
            }
        }

		@Override
		public Filter getFilter() {
			// Created once per adapter and reused.
			if (messageFilter == null) {
				messageFilter = new MessageFilter();
			}
			return messageFilter;
		}

		/**
		 * Ignores the constraint text and filters allMessages by filterType: 1 passes the list
		 * itself through, 3 keeps type 6, 4 keeps type 5, and 2 keeps every message whose type is
		 * neither 5 nor 6.
		 */
		public class MessageFilter extends Filter {
			@Override
			public FilterResults performFiltering(CharSequence constraint) {

				LogFile.logDebug(MESSAGE_ADAPTER_TAG, "MessageFilter.performFiltering " + FilterTypeNames.nameOf(filterType));
				FilterResults results = new FilterResults();

				if (filterType == 1) {
					results.count = allMessages.size();
					results.values = allMessages;
				} else {
					int messageType = 0;

					List<PttpMessage> filteredList = new ArrayList<PttpMessage>();

					if (filterType == 3) {
						messageType = 6;
					} else if (filterType == 4) {
						messageType = 5;
					}

					for (PttpMessage message : allMessages) {
						if (message.getType() == messageType) {
							filteredList.add(message);
							continue;
						}

						if (messageType == 0) {
							if ((message.getType() != 6) &&
									(message.getType() != 5)) {
								filteredList.add(message);
							}
						}
					}

					results.count = filteredList.size();
					results.values = filteredList;

				}

				return results;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults filterResults) {
				LogFile.logDebug(MESSAGE_ADAPTER_TAG, "MessageFilter.publishResults " + filterResults.count);
				// Runs on the UI thread after filtering; an empty result invalidates the views
				// instead of reporting a change.
				visibleMessages = (List<PttpMessage>) filterResults.values;
				if (filterResults.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}

		/**
		 * @brief Fill the UI for the specified message.
		 */
        public class MessageItemVisitor extends PttpMessageVisitor {
            public final View itemView;
            public final MessageAdapter adapter = MessageAdapter.this;

            public MessageItemVisitor(View itemView) {
				this.itemView = itemView;
			}

            /**
             * Deletes the message from the store, then from the adapter, tells the user and posts
             * a MessageUpdateEvent on the bus.
             */
            public final void deleteAudioMessage(PttpAudioMessage message) {
                PttpIm im = pttService.getIm();
                im.deleteSingleMessage(message);
                adapter.removeMessage(message);
                showSnackBarResId(R.string.MessagesAudioViewer_noExist);
				EventBus.getDefault().post(new MessagesFragment.MessageUpdateEvent());
            }

            public final void deleteMediaMessage(PttpMediaMessage message) {
                PttpIm im = pttService.getIm();
                im.deleteSingleMessage(message);
                adapter.removeMessage(message);
                showSnackBarResId(R.string.MessagesMediaViewer_noExist);
				EventBus.getDefault().post(new MessagesFragment.MessageUpdateEvent());
            }

			/* Tries to setup a click handler to fetch media when possible. */
			public final void updateMediaView(GlideView glideView, PttpMediaMessage m) {
				bindMediaClick(glideView, m);
			}

			/**
			 * A message with a local file opens it on tap; a non-image without a local file gets a
			 * fetch handler unless a transfer is running. Images without a local file get no
			 * handler here; visitPttpMediaMessage loads them from the remote URI.
			 */
			public final void bindMediaClick(GlideView glideView, PttpMediaMessage m) {
				if (!m.getLocalUri().isEmpty()) {
					// Handle file click event.
					glideView.setOnClickListener(new MediaMessageClickListener(this, m));
				} else if (!m.getMimeType().startsWith("image/")) {
					if (!m.isTransfering()) {
						glideView.setOnClickListener(new MediaFetchClickListener(this, m));
					}
				}
			}

            /**
             * Only incoming group messages name their sender; all others hide the name view, and
             * layouts without one are skipped.
             */
            public final void bindSenderName(PttpMessage m) {
				TextView username = (TextView) itemView.findViewById(R.id.user_name);

                if (username == null) {
                    return;
                }

				if (peerType == PeerType.GROUP && m.isIncoming()) {
					PttpUser u = m.getSender();
					username.setText(u.getName());
				} else {
					username.setVisibility(View.GONE);
				}
            }

            @Override
            public void visitPttpAudioMessage(final PttpAudioMessage m) {
                TextView duration = (TextView) itemView.findViewById(R.id.duration);

				ImageView playButton = (IconicsImageView) itemView.findViewById(R.id.play_button);
				SeekBar seekBar = (SeekBar) itemView.findViewById(R.id.seek_bar);

                bindSenderName(m);

				// The seek bar only shows progress and ignores touches.
				seekBar.setOnTouchListener((v, event) -> true);
				// Reads the duration in milliseconds from the local file; any failure, including
				// an unreadable file or a missing duration value, deletes the message. Deletion is
				// posted to a Handler so the adapter is not changed while getView is still binding
				// the row.
				try (MediaMetadataRetriever mmr = new MediaMetadataRetriever()) {
                    mmr.setDataSource(m.getLocalUri());
                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					duration.setText(ResourceHelper.formatTime(Integer.parseInt(durationStr)));
					LogFile.logDebug(MESSAGE_VISITOR_TAG, "duration: " + durationStr);
				} catch (Exception e) {
                    m.getLocalUri();
                    new Handler().post(() -> {
                        deleteAudioMessage(m);
                    });
				}

                playButton.setOnClickListener(new PlayButtonListener(this, m));
            }

            @Override
            public void visitPttpCallbackRequest(PttpCallbackRequest m) {
				TextView text = (TextView) itemView.findViewById(R.id.text);
				TextView title = (TextView) itemView.findViewById(R.id.title);
				ImageView action = (IconicsImageButton) itemView.findViewById(R.id.call_button);
				ImageView advertButton = (IconicsImageButton) itemView.findViewById(R.id.add_group_button);

				title.setVisibility(View.INVISIBLE);
				advertButton.setVisibility(View.GONE);
				text.setText(R.string.MessagesViewer_CallbackRequest);
				if (!m.isOutgoing() && pttService.canRequestCallback()) {
					action.setOnClickListener(new CallbackClickListener(this, m));
				} else {
					action.setVisibility(View.GONE);
				}
            }

            @Override
            public void visitPttpGroupAdvert(PttpGroupAdvert m) {
				TextView text = (TextView) itemView.findViewById(R.id.text);
				TextView title = (TextView) itemView.findViewById(R.id.title);
				ImageView action = (IconicsImageButton) itemView.findViewById(R.id.call_button);
				ImageView advertButton = (IconicsImageButton) itemView.findViewById(R.id.add_group_button);

				title.setText(R.string.MessagesViewer_GroupAdvertisement);
				text.setText(m.getGroup().getName());
				if (m.isOutgoing()) {
					// Sent adverts get no action buttons.
					action.setVisibility(View.GONE);
					advertButton.setVisibility(View.GONE);
				} else {
					action.setOnClickListener(new GroupAdvertClickListener(this, m));
					if (pttService.canJoinGroups()) {
						advertButton.setOnClickListener(new AdvertClickListener(this, m));
					} else {
						advertButton.setVisibility(View.GONE);
					}
				}
            }

            @Override
            public void visitPttpMediaMessage(PttpMediaMessage message) {
				GlideView glideView = (GlideView) itemView.findViewById(R.id.image);

				String mediaUri;
				String thumbUrl;

				LogFile.logDebug(MESSAGE_VISITOR_TAG, "Message uri remote: " + message.getRemoteUri());
				LogFile.logDebug(MESSAGE_VISITOR_TAG, "Message uri local: " + message.getLocalUri());
				// Images go straight to the downloading state. For other media, both URIs set
				// means downloaded, a running transfer or encode shows progress, a failed one
				// shows an error, and anything else is pending.
				glideView.setState(GlideView.State.INITIAL);
				if (message.getMimeType().startsWith("image/")) {
					glideView.setState(GlideView.State.IMAGE_DOWNLOADING);
				} else {
					if (!message.getLocalUri().isEmpty() && !message.getRemoteUri().isEmpty()) {
						// Fully ready.
						glideView.setState(GlideView.State.VIDEO_DOWNLOADED);
					} else if (message.isTransfering() || message.isEncoding()) {
						// Still working on it.
						glideView.setProgress((int) message.progress());
						glideView.setState(GlideView.State.VIDEO_DOWNLOADING);
					} else if (message.isTransferFailed() || message.isEncodeFailed()) {
						glideView.setState(GlideView.State.ERROR);
					} else {
						glideView.setState(GlideView.State.VIDEO_PENDING);
					}
				}

				boolean isImage = message.getMimeType().startsWith("image/");

				glideView.setImage(isImage ? R.drawable.notification_image : R.drawable.ic_menu_play_clip);

				// Choose between downloaded thumbnail and original file.
				if (isImage) {
					mediaUri = message.getLocalUri();
				} else {
					mediaUri = message.localThumbnailUrl();
				}

				// Choose between remote thumbnail and original file for
				// downloading.
				if (isImage) {
					thumbUrl = message.getRemoteUri();
				} else {
					thumbUrl = message.remoteThumbnailUrl();
				}

				// With no local file, the remote image or remote thumbnail is loaded and
				// MediaViewBinding receives the result; a local path whose file is gone deletes
				// the message instead.
				if (mediaUri.isEmpty()) {
					// We need to download it first.
					glideView.loadImage(thumbUrl, new MediaViewBinding(this, message, glideView));
				} else {
					// When a message points to an image that no longer exists
					// just remove it from the database.
					if (!new File(mediaUri).exists()) {
						new Handler().post(() -> deleteMediaMessage(message));
					} else {
						glideView.setImageUrl(mediaUri);
					}
				}

				// Click handling and sender name are bound after the image, whichever path was
				// taken.
				bindMediaClick(glideView, message);
                bindSenderName(message);
            }

            @Override
            public void visitPttpTextMessage(PttpTextMessage m) {
                // message text
                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setText(m.text());
                bindSenderName(m);
            }
        }
	}

	/**
	 * Turns a "yyyy-MM-dd ..." timestamp into a day label: today, yesterday, or the locale's
	 * default date format. Only the text before the first space is parsed; an unparsable date is
	 * logged and treated as now, so it shows as today. Without an attached activity the labels
	 * cannot be read and the formatted date is returned.
	 */
	public static String formatDayLabel(MessagesViewerFragment fragment, String dateString) {
		String datePart = dateString;
		int dateTimeSplit = datePart.indexOf(' ');

		// A space at index 0 leaves the whole string, which then fails to parse.
		if (dateTimeSplit > 0) {
			datePart = datePart.substring(0, dateTimeSplit);
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = format.parse(datePart);
		} catch (ParseException e) {
			LogFile.logError(TAG, "getDateObject: Error parsing date: " + dateString + ", " + datePart);
			date = new Date();
		}

		Calendar today = Calendar.getInstance();
		Calendar aux = Calendar.getInstance();
		aux.setTime(date);

		Activity activity = fragment.getActivity();

		if (activity != null) {
			if (today.get(Calendar.YEAR) == aux.get(Calendar.YEAR) &&
					today.get(Calendar.DAY_OF_YEAR) == aux.get(Calendar.DAY_OF_YEAR)) {
				return activity.getString(R.string.today);
			} else if (today.get(Calendar.YEAR) == aux.get(Calendar.YEAR) &&
					today.get(Calendar.DAY_OF_YEAR) - aux.get(Calendar.DAY_OF_YEAR) == 1) {
				return activity.getString(R.string.yesterday);
			} else if (today.get(Calendar.YEAR) - aux.get(Calendar.YEAR) == 1 &&
					today.get(Calendar.DAY_OF_YEAR) == 1 &&
					aux.get(Calendar.DATE) == 31 &&
					aux.get(Calendar.MONTH) == Calendar.DECEMBER) {
				return activity.getString(R.string.yesterday);
			}
		}

		// Older days use the default locale's medium date style.
		return SimpleDateFormat.getDateInstance().format(date);
	}
}
