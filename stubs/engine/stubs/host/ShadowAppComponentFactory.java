package stubs.host;

import android.app.AppComponentFactory;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for parts of the host (Android) that Robolectric leaves out, set up just before the Application is made:
 * the package manager gives every app a native library directory (ApplicationInfo.nativeLibraryDir, where
 * libpttp.so would lie): here the "lib" folder of the app's data directory; and the device's media player plays
 * any sound it is given, where Robolectric's plays only media it has been told of. Otherwise the application is
 * made as AppComponentFactory makes it.
 */
@Implements(AppComponentFactory.class)
public class ShadowAppComponentFactory {

    @Implementation
    protected Application instantiateApplication(ClassLoader cl, String className) throws ReflectiveOperationException {
        ApplicationInfo info = ReflectionHelpers.callStaticMethod(
                Class.forName("org.robolectric.shadows.ShadowActivityThread"), "getApplicationInfo");
        if (info != null && info.nativeLibraryDir == null) {
            File lib = new File(info.dataDir, "lib");
            lib.mkdirs();
            info.nativeLibraryDir = lib.getAbsolutePath();
        }
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        return (Application) cl.loadClass(className).getDeclaredConstructor().newInstance();
    }
}
