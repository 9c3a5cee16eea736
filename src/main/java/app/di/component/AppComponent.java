package app.di.component;

import app.audio.AudioControl;
import app.audio.PttAudio;
import app.hardware.InstallerBase;

/**
 * The app's component: the singletons shared by the service and the screens.
 */
public interface AppComponent {
    AudioControl getAudioControl();

    PttAudio getPttAudio();

    InstallerBase getInstaller();
}
