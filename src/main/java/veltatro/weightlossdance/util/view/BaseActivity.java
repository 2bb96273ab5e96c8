package veltatro.weightlossdance.util.view;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's activities share the transition between screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Call right after startActivity so the fade applies to that switch.
     */
    public void overrideTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
