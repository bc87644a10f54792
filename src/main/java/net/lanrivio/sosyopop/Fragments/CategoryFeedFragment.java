/*
 * Shows a paged list of photo feeds, either for one category or for the showcase, in a
 * pinned-section list. newInstance picks the endpoint and toolbar title, and the saved state
 * carries both across recreation. onActivityCreated builds the list with a single null placeholder
 * at its end and asks for the first page. Each response is parsed into Feed objects, each pairing
 * a Photo with its Store, which are inserted before the placeholder. Reaching the bottom asks for
 * the next page once the previous request has ended, and a page shorter than ten items ends paging
 * by dropping the placeholder and the scroll listener.
 */
package net.lanrivio.sosyopop.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanrivio.sosyopop.Adapters.CategoryAdapter;
import net.lanrivio.sosyopop.Attributes.Category;
import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Attributes.Photo;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Helper.LoginHelper;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFeedFragment extends BaseFragment {

    /**
     * The category id is appended to this in newInstance to form a category's endpoint.
     */
    private static final String categoryURL = "https://manage.shop.example/api/categories/";
    private static final String showcaseURL = "https://manage.shop.example/api/photos/showcase";

    private ArrayList<Feed> feeds;
    private CategoryAdapter categoryAdapter;
    private PinnedSectionListView categoryFeedListView;
    private AsyncRequestHelper loadCategoryFeedRequest;

    /**
     * Endpoint for every page request; set only by newInstance or by the restored state.
     */
    private String url = null;
    private String title;
    /**
     * Cleared once a short page arrives; together with pageLoaded it gates the scroll listener.
     */
    private boolean hasNewPhotos = true;
    /**
     * False while a request is in flight, so repeated onScroll calls at the bottom don't start
     * duplicate requests; set back to true on both success and error.
     */
    private boolean pageLoaded = false;
    /**
     * One-based page number sent with each request; it advances only on a response, never on an
     * error.
     */
    private int pageCount = 1;

    /**
     * For a category with id 7 the requests go to the category URL followed by 7, and the toolbar
     * shows the category's screen name.
     */
    public static CategoryFeedFragment newInstance(Category category) {
        CategoryFeedFragment f = new CategoryFeedFragment();
        f.url = categoryURL + category.getCategoryId();
        f.title = category.getScreenName();

        return f;
    }

    /**
     * Builds the showcase feed with a fixed toolbar title.
     */
    public static CategoryFeedFragment newInstance() {
        CategoryFeedFragment f = new CategoryFeedFragment();
        f.url = showcaseURL;
        f.title = "Vitrin Ürünleri";

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that the system recreates gets back what newInstance gave it.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("title", title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar is inflated without a parent; its title is filled in onActivityCreated.
        toolbarView = inflater.inflate(R.layout.base_toolbar, null);
        return view = inflater.inflate(R.layout.category_feed_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView toolbarTitle = (TextView) toolbarView.findViewById(R.id.categories_textView);
        toolbarTitle.setText(title);

        categoryFeedListView = (PinnedSectionListView) this.view.findViewById(R.id.category_feed_listview);

        addInfiniteScrollListener();

        // A trailing null entry stands for the loading progress row
        feeds = new ArrayList<>();
        feeds.add(null);
        categoryAdapter = new CategoryAdapter(getActivity(), feeds);
        // Automatic notification is off, so every change to feeds must be followed by
        // notifyDataSetChanged, as the request callback does on both success and parse failure.
        categoryAdapter.setNotifyOnChange(false);

        categoryFeedListView.setAdapter(categoryAdapter);

        // The first request goes out with pageCount still at 1.
        getFeeds(url);
    }

    private void getFeeds(String url) {
        // Blocks the scroll listener from starting another request until this one answers.
        pageLoaded = false;

        final HashMap<String, String> postData = new HashMap<>();
        postData.put("page", String.valueOf(pageCount));
        postData.put("user_id", LoginHelper.getLoggedInUserId());
        postData.put("user_token", LoginHelper.getLoggedInUserToken());

        // Only one request is kept live; a new page request cancels any that is still running.
        if (loadCategoryFeedRequest != null)
            loadCategoryFeedRequest.cancel(true);

        loadCategoryFeedRequest = new AsyncRequestHelper(postData, true);
        loadCategoryFeedRequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                // The page number advances as soon as any response arrives, before parsing, so a
                // response that fails to parse is still skipped past, its feeds read so far shown.
                pageCount++;
                pageLoaded = true;

                try {
                    // Items are expected under "data"; a missing key throws JSONException, and the
                    // catch still refreshes the list.
                    JSONArray feedDatas = data.getJSONArray("data");
                    if (feedDatas.length() > 0) {
                        for (int i = 0; i < feedDatas.length(); i++) {
                            JSONObject feedData = feedDatas.getJSONObject(i);

                            Feed feed = new Feed();
                            Photo photo = new Photo();
                            photo.mapFromData(feedData);

                            Store store = new Store();
                            // The store comes from the item's nested "user" object and is always
                            // flagged as a confirmed store.
                            store.mapFromData(feedData.getJSONObject("user"));
                            store.setStore(true);
                            store.setConfirmed(true);

                            feed.setPhoto(photo);
                            feed.setStore(store);

                            if (feeds.size() > 0) {
                                addToAdapterList(feed);
                                addToAdapterList(feed);
                            }
                        }
                    }

                    // Fewer than a full page means there is nothing more to load
                    if (feedDatas.length() < 10) {
                        hasNewPhotos = false;
                        // While paging is active the last entry is the null placeholder, so this
                        // drops the progress row. For example, a page with 4 items gives 4 < 10,
                        // so the row goes and the listener is detached, ending further requests.
                        feeds.remove(feeds.size() - 1);
                        categoryFeedListView.setOnScrollListener(null);
                    }

                    categoryAdapter.notifyDataSetChanged();

                } catch (JSONException jsone) {
                    categoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                System.out.println("error " + error);
                // The page counter stays, so scrolling to the end asks for the page again.
                pageLoaded = true;
            }
        });

        loadCategoryFeedRequest.execute(url);
    }

    private void addInfiniteScrollListener() {
        categoryFeedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row, placeholder included, is on screen: first visible 5
                // plus 6 visible equals a total of 11, so the next page is requested, but only if
                // the previous request has ended and more photos are expected.
                if (firstVisibleItem + visibleItemCount == totalItemCount && pageLoaded && hasNewPhotos) {
                    getFeeds(url);
                }
            }
        });
    }

    /**
     * Keeps the placeholder last: with [a, b, null] the feed goes in at index 2, giving [a, b,
     * feed, null]; without a placeholder it is simply appended.
     */
    private void addToAdapterList(Feed feed) {
        if (adapterListHasProgressBar())
            feeds.add(feeds.size() - 1, feed);
        else
            feeds.add(feed);
    }

    /**
     * True when the last element is the null progress entry; get(-1) throws on an empty list, so
     * callers check the size first.
     */
    private boolean adapterListHasProgressBar() {
        return (feeds.get(feeds.size() - 1) == null);
    }
}
