/*
 * Shows a store's profile: the store itself, then its photos in rows of up to three, loaded one
 * page at a time from the full-profile endpoint. onActivityCreated builds the adapter list with
 * two null entries, the last of which marks the progress row, and requests the first page. The
 * scroll listener asks for the next page only once the last row is visible and the previous
 * response has arrived. Each response raises pageCount, remaps the store on the first page, and
 * inserts rows before the trailing null. The Store object is shared with the adapter and with
 * feeds whose photo has no own user, and is updated in place.
 */
package net.lanrivio.sosyopop.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanrivio.sosyopop.Adapters.ProfileListViewAdapter;
import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Attributes.Photo;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Helper.FragmentHelper;
import net.lanrivio.sosyopop.Helper.LoginHelper;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {

    private Store store;
    private ListView photo_listView;
    /**
     * Each entry is one list row holding up to three feeds; the last entry stays null while more
     * pages may follow.
     */
    private ArrayList<ArrayList<Feed>> adapterList;
    private AsyncRequestHelper profilerequest;
    private ProfileListViewAdapter profileListViewAdapter;

    /**
     * pageLoaded is false while a request is running, which keeps onScroll from starting a second
     * one; pageCount is the next page to ask for.
     */
    private boolean hasNewPhotos = true;
    private boolean pageLoaded = false;
    private int pageCount = 1;

    /**
     * The store is kept in a field, and in the saved state, rather than in fragment arguments and
     * must be non-null. The toolbar, the request URL and photos without their own user all use it.
     */
    public static ProfileFragment newInstance(Store store) {
        ProfileFragment f= new ProfileFragment();
        f.store = store;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that the system recreates gets back what newInstance gave it.
        if (savedInstanceState != null) store = (Store) savedInstanceState.getSerializable("store");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("store", store);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        photo_listView = (ListView) view.findViewById(R.id.profile_layout_photo_listview);
        addInfiniteScrollListener();

        adapterList = new ArrayList<>();
        // Rows are always inserted before the last entry while it is null, so this first null
        // keeps index 0 and the second stays at the end.
        adapterList.add(null);
        adapterList.add(null);

        profileListViewAdapter = new ProfileListViewAdapter(getActivity(), adapterList,store);

        // Inserting rows does not redraw the list by itself; each response ends with one
        // notifyDataSetChanged after all its rows are in place.
        profileListViewAdapter.setNotifyOnChange(false);
        photo_listView.setAdapter(profileListViewAdapter);
        getProfilePhotos();
    }

    @Override
    public void initToolbarView() {
        super.initToolbarView();
        // The base toolbar gets the store's name first; on one's own profile the toolbar is
        // replaced and titled again on the new layout.
        setToolbarTitle(R.id.categories_textView);

        if (LoginHelper.getLoggedInUserId().equals(store.getUserId())) {

            toolbarView=getToolbarViewByLayout(R.layout.toolbar_title_own_profile);

        setToolbarTitle(R.id.toolbar_store_user_name);

        ImageButton    toolbarBackButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_back_button);
            toolbarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();

                }
            });
        ImageButton settingsButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_settings_button);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHelper.gotoProfileSetting(getActivity());
                }
            });


        }


    }

    private void getProfilePhotos(){

        pageLoaded = false;
        if(pageCount == 1)
            store.getPhotoList().clear();


        //HTTP POST DATA
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("page", String.valueOf(pageCount));
        // The caller's own id and token are sent as post data, while the profile being viewed is
        // named by the id in the URL.
        postData.put("user_id", LoginHelper.getLoggedInUserId());
        postData.put("user_token",LoginHelper.getLoggedInUserToken());

        //GET REQUEST
        if(profilerequest != null)
            profilerequest.cancel(true);
        profilerequest = new AsyncRequestHelper(postData, true);
        profilerequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject response) {
                // The counter is raised before parsing, so even a page that fails to parse is not
                // asked for again by scrolling.
                pageCount++;
                pageLoaded = true;

                try {

                    JSONObject storeData = response.getJSONObject("data");
                    JSONArray storePhotos = storeData.getJSONArray("photos");

                    // pageCount is already one ahead here, so 2 means this is the answer to page
                    // 1, the only one that remaps the store.
                    if(pageCount == 2)
                        fillProfileData(storeData);

                    //CREATE ADAPTER LIST ARRANGEMENT 3 ITEM PAIR
                    ArrayList<Feed> feedList = new ArrayList<>();

                    if (storePhotos.length() > 0) {

                        // Photos are grouped in threes as they are read; for example 7 photos give
                        // two full rows in the loop and a row of 1 added after it.
                        for (int i = 0; i < storePhotos.length(); i++) {
                            //LOOP USERS PHOTOS , MAP PHOTOS TO FEED OBJECT
                            JSONObject storePhoto = storePhotos.getJSONObject(i);

                            //MAP USER DATA
                            Store myStore = null;
                            Feed myFeed= new Feed();
                            // A photo carrying its own user object gets a new Store for that user;
                            // any other photo points to the profile's shared store.
                            if (storePhoto.has("user")) {

                                JSONObject photosUser = storePhoto.getJSONObject("user");
                                myStore = new Store();
                                myStore.mapFromData(photosUser);

                            }
                            //MAP PHOTO DATA
                            Photo photo = new Photo();
                            photo.mapFromData(storePhoto);

                            //GET DATA TO LISTPAIR
                            if(myStore != null) {

                                myFeed.setPhoto(photo);
                                myFeed.setStore(myStore);
                            } else {
                                myFeed.setPhoto(photo);
                                myFeed.setStore(store);
                            }

                            feedList.add(myFeed);

                            //SEND LIST PAIR ONLY IF CONTAINS 3 SINGLE DATA
                            if(feedList.size() == 3){
                                addToAdapterList(feedList);
                                feedList = new ArrayList<>();
                            }
                        }

                        //ADD LEFT OVER PHOTOS TO ADAPTER LIST
                        if(feedList.size() > 0)
                            addToAdapterList(feedList);
                    }

                    // A page of fewer than 12 photos, including an empty one, is taken as the
                    // last; a full page of exactly 12 keeps paging, and if the next page is empty
                    // paging ends there.
                    if(storePhotos.length() < 12) {
                        //END OF PHOTO LIST
                        hasNewPhotos = false;

                        //REMOVE PROGRESSBAR FROM ADAPTER LIST
                        adapterList.remove(adapterList.size()-1);

                        //REMOVE INFINITE SCROLL
                        photo_listView.setOnScrollListener(null);
                    }

                    profileListViewAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                    profileListViewAdapter.notifyDataSetChanged();
                }

            }

            // The page counter stays, so scrolling to the end asks for the page again.
            @Override
            public void onError(String error) {
                pageLoaded = true;
            }
        });

        // The request runs asynchronously; the listener above handles the result later.
        profilerequest.execute("https://manage.shop.example/api/users/full-profile/" + store.getUserId());

    }

    private void fillProfileData(JSONObject userData) {
        store.mapFromData(userData);
    }

    private void addInfiniteScrollListener() {
        photo_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The sum equals totalItemCount when the last row, the progress row while paging,
                // is on screen; for example first 5, visible 4, total 9 starts the next page.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && pageLoaded) {
                    if (hasNewPhotos)
                        getProfilePhotos();
                }
            }
        });
    }

    //CHECK WHETHER THERE IS AN PROGRESSBAR ON LAST POSITION OF ADAPTER LIST
    private boolean adapterListHasProgressBar(){
        // The list is never empty here: it starts with two entries and loses at most one, when
        // paging ends, after which nothing more is added.
        return adapterList.get(adapterList.size()-1) == null;
    }

    //ADD NEW FEED TO ADAPTER LIST
    private void addToAdapterList(ArrayList<Feed> list){
        //ADAPTER LIST CAN HAVE A PROGRESSBAR ON LAST POSITION SO ADD NEW DATA TO POSITION TILL PROGRESSBAR
        if (adapterListHasProgressBar())
            adapterList.add(adapterList.size() - 1, list);
        else
            adapterList.add(list);
    }

    /**
     * Stores show their user name and other users their full name; toolbarView must already hold a
     * view with this id.
     */
    private void setToolbarTitle(int id){
        TextView title = (TextView) toolbarView.findViewById(id);
        if (store.isStore())
            title.setText(store.getUserName());
        else
            title.setText(store.getFullName());
    }
}
