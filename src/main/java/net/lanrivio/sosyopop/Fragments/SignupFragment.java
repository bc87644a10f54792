package net.lanrivio.sosyopop.Fragments;

import net.lanrivio.sosyopop.R;

/**
 * The signup form: it creates the account and leaves the user logged in, as the login does.
 */
public class SignupFragment extends LoginFragment {

    public SignupFragment() {
        layout = R.layout.signup_layout;
        title = "Üye Ol";
        url = "http://backend.example/api/users/signup";
        fieldIds = new int[]{R.id.signup_full_name, R.id.signup_username, R.id.signup_email, R.id.signup_password};
        fieldNames = new String[]{"full_name", "username", "email", "password"};
    }
}
