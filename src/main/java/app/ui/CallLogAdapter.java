/*
 * Adapts a list of call log entries into rows showing a name, a formatted date and an event icon.
 * Each row refreshes the entry's name from the service's contacts, then wraps uri and name in a
 * native contact to get the display name. One-to-many calls get a fixed label instead.
 */
package app.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attachment.AttachmentFiles;
import app.attachment.LogFile;
import app.audio.CallLogEntry;
import app.audio.ResourceConfig;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;

import java.util.List;

public class CallLogAdapter extends BaseAdapter {
    public Context context;
    public String dateFormat;
    /**
     * Backs getCount and getItem directly. Positions index into it, and the row id is the position
     * itself.
     */
    public List<CallLogEntry> entries;
    public ResourceConfig resourceHelper;
    public PTTService service;

    public CallLogAdapter(PTTActivity activity, List<CallLogEntry> entries, PTTService service) {
        this.context = activity;
        this.entries = entries;
        this.service = service;
        this.dateFormat = PTTActivity.DATE_TIME_FORMAT;
        this.resourceHelper = ResourceConfig.getInstance(activity.getResources());
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CallLogEntry callLogEntry = this.entries.get(position);
        RelativeLayout layout;
        // Reuses a recycled row when one is given. Otherwise it inflates log_list_item without
        // attaching it, leaving attachment to the list.
        if (view == null) {
            layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.log_list_item, viewGroup, false);
        } else {
            layout = (RelativeLayout) view;
        }
        TextView nameText = (TextView) layout.findViewById(R.id.name);
        TextView dateText = (TextView) layout.findViewById(R.id.date);
        ImageView imageView = (ImageView) layout.findViewById(R.id.call_type_icon);
        if (this.service.hasContact(callLogEntry.uri)) {
            // Overwrites the stored entry's name, so the list keeps the contact's current name
            // after this row is drawn.
            callLogEntry.name = this.service.getContact(callLogEntry.uri).getName();
        }
        PttpContact contact = new PttpContact(PttpModuleJNI.new_PttpContact__SWIG_2(callLogEntry.uri, callLogEntry.name), true);
        ResourceConfig resourceConfig = this.resourceHelper;
        int callType = callLogEntry.callType;
        // Call type 3 shows the CallName_One2Many string in place of the contact's name.
        nameText.setText(callType == 3 ? resourceConfig.resources.getString(R.string.CallName_One2Many) : contact.getName());
        LogFile.logDebug("LogEntryRowAdapter", "Date is: " + callLogEntry.date);
        // The date is formatted with the DATE_TIME_FORMAT pattern captured in the constructor.
        dateText.setText(DateFormat.format(this.dateFormat, callLogEntry.date));
        imageView.setImageDrawable(AttachmentFiles.getEventIcon(callLogEntry.event));
        return layout;
    }
}
