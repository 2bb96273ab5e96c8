/*
 * Runs the app end to end in Robolectric against a local BackendServer, then prints what the grid
 * shows. It prints the toolbar title and, for each tab, each card's title, adding the like label
 * and a Hide mark where those views are visible. It then saves a PNG of the whole window. The
 * h1000dp qualifier gives a screen tall enough that all five cards of each tab are laid out as
 * children, and native graphics mode lets the window draw real pixels.
 */
package veltatro.weightlossdance;

import static veltatro.weightlossdance.GridScreen.cards;
import static veltatro.weightlossdance.GridScreen.text;

import veltatro.weightlossdance.presentation.list.GridActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.io.FileOutputStream;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app in Robolectric against the backend stand-in, prints what the
 * grid shows and writes its picture to target/grid.png. Its name keeps it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = GridScreen.startBackend();
        GridActivity activity = GridScreen.launch();
        // Five cards per tab means the promoted card plus the four served videos have been bound
        // and laid out.
        GridScreen.idleUntil(() -> GridScreen.tabsShow(activity, 5));

        System.out.println(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (int index = 0; index < 2; index++) {
            System.out.println("[" + GridScreen.pager(activity).getAdapter().getPageTitle(index) + "]");
            for (View card : cards(GridScreen.tab(activity, index))) {
                // Checked per card because the promoted card shows neither the like button nor the
                // hide layout.
                boolean likes = card.findViewById(R.id.like_button).getVisibility() == View.VISIBLE;
                boolean hides = card.findViewById(R.id.layout_hide).getVisibility() == View.VISIBLE;
                System.out.println("  " + text(card, R.id.list_item_title)
                        + (likes ? " | " + text(card, R.id.like_button) : "") + (hides ? " | Hide" : ""));
            }
        }

        View window = activity.getWindow().getDecorView();
        // Sized from the decor view after layout, so the picture covers the full window, toolbar
        // included.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/grid.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        backend.stop();
    }
}
