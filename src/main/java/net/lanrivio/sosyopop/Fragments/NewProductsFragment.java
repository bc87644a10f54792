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
import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Attributes.Photo;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of the newest photos, each as a header row with its store and a photo row. A further
 * page loads when the last row becomes visible.
 */
public class NewProductsFragment extends BaseFragment {

    private AsyncRequestHelper loadFeedRequest;
    private PinnedSectionListView feedListView;
    private CategoryAdapter feedAdapter;

    private boolean hasNewPhotos = true;
    private boolean pageLoaded = false;
    private int pageCount = 1;
    private ArrayList<Feed> feeds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toolbarView = inflater.inflate(R.layout.base_toolbar, null);
        view = inflater.inflate(R.layout.category_feed_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView) toolbarView.findViewById(R.id.categories_textView)).setText("Yeni Ürünler");
        feedListView = (PinnedSectionListView) view.findViewById(R.id.category_feed_listview);
        addInfiniteScrollListener();

        feeds = new ArrayList<>();
        // A null entry stands for the progress bar row. It stays last while more pages may follow,
        // and new feeds are inserted before it. It is removed once a short page arrives.
        feeds.add(null);

        feedAdapter = new CategoryAdapter(getActivity(), feeds);

        // List changes are batched, and one notifyDataSetChanged call follows each processed page.
        feedAdapter.setNotifyOnChange(false);
        feedListView.setAdapter(feedAdapter);

        getFeeds();
    }

    private void getFeeds() {
        pageLoaded = false;

        //HTTP POST DATA
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("page", String.valueOf(pageCount));

        //GET REQUEST
        if(loadFeedRequest != null)
            loadFeedRequest.cancel(true);
        // Any earlier page request is cancelled, so at most one is in flight.
        loadFeedRequest = new AsyncRequestHelper(postData, true);
        loadFeedRequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject jsonObject) {
                // The counter only advances when a response arrives, so a cancelled request asks
                // for the same page again.
                pageCount++;
                pageLoaded = true;

                try {
                    JSONArray feedDatas = jsonObject.getJSONArray("data");

                    if (feedDatas.length() > 0) {
                        for (int i = 0; i < feedDatas.length(); i++) {
                            JSONObject feedData = feedDatas.getJSONObject(i);
                            Feed feed = new Feed();

                            //MAP PHOTO DATA
                            Photo photo = new Photo();
                            photo.mapFromData(feedData);

                            //MAP USER DATA
                            Store store = new Store();
                            // A photo without a "user" object throws here, and the catch below
                            // ends processing of the rest of that page and shows what was read.
                            store.mapFromData(feedData.getJSONObject("user"));

                            store.setStore(true);
                            store.setConfirmed(true);

                            //SET FEED DATA
                            feed.setPhoto(photo);
                            feed.setStore(store);

                            //ADD TO ADAPTER LIST: ONE ENTRY FOR THE HEADER ROW, ONE FOR THE PHOTO ROW
                            if(feeds.size() > 0) {
                                addToAdapterList(feed);
                                addToAdapterList(feed);
                            }
                        }
                    }

                    // A full page holds 10 entries, and fewer marks the last one. If the final
                    // page has exactly 10, the next request returns 0 and ends the list.
                    if(feedDatas.length() < 10) {
                        //END OF PHOTO LIST
                        hasNewPhotos = false;

                        //REMOVE PROGRESSBAR FROM ADAPTER LIST
                        feeds.remove(feeds.size()-1);

                        //REMOVE INFINITE SCROLL
                        feedListView.setOnScrollListener(null);

                    }

                    feedAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    feedAdapter.notifyDataSetChanged();
                }
            }

            // The page counter stays, so scrolling to the end asks for the page again.
            @Override
            public void onError(String error) {
                pageLoaded = true;
            }
        });
        loadFeedRequest.execute("http://manage.shop.example/api/photos/newest");
    }

    private void addInfiniteScrollListener() {
        feedListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // onScroll fires repeatedly while the end is visible. pageLoaded stays false until
                // the pending response arrives, so only one request starts per page.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && pageLoaded) {
                    if (hasNewPhotos)
                        getFeeds();
                }
            }
        });
    }

    //CHECK WHETHER THERE IS AN PROGRESSBAR ON LAST POSITION OF ADAPTER LIST
    private boolean adapterListHasProgressBar(){
        // Expects feeds to be non-empty, since get(-1) throws.
        return feeds.get(feeds.size()-1) == null;
    }

    //ADD NEW FEED TO ADAPTER LIST
    private void addToAdapterList(Feed feed){
        //ADAPTER LIST CAN HAVE A PROGRESSBAR ON LAST POSITION SO ADD NEW DATA TO POSITION TILL PROGRESSBAR
        if (adapterListHasProgressBar())
            feeds.add(feeds.size() - 1, feed);
        else
            feeds.add(feed);
    }
}
