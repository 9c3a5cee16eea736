/*
 * Implements AppComponent by wrapping each AppModule provide method in a DoubleCheck provider, so
 * the first get() builds the object and later calls return that same one. Builder must receive an
 * AppModule before build. getPttAudio has no provider of its own and reads the player from the
 * single AudioControl.
 */
package app.di.component;

import android.location.LocationManager;

import app.audio.AudioControl;
import app.audio.Placeholder;
import app.audio.PlaceholderFactory;
import app.audio.PttAudio;
import app.di.module.AppModule;
import app.hardware.InstallerBase;

import com.dornefen.ptt.mdm.db.MDMDataBase;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The component as Dagger generates it: each singleton is made by AppModule on first get() and
 * then kept.
 */
public final class AppGraph implements AppComponent {
    public final Provider<AudioControl> audioControlProvider;
    public final Provider<InstallerBase> installerProvider;
    public final Provider<LocationManager> locationManagerProvider;
    public final Provider<Placeholder> groupRepositoryProvider;
    public final Provider<MDMDataBase> mdmDataBaseProvider;

    private AppGraph(final AppModule appModule) {
        // DoubleCheck memoises with double-checked locking, so concurrent first calls still yield
        // one instance; checkNotNullFromProvides throws NullPointerException if the module returns
        // null.
        this.audioControlProvider = DoubleCheck.provider(new Provider<AudioControl>() {
            @Override
            public AudioControl get() {
                return Preconditions.checkNotNullFromProvides(appModule.provideAudioControl());
            }
        });
        this.installerProvider = DoubleCheck.provider(new Provider<InstallerBase>() {
            @Override
            public InstallerBase get() {
                return Preconditions.checkNotNullFromProvides(appModule.provideInstaller());
            }
        });
        this.locationManagerProvider = DoubleCheck.provider(new Provider<LocationManager>() {
            @Override
            public LocationManager get() {
                return Preconditions.checkNotNullFromProvides(appModule.provideLocationManager());
            }
        });
        // Takes PlaceholderFactory's shared holder instance directly instead of wrapping an
        // AppModule method.
        this.groupRepositoryProvider = PlaceholderFactory.SingletonHolder.INSTANCE;
        this.mdmDataBaseProvider = DoubleCheck.provider(new Provider<MDMDataBase>() {
            @Override
            public MDMDataBase get() {
                return Preconditions.checkNotNullFromProvides(appModule.provideMdmDataBase());
            }
        });
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public AudioControl getAudioControl() {
        return audioControlProvider.get();
    }

    /**
     * The PttAudio that plays through the AudioControl.
     */
    @Override
    public PttAudio getPttAudio() {
        // Goes through audioControlProvider, which builds the AudioControl on the first call, so
        // each result comes from that one AudioControl.
        return audioControlProvider.get().getAudioPlayer();
    }

    @Override
    public InstallerBase getInstaller() {
        return installerProvider.get();
    }

    public static final class Builder {
        private AppModule appModule;

        /**
         * Private, so instances come only from builder().
         */
        private Builder() {
        }

        public Builder appModule(AppModule appModule) {
            // A null module is rejected here at once rather than at build time.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public AppComponent build() {
            // Throws IllegalStateException when appModule was never set.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            return new AppGraph(appModule);
        }
    }

    /**
     * Same as getAudioControl.
     */
    public AudioControl audioControl() {
        return getAudioControl();
    }
}
