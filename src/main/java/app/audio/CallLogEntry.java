/*
 * Plain holder whose fields match the columns of the ptt_log table.
 */
package app.audio;

public class CallLogEntry {

    public int id;
    public int event;
    public long date;
    public long duration;
    public String uri;
    public String name;
    public int callType;
}
