/*
 * Map screen that draws the device's own position and other users' positions as markers and keeps
 * them up to date from broadcasts. The receiver is active only between onResume and onPause.
 * Location and presence events call updateMap, which clears the map and adds every marker again; a
 * show-position event stores lastLocation and centres the map there. updateMap, moveCamera, key
 * panning and the map-type menu do nothing while map is null. onCreateView only asks for the map
 * asynchronously, and onDestroyView clears it. Arrow keys pan the camera, and back returns to the
 * call screen.
 */
package app.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.LogFile;
import app.util.ScreenSizeHelper;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpPresenceLocation;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.pttp;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.goptt.ptt.R;

import java.util.ArrayList;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragment extends BaseFragment {
    public static final int defaultZoomLevel = 0;
    /**
     * The position chosen for centring. Markers exactly at this position open their info window,
     * and updateMap centres on it at zoom 15.
     */
    public LatLng lastLocation;
    public GoogleMap map = null;
    /**
     * Registered in onResume and unregistered in onPause, so these actions are handled only while the
     * fragment is resumed.
     */
    public final BroadcastReceiverHelper broadcastReceiver = new BroadcastReceiverHelper() {
        {
            // Priority 1 puts this receiver ahead of default-priority receivers for ordered
            // broadcasts.
            intentFilter.setPriority(1);
            int type = pttp.initMarker;
            // onIntentReceived converts these event codes with the same helper, so registration
            // and matching use identical action strings.
            intentFilter.addAction(PttpModuleJNI.pttp_event_to_str(18));
            intentFilter.addAction(PttpModuleJNI.pttp_event_to_str(19));
            intentFilter.addAction("com.dornefen.ptt.intent.action.MY_LOCATION_CHANGED");
            intentFilter.addAction("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED");
            intentFilter.addAction("com.dornefen.ptt.intent.action.SHOW_POSITION");
        }

		@Override
		public final void onIntentReceived(Intent intent) {
			MapFragment mapFragment = MapFragment.this;

            String action = intent.getAction();
            LogFile.logDebug("MapFragment", "handleBroadcast (): received action " + action);
            int type = pttp.initMarker;

			// Both event codes and the own-location change lead to a full redraw of the markers.
			if (PttpModuleJNI.pttp_event_to_str(18).equals(action) || PttpModuleJNI.pttp_event_to_str(19).equals(action) || "com.dornefen.ptt.intent.action.MY_LOCATION_CHANGED".equals(action)) {
				mapFragment.updateMap();
			}

            else {
                int state = 0;

                if ("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED".equals(action)) {
                    // A missing extra counts as 0. The fragment closes only when the native check
                    // reports the state as a failure.
                    state = intent.getIntExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", 0);
                    if (PttpModuleJNI.PttpSipState_isFailure(state)) {
						mapFragment.finish(true);
					}
				}

                else if ("com.dornefen.ptt.intent.action.SHOW_POSITION".equals(action)) {
                    Location location = (Location) intent.getParcelableExtra("com.dornefen.ptt.map.activity.extra.DEFAULT_POSITON");
                    LatLng latLng = location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
                    mapFragment.lastLocation = latLng;
                    // Zoom 15 is the same level updateMap uses when it centres on lastLocation.
                    mapFragment.moveCamera(latLng, 15);
				}
			}
		}
	};

	public MapFragment() {}

	@Override
	public final String getTitle() {
		return DornefenPushToTalk.getStringById(R.string.Menu_Tab_Map);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogFile.logDebug("MapFragment", "onCreate");
		// Only screen size 3 gets the map layout; every other size uses map_not_available. onCreateView
		// inflates whatever layoutId holds at that time.
		if (ScreenSizeHelper.getScreenSize(getActivity()) == 3) {
			// onCreateView inflates whichever layout is stored here. Only map_ptt gets the options
			// menu.
			this.layoutId = R.layout.map_ptt;
			this.setHasOptionsMenu(true);
		}

        else {
			this.layoutId = R.layout.map_not_available;
			this.setHasOptionsMenu(false);
		}
	}

	@Override
	public final boolean handleKeyUp(int keyCode, KeyEvent event) {
        // Back is handled here and is still passed to the base class below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			PTTActivity pttActivity = getPttActivity();

			if (pttActivity != null) {
				pttActivity.showCallScreen();
			}
		}

        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			GoogleMap currentMap = this.map;
            if (currentMap != null) {
                CameraPosition position;

                position = currentMap.getCameraPosition();

                if (position != null) {
					LatLng latLng = position.target;
					if (latLng != null) {
						// Each arrow key pans the camera by a fixed step
						switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                // Each step is 0.002 degrees. For example, pressing up at latitude
                                // 48.1000 moves the centre to 48.1020.
                                latLng = new LatLng(latLng.latitude + 0.002D, latLng.longitude);
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                latLng = new LatLng(latLng.latitude - 0.002D, latLng.longitude);
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                latLng = new LatLng(latLng.latitude, latLng.longitude - 0.002D);
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                latLng = new LatLng(latLng.latitude, latLng.longitude + 0.002D);
                            default:
                                break;
                        }

                        // The zoom is cut to a whole number, so a zoom of 14.7 becomes 14 after
                        // the pan.
                        this.moveCamera(latLng, (int) position.zoom);
                    }
				}
			}
		}

		super.handleKeyUp(keyCode, event);
		// Always returns false, whichever key was pressed.
		return false;
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first stops items from piling up each time the menu is rebuilt.
		menu.close();
		menu.clear();
		inflater.inflate(R.menu.menu_map, menu);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(this.layoutId, container, false);

        LogFile.logDebug("MapFragment", "onCreateView");

        // A null view skips the map request entirely.
        if (inflatedView == null) {
            return null;
        }

        LogFile.logDebug("MapFragment", "setUpMap");

        // The map is requested only when none is held. A layout without an R.id.map child
        // fragment, such as one lacking the map, makes the lookup return null and skips the
        // request.
        if (this.map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

            if (mapFragment != null) {
                MapReadyCallback callback = new MapReadyCallback(this);
                // getMapAsync hands the GoogleMap to the callback later on the main thread, so map
                // is still null when this method returns.
                mapFragment.getMapAsync(callback);
            }
        }

        return inflatedView;
    }

	public final void moveCamera(LatLng latLng, int zoomLevel) {
        // Logs the map and target even when map is null and no move happens.
        LogFile.logDebug("MapFragment", String.format("moveCamera: %s  %s", this.map, latLng));

        if (this.map != null) {
            // Whole-number zoom levels are widened to the float the camera factory takes.
            float zoom = (float) zoomLevel;
            CameraUpdate cameraUpdate;

			cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
			GoogleMap currentMap = this.map;

            currentMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Centres the map on the service's last own location, when there is one, and redraws.
     */
    public final void showMyLocation() {
        Location location = this.pttService != null ? this.pttService.getLastLocation() : null;
        if (location != null) {
            this.lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }
        this.updateMap();
    }

    public final void updateMap() {
        LogFile.logDebug("MapFragment", "updateMap: " + this.map);

        if (this.map != null) {
            GoogleMap map = this.map;

            // Clearing removes every marker, so repeated calls never stack duplicate markers.
            map.clear();

            if (this.pttService != null) {
                // The own-location marker is added only when the service has a last location.
                Location location = this.pttService.getLastLocation();

                if (location != null) {
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    String title = getString(R.string.MapActivity_me);
                    BitmapDescriptor icon = MapIcons.myLocationIcon;
                    LatLng latLng = new LatLng(lat, lng);
                    MarkerOptions markerOptions = new MarkerOptions();

                    markerOptions.position(latLng);
                    markerOptions.title(title);
                    markerOptions.icon(icon);
                    Marker marker = map.addMarker(markerOptions);

                    // LatLng equality compares exact coordinates, so only a marker at exactly
                    // lastLocation opens its window.
                    if (latLng.equals(this.lastLocation)) {
                        marker.showInfoWindow();
                    }
                }

                for (final PttpUser user : (ArrayList<PttpUser>) (ArrayList) this.pttService.getUsers()) {
                    // Users are skipped when their location is not valid or their presence state
                    // is 0.
                    if (user.getLocation().isValid() && user.getPresence().getState() != 0) {
                        PttpPresenceLocation presenceLocation = user.getLocation();
                        double lat = presenceLocation.getLatitude();

                        // Coordinates are stored in millionths of a degree
                        lat /= 1E6;

                        double lng = presenceLocation.getLongitude();

                        // For example, a stored longitude of 11575382 becomes 11.575382 degrees.
                        lng /= 1E6;

                        String name = user.getName();

                        LatLng latLng = new LatLng(lat, lng);
                        MarkerOptions markerOptions = new MarkerOptions();

                        markerOptions.position(latLng);
                        markerOptions.title(name);
                        int state = user.getPresence().getState();
                        // The icon depends on presence state: 1 gives offline, 2 gives
                        // do-not-disturb, 4 gives emergency, and any other state gives online.
                        BitmapDescriptor icon = state != 1 ? state != 2 ? state != 4 ? MapIcons.onlineIcon : MapIcons.emergencyIcon : MapIcons.dndIcon : MapIcons.offlineIcon;
                        markerOptions.icon(icon);
                        Marker marker = map.addMarker(markerOptions);

                        if (latLng.equals(this.lastLocation)) {
                            marker.showInfoWindow();
                        }
                    }
                }
            }

            // Every redraw centres on lastLocation at zoom 15, so each event moves the camera back
            // there.
            if (this.lastLocation != null) {
                this.moveCamera(this.lastLocation, 15);
            }
        }
    }

    @Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for every item, including the two handled here, which need the map.
		if (this.map == null) {
			return false;
		}
		switch (item.getItemId()) {
            case R.id.type_satellite:
                // The map type stays as set until it is changed again or the map is recreated.
                this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.type_normal:
                this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            default:
                break;
        }
        return false;
	}

	@Override
	public final void onPause() {
        super.onPause();
        LogFile.logDebug("MapFragment", "onPause");
        // Pairs with the registration in onResume.
        this.broadcastReceiver.unregisterFromActivity(this);
    }

    /**
     * The map belongs to this view's map fragment; the next view asks its own map fragment for a
     * new one.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.map = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        LogFile.logDebug("MapFragment", "onResume");
        // The redraw right after registering shows any changes broadcast while the fragment was
        // paused.
        this.broadcastReceiver.registerForActivity(this, "MapFragment");
        this.updateMap();
    }

    /**
     * The descriptors are built once, on first use of this class, and every updateMap call shares
     * them.
     */
    public static class MapIcons {
        public static final BitmapDescriptor myLocationIcon;
        public static final BitmapDescriptor onlineIcon;
        public static final BitmapDescriptor dndIcon;
        public static final BitmapDescriptor emergencyIcon;
        public static final BitmapDescriptor offlineIcon;

        static {
            myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.mylocation);
            onlineIcon = BitmapDescriptorFactory.fromResource(R.drawable.status_online);
            dndIcon = BitmapDescriptorFactory.fromResource(R.drawable.status_dnd);
            emergencyIcon = BitmapDescriptorFactory.fromResource(R.drawable.notification_status_emergency_red);
            offlineIcon = BitmapDescriptorFactory.fromResource(R.drawable.status_offline);
        }
    }
}
