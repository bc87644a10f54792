/*
 * Checks the nearest-stores screen that row 5 of the guest menu opens. With GPS on, it waits for a
 * location fix, lists and marks the stores by distance and starts directions on a swipe; with GPS
 * off, it asks to open the location settings. Location comes from Robolectric's shadow
 * LocationManager, whose GPS provider is set before the screen opens. The list is read one column
 * at a time, and rows are swiped with touch events built by hand.
 */
package net.lanrivio.sosyopop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import net.lanrivio.sosyopop.Activities.MainActivity;
import net.lanrivio.sosyopop.Fragments.NearestFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NearestTest extends AppTestBase {

    /**
     * The provider state is set after launch but before the menu tap, so it is already in place
     * when the nearest screen starts; the returned manager lets a test send a fix or inspect the
     * listeners.
     */
    private LocationManager open(boolean gps) {
        launch();
        LocationManager lm = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        ((ListView) MainActivity.sliderMenu.findViewById(R.id.slider_menu_listView_without_user)).performItemClick(null, 5, 5);
        waitFor(() -> shown() instanceof NearestFragment);
        return lm;
    }

    /**
     * Joins one text view's value from every child currently laid out, each followed by ';', so
     * three rows give "a;b;c;"; rows not on screen do not count.
     */
    private String column(ListView list, int id) {
        String all = "";
        for (int i = 0; i < list.getChildCount(); i++) all += text(list.getChildAt(i), id) + ";";
        return all;
    }

    /** A horizontal drag across a row, from x 400 by dx. */
    private void swipe(ListView list, int row, float dx) {
        View v = list.getChildAt(row);
        // The gesture runs along the row's vertical middle, and y is the same for all three
        // events, so only x moves.
        float y = v.getTop() + v.getHeight() / 2f;
        // Each pair is an action and a multiplier of dx: down at x 400, then move and up at 400 +
        // dx, so dx 300 ends at 700 and -300 at 100; every event uses 0 as both its down time and
        // its event time.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 400 + e[1] * dx, y, 0));
        }
        waitFor(() -> true);
    }

    @Test
    public void aGpsFixListsAndMarksTheNearestStoresAndASwipeStartsDirections() {
        LocationManager lm = open(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0);
        fix.setLongitude(28.97);
        // The fix is sent only after the check for a dialog; the list adapter appears once the
        // screen has this location.
        shadowOf(lm).simulateLocation(fix);
        ListView list = list(R.id.nearest_swipe_listview);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        // Stores come back nearest first, with each distance shown in km to one decimal.
        assertEquals("moda_butik;kadikoy_tasarim;sariyer_aksesuar;", column(list, R.id.map_layout_row_userName));
        assertEquals("1.2 km;5.1 km;19.8 km;", column(list, R.id.map_layout_row_distance));
        assertEquals("Moda Butik", text(list.getChildAt(0), R.id.map_layout_row_fullName));

        GoogleMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
        // One marker per listed store; marker 2 belongs to the farthest store.
        assertEquals(3, map.markers.size());
        assertEquals(41.1671, map.markers.get(2).getPosition().latitude, 1e-4);
        // The camera centres on the user's fix, not on a store.
        assertEquals(41.0, map.cameraTarget.latitude, 1e-4);
        assertEquals(28.97, map.cameraTarget.longitude, 1e-4);
        assertEquals(9, map.cameraZoom, 0); // the farthest store, 19.8 km off, fits in zoom 9's half width

        // A right swipe (dx +300) starts nothing. Only a left swipe starts a directions intent
        // from the fix to row 1's store, and doing it twice shows that the row can be swiped again
        // after the first directions.
        swipe(list, 1, 300);
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (int i = 0; i < 2; i++) {
            swipe(list, 1, -300);
            Intent directions = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, directions.getAction());
            assertEquals("http://maps.google.com/maps?saddr=41.0,28.97&daddr=40.9901,29.0292", directions.getDataString());
        }
    }

    @Test
    public void leavingBeforeAFixStopsAskingForOne() {
        LocationManager lm = open(true);
        // While it waits for a fix, the screen holds a location listener; popping the fragment
        // must remove it.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        activity.getFragmentManager().popBackStackImmediate();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withGpsOffAsksToOpenTheLocationSettings() {
        open(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Pressing the dialog's positive button starts the system location-settings screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
