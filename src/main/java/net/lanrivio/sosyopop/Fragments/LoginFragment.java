/*
 * Login form whose layout, title, URL and fields sit in protected fields, so a subclass can swap
 * them in its constructor. On a button tap send reads each EditText at fieldIds[i] into
 * fieldNames[i], POSTs them, and passes the answer's "data" object to LoginHelper.login; a refused
 * or failed request shows its message in a toast.
 */
package net.lanrivio.sosyopop.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Helper.LoginHelper;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login form. Its button sends each field under its name; the user that the server answers
 * becomes the app's, and a refusal shows the server's message.
 */
public class LoginFragment extends BaseFragment {
    /**
     * onCreateView reads layout and send reads the rest, so a subclass must set them before the
     * view is created.
     */
    protected int layout = R.layout.login_layout;
    protected String title = "Giriş Yap";
    protected String url = "http://backend.example/api/users/login";
    /**
     * Parallel arrays: fieldIds[i] is sent under fieldNames[i], and the loop runs over fieldIds,
     * so fieldNames needs at least as many entries.
     */
    protected int[] fieldIds = {R.id.login_username, R.id.login_password};
    protected String[] fieldNames = {"username", "password"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super must run first, since it creates toolbarView.
        super.onActivityCreated(savedInstanceState);
        ((TextView) toolbarView.findViewById(R.id.categories_textView)).setText(title);
        view.findViewById(R.id.form_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        HashMap<String, String> postData = new HashMap<>();
        for (int i = 0; i < fieldIds.length; i++) {
            // An empty field is sent as an empty string; only null values are left out of the
            // body.
            postData.put(fieldNames[i], ((EditText) view.findViewById(fieldIds[i])).getText().toString());
        }
        AsyncRequestHelper request = new AsyncRequestHelper(postData, true);
        request.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                try {
                    // An answer without a "data" object is only logged and nobody is logged in.
                    LoginHelper.login(getActivity(), data.getJSONObject("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        });
        request.execute(url);
    }
}
