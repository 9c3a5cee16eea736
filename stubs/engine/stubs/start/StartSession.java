/*
 * The start's session: Robolectric creates the Application from the manifest (onCreate as Android runs it);
 * PTTService is started as startService/startForegroundService would and bound where PTTActivity binds it;
 * PTTActivity is launched, and each activity it starts is launched in turn, as Android would. Then it prints
 * what the front window shows and writes a PNG of it. Not a test (surefire does not include stubs.*).
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartSession {

    /** The front window after the start: its activity, its dialog (or null) and the texts it shows. */
    public static final class Screen {
        public Activity activity;
        public Dialog dialog;
        public final List<String> texts = new ArrayList<>();
    }

    @Test
    public void start() throws Exception {
        Screen screen = launch();
        System.out.println("[start] front activity: " + screen.activity.getClass().getName());
        if (screen.dialog != null) {
            System.out.println("[start] dialog: " + screen.dialog.getClass().getName());
        }
        for (String t : screen.texts) {
            System.out.println("[start] shows: " + t);
        }
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        writePng(screen, png);
        System.out.println("[start] wrote " + png.getAbsolutePath());
    }

    /** Application, service, PTTActivity and the activities it starts, as the host runs them. */
    public static Screen launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's external storage is mounted (the app keeps its downloads there).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The host creates the manifest's content providers (WorkManager's start-up among them); Robolectric does not.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        Intent serviceIntent = new Intent(app, PTTService.class);
        PTTService service = Robolectric.buildService(PTTService.class, serviceIntent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, PTTService.class), service.onBind(serviceIntent));
        Activity activity = show(PTTActivity.class, new Intent(app, PTTActivity.class));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = show(activityClass(next), next);
        }
        Screen screen = new Screen();
        screen.activity = activity;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.dialog = dialog;
        }
        collect(activity.getWindow().getDecorView(), screen.texts);
        if (screen.dialog != null) {
            collect(screen.dialog.getWindow().getDecorView(), screen.texts);
        }
        return screen;
    }

    /** As Android runs an activity: one that finishes in onCreate is neither started nor resumed. */
    private static Activity show(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add((view instanceof android.widget.Button ? "[button] " : "") + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void writePng(Screen screen, File png) throws Exception {
        View decor = screen.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (screen.dialog != null) {
            View dialogDecor = screen.dialog.getWindow().getDecorView();
            canvas.drawARGB(128, 0, 0, 0);
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f,
                    (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
