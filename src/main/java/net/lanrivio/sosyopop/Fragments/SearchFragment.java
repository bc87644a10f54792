/*
 * Searches the backend for users and categories as the user types in a search box in the toolbar.
 * initToolbarView places that box; onActivityCreated expects it to be set already and adds focus
 * and text listeners to it. Each edit clears the current results, and text longer than two
 * characters starts a request after cancelling the previous one. Each response becomes a list of
 * Store objects, with categories carried in the id and name fields, and tapping a row opens either
 * the store or the category.
 */
package net.lanrivio.sosyopop.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanrivio.sosyopop.Adapters.SearchAdapter;
import net.lanrivio.sosyopop.Attributes.Category;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Helper.FragmentHelper;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {
    /**
     * Lives in the toolbar rather than in the fragment layout, so it is found through toolbarView.
     */
    private EditText searchEditText;
    private ListView searchResultListView;
    private ProgressBar progressBar;
    private SearchAdapter searchAdapter;
    /**
     * Backs the current adapter; each successful response replaces the list, and each edit clears
     * it.
     */
    private ArrayList<Store> stores;
    /**
     * The latest request, kept so that a newer query or a short query can cancel it.
     */
    private AsyncRequestHelper searchRequest;
    private ImageLoader imageLoader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (this.view = inflater.inflate(R.layout.search_layout, container, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looks the box up again from the toolbar if it has not been assigned.
        if(searchEditText == null){
            this.searchEditText = (EditText) this.toolbarView.findViewById(R.id.toolbar_search_editText);
        }
        // Once onActivityCreated has added the focus listener, gaining focus here also opens the
        // keyboard.
        searchEditText.requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.search_layout_progress_bar);
        searchResultListView = (ListView) view.findViewById(R.id.search_layout_listView);

        progressBar.setVisibility(View.GONE);

        imageLoader= ImageLoader.getInstance();

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(searchEditText);
                } else {
                    showKeyboard();
                }
            }
        });

        final TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears old results and hides the list on every change, so rows from an earlier
                // query never sit under newer text.
                if (stores != null) {stores.clear();}
                searchResultListView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                // Searches only with three or more characters. For example, "ab" shows nothing and
                // cancels any pending request, while "abc" shows the progress bar and searches.
                if (s.length() > 2) {
                    progressBar.setVisibility(View.VISIBLE);
                    searchResults(s.toString());
                } else if (searchRequest != null) {
                    searchRequest.cancel(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        this.searchEditText.addTextChangedListener(tw);
    }


    private void hideKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Failures are ignored, for example when the fragment has no activity left during
            // teardown.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception ignored) { }
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Sends the text as the "q" parameter and replaces any request still running, so only the
     * latest query can fill the list.
     */
    public void searchResults(String searchInput){
        HashMap<String,String> postData = new HashMap<>();
        postData.put("q",searchInput);

        if(searchRequest != null){
            searchRequest.cancel(true);
        }

        searchRequest = new AsyncRequestHelper(postData,true);
        searchRequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                // The user may have left the search before the answer came.
                if (getActivity() == null) return;
                try {
                    // The code is compared as the string "200"; any other code leaves the list
                    // hidden and the progress bar as it is.
                    if(data.getString("code").equals("200")){

                        stores = new ArrayList<>();

                        JSONArray storesDatas = data.getJSONArray("data");
                        for(int i = 0; i < storesDatas.length(); i++){
                            JSONObject storeData = storesDatas.getJSONObject(i);
                            Store store = new Store();
                            // Category entries keep only their id and name, stored in the user
                            // fields and marked as not a store. All other entries are mapped as
                            // full stores and marked as confirmed stores.
                            if(storeData.getString("type").equals("category")){
                                store.setUserId(storeData.getString("id"));
                                store.setUserName(storeData.getString("name"));
                                store.setStore(false);
                            } else {
                                store.mapFromData(storeData);
                                store.setStore(true);
                                store.setConfirmed(true);
                            }

                            stores.add(store);
                        }

                        // A new adapter is built for each response rather than updating the old
                        // one.
                        searchAdapter = new SearchAdapter(getActivity(),stores,imageLoader);
                        searchResultListView.setAdapter(searchAdapter);
                        searchResultListView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);

                        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Reads the stores field at tap time, so the position indexes the
                                // list shown by the current adapter.
                                Store store = stores.get(position);

                                if(store.isStore()){
                                    FragmentHelper.gotoStore(getActivity(),store);
                                } else {
                                    // Rebuilds a Category from the id and name kept in the user
                                    // fields, using the name as both category name and screen
                                    // name.
                                    Category category = new Category();
                                    category.setCategoryId(store.getUserId());
                                    category.setCategoryName(store.getUserName());
                                    category.setScreenName(store.getUserName());
                                    FragmentHelper.gotoCategory(getActivity(),category);
                                }
                            }
                        });




                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("Request Error : " + e.getMessage());
                    // Parse failures go to the same handler as request errors: the progress bar is
                    // hidden and a toast is shown.
                    onError(e.getMessage());
                }

            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Hata Oluştu", Toast.LENGTH_LONG).show();
            }
        });

        // The search endpoint receives the "q" value built above.
        searchRequest.execute("http://backend.example/api/users/search");
    }

    @Override
    public void initToolbarView() {
        // Runs before onActivityCreated uses searchEditText, which it assigns from this toolbar.
        this.toolbarView = this.getToolbarViewByLayout(R.layout.toolbar_with_search);

        ImageButton backButton = (ImageButton) this.toolbarView.findViewById(R.id.toolbar_search_back_button);
        this.searchEditText = (EditText) this.toolbarView.findViewById(R.id.toolbar_search_editText);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the focus listener before leaving, so focus changes during the exit do
                // not toggle the keyboard again.
                searchEditText.setOnFocusChangeListener(null);
                hideKeyboard(searchEditText);
                getActivity().onBackPressed();
            }
        });
    }
}
