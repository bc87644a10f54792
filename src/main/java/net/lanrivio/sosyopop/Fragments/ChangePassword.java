/*
 * Lets a logged-in user change their password through a three-field form. On a button click the
 * fields are checked in a fixed order, and the request is sent only if every check passes,
 * carrying the user id and token with the old and new password. The server's message is shown as a
 * toast and the screen closes through the activity's back handling, which the toolbar's back
 * button also uses. Errors are toasted and leave the form open.
 */
package net.lanrivio.sosyopop.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashMap;

import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;
import net.lanrivio.sosyopop.Helper.LoginHelper;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseFragment {

    private EditText oldPassword;
    private EditText newPassword;
    private EditText newPasswordRepeat;
    private Button changePasswordButton;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.change_password_scroll_layout, container, false);
    }

    @Override
    public void initToolbarView() {
        // The toolbar comes from a layout with no search; its back button leaves without sending
        // anything.
        toolbarView = getToolbarViewByLayout(R.layout.toolbar_title_without_search);

        ImageButton cancelButton = (ImageButton) toolbarView.findViewById(R.id.change_password_toolbar_backButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be bound first, since the click handler is attached to changePasswordButton.
        initViews();
        changePasswordClickHandler();
    }

    private void initViews() {
        oldPassword = (EditText) view.findViewById(R.id.old_password_EditText);
        newPassword = (EditText) view.findViewById(R.id.new_password_EditText);
        newPasswordRepeat = (EditText) view.findViewById(R.id.new_password_repeat_EditText);
        changePasswordButton = (Button) view.findViewById(R.id.change_passwordButton);
    }

    private void changePasswordClickHandler(){
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so edits made after a failed check count on
                // the next click.
                String oldpass = oldPassword.getText().toString();
                String newpass = newPassword.getText().toString();
                String newpassrepeat = newPasswordRepeat.getText().toString();

                boolean isReady = isReadyForChange(oldpass,newpass,newpassrepeat);
                // Nothing is sent when a check fails; isReadyForChange has already shown the
                // reason.
                if(isReady) changePasswordAsync(oldpass, newpass);
            }
        });
    }

    /**
     * The parameters shadow the EditText fields of the same names, so inside this method they are
     * the plain strings.
     */
    private void changePasswordAsync(String oldPassword,String newPassword){

        final HashMap<String, String> changePassHash = new HashMap<>();
        changePassHash.put("user_id", LoginHelper.getLoggedInUserId());
        changePassHash.put("user_token", LoginHelper.getLoggedInUserToken());
        changePassHash.put("old_password",oldPassword);
        changePassHash.put("new_password",newPassword);

        final AsyncRequestHelper changePassRequest = new AsyncRequestHelper(changePassHash, true);
        changePassRequest.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                // The user may have left the form before the answer came.
                if (getActivity() == null) return;
                try {
                    // If the response has no "message", the JSONException is printed and the form
                    // stays open.
                    String message = data.getString("message");
                    Toast.makeText(getActivity().getApplicationContext(),message,Toast.LENGTH_LONG).show();
                    // Closes the form only after the success message has been shown.
                    getActivity().onBackPressed();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;
                // The error text from the request helper is shown unchanged.
                Toast.makeText(getActivity().getApplicationContext(),error,Toast.LENGTH_LONG).show();
            }
        });

        changePassRequest.execute("https://manage.shop.example/api/users/change-password");

    }

    /**
     * Checks run in order and the first failure wins: empty old password, empty new, empty repeat,
     * mismatch, then new equal to old. For example, old "a", new "b" and repeat "c" fail on the
     * mismatch.
     */
    private boolean isReadyForChange(String oldPass, String newPass, String newPassRepeat) {
        boolean ready = true;
        String message = null;
        if (oldPass.equals("")) message = "Eski şifrenizi girin";
        else if (newPass.equals("")) message = "Yeni şifrenizi girin";
        else if (newPassRepeat.equals("")) message = "Yeni şifrenizi tekrar girin";
        else if (!newPass.equals(newPassRepeat)) message = "Şifreler uyuşmuyor.";
        else if (newPass.equals(oldPass)) message = "Yeni şifreniz mevcut şifrenizle aynı olamaz";

        // Any message means a failed check, so it is logged, toasted and false is returned.
        if (message != null) {
            System.out.println(message);
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
            ready = false;
        }

        return ready;
    }
}
