/*
 * Robolectric shadow that stands in for the static natives of the binding's JNI class, each
 * becoming Java code over the in-memory engine. Every long the binding passes is a key that
 * Engine.get turns back into the Contact, Call, Msg, Event, Presence, Settings.Variant or list it
 * was stored under. Several lookups that find nothing hand back a fresh empty contact, group or
 * call instead of a pointer to nothing. Message accessors go through m, which follows a
 * conversation head to the last message it points at. Java directors (settings listeners, message
 * and event visitors, the event handler) are stored under their own pointer when they connect.
 * Visits then reach them by reflection on PttpModuleJNI's SwigDirector_ statics, named after the
 * message or event kind. The @Resetter method, which Robolectric runs between tests, clears the
 * heap along with the update, folder, core-count and log-handler statics.
 */
package stubs.engine;

import com.dornefen.ptt.PttpActiveCallEvent;
import com.dornefen.ptt.PttpAudioList;
import com.dornefen.ptt.PttpAudioMessage;
import com.dornefen.ptt.PttpAudioPlayEvent;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpCallEndedEvent;
import com.dornefen.ptt.PttpCallEstablishedEvent;
import com.dornefen.ptt.PttpCallIncomingEvent;
import com.dornefen.ptt.PttpCallList;
import com.dornefen.ptt.PttpCallOutgoingEvent;
import com.dornefen.ptt.PttpCallUrgencyChangeEvent;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpContactList;
import com.dornefen.ptt.PttpContactsErrorEvent;
import com.dornefen.ptt.PttpEvent;
import com.dornefen.ptt.PttpEventHandler;
import com.dornefen.ptt.PttpEventVisitor;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpGroupAdvert;
import com.dornefen.ptt.PttpGroupList;
import com.dornefen.ptt.PttpGuaranteedHistoricEvent;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLicense;
import com.dornefen.ptt.PttpLogHandler;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpMessageErrorEvent;
import com.dornefen.ptt.PttpMessageList;
import com.dornefen.ptt.PttpMessagePendingEvent;
import com.dornefen.ptt.PttpMessageReceivedEvent;
import com.dornefen.ptt.PttpMessageSentEvent;
import com.dornefen.ptt.PttpMessageUpdatedEvent;
import com.dornefen.ptt.PttpMessageVisitor;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpOtaUpdateReceivedEvent;
import com.dornefen.ptt.PttpPocUpdatePresenceEvent;
import com.dornefen.ptt.PttpPresenceLocation;
import com.dornefen.ptt.PttpPresencePoc;
import com.dornefen.ptt.PttpReconnectTimerTickEvent;
import com.dornefen.ptt.PttpRefreshIdleCallEvent;
import com.dornefen.ptt.PttpSessions;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.PttpSettingsListener;
import com.dornefen.ptt.PttpSipRegisteredEvent;
import com.dornefen.ptt.PttpSipRegisteringEvent;
import com.dornefen.ptt.PttpSipRegistrationFailedEvent;
import com.dornefen.ptt.PttpSipService;
import com.dornefen.ptt.PttpSipUnregisteredEvent;
import com.dornefen.ptt.PttpSipUpdateLocationEvent;
import com.dornefen.ptt.PttpSipUri;
import com.dornefen.ptt.PttpStatusLocationRefreshEvent;
import com.dornefen.ptt.PttpStatusPublishedEvent;
import com.dornefen.ptt.PttpTalkburstDeniedEvent;
import com.dornefen.ptt.PttpTalkburstGrantedEvent;
import com.dornefen.ptt.PttpTalkburstIdleEvent;
import com.dornefen.ptt.PttpTalkburstRevokedEvent;
import com.dornefen.ptt.PttpTalkburstTakenEvent;
import com.dornefen.ptt.PttpTextMessage;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.PttpUserList;
import com.dornefen.ptt.PttpVariant;
import com.dornefen.ptt.PttpVoiceRecorderReceivedEvent;
import com.dornefen.ptt.PttpVoiceRecording;
import com.dornefen.ptt.PttpXdmService;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native engine (libpttp): the functions behind the binding's JNI class
 * PttpModuleJNI. Each reads or changes the engine's in-memory objects (Engine, Settings, Sip,
 * Directory, Sessions, Im) through the pointer the binding passes.
 */
@Implements(PttpModuleJNI.class)
public class ShadowPttpModuleJNI {
    private static final long DAY = 24L * 3600 * 1000;
    static String otaVersion, otaFile, tempFolder;
    static int cores;
    static Object logHandler;

    @Resetter
    public static void reset() {
        Engine.reset();
        otaVersion = otaFile = tempFolder = null;
        cores = 0;
        logHandler = null;
    }

    private static Contact c(long p) { return Engine.get(p); }

    private static Call call(long p) { return Engine.get(p); }

    private static Msg m(long p) {
        Msg x = Engine.get(p);
        return x.of != null ? x.of : x;
    }

    private static Event e(long p) { return Engine.get(p); }

    private static long callOf(long ev) { return Engine.ptr((Call) e(ev).obj); }

    private static long msgOf(long ev) { return Engine.ptr((Msg) e(ev).obj); }

    private static int size(long list) { return Engine.<List<?>>get(list).size(); }

    private static long emptyCall() { return new Call("", 0, false, new Contact("", "", false), new Contact("", "", false), new ArrayList<>()).ptr; }

    private static long str(String s) { return Engine.put(s == null ? "" : s); }

    private static void visit(String director, Class<?> visitorType, Object visitor, long p) {
        try {
            PttpModuleJNI.class.getMethod(director, visitorType, long.class).invoke(null, visitor, p);
        } catch (InvocationTargetException ex) {
            Throwable t = ex.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new IllegalStateException(t);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("no director " + director, ex);
        }
    }

    // module functions

    @Implementation
    protected static void swig_module_init() {
        // the stand-in's heap (Engine) needs no set-up: it starts empty and is cleared between tests
    }

    @Implementation protected static String pttp_event_to_str(int event) { return "pttp.event." + event; }
    @Implementation protected static String callUrgencyLevelToString(int level) { return level >= 0 && level < Call.URGENCY.length ? Call.URGENCY[level] : "Unknown"; }

    @Implementation
    protected static boolean pttp_active_call_is_talking(long handle) {
        Call a = Sessions.get().active;
        return a != null && (a.state == 6 || a.state == 8);
    }

    /** Deletes media older than 30 days from path; 1 when path is a folder. */
    @Implementation
    protected static int pttp_add_watch_folder_for_delete_old_media(long handle, String path) {
        File[] files = new File(path).listFiles();
        if (files == null) return 0;
        for (File f : files) if (f.isFile() && f.lastModified() < System.currentTimeMillis() - 30 * DAY) f.delete();
        return 1;
    }

    @Implementation
    protected static void pttp_audio_not_playing(long handle, String port_name) {
        Call c = Sessions.get().find(port_name);
        if (c != null) c.played = c.audio.length;
    }

    @Implementation
    protected static int pttp_change_user(long handle, String name, String password) {
        if (name == null || name.isEmpty()) return 0;
        Settings.get().set(22, name);
        Settings.get().set(6, password == null ? "" : password);
        Settings.get().save();
        return 1;
    }

    @Implementation protected static void pttp_clear_saved_active_call(long handle) { Sessions.get().saved = null; }

    /** Encryption is a licence option, and no licence is ever found. */
    @Implementation protected static boolean pttp_crypto_service_isEncryptionAllowed(long handle) { return false; }

    @Implementation
    protected static long pttp_find_contact(long handle, String sip_uri) {
        Contact k = Directory.get().find(sip_uri);
        return k != null && !k.group ? k.ptr : new Contact("", "", false).ptr;
    }

    @Implementation
    protected static long pttp_find_group(long handle, String sip_uri) {
        Contact k = Directory.get().find(sip_uri);
        return k != null && k.group ? k.ptr : new Contact("", "", true).ptr;
    }

    @Implementation
    protected static long pttp_get_call_being_played(long handle) {
        for (Call c : Sessions.get().calls()) if (c.state == 8) return c.ptr;
        return emptyCall();
    }

    @Implementation protected static long pttp_get_contacts(long handle) { return Engine.list(Directory.get().list(null)); }
    @Implementation protected static long pttp_get_groups(long handle) { return Engine.list(Directory.get().list(true)); }
    @Implementation protected static long pttp_get_users(long handle) { return Engine.list(Directory.get().list(false)); }
    @Implementation protected static long pttp_get_my_contact(long handle) { return Directory.me().ptr; }
    @Implementation protected static long pttp_get_sessions(long handle) { return Sessions.get().ptr; }
    @Implementation protected static long pttp_get_settings(long handle) { return Settings.get().ptr; }
    @Implementation protected static long pttp_get_sip_service(long handle) { return Sip.get().ptr; }
    @Implementation protected static long pttp_get_xdm_service(long handle) { return Directory.get().ptr; }

    @Implementation
    protected static String pttp_get_string(long string) {
        Object s = Engine.get(string);
        return s instanceof String ? (String) s : "";
    }

    @Implementation
    protected static boolean pttp_has_contact(long handle, String uri) {
        Contact k = Directory.get().find(uri);
        return k != null && !k.group;
    }

    @Implementation
    protected static boolean pttp_has_group(long handle, String uri) {
        Contact k = Directory.get().find(uri);
        return k != null && k.group;
    }

    /** MDM records go to the server, which acknowledges them while registered. Types: 0 location, 1 battery, 2 power, 3 GPS, 4 network. */
    private static void historic(int type, int id) {
        Event ev = new Event("PttpGuaranteedHistoricEvent", null, type);
        ev.flag = Sip.get().connected();
        ev.uid = id;
        Engine.emit(ev);
    }

    @Implementation protected static void pttp_historic_battery_event(long handle, int level, int id, boolean guaranteed, long date) { historic(1, id); }
    @Implementation protected static void pttp_historic_gps_event(long handle, int status, int id, boolean guaranteed, long date) { historic(3, id); }
    @Implementation protected static void pttp_historic_location_event(long handle, long location, PttpPresenceLocation location_, int id, boolean guaranteed, long date) { historic(0, id); }
    @Implementation protected static void pttp_historic_network_event(long handle, String type, boolean status, int id, boolean guaranteed, long date) { historic(4, id); }
    @Implementation protected static void pttp_historic_power_event(long handle, boolean type, int id, boolean guaranteed, long date) { historic(2, id); }

    /** Only a licence locks settings, and none is ever found. */
    @Implementation protected static boolean pttp_is_setting_blocked(long handle, int setting) { return false; }

    /** Asks the update server (Peer.publishUpdate) for a build newer than the running one. */
    @Implementation
    protected static void pttp_ota_check_for_updates(long handle, String url, String manufacturer, String model, boolean forceUpdate) {
        Event ev = new Event("PttpOtaUpdateReceivedEvent", null, 0);
        ev.flag = Sip.get().connected();
        ev.remoteUrl = ev.flag && otaVersion != null && !otaVersion.equals(manufacturer) ? otaFile : "";
        Engine.emit(ev);
    }

    /** Downloads the published build into the OTA folder (setting 91); without that folder the download fails. */
    @Implementation
    protected static void pttp_ota_download_update(long handle) {
        Event ev = new Event("PttpOtaUpdateReceivedEvent", null, 0);
        ev.remoteUrl = otaFile == null ? "" : otaFile;
        String folder = Settings.str(Settings.get().value(91));
        File to = new File(folder, new File(ev.remoteUrl).getName());
        try {
            if (folder.isEmpty()) throw new java.io.FileNotFoundException("no OTA folder");
            java.nio.file.Files.copy(new File(ev.remoteUrl).toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            ev.fileName = to.getPath();
        } catch (java.io.IOException | RuntimeException ex) {
            ev.flag = false;
        }
        Engine.emit(ev);
    }

    @Implementation protected static void pttp_presence_set_expire_for_publish_status(long handle, int expire_time) { Sip.get().publishExpire = expire_time; }

    @Implementation
    protected static void pttp_presence_update_location(long handle, long location, PttpPresenceLocation location_) {
        if (Sip.get().connected() && Engine.<Presence.Location>get(location).valid) {
            Engine.emit("PttpLocationPublishedEvent", Engine.get(location), 0);
        }
    }

    @Implementation
    protected static long pttp_sessions_get_call_for_contact(long handle, long contact, PttpContact contact_) {
        Call found = Sessions.get().find(c(contact).uri);
        return found != null ? found.ptr : emptyCall();
    }

    @Implementation protected static long pttp_sessions_get_calls(long handle) { return Engine.list(Sessions.get().calls()); }
    @Implementation protected static void pttp_set_event_handler(long handle, long handler, PttpEventHandler handler_) { Engine.handler = handler_; }
    @Implementation protected static void pttp_set_location_bssid(long handle, String bssid) { Sip.get().bssid = bssid; }
    @Implementation protected static void pttp_set_log_handler(long handler, PttpLogHandler handler_) { logHandler = handler_; }
    @Implementation protected static void pttp_set_num_cores(long numCores) { cores = (int) numCores; }
    @Implementation protected static void pttp_set_temporary_folder(String path) { tempFolder = path; }

    // PttpSipState, PttpXdmState

    @Implementation protected static boolean PttpSipState_isTerminal(int state) { return Sip.isTerminal(state); }
    @Implementation protected static boolean PttpSipState_isSuccess(int state) { return state == 2; }
    @Implementation protected static boolean PttpSipState_isFailure(int state) { return state == 3; }
    @Implementation protected static String PttpSipState_toString(int state) { return state >= 0 && state < Sip.NAMES.length ? Sip.NAMES[state] : "Unknown(" + state + ")"; }
    @Implementation protected static boolean PttpXdmState_isTerminal(int state) { return state == 2 || state == 3; }
    @Implementation protected static boolean PttpXdmState_isSuccess(int state) { return state == 2; }

    // PttpContact

    private static long copyOf(String uri, String name, boolean group) {
        Contact k = Directory.get().find(uri);
        Contact n = k != null ? k.copy() : new Contact(uri, "", group);
        if (name != null) n.name = name;
        return n.ptr;
    }

    @Implementation protected static long new_PttpContact__SWIG_1(String uri) { return copyOf(uri, null, false); }
    @Implementation protected static long new_PttpContact__SWIG_2(String uri, String name) { return copyOf(uri, name, false); }
    @Implementation protected static String PttpContact_getUri(long jarg1, PttpContact jarg1_) { return c(jarg1).uri; }
    @Implementation protected static String PttpContact_getName(long jarg1, PttpContact jarg1_) { return c(jarg1).name; }
    @Implementation protected static String PttpContact_getDisplayName(long jarg1, PttpContact jarg1_) { return c(jarg1).displayName(); }
    @Implementation protected static int PttpContact_getType(long jarg1, PttpContact jarg1_) { return c(jarg1).group ? 1 : 0; }

    /** Neither in the contact list nor carrying a name of its own. */
    @Implementation protected static boolean PttpContact_isUnknown(long jarg1, PttpContact jarg1_) { return c(jarg1).name.isEmpty() && Directory.get().find(c(jarg1).uri) == null; }
    @Implementation protected static boolean PttpContact_isEmpty(long jarg1, PttpContact jarg1_) { return c(jarg1).uri.isEmpty(); }
    @Implementation protected static void PttpContact_add(long jarg1, PttpContact jarg1_, long handle) { Directory.get().add(c(jarg1)); }
    @Implementation protected static void PttpContact_update(long jarg1, PttpContact jarg1_, long handle) { Directory.get().store(c(jarg1).uri, c(jarg1)); }
    @Implementation protected static void PttpContact_remove(long jarg1, PttpContact jarg1_, long handle) { Directory.get().store(c(jarg1).uri, null); }

    // PttpUser

    @Implementation protected static long new_PttpUser__SWIG_0() { return new Contact("", "", false).ptr; }
    @Implementation protected static long new_PttpUser__SWIG_2(String uri) { return copyOf(uri, null, false); }
    @Implementation protected static long new_PttpUser__SWIG_3(String uri, String name) { return new Contact(uri, name, false).ptr; }
    @Implementation protected static long PttpUser_fromContact(long contact, PttpContact contact_) { return c(contact).group ? new Contact(c(contact).uri, c(contact).name, false).ptr : contact; }
    @Implementation protected static long PttpUser_clone(long jarg1, PttpUser jarg1_) { return c(jarg1).copy().ptr; }
    @Implementation protected static String PttpUser_getId(long jarg1, PttpUser jarg1_) { return c(jarg1).uri; }
    @Implementation protected static long PttpUser_getPresence(long jarg1, PttpUser jarg1_) { return new Presence(c(jarg1).presence).ptr; }
    @Implementation protected static void PttpUser_setPresence(long jarg1, PttpUser jarg1_, long presence, PttpPresencePoc presence_) { c(jarg1).presence = Engine.<Presence>get(presence).state; }

    @Implementation
    protected static long PttpUser_getLocation(long jarg1, PttpUser jarg1_) {
        Contact u = c(jarg1);
        return new Presence.Location(u.lat, u.lon, u.radius, u.located).ptr;
    }

    @Implementation
    protected static void PttpUser_setLocation(long jarg1, PttpUser jarg1_, long location, PttpPresenceLocation location_) {
        Presence.Location l = Engine.get(location);
        Contact u = c(jarg1);
        u.lat = l.lat;
        u.lon = l.lon;
        u.radius = l.radius;
        u.located = l.valid;
    }

    /** The peers' positions come with no error report, so the error location is never set. */
    @Implementation protected static long PttpUser_getLocationError(long jarg1, PttpUser jarg1_) { return new Presence.Location(0, 0, 0, false).ptr; }
    @Implementation protected static int PttpUser_getAccess(long jarg1, PttpUser jarg1_) { return c(jarg1).access; }
    @Implementation protected static void PttpUser_setAccess(long jarg1, PttpUser jarg1_, int access) { c(jarg1).access = access; }

    // PttpGroup

    @Implementation protected static long new_PttpGroup__SWIG_0() { return new Contact("", "", true).ptr; }
    @Implementation protected static long new_PttpGroup__SWIG_1(String uri, String name) { return new Contact(uri, name, true).ptr; }
    @Implementation protected static long new_PttpGroup__SWIG_2(String uri) { return copyOf(uri, null, true); }
    @Implementation protected static long PttpGroup_cast(long contact, PttpContact contact_) { return contact != 0 && c(contact).group ? contact : 0; }
    @Implementation protected static long PttpGroup_clone(long jarg1, PttpGroup jarg1_) { return c(jarg1).copy().ptr; }
    @Implementation protected static void PttpGroup_setName(long jarg1, PttpGroup jarg1_, String name) { c(jarg1).name = name == null ? "" : name; }
    @Implementation protected static void PttpGroup_setUri(long jarg1, PttpGroup jarg1_, String uri) { c(jarg1).uri = uri == null ? "" : uri; }
    @Implementation protected static int PttpGroup_getGroupType(long jarg1, PttpGroup jarg1_) { return c(jarg1).type; }
    @Implementation protected static void PttpGroup_setType(long jarg1, PttpGroup jarg1_, int type) { c(jarg1).type = type; }
    @Implementation protected static boolean PttpGroup_hasFlag(long jarg1, PttpGroup jarg1_, int flag) { return c(jarg1).hasFlag(flag); }
    @Implementation protected static void PttpGroup_setFlag__SWIG_1(long jarg1, PttpGroup jarg1_, int flag, boolean on) { c(jarg1).setFlag(flag, on); }
    @Implementation protected static boolean PttpGroup_isTemporary(long jarg1, PttpGroup jarg1_) { return !c(jarg1).hasFlag(4); }
    @Implementation protected static long PttpGroup_getMembers(long jarg1, PttpGroup jarg1_) { return Engine.list(c(jarg1).members); }
    @Implementation protected static void PttpGroup_setMembers(long jarg1, PttpGroup jarg1_, long members, PttpUserList members_) { c(jarg1).members = new ArrayList<>(Engine.<List<Contact>>get(members)); }
    @Implementation protected static void PttpGroup_replace(long jarg1, PttpGroup jarg1_, long handle, long group, PttpGroup group_) { Directory.get().store(c(jarg1).uri, c(group)); }

    // lists

    @Implementation protected static long new_PttpUserList() { return Engine.list(new ArrayList<>()); }
    @Implementation protected static int PttpUserList_size(long jarg1, PttpUserList jarg1_) { return size(jarg1); }
    @Implementation protected static long PttpUserList_get(long jarg1, PttpUserList jarg1_, int index) { return Engine.item(jarg1, index); }
    @Implementation protected static void PttpUserList_add(long jarg1, PttpUserList jarg1_, long user, PttpUser user_) { Engine.<List<Contact>>get(jarg1).add(c(user)); }

    @Implementation
    protected static boolean PttpUserList_containsUser(long jarg1, PttpUserList jarg1_, long user, PttpUser user_) {
        for (Contact x : Engine.<List<Contact>>get(jarg1)) if (x.uri.equals(c(user).uri)) return true;
        return false;
    }

    @Implementation protected static int PttpContactList_size(long jarg1, PttpContactList jarg1_) { return size(jarg1); }
    @Implementation protected static long PttpContactList_get(long jarg1, PttpContactList jarg1_, int index) { return Engine.item(jarg1, index); }
    @Implementation protected static int PttpGroupList_size(long jarg1, PttpGroupList jarg1_) { return size(jarg1); }
    @Implementation protected static long PttpGroupList_get(long jarg1, PttpGroupList jarg1_, int index) { return Engine.item(jarg1, index); }
    @Implementation protected static int PttpCallList_size(long jarg1, PttpCallList jarg1_) { return size(jarg1); }
    @Implementation protected static long PttpCallList_get(long jarg1, PttpCallList jarg1_, int index) { return Engine.item(jarg1, index); }
    @Implementation protected static int PttpMessageList_size(long jarg1, PttpMessageList jarg1_) { return size(jarg1); }
    @Implementation protected static long PttpMessageList_get(long jarg1, PttpMessageList jarg1_, int index) { return Engine.item(jarg1, index); }
    @Implementation protected static long PttpMessageList_set(long jarg1, PttpMessageList jarg1_, int index, long message, PttpMessage message_) { return Engine.ptr(Engine.<List<Msg>>get(jarg1).set(index, Engine.get(message))); }
    @Implementation protected static void PttpMessageList_add(long jarg1, PttpMessageList jarg1_, long message, PttpMessage message_) { Engine.<List<Msg>>get(jarg1).add(Engine.get(message)); }
    @Implementation protected static long PttpMessageList_remove(long jarg1, PttpMessageList jarg1_, int index) { return Engine.ptr(Engine.<List<Msg>>get(jarg1).remove(index)); }
    @Implementation protected static int PttpAudioList_size(long jarg1, PttpAudioList jarg1_) { return size(jarg1); }
    @Implementation protected static long PttpAudioList_get(long jarg1, PttpAudioList jarg1_, int index) { return Engine.item(jarg1, index); }

    // PttpCall

    @Implementation protected static long new_PttpCall() { return emptyCall(); }
    @Implementation protected static String PttpCall_getId(long jarg1, PttpCall jarg1_) { return call(jarg1).id; }
    @Implementation protected static String PttpCall_getName(long jarg1, PttpCall jarg1_) { return call(jarg1).name(); }
    @Implementation protected static String PttpCall_getGroupId(long jarg1, PttpCall jarg1_) { return call(jarg1).groupId(); }
    @Implementation protected static int PttpCall_getType(long jarg1, PttpCall jarg1_) { return call(jarg1).type; }
    @Implementation protected static int PttpCall_getState(long jarg1, PttpCall jarg1_) { return call(jarg1).state; }
    @Implementation protected static int PttpCall_getStateReason(long jarg1, PttpCall jarg1_) { return call(jarg1).reason; }
    @Implementation protected static long PttpCall_getContact(long jarg1, PttpCall jarg1_) { return call(jarg1).contact.ptr; }
    @Implementation protected static long PttpCall_getLastTalker(long jarg1, PttpCall jarg1_) { return call(jarg1).talker.ptr; }
    @Implementation protected static long PttpCall_getInvitingContact(long jarg1, PttpCall jarg1_) { return call(jarg1).inviting.ptr; }
    @Implementation protected static long PttpCall_getParticipants(long jarg1, PttpCall jarg1_) { return Engine.list(call(jarg1).members); }
    @Implementation protected static long PttpCall_getListOfUnheardAudios(long jarg1, PttpCall jarg1_) { return Engine.list(call(jarg1).unheard); }

    @Implementation
    protected static long PttpCall_getLastReceivedAudio(long jarg1, PttpCall jarg1_) {
        List<String> u = call(jarg1).unheard;
        return str(u.isEmpty() ? "" : u.get(u.size() - 1));
    }

    @Implementation protected static void PttpCall_removeUnheardAudio(long jarg1, PttpCall jarg1_, String audioPath) { call(jarg1).unheard.remove(audioPath); }
    @Implementation protected static boolean PttpCall_isActive(long jarg1, PttpCall jarg1_) { return Sessions.get().active == call(jarg1); }
    @Implementation protected static boolean PttpCall_isEmergency(long jarg1, PttpCall jarg1_) { return call(jarg1).urgency >= 2; }
    @Implementation protected static boolean PttpCall_isEmpty(long jarg1, PttpCall jarg1_) { return call(jarg1).id.isEmpty(); }
    @Implementation protected static boolean PttpCall_isAnswered(long jarg1, PttpCall jarg1_) { return !call(jarg1).incoming || call(jarg1).answered; }
    @Implementation protected static boolean PttpCall_isIncoming(long jarg1, PttpCall jarg1_) { return call(jarg1).incoming; }
    @Implementation protected static boolean PttpCall_isOutgoing(long jarg1, PttpCall jarg1_) { return !call(jarg1).incoming; }
    @Implementation protected static boolean PttpCall_isPrioritary(long jarg1, PttpCall jarg1_) { return call(jarg1).urgency >= 1; }
    @Implementation protected static void PttpCall_answer(long jarg1, PttpCall jarg1_, int answer) { Sessions.get().answer(call(jarg1), answer); }
    @Implementation protected static void PttpCall_select(long jarg1, PttpCall jarg1_) { if (Sessions.get().calls().contains(call(jarg1))) Sessions.get().select(call(jarg1)); }
    @Implementation protected static void PttpCall_setActive(long jarg1, PttpCall jarg1_) { PttpCall_select(jarg1, jarg1_); }
    @Implementation protected static void PttpCall_end(long jarg1, PttpCall jarg1_) { Sessions.get().end(call(jarg1), 0); }
    @Implementation protected static long PttpCall_getStartTime(long jarg1, PttpCall jarg1_) { return call(jarg1).start; }
    @Implementation protected static long PttpCall_getDuration(long jarg1, PttpCall jarg1_) { return call(jarg1).duration(); }
    @Implementation protected static long PttpCall_getElapsedSinceLastActivity(long jarg1, PttpCall jarg1_) { return call(jarg1).elapsed(); }
    @Implementation protected static void PttpCall_setUiName(long jarg1, PttpCall jarg1_, String name) { call(jarg1).uiName = name == null ? "" : name; }
    @Implementation protected static int PttpCall_currentUrgencyLevel(long jarg1, PttpCall jarg1_) { return call(jarg1).urgency; }

    // PttpSessions

    @Implementation protected static boolean PttpSessions_isActive(long jarg1, PttpSessions jarg1_) { return Sessions.get().active != null; }

    @Implementation
    protected static long PttpSessions_getActiveCall(long jarg1, PttpSessions jarg1_) {
        Call a = Sessions.get().active;
        return a != null ? a.ptr : emptyCall();
    }

    @Implementation protected static void PttpSessions_addUsers(long jarg1, PttpSessions jarg1_, long users, PttpUserList users_) { Sessions.get().addUsers(new ArrayList<>(Engine.<List<Contact>>get(users))); }
    @Implementation protected static void PttpSessions_addGroup(long jarg1, PttpSessions jarg1_, long group, PttpGroup group_) { Sessions.get().addGroup(c(group)); }

    // PttpSipUri

    @Implementation protected static long new_PttpSipUri__SWIG_1(String uri) { return new Contact.SipUri(uri).ptr; }
    @Implementation protected static long new_PttpSipUri__SWIG_3(String user, String domain) { return new Contact.SipUri(user, domain).ptr; }
    @Implementation protected static int PttpSipUri_validate(long jarg1, PttpSipUri jarg1_) { return Engine.<Contact.SipUri>get(jarg1).validate(); }
    @Implementation protected static String PttpSipUri_getUser(long jarg1, PttpSipUri jarg1_) { return Engine.<Contact.SipUri>get(jarg1).user; }
    @Implementation protected static String PttpSipUri_getHost(long jarg1, PttpSipUri jarg1_) { return Engine.<Contact.SipUri>get(jarg1).host; }
    @Implementation protected static String PttpSipUri_getUri(long jarg1, PttpSipUri jarg1_) { return Engine.<Contact.SipUri>get(jarg1).uri(); }

    // PttpPresencePoc, PttpPresenceLocation

    @Implementation protected static long new_PttpPresencePoc__SWIG_1(int state) { return new Presence(state).ptr; }
    @Implementation protected static int PttpPresencePoc_getState(long jarg1, PttpPresencePoc jarg1_) { return Engine.<Presence>get(jarg1).state; }
    @Implementation protected static boolean PttpPresencePoc_isOnline(long jarg1, PttpPresencePoc jarg1_) { return Engine.<Presence>get(jarg1).online(); }
    @Implementation protected static boolean PttpPresencePoc_isBusy(long jarg1, PttpPresencePoc jarg1_) { return Engine.<Presence>get(jarg1).state == 2; }
    @Implementation protected static boolean PttpPresencePoc_isAway(long jarg1, PttpPresencePoc jarg1_) { return Engine.<Presence>get(jarg1).state == 6; }
    @Implementation protected static boolean PttpPresencePoc_isHidden(long jarg1, PttpPresencePoc jarg1_) { return Engine.<Presence>get(jarg1).state == 5; }
    @Implementation protected static long new_PttpPresenceLocation__SWIG_1(int latitude, int longitude, int radius) { return new Presence.Location(latitude, longitude, radius, true).ptr; }
    @Implementation protected static int PttpPresenceLocation_getLatitude(long jarg1, PttpPresenceLocation jarg1_) { return Engine.<Presence.Location>get(jarg1).lat; }
    @Implementation protected static int PttpPresenceLocation_getLongitude(long jarg1, PttpPresenceLocation jarg1_) { return Engine.<Presence.Location>get(jarg1).lon; }
    @Implementation protected static int PttpPresenceLocation_radius_get(long jarg1, PttpPresenceLocation jarg1_) { return Engine.<Presence.Location>get(jarg1).radius; }
    @Implementation protected static boolean PttpPresenceLocation_isValid(long jarg1, PttpPresenceLocation jarg1_) { return Engine.<Presence.Location>get(jarg1).valid; }

    // PttpVoiceRecording: each value a native string

    private static Event.Recording rec(long p) { return Engine.get(p); }
    @Implementation protected static long PttpVoiceRecording_getGroupUri(long jarg1, PttpVoiceRecording jarg1_) { return str(rec(jarg1).groupUri); }
    @Implementation protected static long PttpVoiceRecording_getUserUri(long jarg1, PttpVoiceRecording jarg1_) { return str(rec(jarg1).userUri); }
    @Implementation protected static long PttpVoiceRecording_getUserName(long jarg1, PttpVoiceRecording jarg1_) { return str(rec(jarg1).userName); }
    @Implementation protected static long PttpVoiceRecording_getFilePath(long jarg1, PttpVoiceRecording jarg1_) { return str(rec(jarg1).filePath); }
    @Implementation protected static long PttpVoiceRecording_getRemoteUri(long jarg1, PttpVoiceRecording jarg1_) { return str(rec(jarg1).remoteUri); }
    @Implementation protected static long PttpVoiceRecording_getRemoteName(long jarg1, PttpVoiceRecording jarg1_) { return str(rec(jarg1).remoteName); }
    @Implementation protected static int PttpVoiceRecording_getDirection(long jarg1, PttpVoiceRecording jarg1_) { return rec(jarg1).direction; }

    // PttpSettings, PttpVariant, PttpSettingsListener

    @Implementation protected static boolean PttpSettings_getBool(long jarg1, PttpSettings jarg1_, int key) { return Settings.bool(Settings.get().value(key)); }
    @Implementation protected static int PttpSettings_getInt(long jarg1, PttpSettings jarg1_, int key) { return Settings.num(Settings.get().value(key)); }
    @Implementation protected static String PttpSettings_getString(long jarg1, PttpSettings jarg1_, int key) { return Settings.str(Settings.get().value(key)); }
    @Implementation protected static long PttpSettings_getValue(long jarg1, PttpSettings jarg1_, int key) { return new Settings.Variant(Settings.get().value(key)).ptr; }
    @Implementation protected static boolean PttpSettings_isSet(long jarg1, PttpSettings jarg1_, int key) { return Settings.get().isSet(key); }
    @Implementation protected static void PttpSettings_setBool(long jarg1, PttpSettings jarg1_, int key, boolean value) { Settings.get().set(key, value); }
    @Implementation protected static void PttpSettings_setInt(long jarg1, PttpSettings jarg1_, int key, int value) { Settings.get().set(key, value); }
    @Implementation protected static void PttpSettings_setString(long jarg1, PttpSettings jarg1_, int key, String value) { Settings.get().set(key, value == null ? "" : value); }
    @Implementation protected static void PttpSettings_sync(long jarg1, PttpSettings jarg1_) { Settings.get().save(); }

    /** The settings keep the licence they are given; with no entry found in it, it carries no values. */
    @Implementation protected static void PttpSettings_setLicense(long jarg1, PttpSettings jarg1_, long license, PttpLicense license_) { Settings.get().license = Engine.get(license); }

    @Implementation
    protected static void PttpSettings_addObserver(long jarg1, PttpSettings jarg1_, int key, long listener, PttpSettingsListener listener_) {
        synchronized (Settings.get()) {
            Settings.get().observers.put(listener_, key);
        }
    }

    @Implementation
    protected static void PttpSettings_removeObserver(long jarg1, PttpSettings jarg1_, long listener, PttpSettingsListener listener_) {
        synchronized (Settings.get()) {
            Settings.get().observers.remove(listener_);
        }
    }

    @Implementation protected static boolean PttpVariant_toBoolean(long jarg1, PttpVariant jarg1_) { return Settings.bool(Engine.<Settings.Variant>get(jarg1).value); }
    @Implementation protected static int PttpVariant_toInt(long jarg1, PttpVariant jarg1_) { return Settings.num(Engine.<Settings.Variant>get(jarg1).value); }
    @Implementation protected static String PttpVariant_toString(long jarg1, PttpVariant jarg1_) { return Settings.str(Engine.<Settings.Variant>get(jarg1).value); }

    // directors: the native side of each Java director, found again by its pointer

    @Implementation protected static long new_PttpSettingsListener() { return Engine.put("director"); }
    @Implementation protected static void PttpSettingsListener_director_connect(PttpSettingsListener obj, long cptr, boolean mem_own, boolean weak_global) { Engine.HEAP.put(cptr, obj); }
    @Implementation protected static long new_PttpMessageVisitor() { return Engine.put("director"); }
    @Implementation protected static void PttpMessageVisitor_director_connect(PttpMessageVisitor obj, long cptr, boolean mem_own, boolean weak_global) { Engine.HEAP.put(cptr, obj); }
    @Implementation protected static long new_PttpEventHandler() { return Engine.put("director"); }
    @Implementation protected static void PttpEventHandler_director_connect(PttpEventHandler obj, long cptr, boolean mem_own, boolean weak_global) { Engine.HEAP.put(cptr, obj); }
    @Implementation protected static long new_PttpEventVisitor() { return Engine.put("director"); }
    @Implementation protected static void PttpEventVisitor_director_connect(PttpEventVisitor obj, long cptr, boolean mem_own, boolean weak_global) { Engine.HEAP.put(cptr, obj); }

    // PttpLicense: the licence server stand-in finds no licence

    @Implementation protected static long new_PttpLicense(byte[] licenseData) { return new License(licenseData).ptr; }

    private static License lic(long p) { return Engine.get(p); }
    @Implementation protected static int PttpLicense_findByCode__SWIG_0(long jarg1, PttpLicense jarg1_, String licenseCode, String mccMnc) { return lic(jarg1).find(licenseCode, mccMnc); }
    @Implementation protected static int PttpLicense_findByCode__SWIG_1(long jarg1, PttpLicense jarg1_, String licenseCode) { return lic(jarg1).find(licenseCode); }
    @Implementation protected static int PttpLicense_findByImei(long jarg1, PttpLicense jarg1_, String imei) { return lic(jarg1).find(imei); }
    @Implementation protected static int PttpLicense_findByMccMnc__SWIG_1(long jarg1, PttpLicense jarg1_, String mccMnc) { return lic(jarg1).find(mccMnc); }
    @Implementation protected static int PttpLicense_findDefault(long jarg1, PttpLicense jarg1_) { return lic(jarg1).find(); }
    @Implementation protected static String PttpLicense_getDescription(long jarg1, PttpLicense jarg1_) { return ""; }
    @Implementation protected static String PttpLicense_getPartnerName(long jarg1, PttpLicense jarg1_) { return null; }
    @Implementation protected static String PttpLicense_getRcsContentServerUri(long jarg1, PttpLicense jarg1_) { return ""; }
    @Implementation protected static String PttpLicense_getSipProxy(long jarg1, PttpLicense jarg1_) { return null; }
    @Implementation protected static String PttpLicense_getSipProxyAlt(long jarg1, PttpLicense jarg1_) { return null; }
    @Implementation protected static String PttpLicense_getXdmsUri(long jarg1, PttpLicense jarg1_) { return ""; }
    @Implementation protected static String PttpLicense_getBearer(long jarg1, PttpLicense jarg1_) { return null; }
    @Implementation protected static boolean PttpLicense_isVoiceRecordingOn(long jarg1, PttpLicense jarg1_) { return false; }
    @Implementation protected static boolean PttpLicense_isNatDetectionOn(long jarg1, PttpLicense jarg1_) { return false; }
    @Implementation protected static int PttpLicense_getTbRequestPadding(long jarg1, PttpLicense jarg1_) { return -1; }
    @Implementation protected static int PttpLicense_getTbcpRepeat(long jarg1, PttpLicense jarg1_) { return -1; }

    // PttpSipService, PttpXdmService

    @Implementation protected static boolean PttpSipService_isConnected(long jarg1, PttpSipService jarg1_) { return Sip.get().connected(); }
    @Implementation protected static boolean PttpSipService_isActive(long jarg1, PttpSipService jarg1_) { return Sip.get().active; }
    @Implementation protected static void PttpSipService_setState(long jarg1, PttpSipService jarg1_, int state) { Sip.get().setState(state); }
    @Implementation protected static void PttpSipService_disconnect(long jarg1, PttpSipService jarg1_) { Sip.get().disconnect(); }
    @Implementation protected static void PttpSipService_onNetworkConnectionGained(long jarg1, PttpSipService jarg1_) { Sip.get().networkGained(); }
    @Implementation protected static void PttpSipService_onNetworkConnectionLost(long jarg1, PttpSipService jarg1_) { Sip.get().networkLost(); }

    @Implementation
    protected static void PttpSipService_onNetworkConnectionSwitched(long jarg1, PttpSipService jarg1_) {
        Sip.get().networkLost();
        Sip.get().networkGained();
    }

    @Implementation protected static int PttpXdmService_getState(long jarg1, PttpXdmService jarg1_) { return Directory.get().state; }
    @Implementation protected static void PttpXdmService_synchronize(long jarg1, PttpXdmService jarg1_) { Directory.get().synchronize(); }

    // PttpIm

    @Implementation protected static long PttpIm_getInstance(long handle) { return Im.get().ptr; }
    @Implementation protected static void PttpIm_send(long jarg1, PttpIm jarg1_, long message, PttpMessage message_) { Im.get().send(m(message)); }

    /** Stores a message the app made itself (an archived talk burst), as delivered. */
    @Implementation
    protected static void PttpIm_addMessage(long jarg1, PttpIm jarg1_, long message, PttpMessage message_) {
        m(message).status = 2;
        m(message).read |= m(message).outgoing;
        Im.get().add(m(message));
    }

    @Implementation protected static void PttpIm_update(long jarg1, PttpIm jarg1_, long message, PttpMessage message_) { Im.get().update(m(message)); }
    @Implementation protected static void PttpIm_fetchMedia(long jarg1, PttpIm jarg1_, long message, PttpMessage message_, String dir) { Im.get().fetch(m(message), dir); }

    @Implementation
    protected static long PttpIm_getUserMessages(long jarg1, PttpIm jarg1_, String uri) {
        List<Msg> out = new ArrayList<>();
        for (Msg x : Im.get().where(uri)) if (x.group == null && !x.server) out.add(x);
        return Engine.list(out);
    }

    @Implementation
    protected static long PttpIm_getGroupMessages(long jarg1, PttpIm jarg1_, String uri) {
        List<Msg> out = new ArrayList<>();
        for (Msg x : Im.get().where(uri)) if (x.group != null) out.add(x);
        return Engine.list(out);
    }

    @Implementation protected static long PttpIm_getServerMessages(long jarg1, PttpIm jarg1_) { return Engine.list(Im.get().where("server")); }
    @Implementation protected static long PttpIm_getLastMessages(long jarg1, PttpIm jarg1_) { return Engine.list(Im.get().heads()); }
    @Implementation protected static boolean PttpIm_hasUnreadMessages(long jarg1, PttpIm jarg1_) { return Im.get().unread(null) > 0; }
    @Implementation protected static void PttpIm_deleteSingleMessage(long jarg1, PttpIm jarg1_, long message, PttpMessage message_) { Im.get().delete(null, m(message)); }
    @Implementation protected static void PttpIm_deleteConversation(long jarg1, PttpIm jarg1_, long message, PttpMessage message_) { Im.get().delete(m(message).key(), null); }
    @Implementation protected static void PttpIm_deleteAll(long jarg1, PttpIm jarg1_) { Im.get().delete(null, null); }

    // PttpMessage and its kinds

    @Implementation protected static String PttpMessage_getId(long jarg1, PttpMessage jarg1_) { return m(jarg1).id; }

    /** The engine's per-message id, which state-change broadcasts carry and the viewer compares with getId. */
    @Implementation protected static String PttpMessage_getCallId(long jarg1, PttpMessage jarg1_) { return m(jarg1).id; }
    @Implementation protected static int PttpMessage_getType(long jarg1, PttpMessage jarg1_) { return Engine.<Msg>get(jarg1).type(); }
    @Implementation protected static boolean PttpMessage_isOutgoing(long jarg1, PttpMessage jarg1_) { return m(jarg1).outgoing; }
    @Implementation protected static boolean PttpMessage_isIncoming(long jarg1, PttpMessage jarg1_) { return !m(jarg1).outgoing; }
    @Implementation protected static boolean PttpMessage_isUnsent(long jarg1, PttpMessage jarg1_) { return m(jarg1).outgoing && m(jarg1).status < 2; }
    @Implementation protected static boolean PttpMessage_isFailed(long jarg1, PttpMessage jarg1_) { return m(jarg1).status == 3; }
    @Implementation protected static String PttpMessage_getTimestamp(long jarg1, PttpMessage jarg1_) { return m(jarg1).timestamp(); }
    @Implementation protected static String PttpMessage_getDate(long jarg1, PttpMessage jarg1_) { return m(jarg1).date(); }

    @Implementation
    protected static long PttpMessage_getGroup(long jarg1, PttpMessage jarg1_) {
        Contact g = m(jarg1).group;
        return g != null ? g.ptr : new Contact("", "", true).ptr;
    }

    /** The remote user of the conversation: sender of an incoming message, addressee of an outgoing one. */
    @Implementation protected static long PttpMessage_getSender(long jarg1, PttpMessage jarg1_) { return m(jarg1).peer.ptr; }

    @Implementation
    protected static long PttpMessage_recipient(long jarg1, PttpMessage jarg1_) {
        Msg x = m(jarg1);
        return !x.outgoing ? Directory.me().ptr : x.group != null ? x.group.ptr : x.peer.ptr;
    }

    /** On a conversation head, marks the whole conversation read. */
    @Implementation
    protected static void PttpMessage_setRead(long jarg1, PttpMessage jarg1_) {
        Msg x = Engine.get(jarg1);
        for (Msg y : x.of != null ? Im.get().where(x.key()) : java.util.Collections.singletonList(x)) y.read = true;
    }

    @Implementation protected static int PttpMessage_unreadAmount(long jarg1, PttpMessage jarg1_) { return Im.get().unread(m(jarg1).key()); }

    @Implementation
    protected static void PttpMessage_accept(long jarg1, PttpMessage jarg1_, long visitor, PttpMessageVisitor visitor_) {
        Msg x = m(jarg1);
        visit("SwigDirector_PttpMessageVisitor_visit" + Msg.VISIT[x.kind], PttpMessageVisitor.class, visitor_, x.ptr);
    }

    @Implementation
    protected static long new_PttpTextMessage__SWIG_1(long to, PttpContact to_, String text) {
        Contact t = c(to);
        Contact k = Directory.get().find(t.uri);
        boolean group = k != null ? k.group : t.group;
        Msg x = new Msg(0, t, group ? (k != null ? k : t) : null, true);
        x.text = text == null ? "" : text;
        return x.ptr;
    }

    /** A text to a group: group is the group's URI, or its name with to being the group. */
    @Implementation
    protected static long new_PttpTextMessage__SWIG_3(long to, PttpContact to_, String group, String text) {
        String uri = group != null && group.startsWith("sip:") ? group : c(to).uri;
        Contact g = Directory.get().resolve(uri, true);
        if (g.name.isEmpty() && group != null && !group.startsWith("sip:")) g.name = group;
        Msg x = new Msg(0, c(to), g, true);
        x.text = text == null ? "" : text;
        return x.ptr;
    }

    @Implementation protected static String PttpTextMessage_text(long jarg1, PttpTextMessage jarg1_) { return m(jarg1).text; }

    private static long media(Contact peer, Contact group, String filePathSrc, String fileName, String description, String mime) {
        Msg x = new Msg(5, peer, group, true);
        x.filePath = filePathSrc;
        x.fileName = fileName;
        x.description = description;
        x.mime = mime;
        x.localUri = filePathSrc;
        return x.ptr;
    }

    @Implementation protected static long new_PttpMediaMessage__SWIG_0(long to, PttpUser to_, String filePathSrc, String fileName, String description, String mime) { return media(c(to), null, filePathSrc, fileName, description, mime); }
    @Implementation protected static long new_PttpMediaMessage__SWIG_3(long to, PttpGroup to_, String filePathSrc, String fileName, String description, String mime) { return media(c(to), c(to), filePathSrc, fileName, description, mime); }
    @Implementation protected static String PttpMediaMessage_getMimeType(long jarg1, PttpMediaMessage jarg1_) { return m(jarg1).mime; }
    @Implementation protected static String PttpMediaMessage_getLocalUri(long jarg1, PttpMediaMessage jarg1_) { return m(jarg1).localUri; }
    @Implementation protected static String PttpMediaMessage_getRemoteUri(long jarg1, PttpMediaMessage jarg1_) { return m(jarg1).remoteUri; }
    @Implementation protected static String PttpMediaMessage_localThumbnailUrl(long jarg1, PttpMediaMessage jarg1_) { return m(jarg1).localThumb; }
    @Implementation protected static String PttpMediaMessage_remoteThumbnailUrl(long jarg1, PttpMediaMessage jarg1_) { return m(jarg1).remoteThumb; }
    @Implementation protected static void PttpMediaMessage_setLocalMediaUrl(long jarg1, PttpMediaMessage jarg1_, String url) { m(jarg1).localUri = url == null ? "" : url; }
    @Implementation protected static void PttpMediaMessage_setLocalThumbnailUrl(long jarg1, PttpMediaMessage jarg1_, String url) { m(jarg1).localThumb = url == null ? "" : url; }
    @Implementation protected static boolean PttpMediaMessage_isTransfering(long jarg1, PttpMediaMessage jarg1_) { return m(jarg1).transferring; }

    /** The content server stand-in takes files as they are: there is no encoding step. */
    @Implementation protected static boolean PttpMediaMessage_isEncoding(long jarg1, PttpMediaMessage jarg1_) { return false; }
    @Implementation protected static boolean PttpMediaMessage_isTransferFailed(long jarg1, PttpMediaMessage jarg1_) { return m(jarg1).transferFailed; }
    @Implementation protected static boolean PttpMediaMessage_isEncodeFailed(long jarg1, PttpMediaMessage jarg1_) { return false; }
    @Implementation protected static int PttpMediaMessage_progress(long jarg1, PttpMediaMessage jarg1_) { return m(jarg1).progress; }

    @Implementation
    protected static long new_PttpAudioMessage__SWIG_0(long user, PttpUser user_, long group, PttpGroup group_, String path, String mime) {
        Msg x = new Msg(6, c(user), group == 0 ? null : c(group), false);
        x.filePath = x.localUri = path;
        x.mime = mime;
        return x.ptr;
    }

    @Implementation protected static long new_PttpAudioMessage__SWIG_1(long user, PttpUser user_, String path, String mime) { return new_PttpAudioMessage__SWIG_0(user, user_, 0, null, path, mime); }
    @Implementation protected static String PttpAudioMessage_getLocalUri(long jarg1, PttpAudioMessage jarg1_) { return m(jarg1).localUri; }
    @Implementation protected static void PttpAudioMessage_setOutgoing(long jarg1, PttpAudioMessage jarg1_, boolean outgoing) { m(jarg1).outgoing = outgoing; }
    @Implementation protected static long new_PttpCallbackRequest(long user, PttpUser user_) { return new Msg(2, c(user), null, true).ptr; }

    @Implementation
    protected static long new_PttpGroupAdvert(long member, PttpUser member_, long group, PttpGroup group_) {
        Msg x = new Msg(3, c(member), null, true);
        x.advertised = c(group);
        return x.ptr;
    }

    @Implementation
    protected static long PttpGroupAdvert_getGroup(long jarg1, PttpGroupAdvert jarg1_) {
        Contact g = m(jarg1).advertised;
        return g != null ? g.ptr : new Contact("", "", true).ptr;
    }

    // PttpEvent and its kinds

    @Implementation protected static void PttpEvent_accept(long jarg1, PttpEvent jarg1_, long visitor, PttpEventVisitor visitor_) { visit("SwigDirector_PttpEventVisitor_visit" + e(jarg1).kind, PttpEventVisitor.class, visitor_, jarg1); }
    @Implementation protected static long PttpPocUpdatePresenceEvent_getPresence(long jarg1, PttpPocUpdatePresenceEvent jarg1_) { return new Presence(e(jarg1).n).ptr; }
    @Implementation protected static long PttpSipUpdateLocationEvent_getLocation(long jarg1, PttpSipUpdateLocationEvent jarg1_) { return Engine.ptr((Native) e(jarg1).extra); }
    @Implementation protected static long PttpVoiceRecorderReceivedEvent_getRecording(long jarg1, PttpVoiceRecorderReceivedEvent jarg1_) { return Engine.ptr((Native) e(jarg1).obj); }
    @Implementation protected static long PttpActiveCallEvent_call(long jarg1, PttpActiveCallEvent jarg1_) { return callOf(jarg1); }

    /** The port the received audio plays on: the call id. */
    @Implementation protected static String PttpAudioPlayEvent_audio(long jarg1, PttpAudioPlayEvent jarg1_) { return ((Call) e(jarg1).obj).id; }
    @Implementation protected static long PttpCallEndedEvent_call(long jarg1, PttpCallEndedEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static int PttpCallEndedEvent_reason(long jarg1, PttpCallEndedEvent jarg1_) { return e(jarg1).n; }
    @Implementation protected static long PttpCallEstablishedEvent_call(long jarg1, PttpCallEstablishedEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static long PttpCallIncomingEvent_call(long jarg1, PttpCallIncomingEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static long PttpCallOutgoingEvent_call(long jarg1, PttpCallOutgoingEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static long PttpCallUrgencyChangeEvent_call(long jarg1, PttpCallUrgencyChangeEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static int PttpContactsErrorEvent_result(long jarg1, PttpContactsErrorEvent jarg1_) { return e(jarg1).n; }
    @Implementation protected static boolean PttpGuaranteedHistoricEvent_success(long jarg1, PttpGuaranteedHistoricEvent jarg1_) { return e(jarg1).flag; }
    @Implementation protected static int PttpGuaranteedHistoricEvent_type(long jarg1, PttpGuaranteedHistoricEvent jarg1_) { return e(jarg1).n; }
    @Implementation protected static long PttpGuaranteedHistoricEvent_event_uid(long jarg1, PttpGuaranteedHistoricEvent jarg1_) { return e(jarg1).uid; }
    @Implementation protected static long PttpMessageErrorEvent_message(long jarg1, PttpMessageErrorEvent jarg1_) { return msgOf(jarg1); }
    @Implementation protected static long PttpMessagePendingEvent_message(long jarg1, PttpMessagePendingEvent jarg1_) { return msgOf(jarg1); }
    @Implementation protected static long PttpMessageReceivedEvent_message(long jarg1, PttpMessageReceivedEvent jarg1_) { return msgOf(jarg1); }
    @Implementation protected static long PttpMessageSentEvent_message(long jarg1, PttpMessageSentEvent jarg1_) { return msgOf(jarg1); }
    @Implementation protected static long PttpMessageUpdatedEvent_message(long jarg1, PttpMessageUpdatedEvent jarg1_) { return msgOf(jarg1); }
    @Implementation protected static boolean PttpOtaUpdateReceivedEvent_status(long jarg1, PttpOtaUpdateReceivedEvent jarg1_) { return e(jarg1).flag; }
    @Implementation protected static String PttpOtaUpdateReceivedEvent_remoteUrl(long jarg1, PttpOtaUpdateReceivedEvent jarg1_) { return e(jarg1).remoteUrl; }
    @Implementation protected static String PttpOtaUpdateReceivedEvent_filename(long jarg1, PttpOtaUpdateReceivedEvent jarg1_) { return e(jarg1).fileName; }
    @Implementation protected static long PttpPocUpdatePresenceEvent_user(long jarg1, PttpPocUpdatePresenceEvent jarg1_) { return Engine.ptr((Contact) e(jarg1).obj); }
    @Implementation protected static int PttpReconnectTimerTickEvent_count(long jarg1, PttpReconnectTimerTickEvent jarg1_) { return e(jarg1).n; }
    @Implementation protected static long PttpRefreshIdleCallEvent_call(long jarg1, PttpRefreshIdleCallEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static int PttpSipRegisteredEvent_state(long jarg1, PttpSipRegisteredEvent jarg1_) { return e(jarg1).n; }
    @Implementation protected static int PttpSipRegisteringEvent_state(long jarg1, PttpSipRegisteringEvent jarg1_) { return e(jarg1).n; }
    @Implementation protected static int PttpSipRegistrationFailedEvent_state(long jarg1, PttpSipRegistrationFailedEvent jarg1_) { return e(jarg1).n; }
    @Implementation protected static int PttpSipUnregisteredEvent_state(long jarg1, PttpSipUnregisteredEvent jarg1_) { return e(jarg1).n; }
    @Implementation protected static long PttpSipUpdateLocationEvent_user(long jarg1, PttpSipUpdateLocationEvent jarg1_) { return Engine.ptr((Contact) e(jarg1).obj); }
    @Implementation protected static boolean PttpStatusLocationRefreshEvent_profileChanged(long jarg1, PttpStatusLocationRefreshEvent jarg1_) { return e(jarg1).flag; }
    @Implementation protected static int PttpStatusPublishedEvent_state(long jarg1, PttpStatusPublishedEvent jarg1_) { return e(jarg1).n; }
    @Implementation protected static long PttpTalkburstDeniedEvent_call(long jarg1, PttpTalkburstDeniedEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static boolean PttpTalkburstDeniedEvent_allowBeeping(long jarg1, PttpTalkburstDeniedEvent jarg1_) { return e(jarg1).flag; }
    @Implementation protected static long PttpTalkburstGrantedEvent_call(long jarg1, PttpTalkburstGrantedEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static boolean PttpTalkburstGrantedEvent_allowBeeping(long jarg1, PttpTalkburstGrantedEvent jarg1_) { return e(jarg1).flag; }
    @Implementation protected static long PttpTalkburstIdleEvent_call(long jarg1, PttpTalkburstIdleEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static boolean PttpTalkburstIdleEvent_allowBeeping(long jarg1, PttpTalkburstIdleEvent jarg1_) { return e(jarg1).flag; }
    @Implementation protected static long PttpTalkburstRevokedEvent_call(long jarg1, PttpTalkburstRevokedEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static boolean PttpTalkburstRevokedEvent_allowBeeping(long jarg1, PttpTalkburstRevokedEvent jarg1_) { return e(jarg1).flag; }
    @Implementation protected static long PttpTalkburstTakenEvent_call(long jarg1, PttpTalkburstTakenEvent jarg1_) { return callOf(jarg1); }
    @Implementation protected static boolean PttpTalkburstTakenEvent_allowBeeping(long jarg1, PttpTalkburstTakenEvent jarg1_) { return e(jarg1).flag; }
}
