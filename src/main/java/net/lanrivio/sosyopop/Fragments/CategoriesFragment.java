/*
 * Lists the backend's categories by name and opens a category's feed on tap. After BaseFragment
 * has set up the toolbar, onActivityCreated titles it, wires the click handler, then starts a GET.
 * The answer's "data" array fills the categories field and a parallel list of names for a simple
 * adapter, so row i of the list is categories.get(i).
 */
package net.lanrivio.sosyopop.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanrivio.sosyopop.Attributes.Category;
import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Helper.FragmentHelper;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every category by name; a tap opens its feed.
 */
public class CategoriesFragment extends BaseFragment {
    /**
     * Shared by the click handler and the request callback; it must stay in the same order as the
     * shown names.
     */
    private final ArrayList<Category> categories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.categories_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super must run first, since it inflates toolbarView, which the next line uses.
        super.onActivityCreated(savedInstanceState);
        ((TextView) toolbarView.findViewById(R.id.categories_textView)).setText("Kategoriler");
        final ListView listView = (ListView) view.findViewById(R.id.categories_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position is used directly as an index into categories, which holds only
                // because names and categories are filled together.
                FragmentHelper.gotoCategory(getActivity(), categories.get(position));
            }
        });
        AsyncRequestHelper categoriesRequest = new AsyncRequestHelper(null, false);
        categoriesRequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                ArrayList<String> names = new ArrayList<>();
                // A bad entry ends the loop, but entries read before it stay; each category and
                // its name are added after both reads succeed, so the two lists stay aligned.
                try {
                    JSONArray dataArray = data.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        Category category = new Category();
                        category.setCategoryId(dataArray.getJSONObject(i).getString("id"));
                        category.setCategoryName(dataArray.getJSONObject(i).getString("name"));
                        category.setScreenName(category.getCategoryName());
                        categories.add(category);
                        names.add(category.getCategoryName());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is set even after a parse failure, showing only the names read so
                // far, possibly none.
                listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void onError(String error) {
            }
        });
        // The request runs off the main thread; the callbacks above run back on it.
        categoriesRequest.execute("http://backend.example/api/categories");
    }
}
