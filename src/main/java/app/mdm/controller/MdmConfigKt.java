/*
 * Holds the monitoring switches as static fields that the setters change only in memory.
 * saveConfig writes all five to the private "MdmConfig" preferences, under keys equal to the field
 * names.
 */
package app.mdm.controller;

import android.content.Context;
import android.content.SharedPreferences;

public final class MdmConfigKt {
   public static boolean locationOfflineEnabled;
   public static boolean locationEnabled;
   public static boolean powerEnabled;
   public static boolean connectivityEnabled;
   /**
    * Unlike the other switches this is an int, stored with putInt.
    */
   public static int batteryEnabled;
   public static final MdmConfigKt instance = null;
   public static final Object lock = new Object();

   public static final boolean getPowerEnabled() {
      return powerEnabled;
   }

   public static final void setBatteryEnabled(int enabled) {
      batteryEnabled = enabled;
   }

   public static final void saveConfig(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("MdmConfig", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      // Each value uses a fresh editor and apply(), which updates the in-memory preferences at
      // once and writes to disk in the background; nothing reports a failed write.
      editor.putBoolean("locationOfflineEnabled", locationOfflineEnabled).apply();
      editor = preferences.edit();
      editor.putBoolean("locationEnabled", locationEnabled).apply();
      editor = preferences.edit();
      editor.putBoolean("powerEnabled", powerEnabled).apply();
      editor = preferences.edit();
      editor.putBoolean("connectivityEnabled", connectivityEnabled).apply();
      editor = preferences.edit();
      editor.putInt("batteryEnabled", batteryEnabled).apply();
   }

   public static final void setConnectivityEnabled(boolean enabled) {
      connectivityEnabled = enabled;
   }

   public static final void setLocationEnabled(boolean enabled) {
      locationEnabled = enabled;
   }

   public static final void setLocationOfflineEnabled(boolean enabled) {
      locationOfflineEnabled = enabled;
   }

   public static final void setPowerEnabled(boolean enabled) {
      powerEnabled = enabled;
   }
}
