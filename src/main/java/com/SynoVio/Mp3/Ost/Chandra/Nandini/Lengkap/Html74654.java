/*
 * Shows bundled or remote HTML pages in a WebView inside an activity that also has a toolbar, an
 * options menu and an ad banner. onCreate sets up the WebView and chooses the first page: a
 * navigation-page extra appended to the asset base path, else the saved WebView state, else a URL
 * from a string resource. PageWebClient routes link clicks. Dial, mail, map, store and video links
 * go to other apps, the rest load in place, and its start and finish callbacks toggle the shared
 * loading flag and the refresh item's progress view. ChromeWebClient answers geolocation prompts,
 * and when a runtime permission is needed it keeps the WebView's callback and origin in fields
 * that onRequestPermissionsResult later consumes.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity that shows the html archive.
 */
public class Html74654 extends AndromoActivity {

    /**
     * Static, so one helper serves every instance of this activity; here it only answers
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

    // variables for the content view
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, and page loading can start before that, so every
     * use checks for null first.
     */
    MenuItem refreshItem;
    /**
     * -1 marks the label as unresolved, and onCreate resolves it only while it still holds -1.
     */
    int labelRes = -1;

    private int savedIndex = -1;

    // when set, non-asset links are opened outside the WebView
    private boolean externalLinks = false;

    /**
     * this indicates whether there's a loading process ongoing
     */
    private boolean loading = false;

    // this flag enables or disables geolocation in the webview component
    private boolean geolocationEnabled = false;

    // this flag enables or disables the zoom by the webview component
    private boolean zoomEnabled = true;

    /**
     * Invoke a method in the WebView if it exists.
     *
     * @param methodName the method to be invoked
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // The method is looked up by name at run time, so if the WebView lacks it the call
                // does nothing. Each reflection failure is swallowed, so callers get no signal
                // either way.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * this method enables the refresh item's custom actionview to trigger the
     * refresh progress circular view
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            // Expanding the action view shows the progress view in place of the refresh icon, and
            // onPageFinished collapses it again.
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /* basic override methods */

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html74654_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // A fixed type label reported to analytics, the same for every page this activity shows.
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
		return false;
	}

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the WebView has history, onKeyDown handles the back key itself; otherwise the
        // press gets this default behaviour.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (labelRes == -1) {
            labelRes = AppLabel.resolve(this);
        }

        // fill the content
        setToolbarTitle(R.string.Html74654_activity_title);
        // CookieSyncManager.getInstance throws unless createInstance has run, so this must come
        // before onResume, onPause and onPageFinished use it.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeWebClient());
        // Geolocation is turned on in the settings only when the flag is set, and ChromeWebClient
        // checks the same flag before it grants any prompt.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebClient());

        // JavaScript, script-opened windows, the database API and DOM storage are all enabled, so
        // pages that rely on local storage work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the WebView blocks mixed content and third-party cookies by default,
            // so both are relaxed here for pages that mix HTTP and HTTPS or use cookies from other
            // sites.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // setPluginState only exists from API 8 onward, which is why this call is guarded by
            // the version check.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // The single zoomEnabled flag drives pinch zoom, zoom support and the overview and
        // wide-viewport layout together. The on-screen zoom buttons stay hidden whatever its
        // value.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                              long contentLength) {
                // A download is handed to any app registered for its URL and MIME type. If no app
                // matches, LinkHandler opens the bare URL instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LinkHandler.openUrl(webView.getContext(), url);
                }
            }
        });

        String subPageNavigation = "";

        // if the activity was called with an identifying extra, load that page
        Intent intent = getIntent();
        if (intent != null) {
            subPageNavigation = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.NAVIGATION_PAGE");
        }

        // Null and "" both mean there is no sub-page. A non-empty extra wins over saved state, so
        // a recreated activity whose intent still carries the extra reloads that page rather than
        // restoring its history.
        if (subPageNavigation != null && !subPageNavigation.equals("")) {
            String contentToLoad = "file:///android_asset/Html74654" + subPageNavigation;
            webView.loadUrl(contentToLoad);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                // With no extra and no saved state, the start URL comes from a string resource.
                webView.loadUrl(getString(R.string.Html74654_webview_content));
            }
        }

        // load banner
        LinearLayout mainAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, mainAdLayout, AdConfig.Placement.CONTENT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        // The item is captured here so the page callbacks can drive its progress view. If a page
        // began loading before the menu existed, the animation starts now.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A WebViewClient implementation for this activity. It handles special URL schemes and the URLs
     * "file:///android_asset/webkit/" and "about:blank".
     */
    private final class PageWebClient extends WebViewClient {

		// remember the last URL loaded, it is loaded again in place of about:blank
        String lastUrl = "";

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the flag so that a menu created later does not show progress. Syncing writes
            // the cookies from this page load to storage.
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Sets the flag first, so that onCreateOptionsMenu can start the animation if the menu
            // does not exist yet.
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks run in order: LinkHandler's special URLs, then the scheme-specific intents,
            // then the external-link or in-place rules. Returning true means this method handled
            // the load, even when it calls view.loadUrl itself.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                String scheme = null;
                if (uri != null) {
                    scheme = uri.getScheme();
                }
                if (LinkHandler.isSpecialUrl(url)) {
                    // If LinkHandler reports the URL as not handled, control falls through to the
                    // scheme checks below.
                    if (LinkHandler.handleSpecialUrl(Html74654.this, url)) {
                        return true;
                    }
                }
                // this is the part which handles tel:, mailto:, geo:, market:
                // and vnd.youtube: intents
                if (scheme != null){
                    if (scheme.equals("tel")) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call. If no dialer exists a toast is shown, and true is
                            // returned either way so the WebView never tries to load the tel: URL.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(callIntent);
                            lastUrl = url;
                            return true;
                        }
                        catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        }
                        catch (Exception e) {
                            // When no app handles a mailto:, geo: or market: link, the URL is
                            // loaded in the WebView instead.
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                    else if (scheme.equals("vnd.youtube")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        }
                        catch (Exception e) {
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                }
            }
            boolean retval;
            if (externalLinks) {
                try {
                    if (!URLUtil.isAssetUrl(url)) {
                        try {
                            LinkHandler.openUrl(view.getContext(), url);
                            lastUrl = url;
                            retval = true;
                        }
                        catch (ActivityNotFoundException e) {
                            view.loadUrl(url);
                            lastUrl = url;
                            retval = true;
                        }
                    } else {
                        view.loadUrl(url);
                        lastUrl = url;
                        retval = true;
                    }
                } catch (Exception e) {
                    view.loadUrl(url);
                    lastUrl = url;
                    retval = true;
                }
            } else {
                // Only the webkit asset base URL is left to the WebView by returning false.
                // about:blank is swapped for the last remembered URL, and every other URL is
                // loaded here and remembered.
                if (url.equals("file:///android_asset/webkit/")) {
                    retval = false;
                } else {
                    if (!url.equals("about:blank")) {
                        view.loadUrl(url);
                        lastUrl = url;
                        retval = true;
                    } else {
                        // lastUrl is not changed here, so a repeated about:blank keeps returning
                        // to the same page.
                        view.loadUrl(lastUrl);
                        retval = true;
                    }
                }
            }
            return retval;
        }
    }

    /**
     * Holds a WebView geolocation prompt while the runtime permission answer is pending. The
     * callback and origin are set together, and a new prompt overwrites any earlier one.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private final class ChromeWebClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                                  long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page asked for; for example, an estimate of 5 MB sets the
            // quota to 10 MB.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With the flag off, every prompt is refused at once without asking the user. The
            // final false argument means the WebView does not keep the decision, so the next
            // request prompts again.
            if (geolocationEnabled) {
                int fineLocationCheckPermission =
                        ContextCompat.checkSelfPermission(Html74654.this,
                                Manifest.permission.ACCESS_FINE_LOCATION);

                if (fineLocationCheckPermission != PackageManager.PERMISSION_GRANTED) {

                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // When the user has refused before, a rationale dialog comes first. OK
                    // requests the permission, while Cancel or dismissing it refuses the pending
                    // callback directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html74654.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {

                        String permissionRequestString =
                                Html74654.this.getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html74654.this,
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                REQUEST_LOCATION_PERMISSION);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(Html74654.this);
                        builder
                                .setMessage(permissionRequestString)
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener)
                                .setOnCancelListener(cancelListener)
                                .create().show();
                    } else {
                        // Without a rationale the system dialog is shown at once, and its answer
                        // arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Html74654.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_LOCATION_PERMISSION);
                    }

                } else {
                    // tell the WebView that all permissions have been granted and it can proceed
                    callback.invoke(origin, true, false);
                }

            } else {
                callback.invoke(origin, false, false);
            }
        }

    }

    /**
     * Ties the location request to its result in onRequestPermissionsResult.
     */
    private final static int REQUEST_LOCATION_PERMISSION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {

                if (pendingGeoCallback != null && pendingGeoOrigin != null) {

                    // Only the first result is read, and an empty array from an interrupted
                    // request counts as refused. For example, {PERMISSION_GRANTED} gives true.
                    boolean allowed = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

                    // pass the user's decision on to the WebView
                    pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
                    // Cleared after use, so a later result with the same code cannot answer this
                    // prompt twice.
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    break;
                }
            }
            // without a pending geolocation request the result goes to the superclass
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = false;
        // The back key steps back through the WebView history while there is any; otherwise the
        // superclass handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // this enables the webview's back navigation
            webView.goBack();
            retval = true;
        } else {
            retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
			// The menu press is reported as handled even if there is no WebView to reload.
			case R.id.refresh:
				if (webView != null) {
					webView.reload();
				}
				retval = true;
				break;
			
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused by reflection, and cookie syncing stops until onResume restarts
        // it; the two methods mirror each other.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back and forward list in the bundle, which onCreate restores when
        // no navigation extra is present.
        webView.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // This layout supplies webView1 and contentAdLayout, which onCreate looks up by id.
        setContentView(R.layout.webview_main);
    }


}
