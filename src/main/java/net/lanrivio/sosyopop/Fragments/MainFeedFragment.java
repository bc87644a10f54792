/*
 * Shows a pull-to-refresh list of photo feeds that loads page after page as the user scrolls, and
 * fetches popular categories and showcase photos alongside. The feeds list goes to the adapter
 * with a null at its start and, while more pages may come, a null at its end. addToAdapterList
 * inserts entries before that trailing null, and the null is dropped once a page returns fewer
 * than ten entries. getFeeds and the scroll listener hand control back and forth through
 * pageLoaded, hasNewPhotos and pageCount. A pull runs getRefreshFeeds, which rebuilds the list
 * from the server for the pages loaded so far, and every request sends the same seed.
 */
package net.lanrivio.sosyopop.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.lanrivio.sosyopop.Activities.MainActivity;
import net.lanrivio.sosyopop.Adapters.MainFeedAdapter;
import net.lanrivio.sosyopop.Attributes.Category;
import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Attributes.Photo;
import net.lanrivio.sosyopop.Attributes.PhotoFeedBannerAttributes;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Helper.FragmentHelper;
import net.lanrivio.sosyopop.Helper.LoginHelper;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFeedFragment extends BaseFragment {
    private PullToRefreshListView mainFeedListView;
    private ArrayList<Feed> feeds;
    private MainFeedAdapter feedAdapter;

    /**
     * Random value from 0 to 9998, picked once in onActivityCreated and sent with every page and
     * refresh request this fragment makes.
     */
    private String seed;
    /**
     * Date string from the first page's response, which getRefreshFeeds sends back; it stays null
     * until that first page has arrived.
     */
    private String mainFeedDate;
    private ArrayList<Category> popularCategoryList;
    /**
     * Number of the next page to ask for. It grows only after a successful response, so pageCount
     * - 1 counts the pages loaded; after the first page it is 2.
     */
    private int pageCount = 1;
    /**
     * False while a page request is in flight so the scroll listener does not start another; it is
     * set back to true on success and on error.
     */
    private boolean pageLoaded = false;
    /**
     * Becomes false once a page returns fewer than ten entries and is never set back, so infinite
     * scrolling ends for the fragment's life.
     */
    private boolean hasNewPhotos = true;
    private ArrayList<Feed> showcaseFeeds;
    /**
     * Latest page request, kept so a new getFeeds call can cancel it.
     */
    private AsyncRequestHelper mainFeedRequest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        seed = String.valueOf(new Random().nextInt(9999));
        popularCategoryList = new ArrayList<>();
        mainFeedListView = (PullToRefreshListView) getActivity().findViewById(R.id.mainListview);


        mainFeedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getRefreshFeeds();
            }
        });


        addInfiniteScrollListener();
        feeds = new ArrayList<Feed>();
        showcaseFeeds = new ArrayList<Feed>();
        // Leading null placeholder. loadPopularCategories adds a second null two steps below, so
        // the list is [null, null] before getFeeds runs, and that second null is the trailing one
        // addToAdapterList inserts before.
        feeds.add(null);
        feedAdapter = new MainFeedAdapter(getActivity(), feeds, PhotoFeedBannerAttributes.getPhotoFeedBannerAttributes(), popularCategoryList, showcaseFeeds);
        feedAdapter.setNotifyOnChange(false);
        mainFeedListView.getRefreshableView().setAdapter(feedAdapter);
        getShowcaseFeed();
        loadPopularCategories();
        getFeeds();

    }

    @Override
    public void initToolbarView() {
        toolbarView = getToolbarViewByLayout(R.layout.toolbar_main_layout);
        ImageButton searchBtn = (ImageButton) toolbarView.findViewById(R.id.toolbar_search_button);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.openSearch(getActivity());
            }
        });
        ImageButton iconBtn = (ImageButton) toolbarView.findViewById(R.id.slider_open_button);
        iconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sliderMenu.toggle();
            }
        });

    }

    /**
     * Asks for page pageCount and appends its entries. pageLoaded is cleared first, so scroll
     * events that arrive during the request do nothing.
     */
    private void getFeeds() {
        pageLoaded = false;
        HashMap<String, String> postData = new HashMap<>();
        postData.put("seed", seed);
        postData.put("page", String.valueOf(pageCount));
        postData.put("user_id", LoginHelper.getLoggedInUserId());
        // An unfinished earlier page request is cancelled before its replacement starts, so only
        // the newest one delivers.
        if (mainFeedRequest != null) {
            mainFeedRequest.cancel(true);
        }
        mainFeedRequest = new AsyncRequestHelper(postData, true);
        mainFeedRequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                try {
                    // The page counter and pageLoaded are updated before parsing. A response that
                    // fails to parse still advances the page and re-enables scrolling, and the
                    // feeds added before the failure are shown.
                    pageCount++;
                    pageLoaded = true;
                    // pageCount was just incremented, so 2 means this is the answer to page 1, and
                    // its date is kept for refreshes.
                    if (pageCount == 2) {
                        mainFeedDate = data.getString("date");
                    }
                    JSONArray feedDatas = data.getJSONArray("data");
                    if (feedDatas.length() > 0) {
                        for (int i = 0; i < feedDatas.length(); i++) {
                            JSONObject feedData = feedDatas.getJSONObject(i);
                            Feed feed = new Feed();
                            Photo photo = new Photo();
                            photo.mapFromData(feedData);
                            Store store = new Store();

                            store.mapFromData(feedData.getJSONObject("user"));
                            store.setStore(true);
                            store.setConfirmed(true);

                            feed.setPhoto(photo);
                            feed.setStore(store);
                            addToAdapterList(feed);
                            addToAdapterList(feed);
                        }
                    }
                    // A short page ends loading. For example, 7 entries on page 3 drop the
                    // trailing null placeholder and detach the scroll listener. If the last page
                    // holds exactly 10 entries, loading stays on until the next, empty page ends
                    // it.
                    if (feedDatas.length() < 10) {
                        hasNewPhotos = false;
                        feeds.remove(feeds.size() - 1);
                        mainFeedListView.setOnScrollListener(null);
                    }
                    // Notify the adapter that the data changed
                    feedAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    feedAdapter.notifyDataSetChanged();
                }
            }

            // On failure the page counter stays, so scrolling to the end asks for the page again.
            @Override
            public void onError(String error) {
                pageLoaded = true;
            }
        });
        mainFeedRequest.execute("http://backend.example/api/main-feeds");
    }

    /**
     * Rebuilds the list on a pull by asking for pageCount - 1, with the first page's date and the
     * seed; after two pages pageCount is 3, so 2 is sent. pageCount itself is left alone, so later
     * scrolling resumes where it stopped.
     */
    private void getRefreshFeeds() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("page", String.valueOf(pageCount - 1));
        postData.put("mainFeedDate", mainFeedDate);
        postData.put("seed", seed);
        postData.put("user_id", LoginHelper.getLoggedInUserId());
        System.out.println("mainFeedDate" + mainFeedDate);
        System.out.println("seed second" + seed);
        AsyncRequestHelper request = new AsyncRequestHelper(postData, true);
        request.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                try {

                    // The list is emptied and given its leading null, and loadPopularCategories
                    // adds the trailing null and reloads the categories. If parsing then fails,
                    // the list keeps these placeholders and any entries parsed before the failure.
                    feeds.clear();
                    feeds.add(null);
                    loadPopularCategories();
                    JSONArray feedDatas = data.getJSONArray("data");


                    for (int i = 0; i < feedDatas.length(); i++) {
                        JSONObject feedData = feedDatas.getJSONObject(i);
                        Feed feed = new Feed();
                        Photo photo = new Photo();
                        photo.mapFromData(feedData);

                        Store store = new Store();

                        store.mapFromData(feedData.getJSONObject("user"));
                        store.setStore(true);
                        store.setConfirmed(true);

                        feed.setPhoto(photo);
                        feed.setStore(store);
                        addToAdapterList(feed);
                        addToAdapterList(feed);
                    }

                } catch (JSONException e) {
                    // Ignore
                }
                // After the last page no loading row follows, so the trailing null goes again.
                if (!hasNewPhotos) feeds.remove(feeds.size() - 1);
                // Sits outside the try so the pull indicator is dismissed even when parsing fails.
                mainFeedListView.onRefreshComplete();
                // Notify the adapter that the data changed
                feedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                // On error the list is left as it was, and only the pull indicator is dismissed.
                mainFeedListView.onRefreshComplete();
            }
        });
        request.execute("http://backend.example/api/main-feeds/all-new-photos");
    }

    /**
     * Appends a null placeholder to feeds synchronously, then fills popularCategoryList anew when
     * the response arrives.
     */
    private void loadPopularCategories() {
        feeds.add(null);
        AsyncRequestHelper popularCategories = new AsyncRequestHelper(null, false);
        popularCategories.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                try {
                    JSONArray dataArray = data.getJSONArray("data");
                    // Cleared only after the data array is found, so a response without it leaves
                    // the previous categories in place. A failure partway through keeps the
                    // categories parsed so far.
                    popularCategoryList.clear();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject categoryObject = dataArray.getJSONObject(i);
                        Category category = new Category();

                        category.setCategoryId(categoryObject.getString("id"));
                        category.setCategoryName(categoryObject.getString("name"));
                        // The response gives only the icon's file name, which is joined to a fixed
                        // base address.
                        category.setCategoryIcon("http://backend.example/assets/admin/img/categories/popular/" + categoryObject.getString("icon"));
                        category.setScreenName(category.getCategoryName());
                        popularCategoryList.add(category);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
        popularCategories.execute("http://backend.example/api/categories/popular");
    }


    /**
     * Fills showcaseFeeds, the list handed to the adapter, with one Feed per entry, each built the
     * same way as a page entry. Entries are appended, not replaced, on each call.
     */
    private void getShowcaseFeed() {
        HashMap<String, String> showcaseHash = new HashMap<>();
        showcaseHash.put("user_id", LoginHelper.getLoggedInUserId());
        AsyncRequestHelper showcaseRequest = new AsyncRequestHelper(showcaseHash, true);
        showcaseRequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                try {
                    JSONArray dataArray = data.getJSONArray("data");

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject feedData = dataArray.getJSONObject(i);
                        Feed feed = new Feed();

                        Photo photo = new Photo();
                        photo.mapFromData(feedData);

                        Store store = new Store();
                        store.mapFromData(feedData.getJSONObject("user"));
                        store.setStore(true);
                        store.setConfirmed(true);

                        feed.setPhoto(photo);
                        feed.setStore(store);
                        showcaseFeeds.add(feed);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
        showcaseRequest.execute("http://backend.example/api/photos/showcase");
    }


    /**
     * Places a feed just before the trailing null while one exists, so the loading placeholder
     * stays last; once it is gone, feeds are appended. For example, [null, A, null] plus B becomes
     * [null, A, B, null].
     */
    private void addToAdapterList(Feed feed) {
        if (adapterListHasProgressBar()) {
            feeds.add(feeds.size() - 1, feed);
        } else {
            feeds.add(feed);
        }
    }

    /**
     * A null last element is taken to be the loading placeholder. feeds holds at least its leading
     * null whenever this runs, so get never sees an empty list.
     */
    private boolean adapterListHasProgressBar() {
        return feeds.get(feeds.size() - 1) == null;
    }

    private void addInfiniteScrollListener() {
        mainFeedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible; for example, rows 20 to 29 shown out of 30
                // give 20 + 10 == 30. onScroll repeats during scrolling, and the two flags stop it
                // while a page is loading and after the end.
                if (firstVisibleItem + visibleItemCount == totalItemCount && pageLoaded && hasNewPhotos) {
                    getFeeds();
                }
            }
        });
    }
}
