/*
 * Shows the PTT service's calls in a ListView with a search filter, an on-screen push-to-talk
 * button and a tappable empty view. Call data comes in through populateCalls, which runs when the
 * service becomes ready, on broadcast intents routed through handleBroadcast, and on
 * urgency-change events from EventBus. It refetches the list, sizes the layout around the button
 * and hands the list to the shared CallListAdapter. The search view's text narrows the adapter's
 * shown calls, and its focus hides the tabs. populateCalls and resetCallsLayout dereference views
 * looked up in onCreateView, so that must run first.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.LogFile;
import app.audio.ButtonRegistry;
import app.audio.CallsChangedEvent;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttChannelKnobReceiverDown;
import com.dornefen.ptt.PttChannelKnobReceiverUp;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpCallUrgencyChangeEvent;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.pttp;
import com.dornefen.widget.FailableButton;
import com.goptt.ptt.R;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallListFragment extends SubMainFragment
{
   private static final String TAG = "CallListFragment";

	/**
	 * Created lazily by populateCalls and also used by the search listener; onDestroy unregisters
	 * it from EventBus and sets it to null.
	 */
	public CallListAdapter adapter;
	/**
	 * Latest list from the service, or an empty immutable list when there is no service or no
	 * calls; updateSearchMenuVisibility reads its size.
	 */
	public List<PttpCall> calls;
	public ListView callList;
	public MenuItem searchMenuItem;
	public FailableButton pttButton;
	public RelativeLayout callsLayout;
	public SearchView searchView;

	/**
	 * Registered only while resumed (onResume/onPause); its single action makes handleBroadcast
	 * redraw rows without refetching calls.
	 */
	public final BroadcastReceiverHelper callIdleReceiver = new BroadcastReceiverHelper()
	{
		{
			intentFilter.setPriority(1);
			intentFilter.addAction("com.dornefen.ptt.intent.action.ACTION_REFRESH_CALL_IDLE");
		}

		@Override
		public void onIntentReceived(Intent intent)
		{
			CallListFragment.handleBroadcast(CallListFragment.this, intent);
		}
	};

	/**
	 * Registered in onCreateView and unregistered in onDestroy, so it also listens while the
	 * fragment is paused; every action it accepts leads handleBroadcast to a full populateCalls.
	 */
	public final BroadcastReceiverHelper pttStateReceiver = new BroadcastReceiverHelper()
	{
		{
			intentFilter.setPriority(1);
			intentFilter.addAction("com.dornefen.ptt.intent.action.CALL_STATE_CHANGED");
			intentFilter.addAction("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED");
			intentFilter.addAction("UPDATE_UI");
			// reading the field makes sure the pttp class is initialized
			int initMarker = pttp.initMarker;
			// The fourth action is whatever string the native module returns for event code 32, so
			// it is only known at runtime.
			String keyStatusAction = PttpModuleJNI.pttp_event_to_str(32);
			intentFilter.addAction(keyStatusAction);
		}

		@Override
		public void onIntentReceived(Intent intent)
		{
			CallListFragment.handleBroadcast(CallListFragment.this, intent);
		}
	};

	/**
	 * Static dispatcher shared by both receivers. Call or message state changes, UPDATE_UI and the
	 * event-32 action refetch calls and redraw; the refresh-idle action only redraws; any other
	 * action is ignored. Example: ACTION_REFRESH_CALL_IDLE fails the first test and the inner
	 * test, matches the third, calls notifyDataSetChanged and returns.
	 */
	public static void handleBroadcast(CallListFragment fragment, Intent intent)
	{
		String action = intent.getAction();

		LogFile.logDebug(TAG, fragment + ".handleBroadcast(): received action " + action);

		// Every action is dropped while no service is bound.
		if (fragment.pttService == null)
		{
			LogFile.logDebug(TAG, fragment + ".handleBroadcast(): ptt is null, doing nothing");
			return;
		}

		if (!"com.dornefen.ptt.intent.action.CALL_STATE_CHANGED".equals(action) &&
				!"com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED".equals(action))
		{
			// reading the field makes sure the pttp class is initialized
			int initMarker = pttp.initMarker;
			if (!PttpModuleJNI.pttp_event_to_str(32).equals(action) && !"UPDATE_UI".equals(action))
			{
				if ("com.dornefen.ptt.intent.action.ACTION_REFRESH_CALL_IDLE".equals(action))
				{
					fragment.adapter.notifyDataSetChanged();
				}
				return;
			}
		}
		fragment.populateCalls();
		fragment.adapter.notifyDataSetChanged();
	}

	@Override
	public String getTitle()
	{
		return DornefenPushToTalk.getStringById(R.string.MainCall_Calls);
	}

	/**
	 * D-pad left and right become channel-knob up and down events on EventBus and are reported as
	 * consumed; other keys go to the base class and are reported unconsumed.
	 */
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
				EventBus.getDefault().post(new PttChannelKnobReceiverUp.ChannelKnobUpEvent());
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				EventBus.getDefault().post(new PttChannelKnobReceiverDown.ChannelDownEvent());
				return true;
		}
		super.handleKeyDown(keyCode, event);
		return false;
	}

	/**
	 * Back collapses and unfocuses the search view; every path returns false, so no key is
	 * reported as consumed here.
	 */
	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (searchView != null)
            {
				searchView.setIconified(true);
				searchView.clearFocus();
			}
			break;
		default:
			super.handleKeyUp(keyCode, event);
			return false;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogFile.logDebug(TAG, this + ".onCreate()");

		setHasOptionsMenu(true);
		// layoutId must be set here, before onCreateView inflates it; the EventBus registration
		// that follows is undone in onDestroy.
		this.layoutId = R.layout.calls;

		// register with the event bus instance
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPttReady()
	{
		super.onPttReady();
		LogFile.logDebug(TAG, this + "onReady()");

		// The first fill of the list happens once the service is ready.
		populateCalls();
	}

	/**
	 * Rebuilds the menu from scratch each time. The old search view's query is saved before the
	 * action view is replaced and reapplied at the end, so a filter survives a menu rebuild.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		LogFile.logDebug(TAG, "onCreateOptionsMenu");
		/* clear old menu */
		menu.close();
		menu.clear();
		
		inflater.inflate(R.menu.menu_calllist, menu);
		CharSequence previousQuery = null;
		if (this.searchView != null) {
			previousQuery = this.searchView.getQuery();
		}
		this.searchMenuItem = menu.findItem(R.id.option_search);
		this.searchView = (SearchView) this.searchMenuItem.getActionView();

		// With no action view, the listeners, the Bluetooth item update and the query restore are
		// all skipped.
		if (this.searchView == null)
		{
			LogFile.logError(TAG, "ActionView is null!");
			return;
		}

		this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean focused)
			{
				if (focused)
				{
					CallListFragment.this.setTabsVisibility(View.GONE);
				}
				else
				{
					CallListFragment.this.setTabsVisibility(View.VISIBLE);
				}
			}
		});

		this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query)
			{
				// The filter is created on the first keystroke and reused after that; each text
				// change refilters the adapter.
				CallListAdapter adapter = CallListFragment.this.adapter;
				if (adapter.filter == null)
				{
					adapter.filter = adapter.new CallFilter();
				}
				adapter.filter.filter(query);
				CallListFragment.this.setNoResultsVisible(query.isEmpty());
				return false;
			}
		});

		this.searchView.setOnCloseListener(new SearchView.OnCloseListener()
		{
			@Override
			public boolean onClose()
			{
				CallListFragment.this.setTabsVisibility(View.VISIBLE);
				return false;
			}
		});

		// The Bluetooth item is refreshed only on API 18 and later, from the connection state
		// shared through BaseFragment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			updateBluetoothMenuItem(menu.findItem(R.id.option_bluetooth), BaseFragment.connectionState);
		}

		applySearchQuery(this.searchView, previousQuery);
		updateSearchMenuVisibility();
	}

	/**
	 * Looks up the list, button and layout, applies the initial no-button layout, wires the empty
	 * view and the PTT button, and starts the long-lived state receiver.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogFile.logDebug(TAG, this + ".onCreateView()");
		View rootView = inflater.inflate(this.layoutId, container, false);
		if (rootView == null)
		{
			return null;
		}

		this.callList = (ListView) rootView.findViewById(R.id.callListLayout);
		this.callList.setItemsCanFocus(true);
		this.pttButton = (FailableButton) rootView.findViewById(R.id.ptt_button);
		this.callsLayout = (RelativeLayout) rootView.findViewById(R.id.calls_layout);

		View emptyView = rootView.findViewById(R.id.empty_view);

		// The ListView shows emptyView by itself whenever the adapter has no rows.
		this.callList.setEmptyView(emptyView);
		resetCallsLayout();

		emptyView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PTTActivity activity = getPttActivity();
				if (activity != null)
				{
					// switch the main screen to the contacts tab
					MainFragment mainFragment = activity.mMainFragment;
					// Logs a warning and does nothing when the activity has no main fragment yet.
					if (mainFragment == null)
					{
						LogFile.logWarning("PttActivity", "PTTActivity.showContactScreen: mMainFragment is NULL");
					}
					else
					{
						mainFragment.selectTab(2);
					}
				}
			}
		});

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getAppContext(),
				R.array.SettingsPresence_StatusModesArray, R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		PttButtonTouchListener myOnTouchListenerButton = new PttButtonTouchListener();
		this.pttButton.setOnTouchListener(myOnTouchListenerButton);

		this.pttStateReceiver.registerForActivity(this, TAG);
		return rootView;
	}


	@Override
	public void onDestroy()
	{
		// Undoes the registrations made in onCreate and onCreateView. The adapter is also detached
		// from EventBus and dropped, so a later populateCalls would build a new one.
		super.onDestroy();
		LogFile.logDebug(TAG, this + ".onDestroy()");
		this.pttStateReceiver.unregisterFromActivity(this);

		// unregister from the event bus instance
		EventBus.getDefault().unregister(this);
		if (this.adapter != null)
		{
			EventBus.getDefault().unregister(this.adapter);
			this.adapter = null;
		}
	}

	/**
	 * Hides the PTT button and lets the calls area fill its parent with no bottom margin. This
	 * layout is used when there are no calls or the on-screen button is turned off.
	 */
	public final void resetCallsLayout() {
		this.pttButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
		params.bottomMargin = 0;
		this.callsLayout.setLayoutParams(params);
	}

	/**
	 * Returns the index of the first call in state 8, otherwise the first in state 6, otherwise
	 * -1, so a state-8 call anywhere outranks an earlier state-6 one. Example: states [6, 2, 8]
	 * give 2, [2, 6] give 1, and [2, 3] give -1.
	 */
	public final int findPriorityCallIndex()
	{
		for (int i = 0; i < this.calls.size(); ++i)
		{
			if (this.calls.get(i).getState() == 8)
			{
				return i;
			}
		}
		for (int i = 0; i < this.calls.size(); ++i)
		{
			if (this.calls.get(i).getState() == 6)
			{
				return i;
			}
		}
		return -1;
	}

	public final void populateCalls()
	{
		LogFile.logDebug(TAG, "CallListFragment.populateCalls()");

		// The assignment inside the condition stores the service's list before its size is tested;
		// an empty result is then replaced with Collections.emptyList().
		if (this.pttService == null || ((this.calls = this.pttService.getCalls()).size() <= 0))
		{
			LogFile.logDebug(TAG, "CallListFragment.populateCalls()3");
			this.calls = Collections.emptyList();
			resetCallsLayout();
		}
		else if (app.audio.PttPreferences.getInstance(DornefenPushToTalk.instance).prefs.getBoolean("PttButtonOnScreen", true)) {
			if (this.pttService.isPttAvailable()) {
				this.pttButton.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
				ViewGroup.MarginLayoutParams buttonmarginLayoutParams = (ViewGroup.MarginLayoutParams) this.pttButton.getLayoutParams();
				// The bottom margin reserves the button's height plus its top and bottom margins.
				// Example: a 60px button with 8px margins on each side leaves 76px.
				params.bottomMargin = buttonmarginLayoutParams.height + buttonmarginLayoutParams.bottomMargin + buttonmarginLayoutParams.topMargin;
				this.callsLayout.setLayoutParams(params);
				// The button is shown as failed unless the active call is in state 6.
				boolean failed = this.pttService.getActiveCall().getState() != 6;
				this.pttButton.setFailed(failed);

			}
		} else {
			resetCallsLayout();
		}

		LogFile.logDebug(TAG, new StringBuilder("With ").append(this.calls.size()).append(" calls").toString());
		// update adapter
		if (this.callList.getAdapter() == null)
		{
			// On first use, the adapter is built around this.calls and attached to the list; later
			// calls reuse it.
			if (this.adapter == null)
			{
				this.adapter = new CallListAdapter(getActivity(), this, this.calls, this.pttService);
			}
			this.callList.setAdapter(this.adapter);
		}
		else
		{
			// Later refreshes reapply the current search text, so an active filter survives new
			// data; with no search view, the empty query is used.
			String q = "";
			if (this.searchView != null) {
				q = this.searchView.getQuery().toString();
			}
 			List<PttpCall> filteredCalls = CallListAdapter.filterCalls(this.calls, q);
			this.adapter.allCalls = this.calls;
			this.adapter.shownCalls = filteredCalls;
			this.adapter.notifyDataSetChanged();
			// After each refresh, the list scrolls to the priority call if there is one.
			if(findPriorityCallIndex() != -1){
				this.callList.setSelection(findPriorityCallIndex());
			}
		}

		updateSearchMenuVisibility();
	}

	/**
	 * Switches between two placeholders: true shows the no-active-calls texts and hides
	 * no_results, false does the reverse. Views missing from the layout are skipped.
	 */
	public final void setNoResultsVisible(boolean visible)
	{
		View emptyView = findChildView(R.id.no_results);
		View notActiveView = findChildView(R.id.no_active_calls);
		View notActiveDescView = findChildView(R.id.no_active_calls_description);

		if (visible) {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			if (notActiveView != null) {
				notActiveView.setVisibility(View.VISIBLE);
			}
			if (notActiveDescView != null) {
				notActiveDescView.setVisibility(View.VISIBLE);
			}
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
			if (notActiveView != null) {
				notActiveView.setVisibility(View.GONE);
			}
			if (notActiveDescView != null) {
				notActiveDescView.setVisibility(View.GONE);
			}
		}
	}

	public final void updateSearchMenuVisibility()
	{
		// Search is offered only when there is at least one call; with none, the no-active-calls
		// texts are forced on.
		boolean isVisible = this.calls.size() > 0;
		if (this.searchMenuItem != null) {
			this.searchMenuItem.setVisible(isVisible);
		}
		if (!isVisible) {
			setNoResultsVisible(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogFile.logDebug(TAG, this + "onPause()");
		// Pairs with the registration in onResume, so idle refreshes arrive only while the
		// fragment is in the foreground.
		this.callIdleReceiver.unregisterFromActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogFile.logDebug(TAG, this + "onResume()");
		this.callIdleReceiver.registerForActivity(this, TAG);
	}

	/**
	 * Listener to the on touch event of the ptt button.
	 * Handles setting and releasing the PTT command.
	 */
	public class PttButtonTouchListener implements View.OnTouchListener
	{

		public final boolean isPttHeld()
		{
			// Held state comes from the service's floorHeld flag rather than from this listener.
			return CallListFragment.this.pttService.floorHeld;
		}

		@Override
		public boolean onTouch(View v, MotionEvent mv)
		{
			FailableButton b = (FailableButton) v;
			int action = mv.getAction();

			// performClick runs for every touch event, not only on release.
			v.performClick();

			// if finger is outside button bounds, release ptt
			if (mv.getActionMasked() == MotionEvent.ACTION_MOVE)
			{
				Rect hitRect = new Rect();
				CallListFragment.this.pttButton.getHitRect(hitRect);
				// A move outside the button's hit rectangle releases PTT at once and returns
				// before the pressed-state reset below.
				if (!hitRect.contains((int) mv.getX(), (int) mv.getY()))
				{
					if (isPttHeld())
					{
						CallListFragment.this.pttService.releasePtt();  // PTT release
					}
					return false;
				}
			}

			// The pressed state of every registered button is cleared before a down or release is
			// handled.
			ButtonRegistry.setAllPressedState(false);
			if (action == MotionEvent.ACTION_DOWN)
			{
				// on hold : if already held do nothing
				if (!isPttHeld())
				{
					CallListFragment.this.pttService.takePtt();  // PTT take
				}
			}
			else if (action == MotionEvent.ACTION_UP ||
					action == MotionEvent.ACTION_CANCEL ||
					action == MotionEvent.ACTION_OUTSIDE)
			{
				// on release : if already released do nothing
				if (isPttHeld())
				{
					CallListFragment.this.pttService.releasePtt(); // PTT release
				}
				// The failed look is cleared on every release-type event, even when PTT was not
				// held.
				b.setFailed(false);
			}
			// Returning false leaves the event to the button's own handling as well.
			return false;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CallsChangedEvent event)
	{
		if (this.adapter != null)
		{
			// A change to the call set only redraws rows; an urgency change (below) refetches the
			// whole list.
			this.adapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PttpCallUrgencyChangeEvent event)
	{
		this.populateCalls();
	}
}
