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

public class Html74655 extends AndromoActivity
{
    /**
     * Null until onCreate has found the view. onSaveInstanceState and onKeyDown use it without a
     * check.
     */
    WebView webView;
    /**
     * Set in onCreateOptionsMenu; showRefreshing and onPageFinished skip it while it is null.
     */
    MenuItem refreshItem;
    int labelRes = -1;

    /**
     * Static, so one NavigationHelper is shared by every instance of this activity.
     */
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();

    /***************************************************************************************************
     *
     * Methods for saving/loading activity instance state
     **************************************************************************************************/
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Save the state of the WebView
        webView.saveState(savedInstanceState);
    }
    
    // Calls the named no-argument WebView method via reflection, ignoring failures
    private void invokeWebViewMethod(String methodName)
    {
        // Does nothing before onCreate has set webView.
        if (webView != null)
        {
             try
             {
                // The method is looked up by name at run time. If it is absent or the call fails,
                // the call is skipped silently.
                Method method = WebView.class.getMethod (methodName);
                method.invoke (webView);
             }
             catch (NoSuchMethodException e) {}
             catch (IllegalAccessException e) {}
             catch (InvocationTargetException e) {}
        }     
    }

    
    /***************************************************************************************************
     *
     * Overridden methods from AndromoActivity
     **************************************************************************************************/

    // This helper method does the work to notify the user that loading of the WebView page is in progress
    protected final void showRefreshing()
    {
        if (refreshItem != null)
        {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }
        
    // Returns the analytics title for this activity. This method can be overwritten to provide a different title
    @Override
    protected String getActivityTitleForAnalytics()
    {                
        return (this.getString (R.string.Html74655_activity_title));
    }

    // Returns the analytics type for this activity. This method can be overwritten to provide a different type
    @Override
    protected String getActivityTypeForAnalytics()
    {                
        return ("HTML Archive");
    }

    // Indicates whether the custom window color is handled by this activity
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return (false);
    }
    
    // Provides an array of all the parent class names
    @Override
    public String[] getParentClassNamesArray()
    {         
        return (this.getResources().getStringArray(R.array.activity_000_classes));
    }
     
    // Indicates whether or not the activity layout refers to a detail page
    @Override
    protected boolean isDetailActivity()
    {
        return (false);
    }

    // Indicates if the parent activity is reachable
    @Override
    protected boolean isParentReachable()
    {
        return (parentChecker.isParentReachable(this, "material"));
    }

    // Indicates if the toolbar for the top of the screen is enabled
    @Override
    protected boolean isToolbarEnabled()
    {
        return (true); 
    }

    // This is called when the user presses the back button
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // Sets the layout for this activity
    @Override
    protected void setContentView()
    {
        // Load the view from the layout resource
        this.setContentView(R.layout.webview_main);
    }
    
    
    /*****************************************************************************************
     *
     * Methods for Activity Lifecycle
     *****************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The system calls this method when it creates the menu the first time
        
        // Inflate the menu from the resource file (adds items to ActionBar if present)
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        
        // Acquire the refresh button for later
        refreshItem = menu.findItem(R.id.refresh);
        // A page may start loading before the menu exists. The loading flag lets the newly created
        // refresh item show that state at once.
        if (loading) showRefreshing();
        
        // Perform the super class operation to ensure that the menu creation sticks
        return(super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The system calls this method when the user selects a menu item
        
        // This determines functionality based on the ActionBar item selected
        boolean returnValue = false;
        int itemId = item.getItemId();
        switch(itemId)
        {
            case R.id.refresh:
                // Consumes the refresh selection even when webView is null.
                if (webView != null) webView.reload();
                returnValue = true;
                break;
            default:
                // Perform the super class operation for all other items
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return (returnValue);
    }

    // Navigates back within the WebView history before leaving the activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean returnValue;
        // Back steps through the WebView history first. The activity handles back only when there
        // is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();
            returnValue = true;
        }
        else
        {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return (returnValue);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Intent intent;
        String navigationPage;
        
        // Handle standard behavior and create the activity
        super.onCreate(savedInstanceState);

        // -1 marks the theme mode as unresolved. It is resolved at most once per activity
        // instance.
        if (labelRes == -1)
        {
            labelRes = AppLabel.resolve(this);
        }

        // Set the title of the toolbar
        setToolbarTitle(R.string.Html74655_activity_title);
        
        // Create the cookie sync
        CookieSyncManager.createInstance(this);
        
        // CookieSyncManager.createInstance above must run before onResume, onPause and
        // onPageFinished call getInstance, which throws if no instance exists.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        
        // Modify settings - Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        
        // Modify settings - Enable Database Storage
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored under this app's own data directory.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        
        // Modify settings - Enable DOM Storage
        webView.getSettings().setDomStorageEnabled(true);
        
        // Modify settings - Enable mixed-content (https/http)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
            // Both calls exist only from Lollipop on. Mixed http content is allowed in
            // compatibility mode, and third-party cookies are accepted for this WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        
        // Modify settings - Enable plugins
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            // PluginState is used only on API level 8 and above.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);            
        }

        // Modify settings - Enable zoom controls
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);

        // Modify settings - Enable zoom
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Set the DownloadListener for downloading files
        webView.setDownloadListener(new DownloadListener() 
        {  
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) 
            {  
                // The download is handed to any app that can view the URL with its MIME type. If
                // none exists, the URL goes to LinkHandler.openUrl instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);  
                intent.setDataAndType(Uri.parse(url), mimetype);  
                try 
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    LinkHandler.openUrl(webView.getContext(), url);
                }
            }  
        });    

        // Load the page
        navigationPage = "";
        intent = getIntent();
        // An extra naming a page inside the assets overrides both the saved state and the initial
        // URL.
        if (intent != null) navigationPage = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.NAVIGATION_PAGE");
        // A null or empty extra restores the saved WebView history if there is one. Otherwise it
        // loads the configured initial content.
        if (navigationPage == null || navigationPage.equals(""))
        {
            if (savedInstanceState != null)
            {
                webView.restoreState(savedInstanceState);
            }
            else
            {
                webView.loadUrl(getString(R.string.Html74655_webview_content));
            }
        }    
        else
        {
            webView.loadUrl("file:///android_asset/Html74655" + navigationPage);
        }

        // Load the ad (if applicable)
        AdBannerLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Pauses the WebView after the activity pause and stops cookie syncing. onResume undoes
        // both in the same order.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    /***************************************************************************************************
     *
     * Activity and content-specific methods
     **************************************************************************************************/
    
    // This variable indicates if links are opened externally
    private boolean openExternally = false;
    
    // This variable indicates if a page load is in progress
    private boolean loading = false;
    
    // This variable indicates if geolocation is enabled
    private boolean geolocationEnabled = false;
    
    // This variable indicates if zoom is enabled
    private boolean zoomEnabled = true;
    
    // This variable is important for geolocation    
    private GeolocationPermissions.Callback geoCallback = null;
    /**
     * Always set and cleared together with geoCallback.
     */
    private String geoOrigin = null;
    private int savedIndex = -1;
    
    // This is a WebViewClient used to implement custom behavior for a WebView
    private final class PageClient extends WebViewClient
    {
        // This variable saves the last URL
        String lastURL = "";

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) 
        {
            return(super.shouldInterceptRequest(view, url));
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            Uri urlUri = null;
            String urlScheme = null;

            if (url != null && !url.equals(""))
            {
                urlUri = Uri.parse(url);
                urlScheme = null;
                if (urlUri != null) urlScheme = urlUri.getScheme();        
                // LinkHandler gets the first chance at every non-empty URL. If it declines or
                // fails, the tel, mailto, geo, market and vnd.youtube checks below still apply.
                if (LinkHandler.isSpecialUrl(url))
                {
                    // Handle the link and return true if successful, otherwise continue with the checks below
                    boolean didHandle = LinkHandler.handleSpecialUrl(Html74655.this, url);
                    if (didHandle) return (true);
                }
            
                if (urlScheme != null)
                {
                    // A tel link always returns true, even when no dialer exists. The WebView is
                    // never asked to load the tel URL itself, and the user gets a toast instead.
                    if (urlScheme.equals("tel"))
                    {
                        Intent intent;

                        try 
                        {
                              intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                              startActivity(intent);
                              lastURL = url;
                              return (true);
                        }
                        catch (Exception ex) 
                        {
                              Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                              return (true);
                        }                     
                    }
                    else if (urlScheme.equals("mailto") || urlScheme.equals("geo") || urlScheme.equals("market"))
                    {
                        // A. This case here is to handle mails, geo requests and launching apps from the market
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastURL = url;
                            return(true);
                        }
                        catch (Exception e)
                        {
                            // If no app can view this URL, it is loaded in the WebView instead,
                            // and the link still counts as handled.
                            view.loadUrl(url);
                            lastURL = url;
                            return (true);
                        }               
                    }
                    else if (urlScheme.equals("vnd.youtube"))
                    {
                        // B. This case here is to handle YouTube videos
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastURL = url;
                            return(true);
                        }
                        catch (Exception e)
                        {
                            view.loadUrl(url);
                            lastURL = url;
                            return (true);
                        }               
                    }
                }
            }
            
            boolean serviced = false;
            // When links open externally, asset URLs still load in the WebView. Every other URL
            // goes to LinkHandler.openUrl, and any exception on that path falls back to loading it
            // in the WebView.
            if (openExternally) 
            {
                /*
                 * Open the url using a URL-based intent
                 */

                // if this is in the assets folder, load it in the WebView instead
                try 
                {

                    if (!URLUtil.isAssetUrl(url)) 
                    {
                        try 
                        {
                            LinkHandler.openUrl(view.getContext(), url);
                            lastURL = url;
                            serviced = true;
                        } 
                        catch (ActivityNotFoundException e) 
                        {
                              view.loadUrl(url);
                              lastURL = url;
                            serviced = true;
                        }
                    } 
                    else 
                    {
                          view.loadUrl(url);
                          lastURL = url;
                        serviced = true;
                    }
                } 
                catch (Exception ex) 
                {
                    view.loadUrl(url);
                    lastURL = url;
                    serviced = true;
                }
            } 
            else 
            {
                 // Returning false for this one URL leaves its loading to the WebView. Every other
                 // URL is loaded here with loadUrl and reported as handled, so the page never
                 // reaches the default WebView handling.
                 if (!url.equals("file:///android_asset/webkit/")) 
                 {
                     // On about:blank, load the last URL again instead
                     if (!url.equals("about:blank"))
                     {
                         view.loadUrl(url);
                         lastURL = url;
                      }
                      else
                      {
                          view.loadUrl(lastURL);
                      }
                    serviced = true;
                 }
            }
            return (serviced);
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon)
        {
            // Marks loading so that a menu created later can still show refreshing.
            loading = true;
            showRefreshing();
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // We stop the refresh icon
            loading = false;
            // refreshItem is null until the options menu has been created. Cookies are synced
            // after every finished page.
            if (refreshItem != null) MenuItemCompat.collapseActionView(refreshItem);
            CookieSyncManager.getInstance().sync();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
        {
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }        
    }    
    
    // This is a WebChromeClient used to implement custom behavior for a WebView    
    private final class ChromeClient extends WebChromeClient 
    {
          @Override
          public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) 
          {
              // Grants twice the estimated size, so an estimate of 5,000,000 bytes yields a quota
              // of 10,000,000.
              quotaUpdater.updateQuota(estimatedSize * 2);
          }
        
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) 
        {
            if (geolocationEnabled)
            {
                if (ContextCompat.checkSelfPermission(Html74655.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    // Remember the request until the permission result arrives
                    geoCallback = callback;
                    // geoCallback and geoOrigin are held together until onRequestPermissionsResult
                    // answers the page. Both permission requests in this method use request code 1
                    // so that the result can be matched.
                    geoOrigin = origin;
                    
                    // See if we need to show a rationale for this permission.  This is true if the user denied permission before, but
                    // didn't click on "Don't ask again"
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html74655.this, Manifest.permission.ACCESS_FINE_LOCATION)) 
                    {
                        // Explain to the user why we need the permission and let them have retry option
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Re-request access for this permission
                                        ActivityCompat.requestPermissions(Html74655.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
                                        break;
                                    // A negative answer or a cancelled dialog denies the page. The
                                    // final false passed to invoke means the denial is not
                                    // retained, so the page may prompt again.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Unable to obtain the permission - return false for this transaction only
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                        {
                            public void onCancel(DialogInterface dialog)
                            {
                                // Unable to obtain the permission - return false for this transaction only
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new AlertDialog.Builder(Html74655.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    } 
                    else 
                    {
                        // Request access for this permission
                        ActivityCompat.requestPermissions(Html74655.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                } 
                else 
                {
                    // The permission is already granted
                    callback.invoke(origin, true, false);
                }
            }       
            else
            {
                // With geolocation disabled, every page is denied without asking the user or the
                // system.
                callback.invoke(origin, false, false);
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
            
                // With no pending geolocation request, case 1 falls through to the default branch
                // and the superclass handles the result.
                if (geoCallback != null && geoOrigin != null)
                {
                    // If request is cancelled, the result arrays are empty.
                    boolean success = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    geoCallback.invoke(geoOrigin, success, false);
                    // Cleared after answering, so a later result with code 1 cannot invoke the
                    // same callback twice.
                    geoCallback = null;
                    geoOrigin = null;
                    break;
                }
            
            default:
            
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }    
}
