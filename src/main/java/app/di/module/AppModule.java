/*
 * Each provide method builds a new object on every call; AppGraph's providers are what make each
 * one a single instance.
 */
package app.di.module;

import android.content.Context;
import android.location.LocationManager;

import androidx.room.Room;

import app.audio.AudioControl;
import app.audio.RecordedAudioPlayer;
import app.hardware.InstallerBase;
import app.hardware.InstallerSelector;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.mdm.db.MDMDataBase;

/**
 * Makes the application-wide singletons held by AppGraph.
 */
public final class AppModule {
    public final DornefenPushToTalk application;

    public AppModule(DornefenPushToTalk application) {
        this.application = application;
    }

    public AudioControl provideAudioControl() {
        // Each AudioControl is built with its own new RecordedAudioPlayer.
        return new AudioControl(application, new RecordedAudioPlayer());
    }

    /**
     * The installer that fits this device model.
     */
    public InstallerBase provideInstaller() {
        InstallerSelector selector = new InstallerSelector(application);
        // setContext runs on the selected installer with the selector's context before the
        // installer is handed out.
        selector.installer.setContext(selector.context);
        return selector.installer;
    }

    public LocationManager provideLocationManager() {
        return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    public MDMDataBase provideMdmDataBase() {
        // Room only builds the database object here; the file named "MDMDataBase" is opened on
        // first use.
        return Room.databaseBuilder(application, MDMDataBase.class, "MDMDataBase").build();
    }
}
