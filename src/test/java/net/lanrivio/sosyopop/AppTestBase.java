package net.lanrivio.sosyopop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanrivio.sosyopop.Activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubbackend.StubBackend;

/**
 * Starts the stub backend and points the app at it; the app runs from MainActivity as a user
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubBackend backend;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startBackend() {
        backend = new StubBackend();
        System.setProperty("sosyopop.server", backend.start());
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        System.clearProperty("sosyopop.server");
    }

    /** Stores a logged-in user as the login does, before the app starts. */
    protected void loggedInAs(String id) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("id", id).putString("token", backend.user(id).getString("token"))
                .putString("user", backend.user(id).toString()).commit();
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> list(R.id.mainListview) != null && adapter(R.id.mainListview).getCount() > 2);
        return activity;
    }

    /** Runs the main looper until the condition holds: requests finish on their own threads. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Long enough for a sent request to come back. */
    protected void settle() {
        long t = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > t);
    }

    /** Runs the action while the backend is down and its requests fail, then starts a backend anew. */
    protected void whileBackendDown(Runnable action) {
        backend.stop();
        action.run();
        settle();
        startBackend();
    }

    /** The screen shown in the main container. */
    protected Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** The app's own adapter of a list, without the rows that a pull-to-refresh list adds. */
    protected ListAdapter adapter(int id) {
        ListAdapter adapter = list(id).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected ListView list(int id) {
        View view = activity.findViewById(id);
        return view instanceof ListView ? (ListView) view
                : view == null ? null : ((com.handmark.pulltorefresh.library.PullToRefreshListView) view).getRefreshableView();
    }

    /** Lays out and binds a list's rows, as showing it does. */
    protected void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a view tree, for checks on what a screen shows. */
    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
