package com.dornefen.ptt.mdm;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.mdm.controller.MdmConfig;
import app.sensor.dao.WatchLogDaoImpl;
import app.sensor.entity.WatchLog;
import app.ptt.util.AppLog;

import com.dornefen.ptt.mdm.db.MDMDataBase;

import e.b0.l_2;
import e.b0.r;
import e.b0.u.k_2;

import j.o.b.e_2;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * Worker that, while MdmConfig.powerEnabled is set, stores a timestamped WatchLog row and then
 * enqueues another run of itself tagged "MDMWatchlogTAG". Runs therefore chain one after another.
 */
public final class WakeLockWorker extends Worker {
    public final Context appContext;

    public final j.c database;

    public final String tag;

    public final long delayMillis;

    public WakeLockWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        e_2.e(context, "context");
        e_2.e(workerParameters, "params");
        this.appContext = context;
        this.tag = "WakeLockWorker";
        this.delayMillis = 5000;
        // The database is opened lazily on first use
        this.database = b.i.d.a.z(() -> MDMDataBase.getDatabase());
    }

    @Override
    public ListenableWorker.Result doWork() throws InterruptedException, ExecutionException {
        // get() blocks until the task ends, so success is returned only after the insert, the
        // sleep and the rescheduling. Exceptions inside the task are caught there and never reach
        // the caller.
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public final void run() {
                MdmConfig instance = MdmConfig.INSTANCE;
                // The sleep below runs while MdmConfig.lock is held, so other holders of the lock
                // can wait up to delayMillis.
                synchronized (MdmConfig.lock) {
                    Exception error = null;
                    try {
                        if (MdmConfig.powerEnabled) {
                            ((MDMDataBase) WakeLockWorker.this.database.getValue()).l(new Runnable() {
                                @Override
                                public final void run() {
                                    WatchLog watchLog = new WatchLog(0, System.currentTimeMillis());
                                    AppLog.logDebug(WakeLockWorker.this.tag, "working... " + watchLog);
                                    ((WatchLogDaoImpl) ((MDMDataBase) WakeLockWorker.this.database.getValue()).watchLogDao()).insert(watchLog);
                                }
                            });
                        }
                        // Spaces runs at least 5000 ms apart, even when nothing is logged.
                        Thread.sleep(WakeLockWorker.this.delayMillis);
                    } catch (Exception e2) {
                        error = e2;
                        AppLog.log(6, WakeLockWorker.this.tag, "working error...", e2);
                    } finally {
                        // Schedule the next run unless the work was cancelled
                        if (!(error instanceof CancellationException)) {
                            k_2 workManager = k_2.c(WakeLockWorker.this.appContext);
                            e_2.d(workManager, "WorkManager.getInstance(context)");
                            workManager.b("MDMWatchlogTAG");
                            r.a builder = new l_2.a(WakeLockWorker.class);
                            builder.c.add("MDMWatchlogTAG");
                            workManager.a(builder.a());
                        }
                    }
                }
            }
        }).get();
        return new ListenableWorker.Result.Success();
    }
}
