package app.ui;

import android.os.RemoteException;

import app.attachment.LogFile;
import b.f.a.b.i.a;
import b.f.a.b.i.c;

public final class MapReadyCallback implements c
{
    public final MapFragment fragment;

    public MapReadyCallback(MapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void a(a googleMap)
    {
        LogFile.logDebug("MapFragment", "onMapReady");
        // googleMap is stored first. The location layer and showMyLocation follow only when either
        // check returns 0.
        fragment.googleMap = googleMap;
        if (e.h.e.a.a(fragment.getPttContext(), "android.permission.ACCESS_FINE_LOCATION") == 0
                || e.h.e.a.a(fragment.getPttContext(), "android.permission.ACCESS_COARSE_LOCATION") == 0)
        {
            a map = fragment.googleMap;
            try
            {
                // enables the own location layer of the map
                map.a.Y(true);
            }
            catch (RemoteException ex)
            {
                // A RemoteException is rethrown, so showMyLocation is skipped.
                throw new b.f.a.b.i.f.d_2(ex);
            }
            fragment.showMyLocation();
        }
    }
}
