/*
 * Shows HTML pages bundled in the app's assets, or a default page from a string resource, in a
 * WebView inside a toolbar activity with a refresh item and an ad banner. onCreate configures the
 * WebView and wires up two inner clients. ContentChromeClient grows storage quota and runs the
 * location permission flow, keeping the pending callback and origin in fields until
 * onRequestPermissionsResult answers them. ContentWebViewClient routes clicked links to the
 * dialer, other apps or the WebView, and drives the refresh item's loading state through
 * pageLoading. Lifecycle methods pause and resume the WebView and cookie syncing, and the back key
 * walks the WebView history before leaving.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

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

public class Html74653 extends AndromoActivity {
   /**
    * Shared by all instances; isParentReachable asks it whether the parent screen can be reached.
    */
   private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
   MenuItem refreshItem;
   /**
    * -1 marks the label as not yet resolved, so onCreate resolves it only once per instance.
    */
   int labelRes = -1;
   WebView webView;
   private int savedIndex = -1;
   /**
    * When true, shouldOverrideUrlLoading sends non-asset links to LinkHandler.openUrl instead of
    * the WebView; it starts false.
    */
   private boolean openExternally = false;
   /**
    * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can show the busy
    * state for a load that began before the menu existed.
    */
   private boolean pageLoading = false;
   /**
    * Starts false; while false, onCreate leaves WebView geolocation off and each location prompt
    * is answered with a denial.
    */
   private boolean geolocationEnabled = false;
   private boolean zoomEnabled = true;
   /**
    * Pending location request, kept from onGeolocationPermissionsShowPrompt until the permission
    * result for request code 1 arrives.
    */
   private GeolocationPermissions.Callback geoCallback = null;
   private String geoOrigin = null;

   // Calls a no-argument WebView method by reflection, ignoring any failure.
   private void invokeWebViewMethod(String methodName) {
      if(this.webView != null) {
         try {
            // Looking the method up by name at run time means a missing method or a call that
            // throws just leaves the WebView as it was; onPause and onResume call this with their
            // own names.
            Method method = WebView.class.getMethod(methodName);
            method.invoke(this.webView);
            return;
         } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            return;
         }
      }
   }

   // Returns false when the path of the given URL steps out of its folder.
   private static boolean isWithinAssetFolder(String pageUrl) {
      String path = Uri.parse(pageUrl).getPath();
      if(path == null) {
         return false;
      }

      // Both slash and backslash count as separators, so "/sub/../x.html" and "/sub\..\x.html"
      // each yield a ".." segment and return false, while "/sub/x.html" returns true; a URL with
      // no path also returns false.
      for(String segment : path.split("[/\\\\]")) {
         if(segment.equals("..")) {
            return false;
         }
      }

      return true;
   }

   protected final void updateRefreshItem() {
      if(this.refreshItem != null) {
         // Expanding the action view marks the refresh item as busy and onPageFinished collapses
         // it again; nothing happens before the options menu has been created.
         MenuItemCompat.expandActionView(this.refreshItem);
      }

   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Html74653_activity_title);
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      return "HTML Archive";
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   @Override
   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isDetailActivity() {
      return false;
   }

   @Override
   protected boolean isParentReachable() {
      return navigationHelper.isParentReachable(this, "material");
   }

   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(this.labelRes == -1) {
         this.labelRes = AppLabel.resolve(this);
      }

      this.setToolbarTitle(R.string.Html74653_activity_title);
      // Must run before CookieSyncManager.getInstance() is used in onResume, onPause and
      // onPageFinished.
      CookieSyncManager.createInstance(this);
      this.webView = (WebView)this.findViewById(R.id.webView1);
      this.webView.setWebChromeClient(new Html74653.ContentChromeClient());
      if(this.geolocationEnabled) {
         this.webView.getSettings().setGeolocationEnabled(true);
      }

      this.webView.setWebViewClient(new Html74653.ContentWebViewClient());
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      this.webView.getSettings().setLightTouchEnabled(true);
      // Web SQL data is kept under the app's databases folder; onExceededDatabaseQuota grows its
      // quota on demand.
      this.webView.getSettings().setDatabaseEnabled(true);
      this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
      this.webView.getSettings().setDomStorageEnabled(true);
      // These settings exist only from Lollipop on: pages may mix HTTPS and HTTP content in
      // compatibility mode, and third-party cookies are accepted for this WebView.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
         CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
      }

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
         this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }

      // One flag turns pinch zoom, zoom support, overview fitting and wide viewport on or off
      // together; the on-screen zoom buttons stay hidden either way.
      this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
      this.webView.getSettings().setDisplayZoomControls(false);
      this.webView.getSettings().setSupportZoom(this.zoomEnabled);
      this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
      this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
      this.webView.setDownloadListener(new DownloadListener() {
         @Override
         public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // Downloads are handed to any app that can view the URL with its MIME type; if none
            // exists, LinkHandler.openUrl gets the URL instead.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(url), mimeType);

            try {
               Html74653.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
               LinkHandler.openUrl(Html74653.this.webView.getContext(), url);
            }

         }
      });
      String navigationPage = "";
      Intent intent = this.getIntent();
      if(intent != null) {
         navigationPage = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.NAVIGATION_PAGE");
      }

      String pageUrl = null;
      if(navigationPage != null && !navigationPage.equals("")) {
         pageUrl = "file:///android_asset/Html74653" + navigationPage;
         if(!isWithinAssetFolder(pageUrl)) {
            pageUrl = null;
         }
      }

      // A requested page wins over saved history, which wins over the default page from the string
      // resource, so state is only restored after a recreation with no page extra.
      if(pageUrl != null) {
         this.webView.loadUrl(pageUrl);
      } else if(savedInstanceState != null) {
         this.webView.restoreState(savedInstanceState);
      } else {
         this.webView.loadUrl(this.getString(R.string.Html74653_webview_content));
      }

      // Fills the contentAdLayout container with a banner for the CONTENT placement.
      AdBannerLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
      // The refresh item is kept so page-load callbacks can expand and collapse it; if a load is
      // already running, it is shown as busy right away.
      this.refreshItem = menu.findItem(R.id.refresh);
      if(this.pageLoading) {
         this.updateRefreshItem();
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled;
      // Back first steps through the WebView's history; only when there is none does the
      // activity's own key handling run.
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         if(this.webView.canGoBack()) {
            this.webView.goBack();
            handled = true;
         } else {
            handled = super.onKeyDown(keyCode, event);
         }
      } else {
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      case R.id.refresh:
         if(this.webView != null) {
            this.webView.reload();
         }

         handled = true;
         break;
      default:
         handled = super.onOptionsItemSelected(item);
         break;
      }

      return handled;
   }

   @Override
   protected void onPause() {
      super.onPause();
      // The WebView is paused and cookie syncing is stopped while the activity is not in front;
      // onResume undoes both in the same order.
      this.invokeWebViewMethod("onPause");
      CookieSyncManager.getInstance().stopSync();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch(requestCode) {
      // Request code 1 is the one ContentChromeClient uses for location. When a callback is
      // pending, the WebView gets the grant result with retain false, so the answer is not
      // remembered for that origin, and the pending pair is cleared.
      case 1:
         if(this.geoCallback != null && this.geoOrigin != null) {
            boolean granted;
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               granted = true;
            } else {
               granted = false;
            }

            this.geoCallback.invoke(this.geoOrigin, granted, false);
            this.geoCallback = null;
            this.geoOrigin = null;
            break;
         }
      // Reached for other codes and, by falling through, for code 1 when no callback is pending.
      default:
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      this.invokeWebViewMethod("onResume");
      CookieSyncManager.getInstance().startSync();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // onCreate restores the WebView state when no navigation page is given.
      this.webView.saveState(outState);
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
      this.setContentView(R.layout.webview_main);
   }

   private final class ContentChromeClient extends WebChromeClient {
      private ContentChromeClient() {
      }

      @Override
      public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
         // Doubles the estimated size each time, e.g. a 5 MB estimate asks for a 10 MB quota.
         quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
      }

      @Override
      public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
         // Three outcomes: with the feature off the origin is denied; with permission already
         // granted it is allowed; otherwise the callback is stored and the system request is made,
         // preceded by an explanation dialog when Android says a rationale should be shown.
         if(Html74653.this.geolocationEnabled) {
            if(ContextCompat.checkSelfPermission(Html74653.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
               Html74653.this.geoCallback = callback;
               Html74653.this.geoOrigin = origin;
               if(ActivityCompat.shouldShowRequestPermissionRationale(Html74653.this, "android.permission.ACCESS_FINE_LOCATION")) {
                  String message = Html74653.this.getString(R.string.location_permission_request);
                  DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                     @Override
                     public final void onClick(DialogInterface dialog, int which) {
                        // Cancel denies at once; OK requests the permission and then falls through
                        // to the empty default, leaving the answer to onRequestPermissionsResult.
                        switch(which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                           Html74653.this.geoCallback.invoke(Html74653.this.geoOrigin, false, false);
                           return;
                        case DialogInterface.BUTTON_POSITIVE:
                           ActivityCompat.requestPermissions(Html74653.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                        default:
                        }
                     }
                  };
                  DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                     @Override
                     public final void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without pressing a button also denies the origin.
                        Html74653.this.geoCallback.invoke(Html74653.this.geoOrigin, false, false);
                     }
                  };
                  AlertDialog dialog = (new AlertDialog.Builder(Html74653.this)).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create();
                  dialog.show();
               } else {
                  ActivityCompat.requestPermissions(Html74653.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
               }
            } else {
               callback.invoke(origin, true, false);
            }
         } else {
            callback.invoke(origin, false, false);
         }
      }
   }

   private final class ContentWebViewClient extends WebViewClient {
      /**
       * Last URL this client loaded or handed to another app; used as the page to load again when
       * navigation goes to about:blank.
       */
      String lastUrl;

      private ContentWebViewClient() {
         this.lastUrl = "";
      }

      @Override
      public final void onLoadResource(WebView view, String url) {
      }

      @Override
      public final void onPageFinished(WebView view, String url) {
         // Clears the busy state set by onPageStarted and writes cookies to storage once the page
         // is done.
         Html74653.this.pageLoading = false;
         if(Html74653.this.refreshItem != null) {
            MenuItemCompat.collapseActionView(Html74653.this.refreshItem);
         }

         CookieSyncManager.getInstance().sync();
      }

      @Override
      public final void onPageStarted(WebView view, String url, Bitmap favicon) {
         Html74653.this.pageLoading = true;
         Html74653.this.updateRefreshItem();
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
         // Returning true tells the WebView not to navigate by itself; in those cases this method
         // has already loaded the URL with loadUrl or handed it to another app.
         boolean consumed = true;
         boolean result;
         if(url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            String scheme;
            if(uri != null) {
               scheme = uri.getScheme();
            } else {
               scheme = null;
            }

            // Special URLs are tried first; if LinkHandler handles one, nothing else is done.
            if(LinkHandler.isSpecialUrl(url) && LinkHandler.handleSpecialUrl(Html74653.this, url)) {
               result = consumed;
               return result;
            }

            if(scheme != null) {
               // tel: links open the dialer with the number filled in; with no dialer, a toast is
               // shown and the current page stays.
               if(scheme.equals("tel")) {
                  try {
                     Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                     Html74653.this.startActivity(dialIntent);
                     this.lastUrl = url;
                     result = consumed;
                  } catch (Exception e) {
                     Toast.makeText(Html74653.this.getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                     result = consumed;
                  }

                  return result;
               }

               // mailto, geo and market links go to any app that can view them, and vnd.youtube
               // links likewise; if none can, the WebView loads the URL itself. Any other scheme
               // goes on to the checks below.
               if(!scheme.equals("mailto") && !scheme.equals("geo") && !scheme.equals("market")) {
                  if(scheme.equals("vnd.youtube")) {
                     try {
                        Intent youtubeIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        Html74653.this.startActivity(youtubeIntent);
                        this.lastUrl = url;
                        result = consumed;
                     } catch (Exception e) {
                        view.loadUrl(url);
                        this.lastUrl = url;
                        result = consumed;
                     }

                     return result;
                  }
               } else {
                  try {
                     Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                     Html74653.this.startActivity(viewIntent);
                     this.lastUrl = url;
                     result = consumed;
                  } catch (Exception e) {
                     view.loadUrl(url);
                     this.lastUrl = url;
                     result = consumed;
                  }

                  return result;
               }
            }
         }

         // Non-asset links leave the app through LinkHandler.openUrl; asset URLs and any failure
         // fall back to loading in the WebView.
         if(Html74653.this.openExternally) {
            try {
               if(!URLUtil.isAssetUrl(url)) {
                  try {
                     LinkHandler.openUrl(view.getContext(), url);
                     this.lastUrl = url;
                  } catch (ActivityNotFoundException e) {
                     view.loadUrl(url);
                     this.lastUrl = url;
                  }
               } else {
                  view.loadUrl(url);
                  this.lastUrl = url;
               }
            } catch (Exception e) {
               view.loadUrl(url);
               this.lastUrl = url;
            }
         } else if(url.equals("file:///android_asset/webkit/")) {
            // This one URL is left to the WebView's own handling by returning false.
            result = false;
            return result;
         } else if(url.equals("about:blank")) {
            // about:blank is not shown; the last URL is loaded again instead and lastUrl is left
            // unchanged.
            view.loadUrl(this.lastUrl);
         } else {
            view.loadUrl(url);
            this.lastUrl = url;
         }

         result = consumed;
         return result;
      }
   }
}
