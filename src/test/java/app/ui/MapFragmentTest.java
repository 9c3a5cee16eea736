/*
 * The tests show MapFragment in a PTTActivity whose PTTService is running, take from
 * SupportMapFragment the OnMapReadyCallbacks it queued, and answer them with a GoogleMap built on
 * a dynamic proxy. recorder makes such proxies and logs every addMarker call into markers,
 * initialise gives recorders to the static setters of play services factories, and pending walks
 * fields by reflection to find the queued callbacks. The order inside a test matters: find the
 * callbacks, set up the factories, then call onMapReady. Only then do the fragment's map calls
 * reach the recorders.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;
import androidx.startup.InitializationProvider;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.goptt.ptt.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import stubs.engine.Peer;

/**
 * Play services' map does not run here: the map fragment cannot load its map, so the map it would
 * hand over is a recorder of the calls made on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class MapFragmentTest {
    /**
     * Filled in call order by every recorder a test creates. JUnit makes a new test instance for
     * each method, so each test starts with an empty list.
     */
    private final List<MarkerOptions> markers = new ArrayList<>();

    /**
     * Each call is answered by its return type. An interface gets a new recorder, so chained calls
     * keep working and any addMarker made through them still lands in markers. boolean, int, float
     * and long get false or zero, and every other type gets null.
     */
    private Object recorder(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // The options are stored before the return value is worked out, so the marker counts
            // even when the returned object is only another recorder.
            if (method.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
            Class<?> r = method.getReturnType();
            if (r.isInterface()) return recorder(r);
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            return null;
        });
    }

    /** Play services' factories get their (remote) delegate through their one interface-typed static setter. */
    private void initialise(Class<?> factory) throws Exception {
        // getMethods lists only public methods, inherited ones included. Each static method with
        // one interface-typed parameter gets its own recorder, and it is invoked with a null
        // receiver because it is static.
        for (Method m : factory.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInterface()) {
                m.invoke(null, recorder(m.getParameterTypes()[0]));
            }
        }
    }

    /** The callbacks SupportMapFragment keeps until its map is loaded. */
    private static List<OnMapReadyCallback> pending(Object holder, int depth) throws Exception {
        // From holder up to just below Object, every declared field is read that is neither static
        // nor primitive. Collections give up their OnMapReadyCallback elements. Other non-null
        // values from the maps packages are searched again with depth minus one. With depth 2,
        // objects three levels deep are scanned, but only the first two levels recurse.
        List<OnMapReadyCallback> found = new ArrayList<>();
        for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields are shared across instances and could hold callbacks from another
                // fragment. Primitives cannot hold a callback.
                if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                // The fields are mostly private, and get fails without this.
                f.setAccessible(true);
                Object value = f.get(holder);
                // The collection test comes before the package test, so a collection from any
                // package is scanned, though only its direct elements.
                if (value instanceof Collection) {
                    for (Object o : (Collection<?>) value) if (o instanceof OnMapReadyCallback) found.add((OnMapReadyCallback) o);
                } else if (value != null && depth > 0 && value.getClass().getName().startsWith("com.google.android.gms.maps")) {
                    found.addAll(pending(value, depth - 1));
                }
            }
        }
        return found;
    }

    @Test
    public void asksForTheMapAndPlacesMarkersForUsersWithAPosition() throws Exception {
        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class).create().start().get();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        Robolectric.buildService(PTTService.class).create();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Bob and Carol are both provisioned with the same presence, but only Bob gets a location,
        // so Carol is there to show that a user without a position gets no marker.
        Peer.provision("sip:bob@ptt", "Bob", false);
        Peer.presence("sip:bob@ptt", 3);
        // 48500000 and 11500000 come back as 48.5 and 11.5 in the marker, which the asserts below
        // check.
        Peer.location("sip:bob@ptt", 48500000, 11500000, 10);
        Peer.provision("sip:carol@ptt", "Carol", false);
        Peer.presence("sip:carol@ptt", 3);

        MapFragment fragment = new MapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        // The idle lets the child SupportMapFragment be created and make its map request.
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment map = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        List<OnMapReadyCallback> asked = pending(map, 2);
        // Exactly one queued callback means the fragment asked for its map once.
        assertEquals(1, asked.size());

        // The factories get recorders before onMapReady runs, so the fragment's calls on them
        // while it places markers and moves the camera return instead of failing.
        initialise(BitmapDescriptorFactory.class);
        initialise(CameraUpdateFactory.class);
        asked.get(0).onMapReady(new GoogleMap((IGoogleMapDelegate) recorder(IGoogleMapDelegate.class)));

        // One marker, Bob's; Carol has no position and is skipped.
        assertEquals(1, markers.size());
        assertEquals("Bob", markers.get(0).getTitle());
        assertEquals(48.5, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(11.5, markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void theMapTypeMenuBeforeTheMapAndASecondViewOfTheTabWaitForTheirOwnMap() throws Exception {
        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class).create().start().get();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        Robolectric.buildService(PTTService.class).create();
        MapFragment fragment = new MapFragment();
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The item is not handled (false) while no map has arrived.
        assertFalse(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.type_satellite))); // the map is not ready yet

        List<OnMapReadyCallback> asked = pending(fragment.getChildFragmentManager().findFragmentById(R.id.map), 2);
        initialise(CameraUpdateFactory.class);
        asked.get(0).onMapReady(new GoogleMap((IGoogleMapDelegate) recorder(IGoogleMapDelegate.class)));
        // Detach and attach rebuild the fragment's view, and with it the child map fragment that
        // the next lookup finds.
        fragments.beginTransaction().detach(fragment).commitNow(); // the tab is swapped out and back
        fragments.beginTransaction().attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        List<OnMapReadyCallback> askedAgain = pending(fragment.getChildFragmentManager().findFragmentById(R.id.map), 2);
        // Removing the callbacks already answered leaves only those queued since the rebuild.
        // Exactly one shows that the new view asked for its own map once.
        askedAgain.removeAll(asked);
        assertEquals(1, askedAgain.size());
    }
}
