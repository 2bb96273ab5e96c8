package veltatro.weightlossdance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import veltatro.weightlossdance.presentation.list.GridActivity;
import veltatro.weightlossdance.restclient.RequestClient;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Launches the app as the launcher does and reads the cards of its tabs; shared by the tests and the start. */
public final class GridScreen {

    private GridScreen() {
    }

    /** Runs the main looper while the app's calls to the backend, on Retrofit's threads, are under way. */
    public static void idleUntil(BooleanSupplier condition) {
        // Makes at most 200 rounds. Each round runs 50ms of looper time, which delivers callbacks
        // already posted, then sleeps 20ms of real time so Retrofit's threads can progress. That
        // gives at least 4 seconds before failing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the backend stand-in and points the app at it. */
    public static BackendServer startBackend() throws IOException {
        BackendServer backend = new BackendServer();
        // RequestClient reads this property on each call, so the app reaches this server's port.
        System.setProperty(RequestClient.BACKEND_PROPERTY, backend.getUrl());
        return backend;
    }

    public static GridActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity from the manifest's launcher entry, as the device does. asSubclass
        // throws if that entry is not a GridActivity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends GridActivity> activity =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(GridActivity.class);
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    public static ViewPager pager(GridActivity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /** The grid of tab 0 (Recent) or 1 (Trending); null until the tabs are set up. */
    public static RecyclerView tab(GridActivity activity, int index) {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager(activity).getAdapter();
        return adapter == null ? null : (RecyclerView) adapter.getItem(index).getView();
    }

    /** Whether both tabs show as many cards as given. */
    public static boolean tabsShow(GridActivity activity, int cards) {
        for (int index = 0; index < 2; index++) {
            RecyclerView tab = tab(activity, index);
            // Requires both the adapter's count and the laid-out children, so the cards must be
            // bound and on screen. This is why the tests use a tall screen.
            if (tab == null || tab.getAdapter() == null || tab.getAdapter().getItemCount() != cards
                    || tab.getChildCount() != cards) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only laid-out cards are returned; items scrolled off screen are missing.
     */
    public static List<View> cards(RecyclerView tab) {
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < tab.getChildCount(); i++) {
            cards.add(tab.getChildAt(i));
        }
        return cards;
    }

    public static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    public static List<String> titles(RecyclerView tab) {
        List<String> titles = new ArrayList<>();
        for (View card : cards(tab)) {
            titles.add(text(card, R.id.list_item_title));
        }
        return titles;
    }
}
