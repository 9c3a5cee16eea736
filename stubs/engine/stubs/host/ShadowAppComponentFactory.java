package stubs.host;

import android.app.AppComponentFactory;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the host's (Android's) package installer: on a device the package manager gives every app a native
 * library directory (ApplicationInfo.nativeLibraryDir, where libpttp.so would lie), which Robolectric leaves unset.
 * Just before the Application is made, it is set to the "lib" folder of the app's data directory. Otherwise the
 * application is made as AppComponentFactory makes it.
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
        return (Application) cl.loadClass(className).getDeclaredConstructor().newInstance();
    }
}
