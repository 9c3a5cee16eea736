package app.ui;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import app.attachment.LogFile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import androidx.core.content.ContextCompat;

public final class MapReadyCallback implements OnMapReadyCallback
{
    public final MapFragment fragment;

    public MapReadyCallback(MapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap)
    {
        LogFile.logDebug("MapFragment", "onMapReady");
        // googleMap is stored first. The location layer and showMyLocation follow only when either
        // permission is granted.
        fragment.map = googleMap;
        if (ContextCompat.checkSelfPermission(fragment.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(fragment.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
        {
            GoogleMap map = fragment.map;
            // enables the own location layer of the map; a remote failure is rethrown, so
            // showMyLocation is skipped.
            map.setMyLocationEnabled(true);
            fragment.showMyLocation();
        }
    }
}
