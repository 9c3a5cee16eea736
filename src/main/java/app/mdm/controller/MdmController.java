package app.mdm.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import kotlin.LazyKt;
import app.sensor.entity.WatchLog;
import app.attachment.AppLog;

import com.dornefen.ptt.mdm.MDMReceiver;
import com.dornefen.ptt.mdm.WakeLockWorker;
import com.dornefen.ptt.mdm.db.MDMDataBase;
import com.dornefen.ptt.pttp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Process-wide singleton that owns the MDM background thread, the broadcast receiver for
 * connectivity, location-provider and battery changes, and the WakeLockWorker request. Each *Sent
 * flag allows at most one record of its kind to be in flight at a time.
 */
public final class MdmController {

    public final Context context;
    public final Lazy database;
    public final IntentFilter filter;
    public final MDMReceiver receiver;
    /**
     * Runs MDMReceiver's tasks one at a time, in arrival order, off the main thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Replaced on each start(). EventLoop reads it to restore its own interrupt status.
     */
    public HandlerThread thread;
    public pttp pttp;

    /**
     * Volatile because stop() clears it on the caller's thread while EventLoop polls it on the
     * handler thread.
     */
    public volatile boolean running;
    /**
     * A flag is set when EventLoop passes the first pending row of that kind to native code. It is
     * cleared only by DeleteOnSuccess or SendFailure, and while it is set no other row of that
     * kind is sent.
     */
    public boolean locationSent;
    public boolean batterySent;
    public boolean connectivitySent;
    public boolean gpsSent;
    public boolean powerSent;

    public final void setPttp(pttp pttp) {
        this.pttp = pttp;
    }

    public final void attach(pttp pttp) {
        setPttp(pttp);
    }

    /**
     * The power monitor is the wake-lock worker.
     */
    public final void enablePowerMonitor() {
        startWorker();
    }

    public final void disablePowerMonitor() {
        stopWorker();
    }

    public MdmController(Context context, DefaultConstructorMarker marker) {
        this.context = context;
        this.receiver = new MDMReceiver();
        this.filter = new IntentFilter();
        this.filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.filter.addAction("android.location.PROVIDERS_CHANGED");
        this.filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The database is not fetched until the first getDatabase() call.
        this.database = LazyKt.lazy(DatabaseProvider.instance);
    }

    public static final MDMDataBase getDatabase(MdmController controller) {
        return (MDMDataBase) controller.database.getValue();
    }

    /**
     * If a previous thread is still alive it is stopped first, so only one EventLoop runs at a
     * time. running is set before the loop is posted because the loop exits as soon as it sees
     * false.
     */
    @SuppressLint("MissingPermission")
    public final void start() {
        // Call stop if we're already started.
        if (this.thread != null && this.thread.isAlive()) { this.stop(); }

        // Create and save thread.
        this.thread = new HandlerThread("MDMController");

        // Start thread.
        this.thread.start();

        // Flag as running.
        this.running = true;

        // Send to specified looper.
        if (this.thread != null) {
            // getLooper() blocks until the new thread has prepared its looper.
            Handler handler = new Handler(this.thread.getLooper());

            // Start receiving device stats updates.
            this.context.registerReceiver(this.receiver, this.filter);

            // Submit a new event loop.
            handler.post(new EventLoop(this));
        }
    }

    /**
     * Last battery level and GPS state MDMReceiver recorded, so repeats are dropped. Read on use:
     * the controller is built before the service's context is attached.
     */
    public final SharedPreferences getPreferences() {
        return this.context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public final void execute(Runnable task) {
        this.executor.execute(task);
    }

    public final void startWorker() {
        AppLog.logInfo(TAG, "start worker");

        WorkManager workManager = WorkManager.getInstance(this.context);
        try {
            // Waits at most one second. On timeout or failure the new request is still enqueued.
            workManager.cancelAllWorkByTag(WORK_TAG).getResult().get(1000L, TimeUnit.MILLISECONDS);  // .get blocks
        } catch (Exception e) {
            // Ignore cancellation failures and timeouts.
        }

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WakeLockWorker.class);
        builder.addTag(WORK_TAG);
        workManager.enqueue(builder.build());
    }

    /**
     * running is cleared first so the loop ends on its next check, and the interrupt wakes it from
     * sleep or lock.wait(). Any exception, including unregistering a receiver that was never
     * registered, is logged and not rethrown.
     */
    public final void stop() {
        try {
            // Mark controller as stopped.
            this.running = false;

            // Interrupt all pending tasks.
            if (this.thread != null) { this.thread.interrupt(); }

            // Stop the looper thread.
            if (this.thread != null) {
                Looper looper = this.thread.getLooper();
                if (looper != null) { looper.quit(); }
            }

            // Finally, stop handler stream.
            if (this.thread != null) { this.thread.quit(); }

            // Stop receiving device stats updates.
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception error) {
            AppLog.log(Log.ERROR, TAG, "Stop Error", error);
        }
    }

    public final void stopWorker() {

        AppLog.logInfo(TAG, "stop worker");

        WorkManager workManager = WorkManager.getInstance(this.context);
        try {
            workManager.cancelAllWorkByTag(WORK_TAG).getResult().get(1000L, TimeUnit.MILLISECONDS);  // .get blocks
        } catch (Exception e) {
            // Ignore cancellation failures and timeouts.
        }
    }

    // NOTE: singleton boilerplate.

    public static WatchLog sharedRecord;
    /**
     * Volatile for double-checked locking, so other threads never see a partly built controller.
     */
    public static volatile MdmController instance;
    public static final Companion Companion = new Companion(null);

    /**
     * Companion.signal() for callers that use it as a static call (MDMReceiver).
     */
    public static void signal() {
        Companion.signal();
    }

    /* Monitor the event loop waits on. */
    public static final Object lock = new Object();
    /* Set under lock by signal() and cleared by the event loop when it wakes. */
    public static boolean signalled;

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
        }

        /* Notify the event loop when we receive a new record. */
        public final void signal() {
            // notifyAll only wakes threads that are already waiting on lock; signalled keeps the
            // signal for a loop that is not waiting yet.
            synchronized (lock) {
                signalled = true;
                lock.notifyAll();
            }
        }

        public final MdmController create(Context context) {
            return getInstance(context);
        }

        /**
         * The service connected: the event loop is woken to send what is pending.
         */
        public final void notifyConnected() {
            signal();
        }

        /**
         * Only the context from the first call is kept. Later contexts are ignored.
         */
        public final MdmController getInstance(Context context) {
            MdmController controller = instance;
            if (controller == null) {
                synchronized (this) {
                    controller = instance;
                    if (controller == null) {
                        controller = new MdmController(context, null);
                        instance = controller;
                    }
                }
            }
            return controller;
        }
    }

    /**
     * Shared by startWorker and stopWorker so they can cancel each other's requests by tag.
     */
    private static final String WORK_TAG = "MDMWatchlogTAG";

    static final String TAG = "MDMController";
}
