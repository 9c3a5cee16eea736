/*
 * Backs a filterable list of calls. It keeps the full call list plus the subset currently shown,
 * and turns each shown call into a row whose buttons run native call actions. getView reads the
 * call's type, state, urgency and unheard audio to decide which buttons are visible, the subtitle
 * text, the background shape and the icon tint. When the row belongs to the service's current
 * call, getView also pushes status notification updates, remembering the last code in stateCode
 * between calls. CallFilter builds a name-matched subset of allCalls and swaps it into shownCalls.
 * The constructor registers on the default EventBus, and every subscribed event just triggers a
 * redraw on the main thread.
 */
package app.ui;

import android.content.Context;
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

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpCallUrgencyChangeEvent;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.goptt.ptt.R;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageButton;

import app.attachment.ResourceHelper;
import app.audio.AudioControl;
import app.audio.CallsChangedEvent;
import app.audio.NativeProxy;
import app.audio.RecordedAudioPlayer;
import app.audio.PttUtils;
import app.audio.ResourceConfig;
import app.di.component.AppGraph;
import app.notification.IncomingCallNotifier;
import app.notification.StatusNotifier;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallListAdapter extends BaseAdapter implements Filterable
{
    /**
     * Used for group lookups, settings, participant and chat switches, the current call, and the
     * floorHeld check that blocks every row action while set.
     */
    public PTTService service;
    public Context context;
	/**
	 * allCalls is the source that filtering reads; shownCalls is what getCount, getItem and
	 * getView index. Both start as the caller's list instance, so until a filter result is
	 * published the adapter renders that list directly.
	 */
	public List<PttpCall> allCalls;
    public List<PttpCall> shownCalls;
	public BaseFragment controller;
	/**
	 * Last status code sent to StatusNotifier for the current call, kept across getView calls. For
	 * example, a state-7 current call with no participants sends 6; once a participant joins, the
	 * next render sends 5 and later renders send nothing.
	 */
	public int stateCode = 1;
	public CallFilter filter;
	public final ResourceConfig formatter;
	/**
	 * Gives access to the recorded audio player whose state and current call id choose the play
	 * button's icon.
	 */
	public AudioControl store;

	public int talkingColor;
	public int pausedColor;
	/**
	 * Reassigned to the play button of whichever row getView bound most recently.
	 */
	public IconicsImageButton playAudioButton;

	public CallListAdapter(Context context, BaseFragment controller, List<PttpCall> callList,
								PTTService service) {
		this.context = context;
		this.controller = controller;
		this.allCalls = callList;
		this.shownCalls = callList;
		this.service = service;

		// Supplies the resources and the config tables that turn state and reason codes into
		// display strings.
		formatter = ResourceConfig.getInstance(context.getResources());
		store = ((AppGraph) DornefenPushToTalk.getAppComponent()).audioControl();
        talkingColor = context.getResources().getColor(R.color.call_icon_talking);
        pausedColor = Color.WHITE;

		// Without this registration the @Subscribe methods below would receive no events and the
		// list would not refresh on call changes.
		EventBus.getDefault().register(this);
	}

	/**
	 * Case-insensitive substring match on call names. A null or empty constraint returns the same
	 * list instance unchanged; otherwise a new list in the original order is returned. For
	 * example, "OPS" becomes "ops" and matches a call named "Field Ops".
	 */
	public static List<PttpCall> filterCalls(List<PttpCall> calls, String constraint) {
		if (constraint != null && !constraint.isEmpty()) {
			constraint = constraint.toLowerCase();
			final ArrayList<PttpCall> result = new ArrayList<>();
			for (final PttpCall call : calls) {
				if (call.getName().toLowerCase().contains(constraint)) {
					result.add(call);
				}
			}
			return result;
		} else {
			return calls;
		}
	}

    @Override
	public int getCount() {
		return shownCalls.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new CallFilter();
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return shownCalls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the same call can get a different id after a filter
		// changes shownCalls.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PttpCall call = shownCalls.get(position);
		final PttpContact participant = call.getContact();
		final ViewGroup row;
		// A recycled row is rebound in place; a new row is inflated without attaching, because the
		// list view adds it to the parent itself.
		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			row = (ViewGroup) inflater.inflate(R.layout.call_list_item, parent, false);
		} else {
			row = (ViewGroup) convertView;
		}

        TextView title = (TextView) row.findViewById(R.id.title);
        View endCallButton = row.findViewById(R.id.endcall_button);
        final View answerAudioButton = row.findViewById(R.id.answer_audio_button);

		title.setText(call.getName());
		int callType = call.getType();
		// Call types 3 and 2 count as ringing, which can hide the end button below.
		boolean ringing = (callType == 3
				|| callType == 2);
        boolean showEndButton = false;
        // The end button shows only when the contact's URI is not a known group, or the group
        // lacks feature 4, and then only if setting 94 is on or the call is not ringing. Example:
        // a type-2 call to a group without feature 4, with setting 94 off, gives an invisible end
        // button.
        if (!service.hasGroup(participant.getUri())
				|| !service.getGroup(participant.getUri()).hasFeature(4)) {
			PttpSettings settings = service.getSettings();
			boolean userRole = (settings != null && settings.isEnabled(94));
			if (userRole || !ringing) {
				showEndButton = true;
			}
		}
		if (showEndButton) {
            endCallButton.setVisibility(View.VISIBLE);
		} else {
            // INVISIBLE keeps the button's space in the row, unlike the GONE used for the answer
            // button.
            endCallButton.setVisibility(View.INVISIBLE);
		}

		// The answer button appears only while the call is in state 4.
		if (call.getState() == 4) {
            answerAudioButton.setVisibility(View.VISIBLE);
		} else {
            answerAudioButton.setVisibility(View.GONE);
		}

        TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
        ImageView imageView = (ImageView) row.findViewById(R.id.icon);
        playAudioButton = (IconicsImageButton) row.findViewById(R.id.play_audio_button);

		final PttpContact contact = call.getContact();
		final Context applicationContext = DornefenPushToTalk.instance.getApplicationContext();
		final int iconColor = ContextCompat.getColor(DornefenPushToTalk.instance.getApplicationContext(), R.color.contact_icon_online);
		Drawable contactIcon;
		// Contacts of type 1 get the group drawable. newDrawable().mutate() gives this row its own
		// copy, so the color filter applied later does not tint other users of the same resource.
		if (contact.getType() == 1)
		{
			final Drawable groupDrawable = ContextCompat.getDrawable(applicationContext, R.drawable.notification_group);
			final Drawable.ConstantState constantState;
            if (groupDrawable != null && (constantState = groupDrawable.getConstantState()) != null) {
                contactIcon = constantState.newDrawable().mutate();
            } else {
                contactIcon = null;
            }
		}
		else
		{
			// Other contact types get an account icon built fresh for each row: 24dp, 2dp padding,
			// in the online contact colour.
			final IconicsDrawable accountDrawable = new IconicsDrawable(applicationContext);
			accountDrawable.icon(CommunityMaterial.Icon.cmd_account);
			accountDrawable.sizeDp(24);
			accountDrawable.paddingDp(2);
			accountDrawable.color(iconColor);
			contactIcon = accountDrawable;
		}

		imageView.setBackgroundDrawable(contactIcon);

        int currentState = call.getState();
        String status = "";
        String detail = null;
        switch (currentState) {
            // With no participants on a type-0 call, the subtitle is the no-participants text if
            // the participant list is enabled, and empty otherwise. For a known last talker,
            // elapsed times under 60 are shown in seconds; larger times are divided by 60 with
            // truncation. For example, 125 becomes 2 minutes.
            case 7: {
                PttpContact lastTalker = call.getLastTalker();
                long elapsed = PttpModuleJNI.PttpCall_getElapsedSinceLastActivity(call.swigCPtr, call);
                if (call.getParticipants().isEmpty() && call.getType() == 0) {
                    if (service.isParticipantListEnabled()) {
                        status = formatter.resources.getString(R.string.Calls_NoParticipants);
                    }
                    break;
                }
                // Elapsed values from 0 upward count as valid; -1 and below fall through to the
                // generic state text.
                if (!lastTalker.isUnknown() && elapsed > -1L) {
                    if (elapsed < 60L) {
                        status = String.format(formatter.resources.getString(R.string.CallState_LastTalkedSeconds),
                                lastTalker.getDisplayName(), Long.valueOf(elapsed));
                        break;
                    }
                    status = String.format(formatter.resources.getString(R.string.CallState_LastTalkedMinutes),
                            lastTalker.getDisplayName(), Long.valueOf(elapsed / 60L));
                    break;
                }
                // Generic state-table text, formatted with the empty status string as its
                // argument.
                status = formatter.config.getFormattedString(R.array.PttpCallState, currentState, status);
                break;
            }
            case 8: {
                PttpContact lastTalker = call.getLastTalker();
                // The talker's display name, or the unknown-talker label, fills the state-8 text.
                detail = lastTalker.isUnknown()
                        ? formatter.resources.getString(R.string.CallTalker_Unknown)
                        : lastTalker.getDisplayName();
                status = formatter.config.getFormattedString(R.array.PttpCallState, currentState, detail);
                break;
            }
            case 9:
            case 10: {
                // The native reason code is looked up in the reason table, and that text is
                // inserted into the state text for states 9 and 10.
                int reason = PttpModuleJNI.PttpCall_getStateReason(call.swigCPtr, call);
                detail = formatter.config.getString(R.array.PttpCallStateReason, reason);
                status = formatter.config.getFormattedString(R.array.PttpCallState, currentState, detail);
                break;
            }
            default:
                // detail is still null here, so the state text is formatted with a null argument.
                status = formatter.config.getFormattedString(R.array.PttpCallState, currentState, detail);
                break;
        }
        subtitle.setText(status);

        //  Notifications.
        if (service.getCurrentCall().getId().equals(call.getId())) {
            switch (call.getState()) {
                case 7:
                    if (call.getParticipants().isEmpty()) {
                        stateCode = 6;
                        StatusNotifier.update(service, 6, call);
                    } else if (stateCode == 6) {
                        stateCode = 5;
                        StatusNotifier.update(service, 5, call);
                    }
                    break;
                case 9:
                    stateCode = 9;
                    StatusNotifier.update(service, 9, call);
                    break;
                case 10:
                    stateCode = 10;
                    StatusNotifier.update(service, 10, call);
                    break;
                default:
                    stateCode = 1;
            }
        }

		int background;
		int state = call.getState();
		// Background by state: 6 uses the talk shape; 7 uses the active shape if the call is
		// active; 8 uses the talking shape when prioritary, else the active or plain shape; 9 and
		// 10 use the denied shape.
		switch (state) {
            case 6:
                background = R.drawable.list_item_talk_background_shape;
                break;
            case 7:
                background = call.isActive()
                     ? R.drawable.list_item_active_background_shape
                     : R.drawable.list_item_background;
                break;
            case 8:
                background = PttpModuleJNI.PttpCall_isPrioritary(call.swigCPtr, call)
                             ? R.drawable.list_item_talking_background_shape
                             : (call.isActive()
                                ? R.drawable.list_item_active_background_shape
                                : R.drawable.list_item_background);
                break;
            case 9:
            case 10:
                background = R.drawable.list_item_denied_background_shape;
                break;
            default:
                background = R.drawable.list_item_background;
		}
		row.setBackgroundDrawable(ResourceHelper.getDrawable(background));

		// The title and subtitle use the same colour, derived from the call.
		title.setTextColor(app.ellerel.PttUtils.getCallTextColor(call));

		subtitle.setTextColor(app.ellerel.PttUtils.getCallTextColor(call));

		// The icon is the drawable just set as the image view's background. It is multiplied by
		// yellow for urgency 2 and red for urgency 3.
		Drawable icon = imageView.getBackground();
		int			urgency = PttpModuleJNI.PttpCall_currentUrgencyLevel(call.swigCPtr, call);
		switch (urgency) {
            case 2:
                icon.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
                break;
            case 3:
                icon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                break;
            default:
                // Opaque white: multiplying by it leaves the icon colours
                // unchanged.
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }

        // The play button shows only while the call has unheard audio, and then takes a click
        // listener tied to this call.
        List<NativeProxy> unheardAudios = call.getListOfUnheardAudios();
        if (!unheardAudios.isEmpty()) {
			playAudioButton.setVisibility(View.VISIBLE);
			RecordedAudioPlayer playback = store.recordedAudioPlayer;
			// The id compared is the player's current call id when the player is in state 2, and 0
			// otherwise. If it equals this call's id, the in-talk icon and talking colour are
			// used; any other case gets the paused icon in white.
			if ((playback.state == 2 ? playback.currentCallId : Integer.valueOf(0)).equals(call.getId())) {
				playAudioButton.setImageResource(R.drawable.ic_phone_in_talk);
                playAudioButton.setColorFilter(talkingColor);
                playAudioButton.refreshDrawableState();
			} else {
				playAudioButton.setImageResource(R.drawable.ic_phone_paused);
                playAudioButton.setColorFilter(pausedColor);
                playAudioButton.refreshDrawableState();
			}

			this.playAudioButton.setOnClickListener(new CallActionClickListener(this, call));
		} else {
			// INVISIBLE rather than GONE keeps the row layout the same whether or not audio is
			// waiting.
			playAudioButton.setVisibility(View.INVISIBLE);
		}

        //  Attach Listeners.
		row.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the floor is held the tap is ignored; otherwise the call is made
                    // active in the native layer.
                    if (service.floorHeld) {
                        return;
                    }
                    PttpModuleJNI.PttpCall_setActive(call.swigCPtr, call);
                }
            });

        row.setOnLongClickListener(
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new ContactActionCallback(
                            CallListAdapter.this, call));

                    // Builds the long-press menu in order: replay (id 2) if the last received
                    // audio string is non-empty, participants (id 0) if the participant list is
                    // enabled, chat (id 1) if chat is enabled. ContactActionCallback receives the
                    // chosen item's id through the adapter.
                    if (!PttUtils.getNativeString(new NativeProxy(
                            PttpModuleJNI.PttpCall_getLastReceivedAudio(call.swigCPtr, call))).isEmpty())
                    {
                        IconicsDrawable icon = new IconicsDrawable(context);
                        icon.icon(CommunityMaterial.Icon2.cmd_replay);
                        icon.colorRes(R.color.white);

                        MaterialSimpleListItem.Builder builder = new MaterialSimpleListItem.Builder(context);
                        builder.content(context.getString(R.string.PlayLastAudio_Label));
                        builder.icon(icon);
                        builder.iconPaddingDp(10);
                        builder.backgroundColorRes(R.color.material_grey);
                        builder.id(0x2L);
                        adapter.add(builder.build());
                    }

                    if (service.isParticipantListEnabled()) {
                        IconicsDrawable icon = new IconicsDrawable(context);
                        icon.icon(CommunityMaterial.Icon2.cmd_phone_log);
                        icon.colorRes(R.color.white);

                        MaterialSimpleListItem.Builder builder = new MaterialSimpleListItem.Builder(context);
                        builder.content(context.getString(R.string.Calls_ShowParticipants));
                        builder.icon(icon);
                        builder.iconPaddingDp(10);
                        builder.backgroundColorRes(R.color.material_grey);
                        builder.id(0);
                        adapter.add(builder.build());
                    }

                    if (service.isChatEnabled()) {
                        final IconicsDrawable icon = new IconicsDrawable(context);
                        icon.icon(CommunityMaterial.Icon.cmd_email);
                        icon.colorRes(R.color.white);

                        MaterialSimpleListItem.Builder builder = new MaterialSimpleListItem.Builder(context);
                        builder.content((context.getString(R.string.Calls_OpenChat)));
                        builder.icon(icon);
                        builder.iconPaddingDp(10);
                        builder.backgroundColorRes(R.color.material_grey);
                        builder.id(1);
                        adapter.add(builder.build());
                    }
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
                    dialogBuilder.title(call.getName());
                    dialogBuilder.autoDismiss(true);
                    dialogBuilder.cancelable(true);
                    dialogBuilder.canceledOnTouchOutside(true);
                    // No separate dialog callback is passed, because item selection is handled by
                    // the ContactActionCallback given to the list adapter.
                    dialogBuilder.adapter(adapter, null);
                    dialogBuilder.show();
                    // The long press is consumed, so the row click does not follow when the finger
                    // lifts.
                    return true;
                }
            });

		endCallButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (service.floorHeld) {
                            return;
                        }
                        // Ends the call in the native layer, but only when the floor is not held.
                        PttpModuleJNI.PttpCall_end(call.swigCPtr, call);
                    }
                });

		answerAudioButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (service.floorHeld) {
                            return;
                        }
                        IncomingCallNotifier notifier = new IncomingCallNotifier(context, call);
                        // The answer button is hidden only when the accept action reports success,
                        // so a failed accept leaves it visible for another try.
                        if (notifier.handleAction(IncomingCallNotifier.CallAction.ACCEPT)) {
                            answerAudioButton.setVisibility(View.GONE);
                        }
                    }
                });

		return row;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		EventBus.getDefault().unregister(this);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PttpCallUrgencyChangeEvent event) {
        // Each subscribed event just redraws on the main thread. The redraw reruns getView for
        // visible rows, which also refreshes the current call's notification.
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PTTService.ServiceHolder event) {
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallsChangedEvent event) {
        notifyDataSetChanged();
    }

    public class CallFilter extends Filter {

		@Override
		public Filter.FilterResults performFiltering(CharSequence key) {
			FilterResults filterResults = new FilterResults();

			// A null key is passed as null, so filterCalls returns allCalls unfiltered.
			final List<PttpCall> list = filterCalls(allCalls, key == null ? null : key.toString());

			filterResults.count = list.size();
			filterResults.values = list;

			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void publishResults(CharSequence constraint,
									  FilterResults filterResults) {
			// Replaces the shown list with the result. An empty result, for example "xyz" matching
			// no name, invalidates the data set instead of reporting a change.
			shownCalls = (List<PttpCall>) filterResults.values;
			if (filterResults.count > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}
	}
}
