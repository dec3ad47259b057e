/*
 * Template base for every screen. onCreate calls the subclass's setContentView first, installs
 * R.id.toolbar as the action bar when the subclass enables it, and shows the Up arrow only when
 * isParentReachable is true. Pressing Up relaunches the app's launch intent over the screens above
 * it when the parent is reachable, and always finishes the current screen. Subclasses supply the
 * layout and flags through the abstract methods; the remaining hooks do nothing here.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of every screen: sets the screen's layout, installs its toolbar and leads Up back to the
 * launcher when the launcher lists the screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the toolbar lookup, since findViewById searches the layout this sets.
        setContentView();
        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // A layout without a toolbar view keeps whatever action bar the theme gives, so
            // getSupportActionBar below may still be null.
            if (toolbar != null) setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
    }

    protected void setToolbarTitle(int titleRes) {
        // With no action bar, only the Activity title is set.
        setTitle(titleRes);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(titleRes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return onCreateOptionsMenu(getMenuInflater(), menu, true);
    }

    // The base adds no items of its own, so the flag that asks for them changes nothing.
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addDefaultItems) {
        return true;
    }

    // Called with the toolbar's colour and its text colour, or -1 for none.
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent up = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (up != null && isParentReachable()) {
                // CLEAR_TOP with SINGLE_TOP brings an existing launcher screen forward and removes
                // the screens above it, rather than stacking a new one.
                up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(up);
            }
            // Runs whether or not the launcher was started, so Up always closes this screen and
            // the event counts as handled.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether the launcher lists a screen, so that Up can lead back to it. One instance is
     * shared by all screens of a class and keeps the answer.
     */
    public static class NavigationHelper {
        /**
         * Boxed so that null can mean not asked yet; once set, the answer is reused for every
         * later call, whichever activity is passed.
         */
        private Boolean reachable;

        public NavigationHelper() {
        }

        /**
         * design is not read. The answer is true when the activity's own full class name is among
         * its parent class names; Activity000's array is empty, so for it the answer is false.
         */
        public boolean isParentReachable(AndromoActivity activity, String design) {
            if (reachable == null) {
                reachable = Arrays.asList(activity.getParentClassNamesArray())
                        .contains(activity.getClass().getName());
            }
            return reachable;
        }
    }
}
