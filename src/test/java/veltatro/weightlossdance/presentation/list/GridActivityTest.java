/*
 * Launches GridActivity through the package's launch intent against a fresh BackendServer for each
 * test, and checks what the two tabs show and where taps lead. Requests leave on Retrofit's
 * threads, so each step that depends on the server waits through idleUntil, which also runs the
 * main looper. The tests cover the promoted card's place, the intents for video and promoted taps,
 * like and unlike, hiding, the favourites toggle, refilling after recreation, and the toast for an
 * unreachable server. The h1000dp qualifier keeps all five cards of a tab laid out as children,
 * which tabsShow and cards count.
 */
package veltatro.weightlossdance.presentation.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static veltatro.weightlossdance.GridScreen.cards;
import static veltatro.weightlossdance.GridScreen.idleUntil;
import static veltatro.weightlossdance.GridScreen.launch;
import static veltatro.weightlossdance.GridScreen.pager;
import static veltatro.weightlossdance.GridScreen.startBackend;
import static veltatro.weightlossdance.GridScreen.tab;
import static veltatro.weightlossdance.GridScreen.tabsShow;
import static veltatro.weightlossdance.GridScreen.text;
import static veltatro.weightlossdance.GridScreen.titles;

import veltatro.weightlossdance.R;
import veltatro.weightlossdance.presentation.video.VideoActivity;
import veltatro.weightlossdance.util.PreferencesManager;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GridActivityTest {

    /**
     * Title that the promoted card is expected to show as the first card of both tabs.
     */
    private static final String PROMOTED = "Try our stretching app";
    /**
     * The four served video titles in the server's file order; with nothing recorded yet, this is
     * also the Trending order.
     */
    private static final List<String> VIDEOS = Arrays.asList("Cardio dance workout for beginners",
            "Zumba fat burning routine", "Aerobic dance at home, 20 minutes", "Hip hop dance cardio");

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A new server on a new port for each test; startBackend sets the property RequestClient
        // reads, so its service is rebuilt for this server.
        backend = startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private GridActivity loaded() throws Exception {
        GridActivity activity = launch();
        idleUntil(() -> tabsShow(activity, 5));
        return activity;
    }

    private static View card(GridActivity activity, int tab, int position) {
        // Positions are child indexes of the laid-out grid, so 0 is the promoted card and 1 the
        // first video.
        return cards(tab(activity, tab)).get(position);
    }

    private static void clickFavourites(GridActivity activity) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The favourites item is the menu's only item and has no id of its own, so it is found by
        // position and triggered by the id the menu gave it.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }

    @Test
    public void tabsShowThePromotedCardOnceAtopTheVideos() throws Exception {
        GridActivity activity = loaded();

        assertEquals("Weight Loss Dance", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Recent", pager(activity).getAdapter().getPageTitle(0));
        assertEquals("Trending", pager(activity).getAdapter().getPageTitle(1));
        List<String> trending = new ArrayList<>(Collections.singletonList(PROMOTED));
        trending.addAll(VIDEOS);
        // Trending is checked for exact order, while Recent is only checked for containing every
        // video after the promoted card.
        assertEquals(trending, titles(tab(activity, 1)));
        List<String> recent = titles(tab(activity, 0));
        assertEquals(PROMOTED, recent.get(0));
        assertTrue(recent.containsAll(VIDEOS));
        for (int index = 0; index < 2; index++) {
            // The promoted card at 0 has neither like nor hide; the first video card at 1 does
            // have hide.
            assertEquals(View.GONE, card(activity, index, 0).findViewById(R.id.like_button).getVisibility());
            assertEquals(View.GONE, card(activity, index, 0).findViewById(R.id.layout_hide).getVisibility());
            assertEquals(View.VISIBLE, card(activity, index, 1).findViewById(R.id.layout_hide).getVisibility());
        }
    }

    @Test
    public void tappingAVideoOpensTheVideoScreen() throws Exception {
        GridActivity activity = loaded();

        // Position 1 of Trending is the first video, id v1, whose YouTube link sends it to
        // VideoActivity with all four extras.
        card(activity, 1, 1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v1", intent.getStringExtra("videoID"));
        assertEquals("https://www.youtube.com/watch?v=dQ4w9WgXcQa", intent.getStringExtra("videoUrl"));
        assertEquals(VIDEOS.get(0), intent.getStringExtra("videoTitle"));
        assertEquals("https://i.ytimg.com/vi/dQ4w9WgXcQa/mqdefault.jpg", intent.getStringExtra("videoThumbnail"));
    }

    @Test
    public void tappingThePromotedCardOpensItsLink() throws Exception {
        GridActivity activity = loaded();

        // The promoted card's link is opened as a plain ACTION_VIEW rather than in VideoActivity.
        card(activity, 0, 0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.stretching", intent.getDataString());
    }

    @Test
    public void likeThenUnlikeOnACard() throws Exception {
        GridActivity activity = loaded();

        card(activity, 1, 1).findViewById(R.id.like_button).performClick();
        // Waits for both the server's recorded like and the label change, since the request
        // completes on another thread.
        idleUntil(() -> backend.count("v1", "like") == 1 && text(card(activity, 1, 1), R.id.like_button).equals("Unlike"));
        JSONArray favourites = new JSONArray(PreferencesManager.getInstance(activity).getFavourites());
        assertEquals("v1", favourites.getJSONObject(0).getString("id"));

        card(activity, 1, 1).findViewById(R.id.like_button).performClick();
        idleUntil(() -> text(card(activity, 1, 1), R.id.like_button).equals("Like"));
        // Unliking leaves an empty stored array, and the server's like count stays at one.
        assertEquals("[]", PreferencesManager.getInstance(activity).getFavourites());
        assertEquals(1, backend.count("v1", "like"));
    }

    @Test
    public void hideDropsTheCardNowAndFromLaterFills() throws Exception {
        GridActivity activity = loaded();

        card(activity, 1, 1).findViewById(R.id.layout_hide).performClick();
        // Hiding takes effect in the tab at once, leaving the promoted card and three videos.
        idleUntil(() -> cards(tab(activity, 1)).size() == 4);
        assertFalse(titles(tab(activity, 1)).contains(VIDEOS.get(0)));

        clickFavourites(activity);
        // Switching favourites on and then off refills both tabs from mVideos, which the hide
        // shrank, so Recent also loses the video.
        clickFavourites(activity);
        idleUntil(() -> tabsShow(activity, 4));
        assertFalse(titles(tab(activity, 0)).contains(VIDEOS.get(0)));
    }

    @Test
    public void favouritesShowInBothTabsAndBack() throws Exception {
        GridActivity activity = loaded();
        // Likes the second video (position 2); the favourites view then shows it alone, with no
        // promoted card, in both tabs.
        card(activity, 1, 2).findViewById(R.id.like_button).performClick();

        clickFavourites(activity);
        idleUntil(() -> tabsShow(activity, 1));
        assertEquals(Collections.singletonList(VIDEOS.get(1)), titles(tab(activity, 0)));
        assertEquals(Collections.singletonList(VIDEOS.get(1)), titles(tab(activity, 1)));
        // A card in the favourites view still knows it is liked.
        assertEquals("Unlike", text(card(activity, 0, 0), R.id.like_button));

        clickFavourites(activity);
        // Switching off restores the five cards from the kept list without a new request.
        idleUntil(() -> tabsShow(activity, 5));
    }

    @Test
    public void tabsFillAgainWhenTheScreenIsRecreated() throws Exception {
        // Built without the launcher lookup; after recreate, the new instance repeats both
        // requests in its own onCreate and fills the tabs again.
        ActivityController<GridActivity> controller = Robolectric.buildActivity(GridActivity.class).setup();
        idleUntil(() -> tabsShow(controller.get(), 5));

        GridActivity activity = controller.recreate().get();
        idleUntil(() -> tabsShow(activity, 5));
    }

    @Test
    public void anUnreachableBackendSaysNoInternet() throws Exception {
        // Stopping the server first makes both the config and the video requests fail.
        backend.stop();
        GridActivity activity = launch();

        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No internet connection. Please try again later.", ShadowToast.getTextOfLatestToast());
        // The pager still exists after the failed config request, but the tab's grid has no
        // adapter because no list ever arrived.
        assertNull(tab(activity, 1).getAdapter());
    }
}
