/*
 * Drives the slider menu's login, logout, signup and help rows against the backend and checks the
 * session that LoginHelper reports afterward, plus one standalone check of ImageProcessor.fastblur
 * on a small bitmap. Menu rows are tapped through tapMenuRow, which checks each row's title before
 * clicking, and forms are filled and sent through send. Logged out, the menu shows a 9-row list;
 * logged in, a different 10-row list, so each test reads the list that matches the session.
 */
package net.lanrivio.sosyopop;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import net.lanrivio.sosyopop.Activities.MainActivity;
import net.lanrivio.sosyopop.Fragments.*;
import net.lanrivio.sosyopop.Helper.LoginHelper;
import net.lanrivio.sosyopop.ImageProcessing.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuLoginTest extends AppTestBase {

    /**
     * Both the logged-out and the logged-in menu lists are looked up by id under the static
     * MainActivity.sliderMenu.
     */
    ListView menuList(int id) {
        return (ListView) MainActivity.sliderMenu.findViewById(id);
    }

    /**
     * The row's view is built straight from the adapter, so no layout is needed, and its trimmed
     * text must equal title before the click; a shifted position fails here instead of opening the
     * wrong screen. performItemClick passes a null view and uses the position as the id too.
     */
    void tapMenuRow(int id, int position, String title) {
        ListView list = menuList(id);
        assertEquals(title, texts(list.getAdapter().getView(position, null, list)).trim());
        list.performItemClick(null, position, position);
        shown();
    }

    /** Types the values into the form's fields and sends it. */
    void send(int[] fields, String... values) {
        // Fields and values are paired by index, so values needs at least as many entries as
        // fields; each id is looked up again in the shown fragment's view on every pass.
        for (int i = 0; i < fields.length; i++) ((EditText) shown().getView().findViewById(fields[i])).setText(values[i]);
        click(shown().getView(), R.id.form_button);
    }

    void login(String password) {
        // Always the moda_butik account; the login test passes "moda123" and expects it to
        // succeed, while the wrong-password test passes "yanlis".
        send(new int[]{R.id.login_username, R.id.login_password}, "moda_butik", password);
    }

    @Test
    public void loginFromMenuMakesTheAppTheUsersAndLogoutAGuests() {
        launch();
        // Logged out, the menu uses the without_user list; its row 4 is the login entry.
        assertEquals(9, menuList(R.id.slider_menu_listView_without_user).getCount());
        tapMenuRow(R.id.slider_menu_listView_without_user, 4, "Giriş Yap");
        assertTrue(shown() instanceof LoginFragment);
        login("moda123");
        // The login answer is asynchronous, so the test waits for the main feed before it reads
        // the session.
        waitFor(() -> shown() instanceof MainFeedFragment);
        assertEquals("1", LoginHelper.getLoggedInUserId());
        assertEquals("tok-1", LoginHelper.getLoggedInUserToken());
        // Once logged in, the menu switches to the other list, one row longer (10), and shows the
        // user's full name.
        assertEquals(10, menuList(R.id.slider_menu_listView).getCount());
        assertEquals("Moda Butik", text(MainActivity.sliderMenu, R.id.slider_user_name));

        // Row 6 of the logged-in list opens the profile settings; the logout button there goes
        // straight back to the main feed.
        tapMenuRow(R.id.slider_menu_listView, 6, "Ayarlar");
        assertTrue(shown() instanceof ProfileSettingsFragment);
        click(shown().getView(), R.id.profile_settings_logout_without_store);
        assertTrue(shown() instanceof MainFeedFragment);
        // Logged out, the user id reads "0", the store is null and the 9-row guest list is back.
        assertEquals("0", LoginHelper.getLoggedInUserId());
        assertNull(LoginHelper.getLoggedInStore());
        assertEquals(9, menuList(R.id.slider_menu_listView_without_user).getCount());
    }

    @Test
    public void wrongPasswordShowsServersMessageAndStaysLoggedOut() {
        launch();
        tapMenuRow(R.id.slider_menu_listView_without_user, 4, "Giriş Yap");
        login("yanlis");
        // The toast carries the server's own message, and waiting on it also makes sure the
        // request has finished before the session is checked.
        waitFor(() -> "Kullanıcı adı veya şifre hatalı".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", LoginHelper.getLoggedInUserId());
        assertTrue(shown() instanceof LoginFragment);
        assertNotNull(MainActivity.sliderMenu.findViewById(R.id.slider_login_button));
    }

    @Test
    public void signupCreatesTheAccountAndLogsIn() throws Exception {
        launch();
        // Signup is a button on the slider menu, not a list row.
        click(MainActivity.sliderMenu, R.id.slider_signup_button);
        assertTrue(shown() instanceof SignupFragment);
        send(new int[]{R.id.signup_full_name, R.id.signup_username, R.id.signup_email, R.id.signup_password},
                "Can Demir", "can_demir", "can@example.com", "can123");
        waitFor(() -> shown() instanceof MainFeedFragment);
        String id = LoginHelper.getLoggedInUserId();
        // The new user's id is known only from the session, so it is used to read the backend's
        // stored record and to compare the stored token with the app's.
        assertEquals("can_demir", backend.user(id).getString("instagram_username"));
        assertEquals(backend.user(id).getString("token"), LoginHelper.getLoggedInUserToken());
        assertEquals("Can Demir", text(MainActivity.sliderMenu, R.id.slider_user_name));
    }

    @Test
    public void helpRowShowsTheBackendsHelpPage() {
        launch();
        // Row 7 of the guest list opens a page screen whose title and content come from the
        // backend, so the test waits for the toolbar title before it reads the content.
        tapMenuRow(R.id.slider_menu_listView_without_user, 7, "Yardım");
        assertTrue(shown() instanceof PageFragment);
        waitFor(() -> text(activity.findViewById(R.id.toolbar), R.id.categories_textView).equals("Yardım"));
        assertTrue(text(shown().getView(), R.id.page_content).startsWith("Mağazaları keşfetmek için"));
    }

    @Test
    public void fastblurTurnsAnEdgeIntoAGradientAndKeepsTheSource() {
        // A 20x4 bitmap, black for x < 10 and white from x = 10, has a single vertical edge
        // between columns 9 and 10.
        Bitmap sharp = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 4; y++) sharp.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
        Bitmap blur = ImageProcessor.fastblur(sharp, 3);
        int previous = -1;
        // With radius 3 the edge spreads over columns 7 to 12: along row 2 each red value must lie
        // strictly between 0 and 255 and exceed the one to its left; previous starts at -1, so
        // column 7 is held only to the 0..255 bounds.
        for (int x = 7; x < 13; x++) {
            int red = Color.red(blur.getPixel(x, 2));
            assertTrue(x + ": " + red, red > previous && red > 0 && red < 255);
            previous = red;
        }
        // Column 0 is farther from the edge than the radius, so it stays pure black; the last two
        // checks show that the source bitmap was left unchanged.
        assertEquals(Color.BLACK, blur.getPixel(0, 2));
        assertEquals(Color.WHITE, sharp.getPixel(10, 2));
        assertEquals(Color.BLACK, sharp.getPixel(9, 2));
    }
}
