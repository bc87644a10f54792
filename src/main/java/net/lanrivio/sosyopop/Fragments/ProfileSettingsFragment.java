/*
 * Lets the signed-in user view and edit their profile settings and store details, and send the
 * changes to the backend. onActivityCreated binds the views, then asks for the full profile; when
 * the answer arrives it fills the fields into a Store snapshot, sets which fields are visible, and
 * only then wires the photo and password buttons. The location button asks GPS for one fix, kept
 * as latitude and longitude strings, and the photo chooser result is loaded into a bitmap. The
 * toolbar save button builds a map of only the visible fields that differ from the snapshot, plus
 * login credentials and any location, and uploads it with the picture.
 */
package net.lanrivio.sosyopop.Fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanrivio.sosyopop.Activities.MainActivity;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Helper.FragmentHelper;
import net.lanrivio.sosyopop.Helper.HttpFileUpload;
import net.lanrivio.sosyopop.Helper.LoginHelper;
import net.lanrivio.sosyopop.ImageProcessing.LoadPictureHelper;
import net.lanrivio.sosyopop.ImageProcessing.UniversalImage;
import net.lanrivio.sosyopop.LayoutHelper.ImageRounder;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;
import net.lanrivio.sosyopop.Slider.SliderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener itself so that getLocation can pass this fragment straight to the
 * LocationManager.
 */
public class ProfileSettingsFragment extends BaseFragment implements LocationListener{

    private ImageRounder profilePicture;
    private EditText fullNameEditText;
    private EditText userNameEditText;
    private EditText storeBioEditText;
    private EditText webAdressEditText;
    private EditText storePhoneEditText;
    private Button getStoreLocation;
    private Button changeProfilePhotoButton;
    private Button changePasswordButton;
    /**
     * Bitmap picked through the chooser; it stays null until a photo has loaded, and UploadFile
     * passes it as it is.
     */
    private Bitmap picture = null;
    private boolean isPictureChange = false;
    private Button logoutButton;
    private HashMap<String,String> settingsHashmap;
    /**
     * Profile as loaded from the server; fillHashmap compares the edited fields against it, so it
     * must be set before a save.
     */
    private Store store;
    /**
     * Decimal strings from the last GPS fix; they stay null until onLocationChanged runs, and
     * fillHashmap sends each one only when it is non-null.
     */
    private String latitude = null;
    private String longitude = null;
    /**
     * Set only when the location button is tapped, which is why onDestroy checks it for null.
     */
    private LocationManager locationManager;
    private ProgressBar progressBar;
    private ScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the inflated layout in the inherited view field, which onActivityCreated and
        // initLayoutContent read to find child views.
        return (view = inflater.inflate(R.layout.settings_scroll_without_store_layout, container, false));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Must come first, because every later call reads the view fields it assigns.
        initLayoutContent(view);

        // The photo and password buttons are wired inside this request's callback, so they do
        // nothing until the profile has arrived.
        getProfileInfo();

        logout();

        getLocation(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A location asked for and not yet received is no longer wanted once the screen is gone.
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Tells a camera result from a gallery result. The camera intents carry EXTRA_OUTPUT, so a
     * camera may return null data or an intent whose action is ACTION_IMAGE_CAPTURE. Either case
     * reads the file at outputFileUri. Any other data is a gallery pick, read through getData().
     * For example, data with no action and a content URI gives isCamera false and loads that URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final boolean isCamera;
        Activity myActivity = getActivity();
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CAMERA_REQUEST) {
                if(data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                Uri selectedImageUri;
                if (isCamera) {
                    selectedImageUri = outputFileUri;
                } else {
                    if(data == null) {
                        selectedImageUri = null;
                    } else {
                        selectedImageUri = data.getData();
                    }
                }
                // If loading fails, picture keeps its earlier value, isPictureChange is not set,
                // and only a toast is shown.
                try {
                    this.picture = LoadPictureHelper.getPhoto(this.getActivity(),selectedImageUri);
                    profilePicture.setImageBitmap(this.picture);
                    isPictureChange = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(myActivity,"Hata Oluştu",Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    @Override
    public void initToolbarView() {
        this.toolbarView = getToolbarViewByLayout(R.layout.toolbar_settings);

        ImageButton cancelButton = (ImageButton) this.toolbarView.findViewById(R.id.profile_settings_cancel_icon);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ImageButton settingsSaveButton = (ImageButton) this.toolbarView.findViewById(R.id.profile_settings_save);
        settingsSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving reads the store snapshot in fillHashmap, which is only filled after
                // getProfileInfo's request completes.
                UploadFile();
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        System.out.println("latitude " + location.getLatitude());
        System.out.println("longitude " + location.getLongitude());
        // The coordinates are kept as text from String.valueOf on the doubles, so a latitude of
        // 41.5 is sent as "41.5".
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        // Stops updates after the first fix, so each tap of the location button yields a single
        // location.
        locationManager.removeUpdates(this);

        if(longitude != null || latitude != null){
            Toast.makeText(getActivity().getApplicationContext(), "Konumunuz Alındı", Toast.LENGTH_LONG).show();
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
     * Only wires the button. GPS updates start on the tap with a minimum time and distance of 0,
     * so the first fix arrives as soon as possible, and onLocationChanged then unregisters.
     */
    private void getLocation(final LocationListener listener){
        getStoreLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,listener);
            }
        });
    }

    private void getProfileInfo(){
        HashMap<String,String> profileHash = new HashMap<>();
        profileHash.put("page","1");
        // Asks for page "1" of the full profile. Success goes to onRequestComplete; a failure or a
        // missing "data" object ends in onError.
        AsyncRequestHelper profileRequest = new AsyncRequestHelper(profileHash,true);
        profileRequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                try {
                    JSONObject profileData = data.getJSONObject("data");
                    store = new Store();
                    store.mapFromData(profileData);
                    fillSettingsLayout(store);
                    // Swaps the loading indicator for the form only after the fields are filled,
                    // so the user never sees them empty.
                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    setViewsVisibility(store);

                    takePhoto();
                    changePassword();

                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                // Returns if the fragment was detached before the answer came; otherwise it leaves
                // the screen after the toast.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"Hata Oluştu",Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
        });
        profileRequest.execute("http://backend.example/api/users/full-profile/" + LoginHelper.getLoggedInUserId());
    }

    private void fillSettingsLayout(Store store){
        // Loads the picture URL asynchronously into the rounded image view, using the rounding
        // display options.
        ImageLoader.getInstance().displayImage(store.getProfilePicture(),profilePicture, UniversalImage.getRounderOptions());
        fullNameEditText.setText(store.getFullName());
        // Store-only fields are filled only for store accounts; for other accounts they keep the
        // layout's defaults.
        if(store.isStore()){
            userNameEditText.setText(store.getUserName());
            webAdressEditText.setText(store.getWebAdress());
            storeBioEditText.setText(store.getStoreBio());
            storePhoneEditText.setText(store.getPhone());
        }
    }

    private void  initLayoutContent(View settingsLayout){
        profilePicture = (ImageRounder)settingsLayout.findViewById(R.id.profile_settings_profile_photo_imageView_without_store);
        fullNameEditText = (EditText)settingsLayout.findViewById(R.id.profile_setting_full_name_editText);
        userNameEditText = (EditText)settingsLayout.findViewById(R.id.profile_settings_store_user_name_editText);
        webAdressEditText = (EditText)settingsLayout.findViewById(R.id.profile_settings_web_adress_editText);
        storeBioEditText = (EditText)settingsLayout.findViewById(R.id.profile_settings_explanation_editText);
        storePhoneEditText = (EditText)settingsLayout.findViewById(R.id.profile_settings_phone_editText);
        changePasswordButton = (Button) settingsLayout.findViewById(R.id.profile_settings_change_password);
        logoutButton = (Button) settingsLayout.findViewById(R.id.profile_settings_logout_without_store);
        getStoreLocation = (Button)settingsLayout.findViewById(R.id.profile_settings_set_store_location_button);
        changeProfilePhotoButton = (Button)settingsLayout.findViewById(R.id.profile_settings_change_profile_photo_button_without_store);
        // Reads from the view field rather than the parameter; onActivityCreated passes that same
        // view, so both refer to one layout.
        progressBar = (ProgressBar)view.findViewById(R.id.settings_without_store_progressbar);
        scrollView = (ScrollView)view.findViewById(R.id.settings_without_store_scroll);
    }

    private void setViewsVisibility(Store store){
        // Unconfirmed accounts lose the store fields. Because fillHashmap checks isShown, hidden
        // fields are never sent.
        if(!store.isConfirmed()){
            userNameEditText.setVisibility(View.GONE);
            webAdressEditText.setVisibility(View.GONE);
            storeBioEditText.setVisibility(View.GONE);
            storePhoneEditText.setVisibility(View.GONE);
            getStoreLocation.setVisibility(View.GONE);
        }

        // Any membership type other than "normal" hides the password change. equals is called on
        // the server value, so the type is expected to be present.
        if(!store.getMembershipType().equals("normal")){
            changePasswordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Request code for the chooser launched in openImageIntent, checked again in onActivityResult
     * for both camera and gallery picks.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Set before the chooser opens, so that onActivityResult can find a camera photo that came
     * back without data.
     */
    private Uri outputFileUri;
    private void takePhoto(){
        changeProfilePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageIntent();
            }
        });
    }

    private void openImageIntent() {

        // The target file is created under a "MyDir" folder on external storage, with a
        // millisecond timestamp in its name so that each capture gets a new file.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        root.mkdirs();
        final String fname = "img_sosyopop_"+ System.currentTimeMillis() + ".jpg";
        final File sdImageMainDirectory = new File(root, fname);
        outputFileUri = Uri.fromFile(sdImageMainDirectory);
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        // Builds one explicit capture intent per installed camera activity, each told to write to
        // outputFileUri.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The gallery GET_CONTENT intent is the main choice, and the camera intents are added as
        // extra initial entries in the same chooser.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, CAMERA_REQUEST);
    }

    private void changePassword(){
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.gotoChangePassword(getActivity());
            }
        });
    }

    private void logout(){
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out by writing "0" to the stored id and token. commit() writes
                // synchronously, so the values are saved before every fragment is removed.
                MainActivity.sliderMenu = SliderSingleton.sliderMenu(getActivity());
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor preferanceEditor = sharedPreferences.edit();
                preferanceEditor.putString("id","0");
                preferanceEditor.putString("token","0");
                preferanceEditor.commit();
                ((MainActivity)getActivity()).removeAllFragments();
            }
        });
    }

    /**
     * Always sends user_id and user_token. Each text field is added only if it is shown and its
     * text differs from the loaded Store. For example, a full name loaded as "old" and left
     * unchanged adds no full_name key, while editing it to "new" adds full_name=new.
     */
    private HashMap<String,String> fillHashmap(){
        settingsHashmap = new HashMap<>();

        settingsHashmap.put("user_id", LoginHelper.getLoggedInUserId());
        settingsHashmap.put("user_token", LoginHelper.getLoggedInUserToken());

        // isShown is also false when an ancestor is hidden or the view is detached, so such fields
        // are skipped too.
        if(fullNameEditText.isShown()){
            if(!fullNameEditText.getText().toString().equals(store.getFullName())){
                settingsHashmap.put("full_name", fullNameEditText.getText().toString());
            }
        }

        if(userNameEditText.isShown()){
            if(!userNameEditText.getText().toString().equals(store.getUserName())){
                settingsHashmap.put("instagram_username",userNameEditText.getText().toString());
            }
        }

        if(storeBioEditText.isShown()){
            if(!storeBioEditText.getText().toString().equals(store.getStoreBio())){
                settingsHashmap.put("instagram_bio",storeBioEditText.getText().toString());
            }
        }

        if(webAdressEditText.isShown()){
            if(!webAdressEditText.getText().toString().equals(store.getWebAdress())){
                settingsHashmap.put("website",webAdressEditText.getText().toString());
            }
        }

        if(storePhoneEditText.isShown()){
            if(!storePhoneEditText.getText().toString().equals(store.getPhone())){
                settingsHashmap.put("phone", storePhoneEditText.getText().toString());
            }
        }

        // Coordinates are included only after a GPS fix this session, since a fix is what sets
        // them.
        if(latitude != null){
            settingsHashmap.put("lat",latitude);
        }

        if(longitude != null ){
            settingsHashmap.put("lng",longitude);
        }



        return settingsHashmap;
    }

    /**
     * The endpoint URL goes to the constructor, so execute gets an empty string. The bitmap is the
     * one chosen this session, or null if none was.
     */
    public void UploadFile() {
        HttpFileUpload hfu = new HttpFileUpload("https://backend.example/api/users/profile/update",picture,fillHashmap());
        hfu.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                if (getActivity() == null) return;
                try {
                    // The server answers with the picture URL under data. It is sent as a local
                    // "profilePicture-event" broadcast with a "url" extra, for any receiver in
                    // this process.
                    String picture = data.getJSONObject("data").getString("picture");

                    if(picture != null){
                        Intent intent = new Intent("profilePicture-event");
                        // add data
                        intent.putExtra("url", picture);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }

                    // Leaves the screen only on success. If parsing fails, the exception is
                    // printed and the user stays on the form.
                    getActivity().onBackPressed();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                // A failed upload shows a toast and keeps the screen open, so the edits are not
                // lost.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"Hata Oluştu",Toast.LENGTH_LONG).show();
            }
        });

        hfu.execute("");
    }
}
