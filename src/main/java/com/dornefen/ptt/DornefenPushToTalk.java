/*
 * Application object that starts up the push-to-talk app. onCreate stores the object in a static
 * instance, starts logging, registers an icon font and installs a crash handler that logs,
 * schedules a restart and exits. On Android O and later it also registers the hardware-button
 * receivers at runtime. It then links a sqldrivers directory to the native library directory and
 * loads the license. Static helpers such as getAppComponent and getStringById go through that
 * instance, so they work only after onCreate has run. The dependency component and PTTService are
 * created lazily on first request.
 */
package com.dornefen.ptt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import app.audio.PttUtils;
import app.audio.License;
import app.audio.KeyEventReceiver;
import app.attachment.DiagnosticsLogger;
import app.attachment.LogFile;
import app.di.component.AppGraph;
import app.di.component.AppComponent;
import app.di.module.AppModule;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import androidx.multidex.MultiDexApplication;

import java.io.File;
import com.mikepenz.iconics.Iconics;

/**
 * Main application "Runner"
 *
 */
public class DornefenPushToTalk extends MultiDexApplication {

	/**
	 * Assigned in onCreate, not in the constructor, so it is null until then and every static
	 * helper here depends on it.
	 */
	public static DornefenPushToTalk instance;

	/**
	 * Retrieve our app's component.
	 */
	public AppComponent appComponent;
	
	public PTTService		pttService = null;
	

	/**
	 * The static log level must already lie between 2 and 7 inclusive, or construction throws;
	 * otherwise it is then forced to 4 for the process.
	 */
	public DornefenPushToTalk() 
	{
		// the current log level has to be valid before switching to level 4
		int logLevel = LogFile.logLevel;
		if (logLevel < 2 || logLevel > 7)
		{
			throw new RuntimeException("Invalid log level:4");
		}
		LogFile.logLevel = 4;
		LogFile.logInfo("DornefenPushToTalk", "BUILD_TYPE=releasePublic");
	}

	/**
	 * Goes through getComponent on the static instance, so the first call also builds the graph.
	 */
	public static AppComponent getAppComponent()
	{
		return DornefenPushToTalk.instance.getComponent();
	}

	public static String getStringResource(int id)
	{
		return getStringById(id);
	}

	public static String getStringById(int id)
	{
		return DornefenPushToTalk.instance.getString(id);
	}

	/**
	 * Inject appComponent
	 * @return
	 */
	public AppComponent getComponent()
	{
		// The graph is built once, with an AppModule holding this application, and the same
		// component is returned on later calls.
		if (appComponent == null)
		{
			AppGraph.Builder builder = AppGraph.builder();
			builder.appModule(new AppModule(this));
			appComponent = builder.build();
		}

		return appComponent;
	}
	
	public PTTService getPttService() {
		// Cached after the first non-null result; if getInstance returns null, the next call asks
		// again.
		if (pttService == null)
		{
			pttService = PTTService.getInstance();
		}
		
		return pttService;
	}

	/**
	 * Schedules a restart of the main activity.
	 */
	public final void restartApp()
	{
		Intent intent = new Intent(this, PTTActivity.class);
		// CLEAR_TOP removes activities stacked above an existing PTTActivity; NEW_TASK is required
		// because the start does not come from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// ONE_SHOT lets the pending intent be sent only once, so the alarm launches the activity a
		// single time.
		PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);

		if (alarmManager != null)
		{
			// The system holds the alarm, so it still fires 100 ms later even though the crash
			// path ends the process right after scheduling it.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Set before the rest of setup so that later steps such as License.ensureLoaded can reach
		// the application through the static field.
		instance = this;

		/*
		 * starting logging facilities:
		 */	
		LogFile.init(this);
		DiagnosticsLogger.init(this);

		/**
		 * Initialize ICON library
		 */
		Iconics.init(getApplicationContext());
		Iconics.registerFont(new CommunityMaterial());
		
		// The previous handler is captured before it is replaced so that the crash path can still
		// pass the throwable on to it.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                DornefenPushToTalk.this.uncaughtException(thread, e, defaultHandler);
            }
        });
		
		/*
		 * register global BroadcastReceivers:
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// From Android O, receivers declared in the manifest no longer get most implicit
			// broadcasts, so these are registered at runtime and stay registered for the life of
			// the process.
			registerReceiver(new PttButtonReceiver(), new IntentFilter("cn.ruggear.customkey.MyAction"));

			/*
			 * button "UP" events
			 */
			PttButtonReceiverUp up = new PttButtonReceiverUp();
			// One up-receiver object gets a separate filter for each vendor release action; any of
			// them posts an UpEvent for the selected button.
			registerReceiver(up, new IntentFilter("android.intent.action.EXT_PTT.up"));
			registerReceiver(up, new IntentFilter("unipro.hotkey.ptt.up"));
			registerReceiver(up, new IntentFilter("com.dfl.a9.camup"));
			registerReceiver(up, new IntentFilter("android.intent.action.PTT.up"));
			registerReceiver(up, new IntentFilter("com.sonim.intent.action.PTT_KEY_UP"));
			registerReceiver(up, new IntentFilter("key.dfl.f034.pttup"));
			registerReceiver(up, new IntentFilter("com.elektrobit.pttbutton.PTTBUTTON_UP"));
			registerReceiver(up, new IntentFilter("com.ntdj.ptt_up"));
			registerReceiver(up, new IntentFilter("com.zello.ptt.up"));
			registerReceiver(up, new IntentFilter("com.sdream.ls.PTT.up"));
			registerReceiver(up, new IntentFilter("com.android.ptt.up"));
			registerReceiver(up, new IntentFilter("com.runbo.ptt.key.up"));
			registerReceiver(up, new IntentFilter("com.talkpod.ptt.up"));
			registerReceiver(up, new IntentFilter("com.corget.ptt.up"));
			registerReceiver(up, new IntentFilter("com.android.PTT_KEY_UP"));
			registerReceiver(up, new IntentFilter("com.ainawireless.intent.action.PTT2_UP"));

			/*
			 * button "DOWN" events
			 */
			PttButtonReceiverDown down = new PttButtonReceiverDown();
			// Each action here matches a release action above; both receivers report
			// ButtonRegistry's selected button, not one taken from the intent.
			registerReceiver(down, new IntentFilter("android.intent.action.EXT_PTT.down"));
			registerReceiver(down, new IntentFilter("unipro.hotkey.ptt.down"));
			registerReceiver(down, new IntentFilter("com.dfl.a9.camdown"));
			registerReceiver(down, new IntentFilter("android.intent.action.PTT.down"));
			registerReceiver(down, new IntentFilter("com.sonim.intent.action.PTT_KEY_DOWN"));
			registerReceiver(down, new IntentFilter("key.dfl.f034.pttDown"));
			registerReceiver(down, new IntentFilter("com.elektrobit.pttbutton.PTTBUTTON_DOWN"));
			registerReceiver(down, new IntentFilter("com.ntdj.ptt_down"));
			registerReceiver(down, new IntentFilter("com.zello.ptt.down"));
			registerReceiver(down, new IntentFilter("com.sdream.ls.PTT.down"));
			registerReceiver(down, new IntentFilter("com.android.ptt.down"));
			registerReceiver(down, new IntentFilter("com.runbo.ptt.key.down"));
			registerReceiver(down, new IntentFilter("com.talkpod.ptt.down"));
			registerReceiver(down, new IntentFilter("com.corget.ptt.down"));
			registerReceiver(down, new IntentFilter("com.android.PTT_KEY_DOWN"));
			registerReceiver(down, new IntentFilter("com.ainawireless.intent.action.PTT2_DOWN"));

			// The knob, SOS, shutdown, key-event, replay and slider receivers each register their
			// own action lists through their helper methods.
			new PttChannelKnobReceiverUp().registerReceivers(this);

			new PttChannelKnobReceiverDown().register(this);

			/*
			 * handles: frequency selection device events (e.g. rotate knob)
			 */
			new PttChannelKnobReceiver().register(this);

			/*
			 * handles global PTT SOS button press
			 */
			new PttSosButtonReceiver().registerReceivers(this);

			/*
			 * handles device shutdown
			 */
			new PTTShutdownReceiver().register(this);

			new KeyEventReceiver().register(this);

			new PttReplayButtonReceiver().registerReceivers(this);

			/*
			 * handles global Xcover slider
			 */
			new PttXcoverButtonReceiver().registerReceiver(this);

			/*
			 * handles cyrus hardware button
			 */
			registerReceiver(new PttCyrusReceiver(), new IntentFilter("com.cyrus.intent.action.PTT_BUTTON"));
		}

		
		/*
		 * link sqldrivers to the native library directory:
		 */
		Context app = instance.getApplicationContext();
		File dataDir = new File(app.getApplicationInfo().dataDir);
		// The link is created as sqldrivers inside the app's private data directory.
		File dbDriverDir = new File(dataDir  + "/sqldrivers");

		// delete old link
		LogFile.logVerbose("DornefenPushToTalk", "deleting:" + dbDriverDir.getAbsolutePath());
		// Removes an earlier link or an empty directory so ln -s can create it again; the boolean
		// result is ignored, so a missing entry does no harm.
		dbDriverDir.delete();
		
		File nativeLibDir = new File(app.getApplicationInfo().nativeLibraryDir);
		try
		{
			LogFile.logVerbose("DornefenPushToTalk", "trying to link:" + "ln -s " + nativeLibDir.getAbsoluteFile() + " " + dbDriverDir.getAbsoluteFile());
			// waitFor blocks onCreate until the ln process ends; only an exception from exec or
			// waitFor leads to the error log.
			Runtime.getRuntime().exec("ln -s " + nativeLibDir.getAbsoluteFile() + " " + dbDriverDir.getAbsoluteFile()).waitFor();			
			LogFile.logVerbose("DornefenPushToTalk", "link succesful");
		}
		catch (Exception e)
		{
			LogFile.logError("DornefenPushToTalk", "Could not create symbolic link: " + nativeLibDir.getAbsolutePath() + " -> " + dbDriverDir.getAbsolutePath());
		}

		// Temporary files handled by PttUtils go into the app's cache directory.
		PttUtils.setTemporaryFolder(this.getCacheDir().getAbsolutePath());
		
		/*
		 * End-User License
		 */
		License.ensureLoaded(instance.getApplicationContext());
	}

	/**
	 * Runs on the crashing thread. It logs the throwable and device status, schedules restartApp
	 * before calling the previous handler, then exits with status 1. If the previous handler ends
	 * the process itself, the restart is already scheduled and the exit call is never reached.
	 */
	private void uncaughtException(Thread t, Throwable e, Thread.UncaughtExceptionHandler defaultHandler)
	{
		LogFile.logError("UncaughtException", "{Type} = " + e.toString() + "\n{StackTrace} = " + Log.getStackTraceString(e));
		LogFile.logDebug("UncaughtException", "{Thread} = " + t + " ---\n{Message} = " + e.getMessage());
		LogFile.logDebug("UncaughtException", "{Existing UncaughtExceptionHandler} = " + defaultHandler);
		
		DiagnosticsLogger.logDeviceStatus(this.getApplicationContext());

		restartApp();

		if (defaultHandler != null)
		{
			/*
			 * Delegate to the existing handler (if any)
			 */
			defaultHandler.uncaughtException(t, e);
		}

		System.exit(1);
	}

}
