/*
 * Tests the screens that show pages from the app's assets in a WebView, the store entry, the
 * aspect-ratio image view and Glide's decode format. Screens are reached as a user reaches them:
 * tapEntry builds the launcher, finds the class's row through the array of class names, clicks it
 * and returns the intent the click started. open then builds the screen from that intent. Link and
 * download handling are tested by calling the view's client and listeners directly and reading the
 * next started activity. onlyAppFor turns on activity checking so that intents no app handles
 * fail, which leads into the screens' fallback paths.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

/** The HTML screens and the store link, each opened from the launcher as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class HtmlScreensTest {
    /**
     * URL prefix for files in the assets folder; each screen's pages sit in a folder named after
     * its class.
     */
    private static final String ASSETS = "file:///android_asset/";

    /** Taps the launcher's entry for the class and returns the intent that the tap started. */
    static Intent tapEntry(Class<?> entry) {
        Activity000 launcher = Robolectric.setupActivity(Activity000.class);
        ListView list = launcher.findViewById(R.id.list);
        // The launcher's rows follow this array, so a class's index in it is the row to tap; a
        // class missing from the array gives -1.
        int position = Arrays.asList(launcher.getResources().getStringArray(R.array.activity_000_classes))
                .indexOf(entry.getName());
        // The row's view comes from the adapter, and position doubles as the id, so the click
        // looks like a real tap on that row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Null when the tap started no activity.
        return shadowOf(launcher).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, tapEntry(screen)).setup().get();
    }

    static WebView webView(Activity screen) {
        return screen.findViewById(R.id.webView1);
    }

    static WebViewClient client(Activity screen) {
        return shadowOf(webView(screen)).getWebViewClient();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void pressBack(Activity screen) {
        // A full press, down then up, as the key arrives from a device.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    // Only links of the given scheme (none for null) find an app that views them; every other
    // intent throws ActivityNotFoundException.
    static void onlyAppFor(String scheme) {
        // With checking on, starting an activity that no registered app handles throws, as it
        // would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        if (scheme == null) return;
        // A component in another package stands for an outside app that can view links of the
        // scheme.
        ComponentName viewer = new ComponentName("other.app", "other.app.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        packages.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void eachScreenOpensOnItsStartPage() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(
                Html74653.class, Html74654.class, Html74655.class, Html74656.class)) {
            Activity activity = open(screen);
            // Each screen's start page is index.html in the asset folder named after it.
            String start = ASSETS + screen.getSimpleName() + "/index.html";
            assertEquals(start, shadowOf(webView(activity)).getLastLoadedUrl());
            try (InputStream page = activity.getAssets().open(screen.getSimpleName() + "/index.html")) {
                // The page must exist and begin with a non-zero byte, so a missing or empty file
                // fails the test.
                assertTrue(page.read() > 0);
            }
        }
    }

    @Test
    public void aSpecialLinkOpensAnotherScreenOnTheNamedPage() {
        Html74656 about = open(Html74656.class);
        // An intent: URL that names another screen and, as a string extra, the page it should
        // open; the page path is URL-encoded.
        String link = "intent:#Intent;component=com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap/.Html74653;"
                + "S.com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.NAVIGATION_PAGE=%2Fpage2.html;end";
        // True means the view does not load the URL itself; the screen starts an activity instead.
        assertTrue(client(about).shouldOverrideUrlLoading(webView(about), link));

        Intent intent = nextStarted();
        Html74653 lyrics = Robolectric.buildActivity(Html74653.class, intent).setup().get();
        // The named page is loaded from the opened screen's own folder in place of index.html.
        assertEquals(ASSETS + "Html74653/page2.html", shadowOf(webView(lyrics)).getLastLoadedUrl());
    }

    @Test
    public void aPageThatClimbsOutOfTheArchiveIsRefused() {
        // A page path with .. that would leave the screen's own folder.
        Intent intent = tapEntry(Html74653.class)
                .putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.NAVIGATION_PAGE", "/../Html74654/page2.html");
        Html74653 lyrics = Robolectric.buildActivity(Html74653.class, intent).setup().get();
        // The screen refuses the path and loads its start page.
        assertEquals(ASSETS + "Html74653/index.html", shadowOf(webView(lyrics)).getLastLoadedUrl());
    }

    @Test
    public void aLinkLoadsInTheViewAndBackStepsBackThenLeaves() {
        Html74654 lyrics = open(Html74654.class);
        WebView view = webView(lyrics);
        ShadowWebView shadow = shadowOf(view);
        // The shadow keeps no history by itself, so the test records each page as it is loaded.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());

        String second = ASSETS + "Html74654/page2.html";
        // A link to one of the screen's own pages is loaded in the same view.
        assertTrue(client(lyrics).shouldOverrideUrlLoading(view, second));
        assertEquals(second, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(second);

        pressBack(lyrics);
        // The first back goes back one page in the view's history and keeps the screen open.
        assertEquals(ASSETS + "Html74654/index.html", view.getUrl());
        assertFalse(lyrics.isFinishing());
        pressBack(lyrics);
        // With no page left to go back to, back finishes the screen.
        assertTrue(lyrics.isFinishing());
    }

    @Test
    public void telOpensTheDialerAndMailtoGoesToAnotherApp() {
        Html74655 lyrics = open(Html74655.class);
        // A tel: link starts the dialer with the number as the intent's data.
        assertTrue(client(lyrics).shouldOverrideUrlLoading(webView(lyrics), "tel:+15550100"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+15550100"), dial.getData());

        // A mailto: link is handed to another app through a view intent.
        assertTrue(client(lyrics).shouldOverrideUrlLoading(webView(lyrics), "mailto:contact@example.com"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:contact@example.com"), mail.getData());
    }

    @Test
    public void withoutADialerATelLinkShowsAToast() {
        Html74653 lyrics = open(Html74653.class);
        // No app is registered at all, so starting the dialer fails.
        onlyAppFor(null);
        assertTrue(client(lyrics).shouldOverrideUrlLoading(webView(lyrics), "tel:+15550100"));
        // The failure ends in a toast, and no activity is left started.
        assertEquals(lyrics.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void refreshReloadsAndShowsProgressWhileThePageLoads() {
        Html74656 about = open(Html74656.class);
        // Runs posted work so the toolbar's menu is in place before it is read.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = about.findViewById(R.id.toolbar);
        MenuItem refresh = toolbar.getMenu().findItem(R.id.refresh);

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.refresh, 0));
        // The refresh item reloads the view exactly once.
        assertEquals(1, shadowOf(webView(about)).getReloadInvocations());

        client(about).onPageStarted(webView(about), ASSETS + "Html74656/index.html", null);
        // The refresh item's action view is expanded while a page loads and collapsed when it
        // finishes, which is how progress is shown.
        assertTrue(refresh.isActionViewExpanded());
        client(about).onPageFinished(webView(about), ASSETS + "Html74656/index.html");
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void aDownloadGoesToAnAppForItsTypeElseToTheBrowser() {
        Html74653 lyrics = open(Html74653.class);
        String file = ASSETS + "Html74653/notes.txt";
        // The first download starts a view intent carrying both the file's URI and its MIME type.
        shadowOf(webView(lyrics)).getDownloadListener().onDownloadStart(file, "", "", "text/plain", 28);
        Intent byType = nextStarted();
        assertEquals(Intent.ACTION_VIEW, byType.getAction());
        assertEquals(Uri.parse(file), byType.getData());
        assertEquals("text/plain", byType.getType());

        // Now only file: links have an app and nothing handles text/plain by type, so the typed
        // intent fails and the screen falls back to an intent with the data alone.
        onlyAppFor("file");
        shadowOf(webView(lyrics)).getDownloadListener().onDownloadStart(file, "", "", "text/plain", 28);
        Intent browser = nextStarted();
        assertEquals(Uri.parse(file), browser.getData());
        assertNull(browser.getType());
    }

    @Test
    public void aLocationPromptIsDenied() {
        Html74654 lyrics = open(Html74654.class);
        // Holds the callback's answer; it stays null if the callback is never called.
        final Boolean[] answer = new Boolean[1];
        shadowOf(webView(lyrics)).getWebChromeClient().onGeolocationPermissionsShowPrompt("file://",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answer[0] = allow;
                    }
                });
        // The prompt is answered at once, with a refusal.
        assertEquals(Boolean.FALSE, answer[0]);
    }

    @Test
    public void theStoreEntryOpensTheMarketLink() {
        Intent store = tapEntry(Market224800.class);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The entry opens the market: link for this app's package.
        assertEquals(Uri.parse("market://details?id=com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap"), store.getData());
    }

    @Test
    public void withoutAStoreAppTheStoreEntryOpensItsWebAddress() {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap");
        // With only http links handled, the market: link fails and the entry falls back to the
        // store's web address.
        onlyAppFor("http");
        assertEquals(web, tapEntry(Market224800.class).getData());
    }

    @Test
    public void anAspectRatioImageViewMeasuresToItsRatioAndGlideTakesTheAppsFormat() throws Exception {
        AspectRatioImageView image = new AspectRatioImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.aspectMatch, "width").build());
        BitmapDrawable picture = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Keeping the bitmap's own density keeps the drawable's size at 200 x 100.
        picture.setTargetDensity(picture.getBitmap().getDensity());
        image.setImageDrawable(picture);
        // The height follows the drawable's ratio: a 200 x 100 picture at an exact width of 300
        // gives 300 x 150, within the 1000 limit.
        image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(300, image.getMeasuredWidth());
        assertEquals(150, image.getMeasuredHeight());

        // In a window whose views hold no view with its parent id, the ratio sets no cap.
        AspectRatioImageView capped = new AspectRatioImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.aspectMatch, "width")
                        .addAttribute(R.attr.parentId, "@id/toolbar").addAttribute(R.attr.widthRatio, "0.5").build());
        capped.setImageDrawable(picture);
        ((ViewGroup) Robolectric.setupActivity(Activity000.class).findViewById(android.R.id.content)).addView(capped);
        capped.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // Still 150 high, the same as the view without a parent id.
        assertEquals(150, capped.getMeasuredHeight());

        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // The decode format is read by reflection; the app's Glide setup must ask for ARGB_8888.
        Method format = Glide.class.getDeclaredMethod("getDecodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.invoke(glide));
    }
}
