package com.dornefen.ptt;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;

import app.mdm.controller.MdmConfigKt;
import app.mdm.controller.MdmController;
import app.mdm.controller.MdmDatabaseHolder;

import com.dornefen.ptt.mdm.db.MDMDataBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Peer;

/**
 * Test rule: the service as the host starts it, logged in with stored credentials, optionally in
 * private calls; process-wide singletons of an earlier test's Application are dropped around it.
 */
public final class RunningService extends ExternalResource {
    public final Application app = RuntimeEnvironment.getApplication();
    public PTTService service;

    @Override
    protected void before() {
        PttPreferences.instance = null;
        MdmController.instance = null;
        MdmDatabaseHolder.database = null;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null); // drops earlier tests' services
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.RECORD_AUDIO");
    }

    @Override
    protected void after() {
        if (service != null && EventBus.getDefault().isRegistered(service)) EventBus.getDefault().unregister(service);
        if (service != null) service.mdmController.stop();
        PttPreferences.instance = null;
        MdmController.instance = null;
        MdmDatabaseHolder.database = null;
        MdmConfigKt.powerEnabled = false;
        MdmConfigKt.batteryEnabled = 0;
    }

    public PTTService start() {
        PttPreferences preferences = PttPreferences.getInstance(app);
        preferences.setUserName("alice");
        preferences.setPassword("secret");
        preferences.commitPreferences();
        workManager();
        service = Robolectric.buildService(PTTService.class).create().get();
        idle();
        return service;
    }

    /** WorkManager's start-up, as the host runs it, for this test's Application (not an earlier one's). */
    public void workManager() {
        Robolectric.setupContentProvider(InitializationProvider.class);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    /** Logged in, with a private call to each of these users, started as a contact row does. */
    public PTTService inCallWith(String... uris) {
        start();
        for (String uri : uris) {
            Peer.provision(uri, uri, false);
            idle();
            service.addUser(service.findUser(uri));
            idle();
        }
        return service;
    }

    /** No screen of the app is in front: the process runs only the service. */
    public void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    public void broadcast(android.content.Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /** The work enqueued under this tag runs, as WorkManager's scheduler starts it (once enqueued). */
    public void runWork(String tag) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        List<WorkInfo> enqueued = new ArrayList<>();
        await(() -> {
            enqueued.clear();
            for (WorkInfo info : workManager.getWorkInfosByTag(tag).get())
                if (info.getState() == WorkInfo.State.ENQUEUED) enqueued.add(info);
            return !enqueued.isEmpty();
        });
        for (WorkInfo info : enqueued)
            workManager.startWork(new StartStopToken(new WorkGenerationalId(info.getId().toString(), 0)));
    }

    /** Waits up to 10 s for work done on background threads. */
    public boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            idle();
        }
        return done.call();
    }

    /** Room refuses the main thread: the MDM database is read from another one. */
    public <T> T mdm(Function<MDMDataBase, T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> query.apply(MdmDatabaseHolder.getDatabase())).get();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
