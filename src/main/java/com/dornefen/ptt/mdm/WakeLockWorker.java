/*
 * Keeps writing timestamped WatchLog rows to the MDM database by running itself again and again
 * through WorkManager. Each run holds MdmConfigKt.lock. If MdmConfigKt.powerEnabled is set, it
 * inserts one row inside a database transaction. It then sleeps five seconds and enqueues a fresh
 * one-time request tagged "MDMWatchlogTAG". doWork hands this body to a single-thread executor and
 * blocks on its Future, so WorkManager's thread is busy for the whole run, sleep included.
 */
package com.dornefen.ptt.mdm;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.mdm.controller.MdmConfigKt;
import app.sensor.entity.WatchLog;
import app.attachment.AppLog;

import com.dornefen.ptt.mdm.db.MDMDataBase;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WakeLockWorker extends Worker {
    public final Context appContext;

    public final Lazy database;

    public final String tag;

    /**
     * Pause taken after each write and before the next request is enqueued, so rows written by
     * this chain are at least 5000 ms apart plus whatever delay WorkManager adds before starting
     * the next run.
     */
    public final long delayMillis;

    public WakeLockWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParameters, "params");
        this.appContext = context;
        this.tag = "WakeLockWorker";
        this.delayMillis = 5000;
        // The database is opened lazily on first use
        this.database = LazyKt.lazy(() -> app.mdm.controller.MdmDatabaseHolder.getDatabase());
    }

    @Override
    public ListenableWorker.Result doWork() {
        // A new executor is made for each run and shut down in the finally block below, so no
        // thread outlives doWork.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
        // The get() at the end of this call blocks doWork until run() returns. Anything that
        // escapes run()'s own catch, such as an exception from the rescheduling in its finally
        // block, comes back as ExecutionException.
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                // The lock stays held across the transaction and the five-second sleep, so any
                // other code synchronizing on MdmConfigKt.lock waits for the whole run.
                synchronized (MdmConfigKt.lock) {
                    Exception error = null;
                    try {
                        // When the flag is off, no row is written but the sleep and the
                        // rescheduling still happen, so the chain keeps checking the flag every
                        // cycle.
                        if (MdmConfigKt.powerEnabled) {
                            ((MDMDataBase) WakeLockWorker.this.database.getValue()).runInTransaction(new Runnable() {
                                @Override
                                public final void run() {
                                    WatchLog watchLog = new WatchLog(0, System.currentTimeMillis());
                                    AppLog.logDebug(WakeLockWorker.this.tag, "working... " + watchLog);
                                    ((MDMDataBase) WakeLockWorker.this.database.getValue()).watchLogDao().insert(watchLog);
                                }
                            });
                        }
                        // An interrupt here is caught below as an ordinary Exception: it is
                        // logged, and since it is not a CancellationException the next run is
                        // still scheduled unless the worker is stopped.
                        Thread.sleep(WakeLockWorker.this.delayMillis);
                    } catch (Exception e) {
                        error = e;
                        AppLog.log(Log.ERROR, WakeLockWorker.this.tag, "working error...", e);
                    } finally {
                        // Schedule the next run unless the work was cancelled or stopped
                        if (!(error instanceof CancellationException) && !WakeLockWorker.this.isStopped()) {
                            WorkManager workManager = WorkManager.getInstance(WakeLockWorker.this.appContext);
                            Intrinsics.checkNotNullExpressionValue(workManager, "WorkManager.getInstance(context)");
                            // Queued work under the tag is cancelled before the new request is
                            // added, so requests with this tag do not pile up.
                            workManager.cancelAllWorkByTag("MDMWatchlogTAG");
                            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WakeLockWorker.class);
                            builder.addTag("MDMWatchlogTAG");
                            workManager.enqueue(builder.build());
                        }
                    }
                }
            }
        }).get();
        } catch (InterruptedException | ExecutionException e) {
            // Failures are wrapped unchecked because doWork cannot declare the checked exceptions
            // thrown by get().
            throw new RuntimeException(e);
        } finally {
            executor.shutdown();
        }
        // Success is returned whatever happened inside the runnable, because the repetition comes
        // from the enqueue in its finally block, not from a retry result.
        return new ListenableWorker.Result.Success();
    }
}
