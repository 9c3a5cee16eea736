/*
 * Declares the native entry points of the module and the Java end of its callbacks. Outgoing calls
 * come from the proxy classes as static natives that take an address and the proxy it came from.
 * Results come back as a long address, which the caller wraps with its own ownership flag, or as a
 * scalar or String. Incoming calls arrive through the public static SwigDirector_ methods, which
 * turn an address into the matching proxy, using null for 0, and invoke the Java override. Loading
 * the class runs swig_module_init before anything here can be used.
 */
package com.dornefen.ptt;

/**
 * JNI class of the pttp module, in the form SWIG generates it: one native function per wrapped
 * C++ member, and the static SwigDirector_ methods through which the native side calls back into
 * the Java directors (PttpEventHandler, PttpEventVisitor, PttpMessageVisitor,
 * PttpSettingsListener).
 */
public class PttpModuleJNI {

    // module functions
    public final static native String pttp_event_to_str(int event);
    /**
     * This function and pttp_event_to_str map an int code to text and take no engine handle, so
     * they work on the value alone.
     */
    public final static native String callUrgencyLevelToString(int level);
    /**
     * Most module functions from here on take the engine handle as a plain long first argument. No
     * proxy in this package stores it as a field, so the caller must keep it and pass it on each
     * call. The Java signature accepts any long, including 0.
     */
    public final static native boolean pttp_active_call_is_talking(long handle);
    public final static native int pttp_add_watch_folder_for_delete_old_media(long handle, String path);
    public final static native void pttp_audio_not_playing(long handle, String port_name);
    public final static native int pttp_change_user(long handle, String name, String password);
    public final static native void pttp_clear_saved_active_call(long handle);
    public final static native boolean pttp_crypto_service_isEncryptionAllowed(long handle);
    /**
     * Lookups and getters such as these return a long address rather than a proxy. The caller
     * decides which proxy class to build and whether it owns the object. Getting null needs a
     * Java-side check for 0, as the SwigDirector_ methods further down do for their arguments.
     */
    public final static native long pttp_find_contact(long handle, String sip_uri);
    public final static native long pttp_find_group(long handle, String sip_uri);
    public final static native long pttp_get_call_being_played(long handle);
    public final static native long pttp_get_contacts(long handle);
    public final static native long pttp_get_groups(long handle);
    public final static native long pttp_get_my_contact(long handle);
    public final static native long pttp_get_sessions(long handle);
    public final static native long pttp_get_settings(long handle);
    public final static native long pttp_get_sip_service(long handle);
    /**
     * Takes a long named string rather than the engine handle, and returns Java text.
     */
    public final static native String pttp_get_string(long string);
    public final static native long pttp_get_users(long handle);
    public final static native long pttp_get_xdm_service(long handle);
    /**
     * The has_ checks take the URI as a Java String and answer with a boolean, so nothing needs
     * wrapping, unlike the find_ lookups above, which return an address.
     */
    public final static native boolean pttp_has_contact(long handle, String uri);
    public final static native boolean pttp_has_group(long handle, String uri);
    /**
     * All five historic functions end with the same id, guaranteed and date parameters, with date
     * passed as a Java long. Only the leading payload differs: an int level, an int status, a
     * location pair, a network type string with a status, or a boolean type.
     */
    public final static native void pttp_historic_battery_event(long handle, int level, int id, boolean guaranteed, long date);
    public final static native void pttp_historic_gps_event(long handle, int status, int id, boolean guaranteed, long date);
    /**
     * Pointer parameters come as a pair, here location and location_. The long is the address that
     * native code uses, and the proxy object rides along so that it stays reachable for the whole
     * call. Callers pass the proxy's address and the proxy itself, as PttpIm does with
     * PttpMessage.getCPtr(message) and message. A null argument becomes 0 with a null proxy.
     */
    public final static native void pttp_historic_location_event(long handle, long location, PttpPresenceLocation location_, int id, boolean guaranteed, long date);
    public final static native void pttp_historic_network_event(long handle, String type, boolean status, int id, boolean guaranteed, long date);
    public final static native void pttp_historic_power_event(long handle, boolean type, int id, boolean guaranteed, long date);
    /**
     * Takes an int setting key, the same key type that the PttpSettings_ functions below use.
     */
    public final static native boolean pttp_is_setting_blocked(long handle, int setting);
    public final static native void pttp_ota_check_for_updates(long handle, String url, String manufacturer, String model, boolean forceUpdate);
    public final static native void pttp_ota_download_update(long handle);
    public final static native void pttp_presence_set_expire_for_publish_status(long handle, int expire_time);
    public final static native void pttp_presence_update_location(long handle, long location, PttpPresenceLocation location_);
    public final static native long pttp_sessions_get_call_for_contact(long handle, long contact, PttpContact contact_);
    public final static native long pttp_sessions_get_calls(long handle);
    /**
     * Registers a PttpEventHandler director. The public PttpEventHandler constructor links the
     * native object to the Java one with a weak global reference, which does not keep the Java
     * object alive. The Java code therefore has to keep the handler reachable, or onEvent may stop
     * being reached once the handler is collected.
     */
    public final static native void pttp_set_event_handler(long handle, long handler, PttpEventHandler handler_);
    public final static native void pttp_set_location_bssid(long handle, String bssid);
    /**
     * This function and the two after it take no engine handle, unlike the functions above.
     * pttp_set_num_cores takes a Java long, so the count is 64-bit on this side.
     */
    public final static native void pttp_set_log_handler(long handler, PttpLogHandler handler_);
    public final static native void pttp_set_num_cores(long numCores);
    public final static native void pttp_set_temporary_folder(String path);

    // PttpSipState, PttpXdmState
    public final static native boolean PttpSipState_isTerminal(int state);
    /**
     * The state helpers are static functions over an int state rather than members of a proxy, so
     * they need no address, and they take and give plain ints and booleans.
     */
    public final static native boolean PttpSipState_isSuccess(int state);
    public final static native boolean PttpSipState_isFailure(int state);
    public final static native String PttpSipState_toString(int state);
    public final static native boolean PttpXdmState_isTerminal(int state);
    public final static native boolean PttpXdmState_isSuccess(int state);

    // PttpContact
    public final static native long new_PttpContact__SWIG_1(String uri);
    /**
     * The __SWIG_ suffix tells apart native overloads of one C++ member. PttpContact(String) uses
     * __SWIG_1, and __SWIG_2 also takes a name.
     */
    public final static native long new_PttpContact__SWIG_2(String uri, String name);
    /**
     * Member functions take jarg1, the address of the object the method runs on, and then jarg1_,
     * its proxy. The proxies pass swigCPtr and this in that order.
     */
    public final static native String PttpContact_getUri(long jarg1, PttpContact jarg1_);
    public final static native String PttpContact_getName(long jarg1, PttpContact jarg1_);
    public final static native String PttpContact_getDisplayName(long jarg1, PttpContact jarg1_);
    public final static native int PttpContact_getType(long jarg1, PttpContact jarg1_);
    public final static native boolean PttpContact_isUnknown(long jarg1, PttpContact jarg1_);
    public final static native boolean PttpContact_isEmpty(long jarg1, PttpContact jarg1_);
    /**
     * add, update and remove take the engine handle after the contact pair, unlike the getters
     * above, which take only the contact itself.
     */
    public final static native void PttpContact_add(long jarg1, PttpContact jarg1_, long handle);
    public final static native void PttpContact_update(long jarg1, PttpContact jarg1_, long handle);
    public final static native void PttpContact_remove(long jarg1, PttpContact jarg1_, long handle);

    // PttpUser
    public final static native long new_PttpUser__SWIG_0();
    public final static native long new_PttpUser__SWIG_2(String uri);
    public final static native long new_PttpUser__SWIG_3(String uri, String name);
    /**
     * fromContact takes any contact pair and clone takes a user pair. Both return an address, and
     * the caller picks the ownership flag when wrapping it.
     */
    public final static native long PttpUser_fromContact(long contact, PttpContact contact_);
    public final static native long PttpUser_clone(long jarg1, PttpUser jarg1_);
    public final static native String PttpUser_getId(long jarg1, PttpUser jarg1_);
    /**
     * Presence and location travel as addresses in both directions: getPresence, getLocation and
     * getLocationError return a long, and the setters take a PttpPresencePoc or
     * PttpPresenceLocation pair.
     */
    public final static native long PttpUser_getPresence(long jarg1, PttpUser jarg1_);
    public final static native void PttpUser_setPresence(long jarg1, PttpUser jarg1_, long presence, PttpPresencePoc presence_);
    public final static native long PttpUser_getLocation(long jarg1, PttpUser jarg1_);
    public final static native void PttpUser_setLocation(long jarg1, PttpUser jarg1_, long location, PttpPresenceLocation location_);
    public final static native long PttpUser_getLocationError(long jarg1, PttpUser jarg1_);
    public final static native int PttpUser_getAccess(long jarg1, PttpUser jarg1_);
    public final static native void PttpUser_setAccess(long jarg1, PttpUser jarg1_, int access);

    // PttpGroup
    public final static native long new_PttpGroup__SWIG_0();
    public final static native long new_PttpGroup__SWIG_1(String uri, String name);
    public final static native long new_PttpGroup__SWIG_2(String uri);
    /**
     * PttpGroup_cast backs the PttpGroup(PttpContact) constructor, which marks its result not
     * owning. PttpGroup_clone backs PttpGroup.clone, which marks its result owning.
     */
    public final static native long PttpGroup_cast(long contact, PttpContact contact_);
    public final static native long PttpGroup_clone(long jarg1, PttpGroup jarg1_);
    public final static native void PttpGroup_setName(long jarg1, PttpGroup jarg1_, String name);
    public final static native void PttpGroup_setUri(long jarg1, PttpGroup jarg1_, String uri);
    public final static native int PttpGroup_getGroupType(long jarg1, PttpGroup jarg1_);
    public final static native void PttpGroup_setType(long jarg1, PttpGroup jarg1_, int type);
    public final static native boolean PttpGroup_hasFlag(long jarg1, PttpGroup jarg1_, int flag);
    public final static native void PttpGroup_setFlag__SWIG_1(long jarg1, PttpGroup jarg1_, int flag, boolean on);
    public final static native boolean PttpGroup_isTemporary(long jarg1, PttpGroup jarg1_);
    public final static native long PttpGroup_getMembers(long jarg1, PttpGroup jarg1_);
    public final static native void PttpGroup_setMembers(long jarg1, PttpGroup jarg1_, long members, PttpUserList members_);
    public final static native void PttpGroup_replace(long jarg1, PttpGroup jarg1_, long handle, long group, PttpGroup group_);

    // lists
    public final static native long new_PttpUserList();
    /**
     * Every list here has a size that returns an int and a get that returns the element address
     * for an int index. The list classes shown in this package wrap get results as not owning.
     * Only PttpMessageList also has set, add and remove, and only PttpUserList has add and
     * containsUser.
     */
    public final static native int PttpUserList_size(long jarg1, PttpUserList jarg1_);
    public final static native long PttpUserList_get(long jarg1, PttpUserList jarg1_, int index);
    public final static native void PttpUserList_add(long jarg1, PttpUserList jarg1_, long user, PttpUser user_);
    public final static native boolean PttpUserList_containsUser(long jarg1, PttpUserList jarg1_, long user, PttpUser user_);
    public final static native int PttpContactList_size(long jarg1, PttpContactList jarg1_);
    public final static native long PttpContactList_get(long jarg1, PttpContactList jarg1_, int index);
    public final static native int PttpGroupList_size(long jarg1, PttpGroupList jarg1_);
    public final static native long PttpGroupList_get(long jarg1, PttpGroupList jarg1_, int index);
    public final static native int PttpCallList_size(long jarg1, PttpCallList jarg1_);
    public final static native long PttpCallList_get(long jarg1, PttpCallList jarg1_, int index);
    public final static native int PttpMessageList_size(long jarg1, PttpMessageList jarg1_);
    public final static native long PttpMessageList_get(long jarg1, PttpMessageList jarg1_, int index);
    /**
     * set and remove return the address of the element taken out of the list, which
     * PttpMessageList wraps as owned. add returns nothing, so PttpMessageList.add cannot learn
     * whether it worked.
     */
    public final static native long PttpMessageList_set(long jarg1, PttpMessageList jarg1_, int index, long message, PttpMessage message_);
    public final static native void PttpMessageList_add(long jarg1, PttpMessageList jarg1_, long message, PttpMessage message_);
    public final static native long PttpMessageList_remove(long jarg1, PttpMessageList jarg1_, int index);
    public final static native int PttpAudioList_size(long jarg1, PttpAudioList jarg1_);
    public final static native long PttpAudioList_get(long jarg1, PttpAudioList jarg1_, int index);

    // PttpCall
    public final static native long new_PttpCall();
    /**
     * The call getters return text for ids and names, and ints for type, state and state reason.
     * For contacts, the last talker, participants and audio lists they return addresses, which
     * must be wrapped before use.
     */
    public final static native String PttpCall_getId(long jarg1, PttpCall jarg1_);
    public final static native String PttpCall_getName(long jarg1, PttpCall jarg1_);
    public final static native String PttpCall_getGroupId(long jarg1, PttpCall jarg1_);
    public final static native int PttpCall_getType(long jarg1, PttpCall jarg1_);
    public final static native int PttpCall_getState(long jarg1, PttpCall jarg1_);
    public final static native int PttpCall_getStateReason(long jarg1, PttpCall jarg1_);
    public final static native long PttpCall_getContact(long jarg1, PttpCall jarg1_);
    public final static native long PttpCall_getLastTalker(long jarg1, PttpCall jarg1_);
    public final static native long PttpCall_getInvitingContact(long jarg1, PttpCall jarg1_);
    public final static native long PttpCall_getParticipants(long jarg1, PttpCall jarg1_);
    public final static native long PttpCall_getListOfUnheardAudios(long jarg1, PttpCall jarg1_);
    public final static native long PttpCall_getLastReceivedAudio(long jarg1, PttpCall jarg1_);
    /**
     * Takes the audio by its path string, not by an address.
     */
    public final static native void PttpCall_removeUnheardAudio(long jarg1, PttpCall jarg1_, String audioPath);
    public final static native boolean PttpCall_isActive(long jarg1, PttpCall jarg1_);
    public final static native boolean PttpCall_isEmergency(long jarg1, PttpCall jarg1_);
    public final static native boolean PttpCall_isEmpty(long jarg1, PttpCall jarg1_);
    public final static native boolean PttpCall_isAnswered(long jarg1, PttpCall jarg1_);
    public final static native boolean PttpCall_isIncoming(long jarg1, PttpCall jarg1_);
    public final static native boolean PttpCall_isOutgoing(long jarg1, PttpCall jarg1_);
    public final static native boolean PttpCall_isPrioritary(long jarg1, PttpCall jarg1_);
    public final static native void PttpCall_answer(long jarg1, PttpCall jarg1_, int answer);
    public final static native void PttpCall_select(long jarg1, PttpCall jarg1_);
    public final static native void PttpCall_setActive(long jarg1, PttpCall jarg1_);
    public final static native void PttpCall_end(long jarg1, PttpCall jarg1_);
    /**
     * These three return raw longs with no conversion on the Java side.
     */
    public final static native long PttpCall_getStartTime(long jarg1, PttpCall jarg1_);
    public final static native long PttpCall_getDuration(long jarg1, PttpCall jarg1_);
    public final static native long PttpCall_getElapsedSinceLastActivity(long jarg1, PttpCall jarg1_);
    public final static native void PttpCall_setUiName(long jarg1, PttpCall jarg1_, String name);
    public final static native int PttpCall_currentUrgencyLevel(long jarg1, PttpCall jarg1_);

    // PttpSessions
    public final static native boolean PttpSessions_isActive(long jarg1, PttpSessions jarg1_);
    public final static native long PttpSessions_getActiveCall(long jarg1, PttpSessions jarg1_);
    public final static native void PttpSessions_addUsers(long jarg1, PttpSessions jarg1_, long users, PttpUserList users_);
    public final static native void PttpSessions_addGroup(long jarg1, PttpSessions jarg1_, long group, PttpGroup group_);

    // PttpSipUri
    public final static native long new_PttpSipUri__SWIG_1(String uri);
    public final static native long new_PttpSipUri__SWIG_3(String user, String domain);
    /**
     * validate answers with an int, and nothing on the Java side turns that value into an
     * exception. The two constructors take either a whole URI (__SWIG_1) or separate user and
     * domain parts (__SWIG_3).
     */
    public final static native int PttpSipUri_validate(long jarg1, PttpSipUri jarg1_);
    public final static native String PttpSipUri_getUser(long jarg1, PttpSipUri jarg1_);
    public final static native String PttpSipUri_getHost(long jarg1, PttpSipUri jarg1_);
    public final static native String PttpSipUri_getUri(long jarg1, PttpSipUri jarg1_);

    // PttpPresencePoc
    public final static native long new_PttpPresencePoc__SWIG_1(int state);
    /**
     * The object is built from an int state. isOnline, isBusy, isAway and isHidden are separate
     * native queries on it, and the Java side does not derive them from getState.
     */
    public final static native int PttpPresencePoc_getState(long jarg1, PttpPresencePoc jarg1_);
    public final static native boolean PttpPresencePoc_isOnline(long jarg1, PttpPresencePoc jarg1_);
    public final static native boolean PttpPresencePoc_isBusy(long jarg1, PttpPresencePoc jarg1_);
    public final static native boolean PttpPresencePoc_isAway(long jarg1, PttpPresencePoc jarg1_);
    public final static native boolean PttpPresencePoc_isHidden(long jarg1, PttpPresencePoc jarg1_);

    // PttpPresenceLocation
    public final static native long new_PttpPresenceLocation__SWIG_1(int latitude, int longitude, int radius);
    public final static native int PttpPresenceLocation_getLatitude(long jarg1, PttpPresenceLocation jarg1_);
    public final static native int PttpPresenceLocation_getLongitude(long jarg1, PttpPresenceLocation jarg1_);
    /**
     * radius_get follows the SWIG naming for reading a public data member, while latitude and
     * longitude have getter methods. All three are ints, and the constructor takes them in the
     * order latitude, longitude, radius.
     */
    public final static native int PttpPresenceLocation_radius_get(long jarg1, PttpPresenceLocation jarg1_);
    public final static native boolean PttpPresenceLocation_isValid(long jarg1, PttpPresenceLocation jarg1_);

    // PttpVoiceRecording
    public final static native long PttpVoiceRecording_getGroupUri(long jarg1, PttpVoiceRecording jarg1_);
    public final static native long PttpVoiceRecording_getUserUri(long jarg1, PttpVoiceRecording jarg1_);
    public final static native long PttpVoiceRecording_getUserName(long jarg1, PttpVoiceRecording jarg1_);
    public final static native long PttpVoiceRecording_getFilePath(long jarg1, PttpVoiceRecording jarg1_);
    public final static native long PttpVoiceRecording_getRemoteUri(long jarg1, PttpVoiceRecording jarg1_);
    public final static native long PttpVoiceRecording_getRemoteName(long jarg1, PttpVoiceRecording jarg1_);
    public final static native int PttpVoiceRecording_getDirection(long jarg1, PttpVoiceRecording jarg1_);

    // PttpSettings, PttpVariant, PttpSettingsListener
    public final static native boolean PttpSettings_getBool(long jarg1, PttpSettings jarg1_, int key);
    /**
     * Settings are keyed by int. getBool, getInt and getString read typed values directly.
     * getValue returns a long address, the same kind of value that
     * SwigDirector_PttpSettingsListener_call wraps as a PttpVariant, and PttpVariant converts with
     * toBoolean, toInt or toString.
     */
    public final static native int PttpSettings_getInt(long jarg1, PttpSettings jarg1_, int key);
    public final static native String PttpSettings_getString(long jarg1, PttpSettings jarg1_, int key);
    public final static native long PttpSettings_getValue(long jarg1, PttpSettings jarg1_, int key);
    public final static native boolean PttpSettings_isSet(long jarg1, PttpSettings jarg1_, int key);
    public final static native void PttpSettings_setBool(long jarg1, PttpSettings jarg1_, int key, boolean value);
    public final static native void PttpSettings_setInt(long jarg1, PttpSettings jarg1_, int key, int value);
    public final static native void PttpSettings_setString(long jarg1, PttpSettings jarg1_, int key, String value);
    public final static native void PttpSettings_sync(long jarg1, PttpSettings jarg1_);
    /**
     * Takes a PttpLicense pair, so a licence built from bytes with new_PttpLicense can be handed
     * to the settings by its address.
     */
    public final static native void PttpSettings_setLicense(long jarg1, PttpSettings jarg1_, long license, PttpLicense license_);
    /**
     * addObserver registers a listener pair for one int key, while removeObserver takes no key,
     * only the listener pair.
     */
    public final static native void PttpSettings_addObserver(long jarg1, PttpSettings jarg1_, int key, long listener, PttpSettingsListener listener_);
    public final static native void PttpSettings_removeObserver(long jarg1, PttpSettings jarg1_, long listener, PttpSettingsListener listener_);
    public final static native boolean PttpVariant_toBoolean(long jarg1, PttpVariant jarg1_);
    public final static native int PttpVariant_toInt(long jarg1, PttpVariant jarg1_);
    public final static native String PttpVariant_toString(long jarg1, PttpVariant jarg1_);
    /**
     * The settings listener follows the same director pattern as the event handler and the
     * visitors. new_PttpSettingsListener returns the address, and director_connect then links it
     * to the Java object. The last argument, weak_global, decides whether that link is a weak
     * global reference.
     */
    public final static native long new_PttpSettingsListener();
    public final static native void PttpSettingsListener_director_connect(PttpSettingsListener obj, long cptr, boolean mem_own, boolean weak_global);

    // PttpLicense
    public final static native long new_PttpLicense(byte[] licenseData);
    /**
     * findByCode has two overloads, with and without the mccMnc string. Each find function returns
     * an int and takes a text key or nothing.
     */
    public final static native int PttpLicense_findByCode__SWIG_0(long jarg1, PttpLicense jarg1_, String licenseCode, String mccMnc);
    public final static native int PttpLicense_findByCode__SWIG_1(long jarg1, PttpLicense jarg1_, String licenseCode);
    public final static native int PttpLicense_findByImei(long jarg1, PttpLicense jarg1_, String imei);
    public final static native int PttpLicense_findByMccMnc__SWIG_1(long jarg1, PttpLicense jarg1_, String mccMnc);
    public final static native int PttpLicense_findDefault(long jarg1, PttpLicense jarg1_);
    public final static native String PttpLicense_getDescription(long jarg1, PttpLicense jarg1_);
    public final static native String PttpLicense_getPartnerName(long jarg1, PttpLicense jarg1_);
    public final static native String PttpLicense_getRcsContentServerUri(long jarg1, PttpLicense jarg1_);
    public final static native String PttpLicense_getSipProxy(long jarg1, PttpLicense jarg1_);
    public final static native String PttpLicense_getSipProxyAlt(long jarg1, PttpLicense jarg1_);
    public final static native String PttpLicense_getXdmsUri(long jarg1, PttpLicense jarg1_);
    public final static native String PttpLicense_getBearer(long jarg1, PttpLicense jarg1_);
    public final static native boolean PttpLicense_isVoiceRecordingOn(long jarg1, PttpLicense jarg1_);
    public final static native boolean PttpLicense_isNatDetectionOn(long jarg1, PttpLicense jarg1_);
    public final static native int PttpLicense_getTbRequestPadding(long jarg1, PttpLicense jarg1_);
    public final static native int PttpLicense_getTbcpRepeat(long jarg1, PttpLicense jarg1_);

    // PttpSipService, PttpXdmService
    public final static native boolean PttpSipService_isConnected(long jarg1, PttpSipService jarg1_);
    /**
     * The network callbacks take only the service pair: gained, lost and switched are three
     * separate calls, and no network details are passed.
     */
    public final static native boolean PttpSipService_isActive(long jarg1, PttpSipService jarg1_);
    public final static native void PttpSipService_setState(long jarg1, PttpSipService jarg1_, int state);
    public final static native void PttpSipService_disconnect(long jarg1, PttpSipService jarg1_);
    public final static native void PttpSipService_onNetworkConnectionGained(long jarg1, PttpSipService jarg1_);
    public final static native void PttpSipService_onNetworkConnectionLost(long jarg1, PttpSipService jarg1_);
    public final static native void PttpSipService_onNetworkConnectionSwitched(long jarg1, PttpSipService jarg1_);
    public final static native int PttpXdmService_getState(long jarg1, PttpXdmService jarg1_);
    public final static native void PttpXdmService_synchronize(long jarg1, PttpXdmService jarg1_);

    // PttpIm
    public final static native long PttpIm_getInstance(long handle);
    public final static native void PttpIm_send(long jarg1, PttpIm jarg1_, long message, PttpMessage message_);
    public final static native void PttpIm_addMessage(long jarg1, PttpIm jarg1_, long message, PttpMessage message_);
    public final static native void PttpIm_update(long jarg1, PttpIm jarg1_, long message, PttpMessage message_);
    public final static native void PttpIm_fetchMedia(long jarg1, PttpIm jarg1_, long message, PttpMessage message_, String dir);
    /**
     * The lookups return list addresses, and PttpIm wraps the user, group and server lists as
     * owned PttpMessageList objects. getLastMessages returns its list the same way.
     */
    public final static native long PttpIm_getUserMessages(long jarg1, PttpIm jarg1_, String uri);
    public final static native long PttpIm_getGroupMessages(long jarg1, PttpIm jarg1_, String uri);
    public final static native long PttpIm_getServerMessages(long jarg1, PttpIm jarg1_);
    public final static native long PttpIm_getLastMessages(long jarg1, PttpIm jarg1_);
    public final static native boolean PttpIm_hasUnreadMessages(long jarg1, PttpIm jarg1_);
    public final static native void PttpIm_deleteSingleMessage(long jarg1, PttpIm jarg1_, long message, PttpMessage message_);
    public final static native void PttpIm_deleteConversation(long jarg1, PttpIm jarg1_, long message, PttpMessage message_);
    public final static native void PttpIm_deleteAll(long jarg1, PttpIm jarg1_);

    // PttpMessage and its kinds, PttpMessageVisitor
    public final static native String PttpMessage_getId(long jarg1, PttpMessage jarg1_);
    public final static native String PttpMessage_getCallId(long jarg1, PttpMessage jarg1_);
    public final static native int PttpMessage_getType(long jarg1, PttpMessage jarg1_);
    public final static native boolean PttpMessage_isOutgoing(long jarg1, PttpMessage jarg1_);
    public final static native boolean PttpMessage_isIncoming(long jarg1, PttpMessage jarg1_);
    public final static native boolean PttpMessage_isUnsent(long jarg1, PttpMessage jarg1_);
    public final static native boolean PttpMessage_isFailed(long jarg1, PttpMessage jarg1_);
    public final static native String PttpMessage_getTimestamp(long jarg1, PttpMessage jarg1_);
    public final static native String PttpMessage_getDate(long jarg1, PttpMessage jarg1_);
    public final static native long PttpMessage_getGroup(long jarg1, PttpMessage jarg1_);
    public final static native long PttpMessage_getSender(long jarg1, PttpMessage jarg1_);
    public final static native long PttpMessage_recipient(long jarg1, PttpMessage jarg1_);
    /**
     * setRead returns nothing and unreadAmount returns an int, and both act on a single message
     * pair.
     */
    public final static native void PttpMessage_setRead(long jarg1, PttpMessage jarg1_);
    public final static native int PttpMessage_unreadAmount(long jarg1, PttpMessage jarg1_);
    /**
     * Takes the visitor pair. A visitor built with the public PttpMessageVisitor constructor is
     * linked as a director, so native code can call back the SwigDirector_PttpMessageVisitor_
     * method for the message's kind.
     */
    public final static native void PttpMessage_accept(long jarg1, PttpMessage jarg1_, long visitor, PttpMessageVisitor visitor_);
    /**
     * Text messages take a contact pair as the recipient, and the __SWIG_3 form adds a group
     * string. Media messages have one constructor for a user pair and one for a group pair, each
     * with source path, file name, description and mime type.
     */
    public final static native long new_PttpTextMessage__SWIG_1(long to, PttpContact to_, String text);
    public final static native long new_PttpTextMessage__SWIG_3(long to, PttpContact to_, String group, String text);
    public final static native String PttpTextMessage_text(long jarg1, PttpTextMessage jarg1_);
    public final static native long new_PttpMediaMessage__SWIG_0(long to, PttpUser to_, String filePathSrc, String fileName, String description, String mime);
    public final static native long new_PttpMediaMessage__SWIG_3(long to, PttpGroup to_, String filePathSrc, String fileName, String description, String mime);
    public final static native String PttpMediaMessage_getMimeType(long jarg1, PttpMediaMessage jarg1_);
    public final static native String PttpMediaMessage_getLocalUri(long jarg1, PttpMediaMessage jarg1_);
    public final static native String PttpMediaMessage_getRemoteUri(long jarg1, PttpMediaMessage jarg1_);
    public final static native String PttpMediaMessage_localThumbnailUrl(long jarg1, PttpMediaMessage jarg1_);
    public final static native String PttpMediaMessage_remoteThumbnailUrl(long jarg1, PttpMediaMessage jarg1_);
    public final static native void PttpMediaMessage_setLocalMediaUrl(long jarg1, PttpMediaMessage jarg1_, String url);
    public final static native void PttpMediaMessage_setLocalThumbnailUrl(long jarg1, PttpMediaMessage jarg1_, String url);
    public final static native boolean PttpMediaMessage_isTransfering(long jarg1, PttpMediaMessage jarg1_);
    public final static native boolean PttpMediaMessage_isEncoding(long jarg1, PttpMediaMessage jarg1_);
    public final static native boolean PttpMediaMessage_isTransferFailed(long jarg1, PttpMediaMessage jarg1_);
    public final static native boolean PttpMediaMessage_isEncodeFailed(long jarg1, PttpMediaMessage jarg1_);
    public final static native int PttpMediaMessage_progress(long jarg1, PttpMediaMessage jarg1_);
    /**
     * Audio messages take a user pair, with or without a group pair, plus a path and a mime type.
     * setOutgoing takes a plain boolean.
     */
    public final static native long new_PttpAudioMessage__SWIG_0(long user, PttpUser user_, long group, PttpGroup group_, String path, String mime);
    public final static native long new_PttpAudioMessage__SWIG_1(long user, PttpUser user_, String path, String mime);
    public final static native String PttpAudioMessage_getLocalUri(long jarg1, PttpAudioMessage jarg1_);
    public final static native void PttpAudioMessage_setOutgoing(long jarg1, PttpAudioMessage jarg1_, boolean outgoing);
    public final static native long new_PttpCallbackRequest(long user, PttpUser user_);
    public final static native long new_PttpGroupAdvert(long member, PttpUser member_, long group, PttpGroup group_);
    public final static native long PttpGroupAdvert_getGroup(long jarg1, PttpGroupAdvert jarg1_);
    public final static native long new_PttpMessageVisitor();
    public final static native void PttpMessageVisitor_director_connect(PttpMessageVisitor obj, long cptr, boolean mem_own, boolean weak_global);

    // PttpEvent, PttpEventHandler, PttpEventVisitor
    public final static native void PttpEvent_accept(long jarg1, PttpEvent jarg1_, long visitor, PttpEventVisitor visitor_);
    public final static native long new_PttpEventHandler();
    public final static native void PttpEventHandler_director_connect(PttpEventHandler obj, long cptr, boolean mem_own, boolean weak_global);
    public final static native long new_PttpEventVisitor();
    public final static native void PttpEventVisitor_director_connect(PttpEventVisitor obj, long cptr, boolean mem_own, boolean weak_global);
    /**
     * Event getters return the event's payload. Calls, messages, users, presence, location and
     * recordings come back as addresses that need wrapping. States, reasons, counts and flags come
     * back as plain ints, booleans or Strings.
     */
    public final static native long PttpPocUpdatePresenceEvent_getPresence(long jarg1, PttpPocUpdatePresenceEvent jarg1_);
    public final static native long PttpSipUpdateLocationEvent_getLocation(long jarg1, PttpSipUpdateLocationEvent jarg1_);
    public final static native long PttpVoiceRecorderReceivedEvent_getRecording(long jarg1, PttpVoiceRecorderReceivedEvent jarg1_);
    public final static native long PttpActiveCallEvent_call(long jarg1, PttpActiveCallEvent jarg1_);
    public final static native String PttpAudioPlayEvent_audio(long jarg1, PttpAudioPlayEvent jarg1_);
    public final static native long PttpCallEndedEvent_call(long jarg1, PttpCallEndedEvent jarg1_);
    public final static native int PttpCallEndedEvent_reason(long jarg1, PttpCallEndedEvent jarg1_);
    public final static native long PttpCallEstablishedEvent_call(long jarg1, PttpCallEstablishedEvent jarg1_);
    public final static native long PttpCallIncomingEvent_call(long jarg1, PttpCallIncomingEvent jarg1_);
    public final static native long PttpCallOutgoingEvent_call(long jarg1, PttpCallOutgoingEvent jarg1_);
    public final static native long PttpCallUrgencyChangeEvent_call(long jarg1, PttpCallUrgencyChangeEvent jarg1_);
    public final static native int PttpContactsErrorEvent_result(long jarg1, PttpContactsErrorEvent jarg1_);
    public final static native boolean PttpGuaranteedHistoricEvent_success(long jarg1, PttpGuaranteedHistoricEvent jarg1_);
    public final static native int PttpGuaranteedHistoricEvent_type(long jarg1, PttpGuaranteedHistoricEvent jarg1_);
    public final static native long PttpGuaranteedHistoricEvent_event_uid(long jarg1, PttpGuaranteedHistoricEvent jarg1_);
    public final static native long PttpMessageErrorEvent_message(long jarg1, PttpMessageErrorEvent jarg1_);
    public final static native long PttpMessagePendingEvent_message(long jarg1, PttpMessagePendingEvent jarg1_);
    public final static native long PttpMessageReceivedEvent_message(long jarg1, PttpMessageReceivedEvent jarg1_);
    public final static native long PttpMessageSentEvent_message(long jarg1, PttpMessageSentEvent jarg1_);
    public final static native long PttpMessageUpdatedEvent_message(long jarg1, PttpMessageUpdatedEvent jarg1_);
    /**
     * The OTA event carries a boolean status and two Strings, so nothing in it needs wrapping.
     */
    public final static native boolean PttpOtaUpdateReceivedEvent_status(long jarg1, PttpOtaUpdateReceivedEvent jarg1_);
    public final static native String PttpOtaUpdateReceivedEvent_remoteUrl(long jarg1, PttpOtaUpdateReceivedEvent jarg1_);
    public final static native String PttpOtaUpdateReceivedEvent_filename(long jarg1, PttpOtaUpdateReceivedEvent jarg1_);
    public final static native long PttpPocUpdatePresenceEvent_user(long jarg1, PttpPocUpdatePresenceEvent jarg1_);
    public final static native int PttpReconnectTimerTickEvent_count(long jarg1, PttpReconnectTimerTickEvent jarg1_);
    public final static native long PttpRefreshIdleCallEvent_call(long jarg1, PttpRefreshIdleCallEvent jarg1_);
    /**
     * Each of the four SIP registration events exposes only an int state.
     */
    public final static native int PttpSipRegisteredEvent_state(long jarg1, PttpSipRegisteredEvent jarg1_);
    public final static native int PttpSipRegisteringEvent_state(long jarg1, PttpSipRegisteringEvent jarg1_);
    public final static native int PttpSipRegistrationFailedEvent_state(long jarg1, PttpSipRegistrationFailedEvent jarg1_);
    public final static native int PttpSipUnregisteredEvent_state(long jarg1, PttpSipUnregisteredEvent jarg1_);
    public final static native long PttpSipUpdateLocationEvent_user(long jarg1, PttpSipUpdateLocationEvent jarg1_);
    public final static native boolean PttpStatusLocationRefreshEvent_profileChanged(long jarg1, PttpStatusLocationRefreshEvent jarg1_);
    public final static native int PttpStatusPublishedEvent_state(long jarg1, PttpStatusPublishedEvent jarg1_);
    /**
     * Each of the five talkburst event kinds has the same two getters, call and allowBeeping.
     */
    public final static native long PttpTalkburstDeniedEvent_call(long jarg1, PttpTalkburstDeniedEvent jarg1_);
    public final static native boolean PttpTalkburstDeniedEvent_allowBeeping(long jarg1, PttpTalkburstDeniedEvent jarg1_);
    public final static native long PttpTalkburstGrantedEvent_call(long jarg1, PttpTalkburstGrantedEvent jarg1_);
    public final static native boolean PttpTalkburstGrantedEvent_allowBeeping(long jarg1, PttpTalkburstGrantedEvent jarg1_);
    public final static native long PttpTalkburstIdleEvent_call(long jarg1, PttpTalkburstIdleEvent jarg1_);
    public final static native boolean PttpTalkburstIdleEvent_allowBeeping(long jarg1, PttpTalkburstIdleEvent jarg1_);
    public final static native long PttpTalkburstRevokedEvent_call(long jarg1, PttpTalkburstRevokedEvent jarg1_);
    public final static native boolean PttpTalkburstRevokedEvent_allowBeeping(long jarg1, PttpTalkburstRevokedEvent jarg1_);
    public final static native long PttpTalkburstTakenEvent_call(long jarg1, PttpTalkburstTakenEvent jarg1_);
    public final static native boolean PttpTalkburstTakenEvent_allowBeeping(long jarg1, PttpTalkburstTakenEvent jarg1_);

    // callbacks from the native side into the Java directors
    public static void SwigDirector_PttpEventHandler_onEvent(PttpEventHandler jself, long event) {
        // Wraps the event as the base PttpEvent, not as its kind, and marks it not owning. Address
        // 0 becomes null, so onEvent overrides must accept null. To reach the kind, pass the event
        // to PttpEvent_accept with a PttpEventVisitor.
        jself.onEvent((event == 0) ? null : new PttpEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpActiveCallEvent(PttpEventVisitor jself, long event) {
        // Each visitor bridge follows the same pattern. Address 0 becomes null, and any other
        // address is wrapped in the proxy of that kind with ownership off. The override on jself
        // then runs on the thread from which native code made the call.
        jself.visitPttpActiveCallEvent((event == 0) ? null : new PttpActiveCallEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpAudioPlayEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpAudioPlayEvent((event == 0) ? null : new PttpAudioPlayEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpCallEndedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpCallEndedEvent((event == 0) ? null : new PttpCallEndedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpCallEstablishedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpCallEstablishedEvent((event == 0) ? null : new PttpCallEstablishedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpCallIncomingEvent(PttpEventVisitor jself, long event) throws java.io.IOException {
        // This bridge alone declares IOException, matching visitPttpCallIncomingEvent. An override
        // that throws it leaves the exception pending for the native caller when this method
        // returns.
        jself.visitPttpCallIncomingEvent((event == 0) ? null : new PttpCallIncomingEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpCallOutgoingEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpCallOutgoingEvent((event == 0) ? null : new PttpCallOutgoingEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpCallUrgencyChangeEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpCallUrgencyChangeEvent((event == 0) ? null : new PttpCallUrgencyChangeEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpCallUserStatusEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpCallUserStatusEvent((event == 0) ? null : new PttpCallUserStatusEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpContactsChangedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpContactsChangedEvent((event == 0) ? null : new PttpContactsChangedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpContactsErrorEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpContactsErrorEvent((event == 0) ? null : new PttpContactsErrorEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpGuaranteedHistoricEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpGuaranteedHistoricEvent((event == 0) ? null : new PttpGuaranteedHistoricEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpLocationPublishedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpLocationPublishedEvent((event == 0) ? null : new PttpLocationPublishedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpMessageErrorEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpMessageErrorEvent((event == 0) ? null : new PttpMessageErrorEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpMessagePendingEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpMessagePendingEvent((event == 0) ? null : new PttpMessagePendingEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpMessageReceivedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpMessageReceivedEvent((event == 0) ? null : new PttpMessageReceivedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpMessageSentEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpMessageSentEvent((event == 0) ? null : new PttpMessageSentEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpMessageUpdatedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpMessageUpdatedEvent((event == 0) ? null : new PttpMessageUpdatedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpOtaUpdateReceivedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpOtaUpdateReceivedEvent((event == 0) ? null : new PttpOtaUpdateReceivedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpPocConnectedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpPocConnectedEvent((event == 0) ? null : new PttpPocConnectedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpPocDisconnectedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpPocDisconnectedEvent((event == 0) ? null : new PttpPocDisconnectedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpPocPresenceSubscriptionStatusEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpPocPresenceSubscriptionStatusEvent((event == 0) ? null : new PttpPocPresenceSubscriptionStatusEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpPocUpdatePresenceEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpPocUpdatePresenceEvent((event == 0) ? null : new PttpPocUpdatePresenceEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpReconnectTimerDoneEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpReconnectTimerDoneEvent((event == 0) ? null : new PttpReconnectTimerDoneEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpReconnectTimerTickEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpReconnectTimerTickEvent((event == 0) ? null : new PttpReconnectTimerTickEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpRefreshIdleCallEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpRefreshIdleCallEvent((event == 0) ? null : new PttpRefreshIdleCallEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpSipRegisteredEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpSipRegisteredEvent((event == 0) ? null : new PttpSipRegisteredEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpSipRegisteringEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpSipRegisteringEvent((event == 0) ? null : new PttpSipRegisteringEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpSipRegistrationFailedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpSipRegistrationFailedEvent((event == 0) ? null : new PttpSipRegistrationFailedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpSipUnregisteredEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpSipUnregisteredEvent((event == 0) ? null : new PttpSipUnregisteredEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpSipUpdateLocationEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpSipUpdateLocationEvent((event == 0) ? null : new PttpSipUpdateLocationEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpStatusLocationRefreshEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpStatusLocationRefreshEvent((event == 0) ? null : new PttpStatusLocationRefreshEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpStatusPublishedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpStatusPublishedEvent((event == 0) ? null : new PttpStatusPublishedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpTalkburstDeniedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpTalkburstDeniedEvent((event == 0) ? null : new PttpTalkburstDeniedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpTalkburstGrantedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpTalkburstGrantedEvent((event == 0) ? null : new PttpTalkburstGrantedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpTalkburstIdleEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpTalkburstIdleEvent((event == 0) ? null : new PttpTalkburstIdleEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpTalkburstRevokedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpTalkburstRevokedEvent((event == 0) ? null : new PttpTalkburstRevokedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpTalkburstTakenEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpTalkburstTakenEvent((event == 0) ? null : new PttpTalkburstTakenEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpVoiceRecorderReceivedEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpVoiceRecorderReceivedEvent((event == 0) ? null : new PttpVoiceRecorderReceivedEvent(event, false));
    }
    public static void SwigDirector_PttpEventVisitor_visitPttpXdmcSynchronizeEvent(PttpEventVisitor jself, long event) {
        jself.visitPttpXdmcSynchronizeEvent((event == 0) ? null : new PttpXdmcSynchronizeEvent(event, false));
    }
    public static void SwigDirector_PttpMessageVisitor_visitPttpTextMessage(PttpMessageVisitor jself, long message) {
        // The message visitor bridges work like the event ones: 0 gives null, and any other
        // address gives a non-owning proxy of the message's kind.
        jself.visitPttpTextMessage((message == 0) ? null : new PttpTextMessage(message, false));
    }
    public static void SwigDirector_PttpMessageVisitor_visitPttpMediaMessage(PttpMessageVisitor jself, long message) {
        jself.visitPttpMediaMessage((message == 0) ? null : new PttpMediaMessage(message, false));
    }
    public static void SwigDirector_PttpMessageVisitor_visitPttpAudioMessage(PttpMessageVisitor jself, long message) {
        jself.visitPttpAudioMessage((message == 0) ? null : new PttpAudioMessage(message, false));
    }
    public static void SwigDirector_PttpMessageVisitor_visitPttpCallbackRequest(PttpMessageVisitor jself, long message) {
        jself.visitPttpCallbackRequest((message == 0) ? null : new PttpCallbackRequest(message, false));
    }
    public static void SwigDirector_PttpMessageVisitor_visitPttpGroupAdvert(PttpMessageVisitor jself, long message) {
        jself.visitPttpGroupAdvert((message == 0) ? null : new PttpGroupAdvert(message, false));
    }
    public static void SwigDirector_PttpSettingsListener_call(PttpSettingsListener jself, int key, long oldValue, long newValue) {
        // Unlike the other bridges, this one has no zero check, so an old or new value of 0 still
        // arrives as a PttpVariant with address 0 rather than null. Both variants are marked not
        // owning, and the int key is passed through unchanged.
        jself.call(key, new PttpVariant(oldValue, false), new PttpVariant(newValue, false));
    }

    /**
     * Private, and called only from the static block below.
     */
    private final static native void swig_module_init();
    static {
        // Runs once, when the class is first initialized, which happens on the first use of any of
        // its static members. If the native library is not yet loaded, this call throws
        // UnsatisfiedLinkError. As an Error it propagates without being wrapped and leaves the
        // class in an erroneous state, so later uses fail with NoClassDefFoundError.
        swig_module_init();
    }
}
