/*
 * Wraps one native push-to-talk object behind Java methods, and runs most native calls on a single
 * worker thread in the order they were made. The static block loads the shared libraries. The
 * constructor then registers this instance with native code for the "event" and "record"
 * callbacks, creates the native object, and keeps its pointer both as a raw long and inside a
 * NativeHandle. Setters, talk control and contact or group changes go through runOnExecutor, which
 * blocks the caller and returns a fallback value once the executor rejects work. Several getters
 * call native code directly on the caller's thread. shutdown stops the executor, and ReleaseThread
 * frees the native object once pending work has ended.
 */
package com.dornefen.ptt;

import android.util.Log;

import app.attachment.AppLog;
import app.audio.NativeHandle;
import app.audio.NativeObject;
import app.audio.PttAudio;
import app.audio.AudioController;
import app.audio.RecordLoop;
import app.ptt.stream.AudioInput;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Java wrapper class for native pttp library.
 *
 * Many calls to native methods are dispatched to a single-thread ExecutorService, so they are
 * executed in the same order as they are called.
 *
 * #shutdown terminates the ExecutorService and frees the native pttp object on a separate release
 * thread. After #shutdown has been called the interface must not be used anymore.
 */
public class pttp {
    /**
     * Runs one task at a time in submission order, so native calls made through runOnExecutor
     * never overlap each other. After shutdown calls shutdownNow, every new submission is
     * rejected.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created here but started only by shutdown. A Thread can be started only once, and the
     * isShutdown check in shutdown keeps it from being started a second time.
     */
    public final Thread releaseThread = new ReleaseThread();
    /**
     * Raw native pointer, passed straight to the methods declared native in this class. It is zero
     * if pttp_new failed, and the release thread sets it to zero after a successful free.
     */
    private long pttp_ref;//HANDLE
    /**
     * Read once per call into a local in event, so replacing or clearing it affects only later
     * events.
     */
    public PttpEventListener eventListener;
    /**Ptt handler*/
    public AudioController owner;
    /**pttp native handle*/
    public NativeHandle handle;
    /**Read by code that needs the native library loaded by the static block below*/
    public static int initMarker;

    static {
        // Loads the libraries in a fixed order ending with pttp. Any UnsatisfiedLinkError is
        // caught and only logged, so class initialization still succeeds, and the first native
        // call later fails with UnsatisfiedLinkError instead.
        try {
            AppLog.logDebug("pttp", "Trying to load libpttp.so");
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("ortp");
            System.loadLibrary("osipparser2");
            System.loadLibrary("osip2");
            System.loadLibrary("Qt5Core");
            System.loadLibrary("Qt5Sql");
            System.loadLibrary("qsqlite");
            System.loadLibrary("pttp");
        } catch (UnsatisfiedLinkError err) {
            AppLog.logError("pttp", "WARNING: Could not load libpttp.so");
        }
    }

    /**
     * Constructor. Creates the native pttp object.
     *
     * @param ptt The handler whose audio recorder supplies samples to #record.
     */
    public pttp(AudioController ptt) {
        AppLog.logDebug("pttp","pttp_init ()");
        // Passes this instance and the method names "event" and "record" to native code, so
        // renaming either method breaks the callbacks. The registration happens on every
        // construction, before the native object exists.
        pttp_init(this, "event", "record");

        // record casts owner to PttAudio, so the controller passed here must be a PttAudio or
        // recording fails with a ClassCastException.
        owner=ptt;
        pttp_ref = pttp_new();
        // The handle wraps the pointer even when it is zero. The zero case below is only logged,
        // so later calls receive a zero pointer.
        handle = new NativeHandle(pttp_ref);
        if (0 == pttp_ref) {
            AppLog.logDebug("pttp","Cannot create pttp");
        } else {
            AppLog.logDebug("pttp","pttp created. pttp_ref:" + pttp_ref);
        }
    }

    /**
     * Upcasts to PttpContact so the shared add entry point receives the contact's native pointer
     * and the Java object. The call runs on the executor, and the caller blocks until it is done.
     */
    public final void addGroup(final PttpGroup group) { runOnExecutor(new Callable<Void>() { public Void call() { PttpContact contact = group; PttpModuleJNI.PttpContact_add(contact.swigCPtr, contact, NativeHandle.getCPtr(handle)); return null; } }, null); }
 
    /**
     * Same path as addGroup. A user and a group reach the same native add call through
     * PttpContact.
     */
    public final void addUser(final PttpUser user) { runOnExecutor(new Callable<Void>() { public Void call() { PttpContact contact = user; PttpModuleJNI.PttpContact_add(contact.swigCPtr, contact, NativeHandle.getCPtr(handle)); return null; } }, null); }

    public final boolean addWatchFolderForDeleteOldMedia(final String path) {
        // The native call returns 1 on success. Any other value, or a rejection after shutdown,
        // yields false.
        return this.<Boolean>runOnExecutor(new Callable<Boolean>(){public Boolean call(){return new Boolean(1 == PttpModuleJNI.pttp_add_watch_folder_for_delete_old_media(NativeHandle.getCPtr(handle),path));}}, new Boolean(false));
    }

    /**
     * Runs on the calling thread rather than the executor, so it is not ordered with queued tasks.
     */
    public final void checkForOtaUpdates(String url, String manufacturer, String model, boolean forceUpdate) { PttpModuleJNI.pttp_ota_check_for_updates(NativeHandle.getCPtr(handle), url, manufacturer, model, forceUpdate); }

    public final native void pttp_audio_reset(long handle, String port_name);

    /**
     * Receives the caller's buffer and frame count for the named port. NativeAudioPort.read
     * returns the int result unchanged.
     */
    public final native int pttp_audio_get(long handle, String port_name, int frame_count, short[] buffer);

    /**
     * Presents one named native audio port as an AudioInput. Each operation is queued on the
     * enclosing pttp's executor, so audio reads interleave in order with all other queued native
     * calls.
     */
    public class NativeAudioPort implements AudioInput {
        public final String port_name;

        public NativeAudioPort(String port_name) {
            this.port_name = port_name;
        }

        @Override
        public final int read(final short[] buffer, final int frame_count) {
            // Blocks until the executor runs the read. If the executor has already shut down, the
            // read returns 0 and leaves the buffer untouched.
            return runOnExecutor(new Callable<Integer>() {
                public Integer call() {
                    return pttp_audio_get(pttp_ref, port_name, frame_count, buffer);
                }
            }, 0).intValue();
        }

        @Override
        public final void notifyNotPlaying() {
            runOnExecutor(new Callable<Void>() {
                public Void call() {
                    // Reaches native code through handle, while read and resetAudio pass pttp_ref
                    // directly.
                    PttpModuleJNI.pttp_audio_not_playing(NativeHandle.getCPtr(handle), port_name);
                    return null;
                }
            }, null);
        }

        @Override
        public final void resetAudio() {
            runOnExecutor(new Callable<Void>() {
                public Void call() {
                    pttp_audio_reset(pttp_ref, port_name);
                    return null;
                }
            }, null);
        }

        @Override
        public boolean equals(Object obj) {
            // Equality and hash depend only on port_name, with null allowed. Ports with the same
            // name from two different pttp instances therefore compare equal.
            if (!(obj instanceof NativeAudioPort)) {
                return false;
            }

            NativeAudioPort other = (NativeAudioPort) obj;
            return this.port_name == null ? other.port_name == null : this.port_name.equals(other.port_name);
        }

        @Override
        public int hashCode() {
            return port_name == null ? 0 : port_name.hashCode();
        }
    }

    /**
     * Runs on the calling thread. It returns true only when the native result is 1.
     */
    public boolean changeUser(String name, String password) { return 1 == PttpModuleJNI.pttp_change_user(NativeHandle.getCPtr(handle), name, password); }

    /**
     * Returns 0 on failure, which the constructor logs. The release thread treats a return of 1
     * from pttp_free as success.
     */
    public final native long pttp_new();
    public final native int pttp_free(long handle);

    /**
     * Called from native code to fetch recorded samples. Command 0 starts recording, command 2
     * stops it after the samples have been fetched.
     */
    public short[] record(int command, int nbr_samples) {
        // The state, sample queue and staging buffer all belong to the owner's recorder, and the
        // RecordLoop posted below also uses them.
        PttAudio.Recorder recorder = ((PttAudio) owner).recorder;
        PttAudio.Recorder.RecorderState recording = PttAudio.Recorder.RecorderState.RECORDING;
        // Returned unchanged when the recorder is not in RECORDING, for example on a stop command
        // after recording has already ended.
        short[] samples = new short[0];
        if (command == 0) {
            AppLog.logInfo("PTTAudio.Recording", "record_get_data: Record start");
            // Only the IDLE to RECORDING transition posts a RecordLoop, so a repeated start
            // command never starts a second loop.
            if (recorder.state.compareAndSet(PttAudio.Recorder.RecorderState.IDLE, recording)) {
                recorder.handler.post(new RecordLoop(recorder));
            } else {
                AppLog.logInfo("PTTAudio.Recording",
                        "startLoop: Not in IDLE state!  mState=" + recorder.state.toString());
            }
        }
        // The state is read again here, so a start that has just moved the recorder to RECORDING
        // is served in the same call.
        if (recorder.state.get() == recording) {
            try {
                // Drains queued chunks into recorder.buffer until it holds nbr_samples. Each poll
                // waits at most 10 ms, and an empty poll ends the loop with whatever has
                // accumulated. For example, with nbr_samples 160 and 80-sample chunks, two polls
                // fill the buffer and the loop exits.
                while (recorder.buffer.position() < nbr_samples) {
                    BlockingQueue queue = recorder.sampleQueue;
                    short[] chunk = (short[]) queue.poll(10L, TimeUnit.MILLISECONDS);
                    if (chunk == null) {
                        AppLog.logWarning("PTTAudio.Recording", "queueGetData: Queue is empty");
                        break;
                    }
                    recorder.buffer.put(chunk);
                }
            } catch (InterruptedException e) {
                AppLog.logError("PTTAudio.Recording", "queueGetData: Interrupted while getting audio");
            } catch (BufferOverflowException e) {
                // Reached when a chunk is larger than the buffer's remaining space. That chunk is
                // not stored and filling stops.
                AppLog.logError("PTTAudio.Recording", "queueGetData: Buffer overflow!");
            }
            if (recorder.buffer.position() == 0) {
                AppLog.logInfo("PTTAudio.Recording", "queueGetData: Buffer is empty, returning 0 samples");
                samples = new short[0];
            } else if (recorder.buffer.position() < nbr_samples) {
                AppLog.logWarning("PTTAudio.Recording",
                        "queueGetData: Buffer has only " + recorder.buffer.position() + " samples, returning 0");
                samples = new short[0];
            } else {
                samples = new short[nbr_samples];
                ((Buffer) recorder.buffer).flip();
                recorder.buffer.get(samples, 0, nbr_samples);
                recorder.buffer.compact();
                // While floorEvents is not empty, the samples just taken from the buffer are
                // dropped and an empty array is returned.
                if (!recorder.floorEvents.isEmpty()) {
                    samples = new short[0];
                }
            }
            AppLog.logDebug("PTTAudio.Recording", "record_get_data: " + samples.length);
        }
        // Stopping happens after the fetch, so a stop command still delivers its last batch in the
        // same call.
        if (command == 2) {
            AppLog.logInfo("PTTAudio.Recording", "record_get_data: Record stop");
            recorder.stopLoop();
        }
        return samples;
    }

    public void event(int event, Object val)
    {
        // Codes outside 0 to 42 are logged and dropped before pttp_event_to_str is asked for a
        // name.
        if(event<0 || event>=43) {
            AppLog.logDebug("pttp","Bad Event! "+event);
            return;
        }
        AppLog.logDebug("pttp","Event:"+event);

        PttpEventListener listener = eventListener;
        // Payloads that are not a String[] are ignored. The listener receives the native name for
        // the event code together with the values.
        if(listener!=null && val instanceof String[]) {
            listener.onEvent(PttpModuleJNI.pttp_event_to_str(event), (String[]) val);
        }
    }

    /**
     * Clear the eventListener reference. The argument is ignored.
     */
    @Deprecated
    public void clearEventListener(PttpEventListener listener) {
        this.eventListener = null;
    }

    /**
     * Runs on the calling thread, not the executor.
     */
    public final void clearSavedActiveCall() { PttpModuleJNI.pttp_clear_saved_active_call(NativeHandle.getCPtr(handle)); }
    
    public final boolean isEncryptionAllowed() {
        // Queued on the executor. A rejection after shutdown yields false.
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call() {return new Boolean(PttpModuleJNI.pttp_crypto_service_isEncryptionAllowed(NativeHandle.getCPtr(handle)));}
        }, new Boolean(false));
    }

    /**
     * Has no zero check, unlike getSipService, so it always returns a new object. The second
     * argument is true here, where the service getters pass false.
     */
    public final PttpUser findUser(String sip_uri) { return new PttpUser(PttpModuleJNI.pttp_find_contact(NativeHandle.getCPtr(handle), sip_uri), true); }

    public final PttpGroup findGroup(String sip_uri) { return new PttpGroup(PttpModuleJNI.pttp_find_group(NativeHandle.getCPtr(handle), sip_uri), true); }

    public final PttpSipService getSipService() {
        long cPtr = PttpModuleJNI.pttp_get_sip_service(NativeHandle.getCPtr(handle));
        // A zero pointer becomes null. Otherwise the pointer is wrapped with false as the second
        // argument.
        return cPtr == 0 ? null : new PttpSipService(cPtr, false);
    }

    
    /**
     * Request talk permission.
     *
     * @return <code>true</code> If the request succeeded,
     *          <code>false</code> if the request failed.
     */
    public final native int pttp_talk_request(long handle);
    /**
     * Queued behind any pending native work. Only a native result of 1 counts as success, and a
     * rejected submission yields false.
     */
    public final boolean requestTalk() {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call(){return new Boolean(1 == pttp_talk_request(pttp_ref));}
        }, new Boolean(false));
    }

    /**
     * Stop talking.
     *
     * @return <code>true</code> If the operation succeeded,
     *          <code>false</code> if the operation failed.
     */
    public final native int pttp_talk_stop(long handle);
    /**
     * Follows the same pattern as requestTalk: 1 means success, and rejection or any other result
     * yields false.
     */
    public final boolean stopTalk() {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call(){return new Boolean(1 == pttp_talk_stop(pttp_ref));}
        }, new Boolean(false));
    }

    public final PttpXdmService getXdmService() {
        long cPtr = PttpModuleJNI.pttp_get_xdm_service(NativeHandle.getCPtr(handle));
        return cPtr == 0 ? null : new PttpXdmService(cPtr, false);
    }

    /**
     * hasGroup and hasContact both call native code directly on the caller's thread.
     */
    public final boolean hasGroup(String uri) { return PttpModuleJNI.pttp_has_group(NativeHandle.getCPtr(handle), uri); }

    public final boolean hasContact(String uri) { return PttpModuleJNI.pttp_has_contact(NativeHandle.getCPtr(handle), uri); }

    /**
     * Queued on the executor like addGroup, through the shared remove entry point for any
     * PttpContact.
     */
    public final void removeGroup(final PttpGroup group) {
        runOnExecutor(new Callable<Void>() {public Void call() {PttpContact contact = group; PttpModuleJNI.PttpContact_remove(contact.swigCPtr, contact, NativeHandle.getCPtr(handle)); return null;}}, null);
    }

    public final void removeUser(final PttpUser user) {
        runOnExecutor(new Callable<Void>() {public Void call() {PttpContact contact = user; PttpModuleJNI.PttpContact_remove(contact.swigCPtr, contact, NativeHandle.getCPtr(handle)); return null;}}, null);
    }

    /**
     * Updates go through the shared update entry point for contacts, for both groups and users.
     */
    public final void updateGroup(final PttpGroup group) {
        runOnExecutor(new Callable<Void>() {public Void call() {PttpContact contact = group; PttpModuleJNI.PttpContact_update(contact.swigCPtr, contact, NativeHandle.getCPtr(handle)); return null;}}, null);
    }

    public final void updateUser(final PttpUser user) {
        runOnExecutor(new Callable<Void>() {public Void call() {PttpContact contact = user; PttpModuleJNI.PttpContact_update(contact.swigCPtr, contact, NativeHandle.getCPtr(handle)); return null;}}, null);
    }

    /**
     * Passes the old group's pointer and object together with the new group's pointer and object
     * in a single queued call.
     */
    public final void replaceGroup(final PttpGroup old_group, final PttpGroup pttpGroup) {
        runOnExecutor(new Callable<Void>() {public Void call() {PttpModuleJNI.PttpGroup_replace(old_group.swigCPtr, old_group, NativeHandle.getCPtr(handle), PttpGroup.getCPtr(pttpGroup), pttpGroup); return null;}}, null);
    }

    public final List<PttpContact> getContacts() {
        AppLog.logDebug("pttp","Getting contacts");

        // If the executor rejects the task, this returns Collections.emptyList, which cannot be
        // modified.
        return runOnExecutor(new Callable<List<PttpContact>>(){
            public List<PttpContact> call() { return new PttpContactList(PttpModuleJNI.pttp_get_contacts(NativeHandle.getCPtr(handle)), true); }
        },Collections.<PttpContact>emptyList());
    }

    public final List<PttpGroup> getGroups() {
        AppLog.logDebug("pttp","Get groups");
        // Uses the same queued pattern and immutable empty fallback as getContacts.
        return runOnExecutor(new Callable<List<PttpGroup>>(){
            public List<PttpGroup> call() { return new PttpGroupList(PttpModuleJNI.pttp_get_groups(NativeHandle.getCPtr(handle)), true); }
        },Collections.<PttpGroup>emptyList());
    }


    /**
     * Runs on the calling thread with no zero check.
     */
    public final PttpUser getMyContact() { return new PttpUser(PttpModuleJNI.pttp_get_my_contact(NativeHandle.getCPtr(handle)), true); }

    public final List<PttpUser> getUsers() {
        AppLog.logDebug("pttp","Getting contacts");
        // The fallback after rejection is an immutable empty list.
        return runOnExecutor(new Callable<List<PttpUser>>(){
            public List<PttpUser> call(){return new PttpUserList(PttpModuleJNI.pttp_get_users(NativeHandle.getCPtr(handle)), true); }
        },Collections.<PttpUser>emptyList());
    }

    /**
     * Runs on the calling thread, with true as the second argument as in the list getters.
     */
    public final PttpSessions getSessions() { return new PttpSessions(PttpModuleJNI.pttp_get_sessions(NativeHandle.getCPtr(handle)), true); }

    public final PttpSettings getSettings() {
        final long cPtr = PttpModuleJNI.pttp_get_settings(NativeHandle.getCPtr(handle));
        // Unlike the service getters, a zero pointer still returns a PttpSettings, built with a
        // null NativeObject.
        return new PttpSettings(cPtr == 0 ? null : new NativeObject(cPtr));
    }

    public final PttpIm getIm() {
        // A zero pointer becomes null.
        long cPtr = PttpModuleJNI.PttpIm_getInstance(NativeHandle.getCPtr(handle));
        return cPtr == 0 ? null : new PttpIm(cPtr, false);
    }

    public void setLocationBssid(String bssid) { PttpModuleJNI.pttp_set_location_bssid(NativeHandle.getCPtr(handle), bssid); }

    public final boolean isSettingBlocked(int setting) { return PttpModuleJNI.pttp_is_setting_blocked(NativeHandle.getCPtr(handle), setting); }

    /**
     * The static natives here do not take an instance pointer. ReleaseThread calls pttp_deinit
     * only after pttp_free has returned 1.
     */
    public static final native void pttp_init_settings_path(String path);
    public static final native int pttp_init(java.lang.Object pttp_ext, String event_name, String recorder_name);


    public static final native int pttp_get_mss_default();
    public static final native int pttp_deinit();

    public static final native int pttp_get_mtu_default();

    public final native int pttp_set_timers(long handle, int tbcp_timer_t1, int tbcp_timer_t101, int tbcp_timer_t104, int tbcp_timer_t201, int tbcp_timer_t203);
    /**
     * Each setter in this group queues its native call, blocks until it runs, and returns true
     * only for a native result of 1. After shutdown, each returns false.
     */
    public final boolean setTimers(int t1, int t101, int t104, int t201, int t203) {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call(){return new Boolean(1 == pttp_set_timers(pttp_ref, t1, t101, t104, t201, t203));}
        }, new Boolean(false));
    }

    public final native int pttp_set_nat_detection(long handle, boolean active);
    public final boolean setNatDetection(boolean active) {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call(){return new Boolean(1 == pttp_set_nat_detection(pttp_ref, active));}
        }, new Boolean(false));
    }
    public final native int pttp_set_voice_recording(long handle, boolean active);
    public final boolean setVoiceRecording(boolean active) {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call() {return new Boolean(1 == pttp_set_voice_recording(pttp_ref, active));}
        }, new Boolean(false));
    }

    public final native int pttp_set_tbcp_settings(long handle, int tbcp, int tbcp_version);
    public final boolean setTbcpSettings(int tbcp, int tbcp_version) {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call() {return new Boolean(1 == pttp_set_tbcp_settings(pttp_ref, tbcp, tbcp_version));}
        }, new Boolean(false));
    }

    public final native int pttp_set_sip_transport(long handle, int sip_transport);
    /**
     * Uses the same queued pattern as the setters above.
     */
    public final boolean setSipTransport(int sip_transport) { return runOnExecutor(new Callable<Boolean>(){public Boolean call(){return new Boolean(1 == pttp_set_sip_transport(pttp_ref, sip_transport));}}, new Boolean(false)); }

    public final native int pttp_set_sip_port(long handle, int port);
    public final boolean setSipPort(int port) {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call() {return new Boolean(1 == pttp_set_sip_port(pttp_ref, port));}
        }, new Boolean(false));
    }

    public final native int pttp_set_voice_archive_dir(long handle, String dir);
    /**
     * Uses the same queued pattern: true only for a native result of 1.
     */
    public final boolean setVoiceArchiveDir(String dir) { return runOnExecutor(new Callable<Boolean>(){public Boolean call(){return new Boolean(1 == pttp_set_voice_archive_dir(pttp_ref, dir));}}, new Boolean(false)); }

    public final native int pttp_set_jitter(long handle, int jitter);
    public final boolean setJitter(int jitter) {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call() {return new Boolean(1 == pttp_set_jitter(pttp_ref, jitter));}
        }, new Boolean(false));
    }

    public final native int pttp_set_mtu(long handle, int mtu);
    public final boolean setMtu(int mtu) {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call() {return new Boolean(1 == pttp_set_mtu(pttp_ref, mtu));}
        }, new Boolean(false));
    }

    public final native int pttp_set_mss(long handle, int mss);
    public final boolean setMss(int mss) {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call() {return new Boolean(1 == pttp_set_mss(pttp_ref, mss));}
        }, new Boolean(false));
    }

    public final native int pttp_set_codec(long handle, int codec);
    public final boolean setCodec(int codec) {
        return runOnExecutor(new Callable<Boolean>(){
            public Boolean call() {return new Boolean(1 == pttp_set_codec(pttp_ref, codec));}
        }, new Boolean(false));
    }

    /**
     * Runs directly on the calling thread.
     */
    public void setPublishExpire(final int expire_time) { PttpModuleJNI.pttp_presence_set_expire_for_publish_status(NativeHandle.getCPtr(handle), expire_time); }

    /**
     * Passes both the contact's native pointer and the Java object, and wraps the result with no
     * zero check.
     */
    public final PttpCall getCallForContact(PttpContact contact) { return new PttpCall(PttpModuleJNI.pttp_sessions_get_call_for_contact(NativeHandle.getCPtr(handle), PttpContact.getCPtr(contact), contact), true); }

    public final List<PttpCall> getCalls() { return new PttpCallList(PttpModuleJNI.pttp_sessions_get_calls(NativeHandle.getCPtr(handle)), true); }

    /**
     * Runs on the calling thread and passes the handler's native pointer together with the Java
     * object.
     */
    public final void setEventHandler(PttpEventHandler handler) { PttpModuleJNI.pttp_set_event_handler(NativeHandle.getCPtr(handle), PttpEventHandler.getCPtr(handler), handler); }

     /**
      * Frees the native object only after the executor has terminated, so no queued task can still
      * be using it when pttp_free runs.
      */
     public class ReleaseThread extends Thread {
         public ReleaseThread() {
             super("pttp release thread");
         }

         @Override
         public void run() {
             boolean pttp_free_success = false;
             try {
                 // Waits up to 30 seconds. On timeout or interruption the object is not freed and
                 // the failure is logged below.
                 if (executor.awaitTermination(30, TimeUnit.SECONDS)) {
                     if (pttp_free(pttp_ref) == 1) {
                         pttp_free_success = true;
                         // Global deinitialization runs only after a successful free.
                         pttp_deinit();
                     }
                 } else {
                     AppLog.logError("pttp", "Executor did not terminate");
                 }
             } catch (InterruptedException e) {
                 AppLog.logError("pttp", "Interrupted while waiting for executor to terminate");
             }
             // On failure, pttp_ref and handle keep their old values.
             if (!pttp_free_success) {
                 AppLog.logError("pttp", "Failed to release native resources!");
             } else {
                 pttp_ref = 0;
                 handle = null;
                 AppLog.logInfo("pttp", "Native pttp object released");
             }
         }
     }

    /**
     * Terminate the ExecutorService and cause the pttp object to be freed. See documentation of
     * pttp for details.
     */
    public final void shutdown()
    {
        if (!this.executor.isShutdown()) {
            // shutdownNow discards queued tasks that have not started and interrupts the running
            // one. A second call to shutdown finds isShutdown true and does nothing.
            this.executor.shutdownNow();
            if (!this.releaseThread.isAlive()) {
                this.releaseThread.start();
            }
        }

    }


    /**
     * Submits the task and blocks the calling thread until it finishes. A rejected submission or
     * an interrupted wait returns errReturn, although an interrupted task may still run later. An
     * exception thrown inside the task is rethrown wrapped in a RuntimeException. It must never be
     * called from inside a task, because the single worker thread would then wait on itself.
     */
    public final <Result> Result runOnExecutor(Callable<Result> task, Result errReturn) {
        Future<Result> future;
        try {
            future = this.executor.submit(task);
        } catch (RejectedExecutionException e) {
            AppLog.log(Log.WARN, "pttp", "Executor already terminated", e);
            return errReturn;
        }
        try {
            return future.get();
        } catch (InterruptedException e) {
            AppLog.log(Log.WARN, "pttp", "Executor thread was interrupted", e);
            return errReturn;
        } catch (ExecutionException e) {
            throw new RuntimeException("Task threw an exeception", e);
        }
    }

    /**
     * Receives the event name and the string values that event passes on.
     */
    public interface PttpEventListener {
        void onEvent(String eventName, String[] values);
    }

    // The names PTTService calls; each means the member it calls.
    public final boolean setJitterBuffer(int jitter) { return setJitter(jitter); }
    public final boolean setTransport(int sip_transport) { return setSipTransport(sip_transport); }
    public final boolean setTbcpOptions(int tbcp, int tbcp_version) { return setTbcpSettings(tbcp, tbcp_version); }
    public final boolean setRecordingsPath(String dir) { return setVoiceArchiveDir(dir); }
    public final boolean setRecordingEnabled(boolean active) { return setVoiceRecording(active); }
    public final boolean addMediaPath(String path) { return addWatchFolderForDeleteOldMedia(path); }
    /**
     * Replaces any previous listener. Passing null stops events from being forwarded.
     */
    public void setEventListener(PttpEventListener listener) { this.eventListener = listener; }
    /**
     * Passes the group through as a contact to getCallForContact.
     */
    public final PttpCall getCallForGroup(PttpContact group) { return getCallForContact(group); }
    public final PttpSipService pttp_sip_service_get_instance() { return getSipService(); }
    public final void addContact(PttpUser user) { addUser(user); }
    public final void updateContact(PttpUser user) { updateUser(user); }
    public final void removeContact(PttpUser user) { removeUser(user); }
    public final void deleteGroup(PttpGroup group) { removeGroup(group); }

}
