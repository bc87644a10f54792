/*
 * Exercises the profile settings form: saving a name, a picture and a location, taking a photo
 * from the gallery or a camera, hiding store fields for an unconfirmed user, changing the
 * password, and dropping answers that arrive after the user has left. settings(id) calls
 * loggedInAs(id) and launch, opens the settings from row 6 of the logged-in menu and waits for the
 * form's scroll view, then returns the form's root view. Saves are checked by reading the user's
 * record from the backend. The camera tests register MediaStoreScan and a camera activity before
 * the form opens, because the chooser is built when the photo button is tapped.
 */
package net.lanrivio.sosyopop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanrivio.sosyopop.Activities.MainActivity;
import net.lanrivio.sosyopop.Fragments.ChangePassword;
import net.lanrivio.sosyopop.Fragments.MainFeedFragment;
import net.lanrivio.sosyopop.Fragments.ProfileSettingsFragment;
import net.lanrivio.sosyopop.Slider.SliderSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class SettingsTest extends AppTestBase {

    /**
     * Row 6 of the logged-in menu list is the settings entry; the click passes a null view.
     */
    private void openSettings() {
        ((ListView) MainActivity.sliderMenu.findViewById(R.id.slider_menu_listView)).performItemClick(null, 6, 6);
    }

    private View settings(String id) throws Exception {
        loggedInAs(id);
        launch();
        openSettings();
        // Waits both for the settings fragment and for its scroll view to become VISIBLE, reading
        // that view through the activity.
        waitFor(() -> shown() instanceof ProfileSettingsFragment
                && activity.findViewById(R.id.settings_without_store_scroll).getVisibility() == View.VISIBLE);
        return shown().getView();
    }

    private EditText field(int id) {
        return (EditText) shown().getView().findViewById(id);
    }

    @Test
    public void savesNewNameAndPictureAndTheMenuShowsIt() throws Exception {
        View form = settings("1");
        assertEquals("Moda Butik", text(form, R.id.profile_setting_full_name_editText));
        assertEquals("moda_butik", text(form, R.id.profile_settings_store_user_name_editText));
        // User 1 sees no change-password button, while users 3 and 4 do.
        assertEquals(View.GONE, form.findViewById(R.id.profile_settings_change_password).getVisibility());
        field(R.id.profile_setting_full_name_editText).setText("Moda Butik Yeni");

        click(form, R.id.profile_settings_change_profile_photo_button_without_store);
        // The photo button starts a chooser; answering that same intent with a content Uri whose
        // stream is the stub user-2.png hands the form a picked picture.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri uri = Uri.parse("content://gallery/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream("stubs/backend/pictures/user-2.png"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        // No step runs between the press and the fix, so the fix 41.02, 28.98 is saved with the
        // profile, as the lat,lng check later shows.
        locate(form, () -> { });
        // Waiting for the toast makes sure the fix was taken before the save.
        waitFor(() -> "Konumunuz Alındı".equals(ShadowToast.getTextOfLatestToast()));

        // paused, the menu photo's load stays pending, so the loader still names the URI it was given
        ImageLoader.getInstance().pause();
        click(activity.findViewById(R.id.toolbar), R.id.profile_settings_save);
        // The uploaded picture's path contains "upload-", so this waits until the menu photo has
        // been pointed at the new file.
        waitFor(() -> String.valueOf(ImageLoader.getInstance().getLoadingUriForView(SliderSingleton.slider_profile_photo)).contains("upload-"));
        assertEquals("Moda Butik Yeni", backend.user("1").getString("full_name"));
        String picture = backend.user("1").getString("picture");
        assertTrue(picture, picture.startsWith("/pictures/upload-"));
        assertEquals("41.02,28.98", backend.user("1").getString("lat") + "," + backend.user("1").getString("lng"));
        String shownUri = ImageLoader.getInstance().getLoadingUriForView(SliderSingleton.slider_profile_photo);
        // The menu loads the picture from the server base followed by the stored path.
        assertTrue(shownUri, shownUri.startsWith("http://backend.example" + picture));
    }

    /** Presses the location button, takes the step, then gives a fix. */
    private void locate(View form, Runnable step) {
        // GPS is turned on before the button is pressed; step runs between the press and the fix,
        // so a test can leave the screen while a fix is still pending.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(form, R.id.profile_settings_set_store_location_button);
        step.run();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.02);
        fix.setLongitude(28.98);
        shadowOf(lm).simulateLocation(fix);
    }

    /** A fix or a failed profile answer that comes after the user left the settings is dropped. */
    @Test
    public void answersAfterLeavingTheSettingsAreDropped() throws Exception {
        // First the fix arrives after the settings were popped; then, with the backend down, the
        // settings are opened and popped again, so the profile load fails after the user left.
        // Neither may show a toast or change the screen.
        locate(settings("1"), () -> activity.getFragmentManager().popBackStackImmediate());
        whileBackendDown(() -> {
            openSettings();
            // Runs the pending menu transaction so that the settings are really open before they
            // are popped.
            activity.getFragmentManager().executePendingTransactions();
            activity.getFragmentManager().popBackStackImmediate();
        });
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof MainFeedFragment);
    }

    /** The media store that starting a camera with a file asks to scan it (for a target below R); it keeps the file's Uri. */
    public static class MediaStoreScan extends ContentProvider {
        /**
         * Answers a call with a bundle that holds, under EXTRA_STREAM, the file Uri of the path it
         * was given; the other provider methods do nothing.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The chooser offers each camera with the file that its shot is then read from. */
    @Test
    public void aCameraShotIsReadFromTheFileTheCameraWasHanded() throws Exception {
        shoot(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /** A camera that wrote the file it was handed may answer with no intent at all. */
    @Test
    public void aCameraThatAnswersWithNoIntentGivesItsShotToo() throws Exception {
        shoot(null);
    }

    private void shoot(Intent answer) throws Exception {
        // The provider is registered under MediaStore's authority and the camera for
        // ACTION_IMAGE_CAPTURE before the form opens, so the chooser built on the tap can list
        // that camera.
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Shoot";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        View form = settings("2");
        click(form, R.id.profile_settings_change_profile_photo_button_without_store);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The camera intent is the chooser's first initial intent, and its EXTRA_OUTPUT is the
        // file Uri whose path the stub picture is copied to, as a camera would write it.
        Intent shoot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("camera.app.Shoot", shoot.getComponent().getClassName());
        Uri file = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get("stubs/backend/pictures/user-3.png"), Paths.get(file.getPath()), StandardCopyOption.REPLACE_EXISTING);
        // answer is either a bare capture intent or null, and in both cases the app must read the
        // shot from the handed file, which the save then uploads.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, answer);
        click(activity.findViewById(R.id.toolbar), R.id.profile_settings_save);
        // optString gives "" while no picture is stored, so the wait holds until an upload path
        // appears.
        waitFor(() -> backend.user("2").optString("picture").startsWith("/pictures/upload-"));
    }

    /** Not a confirmed store: the store fields are hidden, and hidden fields are not sent (the server would refuse an empty user name). */
    @Test
    public void noStoreFieldsShownOrSentForAnUnconfirmedUser() throws Exception {
        // User 4 is not a confirmed store: the five store controls are GONE and the
        // change-password button shows.
        View form = settings("4");
        assertEquals("Ayşe Yılmaz", text(form, R.id.profile_setting_full_name_editText));
        for (int id : new int[]{R.id.profile_settings_store_user_name_editText, R.id.profile_settings_explanation_editText,
                R.id.profile_settings_web_adress_editText, R.id.profile_settings_phone_editText, R.id.profile_settings_set_store_location_button})
            assertEquals(View.GONE, form.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.profile_settings_change_password).getVisibility());
        field(R.id.profile_setting_full_name_editText).setText("Ayşe Y.");
        click(activity.findViewById(R.id.toolbar), R.id.profile_settings_save);
        waitFor(() -> backend.user("4").optString("full_name").equals("Ayşe Y."));
        // The phone field was hidden and therefore not sent, so the stored phone keeps its earlier
        // value.
        assertEquals("0532 555 04 04", backend.user("4").getString("phone"));
    }

    private void changePassword() throws Exception {
        // User 3 has the change-password button; its current password is sariyer123.
        View form = settings("3");
        assertEquals(View.VISIBLE, form.findViewById(R.id.profile_settings_change_password).getVisibility());
        click(form, R.id.profile_settings_change_password);
        waitFor(() -> shown() instanceof ChangePassword);
    }

    /**
     * Fills the form's three fields and clicks its button directly, without waiting for anything.
     */
    private void change(String old, String pass, String repeat) {
        field(R.id.old_password_EditText).setText(old);
        field(R.id.new_password_EditText).setText(pass);
        field(R.id.new_password_repeat_EditText).setText(repeat);
        shown().getView().findViewById(R.id.change_passwordButton).performClick();
    }

    @Test
    public void anAnswerAfterLeavingThePasswordFormIsDropped() throws Exception {
        changePassword();
        change("sariyer123", "yeni456", "yeni456");
        // The user leaves right after sending: the server still applies the change, and the later
        // settle() shows that no toast came for it.
        activity.getFragmentManager().popBackStackImmediate();
        waitFor(() -> backend.user("3").optString("password").equals("yeni456"));
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesThePasswordAndTheNewOneLogsIn() throws Exception {
        changePassword();
        change("sariyer123", "yeni456", "yeni456");
        waitFor(() -> "Şifreniz değiştirildi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("yeni456", backend.user("3").getString("password"));
        // Logs in directly against the server, with a form-encoded POST to the login path under
        // the sosyopop.server property, to show that the new password works; the answer must carry
        // user 3's token tok-3.
        HttpURLConnection login = (HttpURLConnection) new URL(System.getProperty("sosyopop.server") + "/api/users/login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("username=sariyer_aksesuar&password=yeni456".getBytes());
        assertTrue(new String(login.getInputStream().readAllBytes()).contains("\"token\":\"tok-3\""));
    }

    /** Requests run one after another, so the server's answer to the last one comes after any earlier one's. */
    @Test
    public void localChecksSendNothingAndAWrongOldPasswordShowsTheServersMessage() throws Exception {
        changePassword();
        // Each case fails a local check, so its toast shows at once with no request: an empty old
        // password, a new password that differs from its repeat, and a new password equal to the
        // current one.
        String[][] cases = {{"", "x1", "x1", "Eski şifrenizi girin"}, {"sariyer123", "x1", "x2", "Şifreler uyuşmuyor."},
                {"sariyer123", "sariyer123", "sariyer123", "Yeni şifreniz mevcut şifrenizle aynı olamaz"}};
        for (String[] c : cases) {
            change(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        change("yanlis", "x1", "x1");
        // Three local toasts came first, so the fourth is the server's answer to the wrong old
        // password, and the stored password is unchanged.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Eski şifreniz yanlış", ShadowToast.getTextOfLatestToast());
        assertEquals("sariyer123", backend.user("3").getString("password"));
    }
}
