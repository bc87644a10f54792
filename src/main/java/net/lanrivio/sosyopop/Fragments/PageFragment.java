/*
 * Shows a backend page fetched from the URL given to newInstance: its title in the toolbar and its
 * HTML content as styled text. The URL lives in a plain field and is carried across recreation
 * through the saved state; the GET starts each time onActivityCreated runs.
 */
package net.lanrivio.sosyopop.Fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the backend, such as help or privacy: its title in the toolbar, its content below.
 */
public class PageFragment extends BaseFragment {
    private String url;

    /**
     * Create the screen through this factory; with the plain constructor url stays null unless a
     * saved state restores it.
     */
    public static PageFragment newInstance(String url) {
        PageFragment f = new PageFragment();
        f.url = url;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that the system recreates gets back what newInstance gave it.
        if (savedInstanceState != null) url = savedInstanceState.getString("url");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, under the same key.
        outState.putString("url", url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.page_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A GET, so no form data is sent.
        AsyncRequestHelper pageRequest = new AsyncRequestHelper(null, false);
        pageRequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                try {
                    // The title is set before the content is read, so an answer lacking "content"
                    // leaves the title shown and the content empty.
                    JSONObject page = data.getJSONObject("data");
                    ((TextView) toolbarView.findViewById(R.id.categories_textView)).setText(page.getString("title"));
                    ((TextView) view.findViewById(R.id.page_content)).setText(Html.fromHtml(page.getString("content")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        });
        pageRequest.execute(url);
    }
}
