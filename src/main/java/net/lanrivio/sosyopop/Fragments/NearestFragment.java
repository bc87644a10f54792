/*
 * Shows stores near the device on a map and in a swipeable list. onActivityCreated either prompts
 * to turn GPS on or calls success, which asks for GPS fixes and sets up the list; onResume calls
 * success again and onPause stops the updates. The first fix in onLocationChanged stops further
 * updates and posts its coordinates through loadNearestStoreList. That response replaces the
 * markers, zooms the map around the device by the distance to the last listed store, and builds
 * the list adapter. stores and distances are parallel lists, so a swiped row's position finds its
 * store for the route handed to a maps viewer.
 */
package net.lanrivio.sosyopop.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.lanrivio.sosyopop.Adapters.NearestAdapter;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Helper.DpConverter;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;
import net.lanrivio.sosyopop.Slider.SliderSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class NearestFragment extends BaseFragment implements LocationListener {


    private MapView mapView;
    private Bundle mBundle;
    private GoogleMap mMap;
    private NearestAdapter nearestAdapter;
    private SwipeListView nearestListView;
    private ImageLoader imageLoader;
    private LocationManager locationManager;
    /**
     * The fix is kept as strings for the request and parsed back to floats for the camera and the
     * route.
     */
    private String ownLatitude, ownLongitude;
    private ArrayList<Store> stores;
    /**
     * Distance labels, one per entry of stores at the same index.
     */
    private ArrayList<String> distances;
    /**
     * Device position from the latest fix; the zoom distance is measured from it.
     */
    private LatLng ownLatLng;
    /**
     * Position of the last store in the latest response.
     */
    private LatLng storeLatLng;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.nearest_layout, container, false);
        // MapsInitializer prepares the maps classes before the MapView is used; a failure here is
        // ignored and setup continues.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
        }
        mapView = (MapView) view.findViewById(R.id.mapView);
        // The MapView needs the fragment's lifecycle calls passed on to it, beginning with
        // onCreate here. onResume, onPause, onDestroy and onLowMemory below pass on the rest.
        mapView.onCreate(savedInstanceState);
        // mMap is read only after onCreate has been passed to the view.
        setUpMapIfNeeded(view);
        mMap.setMyLocationEnabled(true);

        SliderSingleton.menu.addIgnoredView(mapView);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // With GPS off, only the dialog is shown. When the user returns from the settings screen,
        // onResume calls success.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps(getActivity());

        } else {
            success();
        }
    }


    private void success() {
        // Zero time and zero distance ask for every fix, but onLocationChanged unregisters after
        // the first, so each call yields one fix. Registering the same listener again replaces the
        // earlier request, which matters because success runs from both onActivityCreated and
        // onResume.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        nearestListView = (SwipeListView) view.findViewById(R.id.nearest_swipe_listview);
        nearestListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {

                goToMap(position);
                nearestListView.closeAnimate(position);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {

            }

            @Override
            public void onListChanged() {

            }

            @Override
            public void onMove(int position, float x) {

            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
            }

            @Override
            public void onStartClose(int position, boolean right) {
                Log.d("swipe", String.format("onStartClose %d", position));
            }

            @Override
            public void onClickFrontView(int position) {
                Log.d("swipe", String.format("onClickFrontView %d", position));
            }

            @Override
            public void onClickBackView(int position) {

                Log.d("swipe", String.format("onClickBackView %d", position));
            }


            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                nearestAdapter.notifyDataSetChanged();
            }

        });

        //These are the swipe listview settings. you can change these
        //setting as your requirement
        nearestListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        nearestListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        nearestListView.offsetLeftAndRight(DpConverter.convertDpToPixel(190.f, getActivity()));
        nearestListView.setAnimationTime(500);
        nearestListView.setSwipeOpenOnLongPress(true);


    }


    /**
     * Asks whether to turn GPS on; touching outside and the back key do not dismiss it. Yes opens
     * the system location settings, and no leaves the screen through the activity's back action.
     */
    public void buildAlertMessageNoGps(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("GPS kapalı durumda. Açmak ister misiniz ?")
                .setCancelable(false)
                .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                    }
                })
                .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        activity.onBackPressed();
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void initToolbarView() {

        toolbarView = getToolbarViewByLayout(R.layout.base_toolbar);
        TextView titleText = (TextView) toolbarView.findViewById(R.id.categories_textView);
        titleText.setText("En Yakın Mağazalar");
        ImageButton backToolbarButton = (ImageButton) toolbarView.findViewById(R.id.categories_toolbar_back_button);
        backToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().onBackPressed();
            }
        });


    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix is used: updates stop at once and the coordinates go to the store
        // request.
        ownLatitude = String.valueOf(location.getLatitude());
        ownLongitude = String.valueOf(location.getLongitude());
        locationManager.removeUpdates(this);
        ownLatLng = new LatLng(location.getLatitude(), location.getLongitude());


        if (ownLongitude != null || ownLatitude != null) {
            loadNearestStoreList(ownLatitude, ownLongitude);
        }


    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * New stores and distances lists are made for each call, so each response fills its own pair,
     * and the adapter built at the end gets that pair.
     */
    public void loadNearestStoreList(String lat, String lng) {
        HashMap<String, String> nearestHash = new HashMap<>();
        nearestHash.put("lat", lat);
        nearestHash.put("lng", lng);
        stores = new ArrayList<Store>();
        distances = new ArrayList<String>();

        AsyncRequestHelper nearestRequest = new AsyncRequestHelper(nearestHash, true);
        nearestRequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                // The user may have left the screen before the answer came.
                if (getActivity() == null) return;
                // Each answer lists all the nearest stores, so it replaces the markers of the last.
                mMap.clear();
                try {
                    JSONArray nearestDataList = data.getJSONArray("data");
                    for (int i = 0; i < nearestDataList.length(); i++) {

                        JSONObject nearestData = nearestDataList.getJSONObject(i);

                        Store store = new Store();


                        store.mapFromData(nearestData);
                        // Distance arrives as text and gets a km suffix for display, so 1.2 is
                        // shown as 1.2 km.
                        distances.add(nearestData.getString("distance") + " km");


                        // location is a "lat,lng" string whose two parts become the store's
                        // coordinates and its marker; "41.0,29.0" gives 41.0 and 29.0.
                        String[] locationArray = nearestData.getString("location").split(",");

                        store.setLatitude(locationArray[0]);
                        store.setLongitude(locationArray[1]);

                        stores.add(store);
                        setUpMap(Float.parseFloat(locationArray[0]), Float.parseFloat(locationArray[1]));

                    }

                    // Zoom is based on the farthest store, if any
                    if (!stores.isEmpty()) {
                        // The last store in the response's order is the one measured against. Its
                        // distance from ownLatLng, in meters and cut to an int, picks the zoom,
                        // and the camera is centered on the device, not on the stores.
                        float farthestLat = Float.parseFloat(stores.get(stores.size() - 1).getLatitude());
                        float farthestLng = Float.parseFloat(stores.get(stores.size() - 1).getLongitude());
                        storeLatLng = new LatLng(farthestLat, farthestLng);

                        System.out.println("distance : " + CalculationByDistance(ownLatLng, storeLatLng));

                        int zoom = calculateZoomLevel((int) CalculationByDistance(ownLatLng, storeLatLng));


                        centerMap(mMap, Float.parseFloat(ownLatitude), Float.parseFloat(ownLongitude), zoom);
                    }
                    // The adapter is rebuilt for each response with that call's lists. If parsing
                    // fails before this point, markers already placed stay, and the list keeps its
                    // previous adapter.
                    nearestAdapter = new NearestAdapter(getActivity(), stores, imageLoader, distances);
                    nearestListView.setAdapter(nearestAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
        nearestRequest.execute("http://backend.example/api/users/nearby");

    }



    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        success();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // onResume asks for a fix again.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * position indexes stores directly, so it depends on list rows following the order of stores.
     * The route runs from the device's fix (saddr) to the store (daddr) and opens in whichever app
     * handles the address.
     */
    private void goToMap(int position) {
        float storeLat = Float.parseFloat(stores.get(position).getLatitude());
        float storeLong = Float.parseFloat(stores.get(position).getLongitude());
        Uri uri = Uri.parse("http://maps.google.com/maps?saddr=" + Float.parseFloat(ownLatitude) + "," + Float.parseFloat(ownLongitude) + "&daddr=" + storeLat + "," + storeLong);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intent);

    }

    private void setUpMapIfNeeded(View inflatedView) {
        if (mMap == null) {
            // Taken from the MapView once; later calls keep the same map.
            mMap = ((MapView) inflatedView.findViewById(R.id.mapView)).getMap();
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    private void setUpMap(float lat, float lng) {
        mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title("Marker"));
    }

    private void centerMap(GoogleMap map, float lat, float lng, int zoomLevel) {
        // The center is applied at once and the zoom is animated afterwards, so the view first
        // jumps to the device and then zooms.
        final CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
        final CameraUpdate zoom = CameraUpdateFactory.zoomTo(zoomLevel);

        map.moveCamera(center);
        map.animateCamera(zoom);
    }

    /**
     * distance is in meters. metersPerPixel starts at 40075004 / 256 ≈ 156543, zoom 0's, and halves
     * each step while the next zoom's half width of 128 pixels still holds the distance; the step
     * count, the closest zoom that shows a store that far from the centre, is returned. For 1000 m,
     * zoom 14's half width, 156543 / 2^14 × 128 ≈ 1223 m, holds it and zoom 15's 611 m does not, so
     * 14 is returned; a farther store gives a smaller zoom. A distance of 0 gives a zoom past the
     * map's closest, which the map keeps to its closest.
     */
    private int calculateZoomLevel(int distance) {
        double equatorLength = 40075004; // in meters
        double widthInPixels = 256.0;
        double metersPerPixel = equatorLength / widthInPixels;
        int zoomLevel = 1;
        while ((metersPerPixel / 2 * widthInPixels / 2) > distance) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }
        return zoomLevel - 1;
    }


    /**
     * Haversine distance on a sphere of radius 6371 km, returned in meters. For points 0.01 degree
     * of latitude apart, dLat is 0.0001745 rad, a ≈ 7.6e-9 and c ≈ 0.0001745, giving 1.112 km.
     * That is returned as 1112 m, which calculateZoomLevel turns into zoom 14.
     */
    public double CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2)
                * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        // The km value rounded to a whole number, and its remainder by 1000, are only logged; the
        // return value uses the unrounded result.
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(valueResult));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        return Radius * c * 1000;
    }




}
