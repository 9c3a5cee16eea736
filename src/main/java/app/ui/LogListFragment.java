/*
 * Shows the call log kept in the ptt_log table of the PTT service's log database as a list. Once
 * the service is ready, loadLogs reads every row into CallLogEntry objects under the database's
 * lock and binds them to the list through a CallLogAdapter. The single menu item deletes outgoing,
 * received and missed rows and reloads. Tapping a row opens a dialog with its details and a delete
 * button handled by RemoveMessageCallback.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;

import java.util.ArrayList;
import java.util.List;

import app.attachment.AttachmentFiles;
import app.attachment.LogFile;
import app.audio.CallLogEntry;
import app.audio.ResourceConfig;
import androidx.fragment.app.FragmentActivity;

/**
 * The log list fragment/view
 */
public class LogListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "LogListFragment";

	/**
	 * Set in onCreateView; loadLogs binds the adapter to it, so the view has to exist before the
	 * PTT service reports ready.
	 */
	public ListView logList;

	/**
	 * Replaced by each loadLogs call, newest entry first; onItemClick looks entries up by list
	 * position, so it has to be the list the adapter shows.
	 */
	public List<CallLogEntry> entries;
	public String dateFormat;
	/**
	 * Assigned in onCreateView; onItemClick uses it for call type names and the one-to-many label.
	 */
	public ResourceConfig logHelper;

	@Override
	public String getTitle() {
		return DornefenPushToTalk.getStringById(R.string.LogList_ActivityLog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogFile.logDebug(TAG, this + ".onCreate()");

		setHasOptionsMenu(true);

		layoutId = R.layout.log_list;
	}

	@Override
	public void onPttReady() {
		LogFile.logDebug(TAG, this + "onReady()");

		super.onPttReady();

		// The list is filled here and after a delete-all, not in onCreateView, because loading
		// needs pttService and its log database.
		loadLogs();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menu.clear();
		menu.add(Menu.NONE, DELETE_ALL_ITEM_ID, Menu.NONE, R.string.Messages_RemoveAll)
				.setIcon(R.drawable.remove_all);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(layoutId, container, false);
		LogFile.logDebug(TAG, this + ".onCreateView()");

		if (v == null)
			return null;

		logList = (ListView) v.findViewById(R.id.logListLayout);
		logList.setItemsCanFocus(true);

		dateFormat = PTTActivity.DATE_TIME_FORMAT;
		
		logHelper = ResourceConfig.getInstance(getResources());

		return v;
	}

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
     	LogFile.logDebug(TAG, this + ".onDestroy()");
    }

    /**
     * Reads every ptt_log row into a new list, newest first, then rebinds the list view. It holds
     * the logDatabase lock, so it never overlaps a delete.
     */
    public final void loadLogs()
    {
		List<CallLogEntry> list;
		synchronized(pttService.logDatabase)
		{
			list = new ArrayList<CallLogEntry>();
			SQLiteDatabase db = null;

			try
			{
				LogFile.logDebug("LogDatabase", "getAll");
				db = pttService.logDatabase.getReadableDatabase();
				Cursor c = db.rawQuery("SELECT * FROM ptt_log ORDER BY DATE", null);
				CallLogEntry entry;
				// newest entries first
				c.moveToLast();
				// On an empty table moveToLast fails and the cursor stays before the first row, so
				// the loop runs zero times and an empty list is shown.
				while(!c.isBeforeFirst())
				{
					LogFile.logDebug("LogDatabase", "index: " + c.getColumnIndex("EVENT") + " event " + c.getInt(c.getColumnIndex("EVENT")) + "name: " + c.getString(c.getColumnIndex("NAME")));
					entry = new CallLogEntry();
					entry.id = c.getInt(c.getColumnIndex("ID"));
					entry.event = c.getInt(c.getColumnIndex("EVENT"));
					entry.date = c.getLong(c.getColumnIndex("DATE"));
					entry.uri = c.getString(c.getColumnIndex("URI"));
					entry.name = c.getString(c.getColumnIndex("NAME"));
					entry.callType = c.getInt(c.getColumnIndex("CALL_TYPE"));
					entry.duration = c.getLong(c.getColumnIndex("DURATION"));
					list.add(entry);
					c.moveToPrevious();
				}
				c.close();
			}
			catch(Exception e)
			{
				// A failure part way through is only logged; the rows already added stay in list
				// and are still shown.
				LogFile.log(Log.ERROR, "LogDatabase", "getList(SELECT * FROM ptt_log ORDER BY DATE):e: ", e);
			}
			finally
			{
				if(db != null)
					try { db.close();} catch(Exception e) {}
			}
		}

		entries = list;

		// Without an attached activity, entries is still replaced but the list view keeps its old
		// adapter.
		if(getPttActivity() != null)
		{
			CallLogAdapter adapter
				= new CallLogAdapter(getPttActivity(),
		                             entries, pttService);
			LogFile.logDebug(TAG,
			                 "Populating log list with "
			                 + entries.size() + " entries");
			logList.setAdapter(adapter);
			// The listener is set with each new adapter so taps reach onItemClick, which reads
			// entries by the same position.
			logList.setOnItemClickListener(this);
		}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.hasSubMenu()) return true;
		switch (item.getItemId()) {
		case DELETE_ALL_ITEM_ID:
			synchronized(pttService.logDatabase)
			{
				SQLiteDatabase db = null;

				try
				{
					LogFile.logDebug("LogDatabase", "removeAllLog");
					db = pttService.logDatabase.getWritableDatabase();
					// Only rows with EVENT 0, 1 or 2, the outgoing, received and missed kinds
					// titled in onItemClick, are removed; rows with any other EVENT stay.
					db.delete("ptt_log", "EVENT = 0 OR EVENT = 1 OR EVENT = 2", null);
                }
				catch(Exception e)
				{
					LogFile.log(Log.ERROR, "LogDatabase", "removeAllLog:e: ", e);
				}
				finally
				{
					if(db != null)
						try { db.close();} catch(Exception e) {}
				}
			}
			// Called after the lock is released, so the reload sees what the delete left.
			loadLogs();
			break;
		}
		return true;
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
	}
	
	private static final int DELETE_ALL_ITEM_ID = 1;

	@Override
	public void onItemClick(AdapterView<?> parent, 
                                View view,
	                             int position, long id)
	{
		FragmentActivity activity = getActivity();
		// position indexes entries directly, relying on the adapter having been built from this
		// same list.
		CallLogEntry item = entries.get(position);
		View logItem = LayoutInflater.from(activity)
                                         .inflate(R.layout.log_dialog,
                                                  null, false);

        TextView title = (TextView) logItem.findViewById(R.id.title);
        TextView callTypeLabel = (TextView) logItem.findViewById(R.id.callType);
        TextView name = (TextView) logItem.findViewById(R.id.name);
        TextView uri = (TextView) logItem.findViewById(R.id.uri);
        TextView date = (TextView) logItem.findViewById(R.id.date);
        TextView duration = (TextView) logItem.findViewById(R.id.duration);
        ImageView callTypeLogo = (ImageView) logItem.findViewById(R.id.call_type_icon);

        uri.setText(item.uri);

		StringBuilder durationText = new StringBuilder()
                .append(getString(R.string.LogList_Duration))
                .append(" ");
		// Durations are in milliseconds and hours wrap at 24 into days: 90061000 ms gives 1 day, 1
		// h, 1 m, 1 s, shown as 1d 1h 1m 1s.
		long duration_ = item.duration;
		long seconds_ = (duration_ / 1000) % 60;
		long minutes_ = (duration_ / (1000*60)) % 60;
		long hours_ = (duration_ / (1000*60*60)) % 24;
		long days_ = duration_ / (1000*60*60*24);

        StringBuilder durationSb = new StringBuilder();
        // The day part appears only when nonzero, while hours, minutes and seconds are always
        // printed, e.g. 5000 ms shows as 0h 0m 5s.
        if (days_ > 0) {
            durationSb.append(days_).append("d ");
        }
        durationSb.append(hours_).append("h ")
                .append(minutes_).append("m ")
                .append(seconds_).append("s");

        String durationS = durationSb.toString();
                
        LogFile.logDebug(TAG, "Duration is: " + duration_ + " Time is: " + durationS );
        
		duration.setText(durationText.append(durationS).toString());
		callTypeLabel.setText("(" +
			logHelper.config
			.getArrayString(R.array.PttpCallType,
			                          item.callType) + ")");

		// The contact is built from the stored uri and name only to get a display name for calls
		// that are not one-to-many.
		PttpContact contact
			= new PttpContact(PttpModuleJNI.new_PttpContact__SWIG_2(item.uri, item.name), true);
		// call type 3 is a one-to-many call
		name.setText(item.callType == 3
				? logHelper.resources.getString(R.string.CallName_One2Many)
				: contact.getDisplayName());
		LogFile.logDebug(TAG, "Date is: " + item.date );
		date.setText(getString(R.string.LogList_Date) + " " + DateFormat.format(dateFormat, item.date));
		switch(item.event)
		{
			case 0:
				title.setText(R.string.LogList_OutgoingCall);
				break;
			case 1:
				title.setText(R.string.LogList_ReceivedCall);
				break;
			case 2:
				title.setText(R.string.LogList_MissedCall);
				break;
		}
		callTypeLogo.setImageDrawable(AttachmentFiles.getEventIcon(item.event));

		if( activity != null )
		{
			final MaterialDialog.Builder builder
				= new MaterialDialog.Builder(activity);
			builder.customView(logItem, false);
			builder.positiveText(R.string.LogList_OK);
			MaterialDialog.Builder deleteBuilder = builder.negativeText(R.string.LogList_Delete);
			// The delete button hands this fragment and the tapped entry to RemoveMessageCallback;
			// the OK button has no callback of its own.
			deleteBuilder.onNegative(new RemoveMessageCallback(this, item));
			deleteBuilder.show();
		}
	}

}
