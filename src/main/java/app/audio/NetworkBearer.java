/*
 * Steers the device onto one wanted data bearer and tracks whether the active network matches it,
 * then drives the PTT service and the native SIP engine as connectivity changes. applyWantedBearer
 * either switches Wi-Fi to a configured SSID or turns Wi-Fi off and rewrites the preferred APN. It
 * saves what it displaced in wifiBearer and apnBearer, so restoreNetwork can put it back.
 * matchesWantedBearer compares the active NetworkInfo with the wanted bearer and uses the last
 * seen IP to tell a new connection from an existing one. onReceive runs connectivity broadcasts
 * through that check, reports gained, switched or lost connections, and only then records the new
 * network and IP.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.attachment.AppLog;
import app.attachment.DiagnosticsLogger;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSipService;
import com.goptt.ptt.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkBearer extends BroadcastReceiver {
    /**
     * System APN table, searched by the name column to get an APN's _id and apn string.
     */
    public static final Uri carriersUri = Uri.parse("content://telephony/carriers");
    /**
     * Preferred-APN view; writing apn_id here selects which APN row is preferred.
     */
    public static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Only the connectivity and Wi-Fi state actions have a branch in onReceive.
     */
    public static final IntentFilter networkFilter = new IntentFilter() {
        {
            addAction("android.net.wifi.STATE_CHANGE");
            addAction("android.net.conn.CONNECTIVITY_CHANGE");
            addAction("android.intent.action.AIRPLANE_MODE");
        }
    };
    /**
     * Same filter object under a second name, not a copy.
     */
    public static final IntentFilter FILTER = networkFilter;
    /**
     * Preferred APN that applyWantedBearer replaced, kept for restoreNetwork; null when nothing
     * was replaced or once it has been restored.
     */
    public BearerInfo apnBearer;
    public Context context;
    public ConnectivityManager connectivityManager;
    /**
     * Must be a PTTService at run time, because onReceive casts it without checking.
     */
    public BearerHost host;
    public NetworkInfo lastNetworkInfo;
    public WifiManager wifiManager;
    /**
     * Not reference-counted (set on creation), so a single release frees it.
     */
    public WifiManager.WifiLock wifiLock = null;
    public BearerInfo wifiBearer = null;
    /**
     * IP seen at the previous connectivity broadcast; while it is null, matchesWantedBearer treats
     * an APN connection as new.
     */
    public String lastIp = null;
    /**
     * Must be set before applyWantedBearer or matchesWantedBearer, both of which read its type and
     * name.
     */
    public BearerInfo wantedBearer;

    /**
     * Marker type only; the code casts the host to PTTService to call into it.
     */
    public interface BearerHost {
    }

    public boolean requestNetwork() {
        return applyWantedBearer();
    }

    /**
     * Returns true when the wanted bearer is already selected or a switch was issued, and false
     * when no switch could be started. Type 2 needs no change, type 1 takes the Wi-Fi path, and
     * every other type takes the APN path.
     */
    public boolean applyWantedBearer() {
        int wantedType = this.wantedBearer.type;
        if (wantedType == 2) {
            return true;
        }
        if (wantedType == 1) {
            if (!this.wifiManager.isWifiEnabled()) {
                this.wifiManager.setWifiEnabled(true);
            }
            // A new lock is created and acquired each time the Wi-Fi path runs, even when the SSID
            // already matches.
            WifiManager.WifiLock lock = this.wifiManager.createWifiLock("PTT");
            this.wifiLock = lock;
            lock.setReferenceCounted(false);
            this.wifiLock.acquire();
            WifiManager manager = this.wifiManager;
            // SSIDs are compared as plain strings, so the wanted name must be in exactly the form
            // the platform reports.
            if (manager == null || manager.getConnectionInfo() == null || this.wantedBearer.name == null || this.wifiManager.getConnectionInfo().getSSID() == null || !this.wifiManager.getConnectionInfo().getSSID().equals(this.wantedBearer.name)) {
                // Remembers the network being left so that restoreNetwork can reconnect it.
                this.wifiBearer = new BearerInfo(this.context, 1, this.wifiManager.getConnectionInfo().getSSID(), this.wifiManager.getConnectionInfo().getNetworkId());
                // No list yet while Wi-Fi is still being switched on.
                if (this.wifiManager.getConfiguredNetworks() == null) {
                    return false;
                }
                // The first configured network whose SSID equals the wanted name is enabled with
                // disableOthers set to true; if none matches, the result is false.
                for (WifiConfiguration wifiConfiguration : this.wifiManager.getConfiguredNetworks()) {
                    if (wifiConfiguration.SSID.equals(this.wantedBearer.name)) {
                        PttUtils.showToastText(this.context, this.context.getString(R.string.DataBearer_WifiON) + " " + this.wantedBearer.name);
                        return this.wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                    }
                }
                return false;
            }
            return true;
        }
        // APN path: if Wi-Fi is on, its current connection is saved for restoreNetwork before
        // Wi-Fi is switched off.
        if (this.wifiManager.isWifiEnabled()) {
            BearerInfo bearerInfo = new BearerInfo(this.context, 1, this.wifiManager.getConnectionInfo().getSSID(), this.wifiManager.getConnectionInfo().getNetworkId());
            this.wifiBearer = bearerInfo;
            this.wifiManager.setWifiEnabled(false);
            PttUtils.showToast(this.context, R.string.DataBearer_WifiOFF);
        }
        // With no preferred-APN row there is nothing to compare or replace, so the result is
        // false.
        Cursor query = this.context.getContentResolver().query(preferApnUri, new String[]{"name", "_id", "apn"}, null, null, null);
        if (query == null || query.getCount() == 0) {
            if (query != null) {
                query.close();
            }
            return false;
        }
        // Already on the wanted APN, so nothing is saved or changed.
        if (query.moveToNext() && query.getString(0).equals(this.wantedBearer.name)) {
            query.close();
            return true;
        }
        // Saves the current preferred APN's name and _id before it is overwritten.
        this.apnBearer = new BearerInfo(this.context, 0, query.getString(0), query.getInt(1));
        query.close();
        // String.valueOf turns a null wanted name into the text null, so the query does not throw.
        Cursor carrierQuery = this.context.getContentResolver().query(carriersUri, new String[]{"_id", "name"}, "name == ?", new String[]{String.valueOf(this.wantedBearer.name)}, null);
        if (carrierQuery != null && carrierQuery.moveToNext()) {
            AppLog.logDebug("DataBearer", "got APN Id: " + carrierQuery.getInt(0));
            ContentValues contentValues = new ContentValues();
            // Pointing preferapn at the wanted row's _id performs the switch; if names repeat, the
            // first matching row wins.
            contentValues.put("apn_id", Integer.valueOf(carrierQuery.getInt(0)));
            this.context.getContentResolver().update(preferApnUri, contentValues, null, null);
            StringBuilder sb = new StringBuilder();
            sb.append(this.context.getString(R.string.DataBearer_CurrentAPN));
            sb.append(" ");
            sb.append(this.wantedBearer.name);
            PttUtils.showToastText(this.context, sb.toString());
            carrierQuery.close();
            return true;
        }
        // No APN has that name: the result is false, and apnBearer still holds the saved preferred
        // APN.
        if (carrierQuery != null) {
            carrierQuery.close();
            return false;
        }
        return false;
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
     * IPv6. The result is null when there is none or when the lookup throws.
     */
    public static String localIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
            return null;
        } catch (Exception e) {
            AppLog.logError("DataBearer", e.toString());
            return null;
        }
    }

    public void release() {
        restoreNetwork();
    }

    /**
     * Releases the Wi-Fi lock, reconnects the saved Wi-Fi network and reinstates the saved APN.
     * Each saved value is cleared after use, so a second call does nothing.
     */
    public void restoreNetwork() {
        WifiManager.WifiLock currentLock = this.wifiLock;
        if (currentLock != null) {
            currentLock.release();
            this.wifiLock = null;
        }
        if (this.wifiBearer != null) {
            this.wifiManager.setWifiEnabled(true);
            this.wifiManager.enableNetwork(this.wifiBearer.networkId, true);
            StringBuilder sb = new StringBuilder();
            sb.append(this.context.getString(R.string.DataBearer_WifiON));
            sb.append(" ");
            sb.append(this.wifiBearer.name);
            PttUtils.showToastText(this.context, sb.toString());
            this.wifiBearer = null;
        }
        if (this.apnBearer != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("apn_id", Integer.valueOf(this.apnBearer.networkId));
            this.context.getContentResolver().update(preferApnUri, contentValues, null, null);
            StringBuilder apnText = new StringBuilder();
            apnText.append(this.context.getString(R.string.DataBearer_CurrentAPN));
            apnText.append(" ");
            apnText.append(this.apnBearer.name);
            PttUtils.showToastText(this.context, apnText.toString());
            this.apnBearer = null;
        }
    }

    public boolean isConnected() {
        return isActiveBearerWanted();
    }

    public boolean isActiveBearerWanted() {
        AppLog.logDebug("DataBearer", "netManager is: " + this.connectivityManager);
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        AppLog.logDebug("DataBearer", "info is: " + networkInfo);
        return matchesWantedBearer(networkInfo);
    }

    /**
     * Type 2 accepts any connected network, type 1 needs connected Wi-Fi with the wanted SSID,
     * type 0 checks mobile networks against the wanted APN's apn string, and any other type gives
     * false.
     */
    public final boolean matchesWantedBearer(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return false;
        }
        AppLog.logDebug("DataBearer", "Wanted: " + this.wantedBearer);
        AppLog.logDebug("DataBearer", "Network info: is connected: " + networkInfo.isConnected());
        AppLog.logDebug("DataBearer", "Network info: type:         " + networkInfo.getType());
        AppLog.logDebug("DataBearer", "Network info: subtype:      " + networkInfo.getSubtype());
        AppLog.logDebug("DataBearer", "Network info: TypeName:     " + networkInfo.getTypeName());
        AppLog.logDebug("DataBearer", "Network info: SubTypeName:  " + networkInfo.getSubtypeName());
        AppLog.logDebug("DataBearer", "Network info: ExtraInfo:    " + networkInfo.getExtraInfo());
        AppLog.logDebug("DataBearer", "Network info: Reason:       " + networkInfo.getReason());
        AppLog.logDebug("DataBearer", "IP ADDRESS                  :" + localIpAddress());
        // Stays empty for non-Wi-Fi networks or when the SSID lookup throws, so a type 1 match
        // then fails.
        String ssid = "";
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            try {
                ssid = this.wifiManager.getConnectionInfo().getSSID();
                AppLog.logDebug("DataBearer", "Network info: SSID:       " + ssid);
            } catch (Exception e) {
                // SSID not available; compare against the empty string
            }
        }
        int wantedType = this.wantedBearer.type;
        if (wantedType == 2) {
            return networkInfo.isConnected();
        }
        if (wantedType == 1) {
            if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI || !this.wantedBearer.name.equals(ssid)) {
                return false;
            }
            return networkInfo.isConnected();
        }
        if (wantedType == 0) {
            // Resolves the wanted APN name to its apn string, which is then compared with the
            // network's extra info.
            Cursor query = this.context.getContentResolver().query(carriersUri, new String[]{"name", "apn"}, "name == ?", new String[]{String.valueOf(this.wantedBearer.name)}, null);
            if (query != null && query.getCount() != 0) {
                query.moveToNext();
                String apn = query.getString(1);
                query.close();
                // No previous IP means a new connection: it must be mobile or mobile SUPL, carry
                // the wanted apn and be connected.
                if (this.lastIp == null) {
                    AppLog.logDebug("DataBearer", "This is a new connection: last ip was: " + this.lastIp);
                    if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE_SUPL) {
                        AppLog.logDebug("DataBearer", "No TYPE_MOBILE\n");
                        return false;
                    } else if (!apn.equals(networkInfo.getExtraInfo())) {
                        AppLog.logDebug("DataBearer", "Different apn: " + apn + " != " + networkInfo.getExtraInfo());
                        return false;
                    } else {
                        AppLog.logDebug("DataBearer", "Returning is connected: " + networkInfo.isConnected());
                        return networkInfo.isConnected();
                    }
                } else {
                    // With a previous IP, a connected network that keeps the same local IP counts
                    // as the same connection, whatever its type.
                    if (networkInfo.isConnected() && this.lastIp.equals(localIpAddress())) {
                        AppLog.logDebug("DataBearer", "Same IP means same connection ?¿ IP:" + localIpAddress());
                        return true;
                    } else if (networkInfo.getState() != NetworkInfo.State.CONNECTED && networkInfo.getState() != NetworkInfo.State.CONNECTING && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) && !apn.equals(networkInfo.getExtraInfo())) {
                        AppLog.logDebug("DataBearer", "Trying to reconnect to PTT bearer");
                        applyWantedBearer();
                        return false;
                    } else if (networkInfo.getState() == NetworkInfo.State.CONNECTED && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)) {
                        if (apn.equals(networkInfo.getExtraInfo())) {
                            AppLog.logDebug("DataBearer", "Connection restablished with IP: " + localIpAddress() + " old was: " + this.lastIp);
                            return true;
                        }
                    }
                }
                AppLog.logDebug("DataBearer", "No required connection");
            } else if (query != null) {
                query.close();
            }
        }
        return false;
    }

    /**
     * Same as setWantedBearer; neither one applies the new bearer.
     */
    public void setBearerInfo(BearerInfo bearerInfo) {
        setWantedBearer(bearerInfo);
    }

    public void setWantedBearer(BearerInfo bearerInfo) {
        this.wantedBearer = bearerInfo;
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        NetworkInfo activeNetworkInfo;
        // Any other action, such as airplane mode from the filter, is only logged.
        AppLog.logDebug("DataBearer", "Received action " + intent.getAction());
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            if (matchesWantedBearer(activeNetworkInfo)) {
                NetworkInfo networkInfo = this.lastNetworkInfo;
                // A match after no network, or after a disconnected one, is a gained connection.
                // The engine is always told; the service also reports BEARER_CONNECTED and
                // refreshes if SIP is active.
                if (networkInfo == null || !networkInfo.isConnected()) {
                    BearerHost bearerHost = this.host;
                    DiagnosticsLogger.record("Bearer", ((PTTService) bearerHost).networkBearer.wantedBearer.toString());
                    if (((PTTService) bearerHost).getSipService().isActive()) {
                        ((PTTService) bearerHost).notifyStatus("BEARER_CONNECTED", "", "", "");
                        ((PTTService) bearerHost).refreshConnection();
                    }
                    PttpSipService sipService = ((PTTService) bearerHost).getSipService();
                    PttpModuleJNI.PttpSipService_onNetworkConnectionGained(sipService.swigCPtr, sipService);
                } else {
                    NetworkInfo previousInfo = this.lastNetworkInfo;
                    // The same type, local IP and extra info mean nothing changed. Wi-Fi to
                    // mobile, or a new IP on the same APN, counts as a switch.
                    boolean areEqual = (previousInfo.getType() != activeNetworkInfo.getType() || !TextUtils.equals(this.lastIp, localIpAddress()) || !TextUtils.equals(previousInfo.getExtraInfo(), activeNetworkInfo.getExtraInfo())) ? false : true;
                    if (!areEqual) {
                        if (((PTTService) this.host).getSipService().isActive()) {
                            ((PTTService) this.host).refreshConnection();
                        }
                        PttpSipService switchedService = ((PTTService) this.host).getSipService();
                        PttpModuleJNI.PttpSipService_onNetworkConnectionSwitched(switchedService.swigCPtr, switchedService);
                    } else {
                        AppLog.logInfo("DataBearer", "Ignored CONNECTIVITY_ACTION broadcast: Active connection didn't change: was=" + this.lastNetworkInfo + " is=" + activeNetworkInfo);
                    }
                }
            } else {
                // No match, including no active network, is treated as a loss, and the service
                // moves to connection state 2.
                PttpSipService lostService = ((PTTService) this.host).getSipService();
                PttpModuleJNI.PttpSipService_onNetworkConnectionLost(lostService.swigCPtr, lostService);
                PTTService pttService = (PTTService) this.host;
                pttService.notifyStatus("BEARER_WAITING", "", "", "");
                pttService.setConnectionState(2);
            }
            // Stored after the checks above, since both matchesWantedBearer and the switch test
            // read the previous values.
            this.lastNetworkInfo = activeNetworkInfo;
            this.lastIp = localIpAddress();
        } else if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            // Wi-Fi state changes skip the bearer check and only refresh the connection while the
            // service is active.
            PTTService ptt = (PTTService) this.host;
            AppLog.logVerbose("PTTService", "onWifiSwitched");
            if (ptt.isServiceActive()) {
                ptt.refreshConnection();
            }
        }
    }

    /**
     * Only stores state and looks up the managers; it neither applies the bearer nor registers the
     * receiver.
     */
    public NetworkBearer(Context context, BearerHost bearerHost, BearerInfo bearerInfo) {
        this.context = context;
        this.host = bearerHost;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wantedBearer = bearerInfo;
    }
}
