/*
 * Hosts a WebView screen that shows a bundled HTML page or a configured start page and keeps the
 * web engine in step with the activity lifecycle. onCreate configures the WebView and installs a
 * chrome client for storage quota and geolocation prompts, plus a web view client for page
 * progress and link routing. It then loads, in this order of preference, a page named in the
 * launching intent, the saved WebView state, or the default resource URL. The loading flag and
 * refreshItem are shared by the page callbacks and the options menu, so the refresh item's action
 * view is expanded while a page loads and collapsed when it finishes. A geolocation prompt that
 * needs the runtime permission parks its callback and origin in fields until
 * onRequestPermissionsResult answers request code 1.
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

public class Html74656 extends AndromoActivity {
	/**
	 * Static, so every instance of this screen shares one helper; it is read only by
	 * isParentReachable.
	 */
	private static NavigationHelper activityHelper = new NavigationHelper();
	private int unusedState = -1;
	WebView webView;
	MenuItem refreshItem;
	int labelRes = -1;
	/**
	 * When true, shouldOverrideUrlLoading hands non-asset URLs to LinkHandler instead of loading
	 * them in place; it starts false.
	 */
	private boolean openExternally = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
	 * menu can be built after a page has already started loading.
	 */
	private boolean loading = false;
	/**
	 * Gates both the WebView geolocation setting and prompt handling; while false, every
	 * geolocation prompt is answered with a denial.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives five zoom-related settings together in onCreate, so toggling it switches pinch zoom,
	 * overview mode and wide viewport as a group.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Hold a geolocation prompt that is waiting on the runtime permission dialog; both are set
	 * together and cleared together once the result arrives.
	 */
	private GeolocationPermissions.Callback geolocationCallback = null;
	private String geolocationOrigin = null;

	// Invokes a no-argument WebView method by name, ignoring any failure.
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only a public method with no parameters; if the running WebView
				// lacks it, NoSuchMethodException is caught and pause or resume is simply skipped.
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException |
					IllegalAccessException |
					InvocationTargetException ignored) {
			}
		}
	}

	protected final void updateRefreshIcon() {
		if (refreshItem != null) {
			// Called from onPageStarted and from onCreateOptionsMenu; the null check covers pages
			// that start loading before the menu exists.
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html74656_activity_title);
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
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");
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

		// labelRes starts at -1, so it is resolved only on the first create and kept afterwards.
		if (labelRes == -1) labelRes = AppLabel.resolve(this);

		setToolbarTitle(R.string.Html74656_activity_title);

		// CookieSyncManager.getInstance in onResume, onPause and onPageFinished throws unless
		// createInstance has run first, so this must precede them.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ArchiveChromeClient());
		if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new ArchiveWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, for example "/data/data/" plus the package plus
		// "/databases/", for pages that use the database storage enabled above.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets an https page load some http subresources; it and
			// third-party cookies exist only from Lollipop on, hence the version check.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Built-in zoom stays on for pinch gestures while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to whatever app views the URL and MIME type; if none is installed,
		// LinkHandler.openUrl gets the URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(
					String url,
					String userAgent,
					String contentDisposition,
					String mimeType,
					long contentLength
			) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LinkHandler.openUrl(webView.getContext(), url);
				}
			}
		});

		// getStringExtra returns null when the extra is absent, which is why the check below tests
		// for both null and empty.
		String fileName = "";

		Intent callingIntent = getIntent();
		if (callingIntent != null) {
			fileName = callingIntent.getStringExtra(
					"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.NAVIGATION_PAGE"
			);
		}

		if (fileName != null && !fileName.equals("")) {
			String url = "file:///android_asset/Html74656" + fileName;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html74656_webview_content));
		}

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, mainLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);
		// Re-expands the refresh item if a page started loading before this menu was inflated.
		if (loading) updateRefreshIcon();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// Back walks the WebView's history first; only with no history left does it fall to the
		// activity's default back handling.
		if (key == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(key, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) webView.reload();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused and is restarted in onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String permissions[],
			int[] grantResults
	) {
		switch (requestCode) {
			case 1:
				if (geolocationCallback != null && geolocationOrigin != null) {
					// An empty grantResults array is treated as a denial.
					boolean permissionGranted = grantResults.length > 0 &&
							grantResults[0] == PackageManager.PERMISSION_GRANTED;
					geolocationCallback.invoke(
							geolocationOrigin,
							permissionGranted,
							false
					);
					// Clearing both fields means a later result with code 1 and no pending prompt
					// falls through to the superclass.
					geolocationCallback = null;
					geolocationOrigin = null;
					break;
				}
				// No pending geolocation request: fall through to the default handling.
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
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
		// Writes into the same bundle that onCreate passes to restoreState when no page is named.
		webView.saveState(outState);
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
		setContentView(R.layout.webview_main);
	}

	private final class ArchiveChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(
				String url,
				String databaseIdentifier,
				long currentQuota,
				long estimatedSize,
				long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater
		) {
			// Grants twice the estimated size, so a request estimated at 5 MB gets a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(
				String origin,
				GeolocationPermissions.Callback callback
		) {
			// The third argument to every callback.invoke here is false, so WebView does not
			// remember the answer and can prompt again for the same origin.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(
						Html74656.this,
						Manifest.permission.ACCESS_FINE_LOCATION
				) != PackageManager.PERMISSION_GRANTED) {
					// Stored before asking so that onRequestPermissionsResult, or the dialog
					// listeners below, can answer the page later.
					geolocationCallback = callback;
					geolocationOrigin = origin;

					// When a rationale is due, a dialog explains the request first: OK asks for
					// the permission, while Cancel or dismissing the dialog denies the page.
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							Html74656.this,
							Manifest.permission.ACCESS_FINE_LOCATION
					)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener
								= new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										geolocationCallback.invoke(
												geolocationOrigin,
												false,
												false
										);
										break;
									case DialogInterface.BUTTON_POSITIVE:
										// Request code 1 must match the case handled in
										// onRequestPermissionsResult.
										ActivityCompat.requestPermissions(
												Html74656.this,
												new String[]{
														Manifest.permission.ACCESS_FINE_LOCATION
												},
												1
										);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener
								= new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geolocationCallback.invoke(geolocationOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Html74656.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					} else {
						ActivityCompat.requestPermissions(
								Html74656.this,
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
								1
						);
					}
				} else callback.invoke(origin, true, false);
			} else callback.invoke(origin, false, false);
		}
	}

	private final class ArchiveWebViewClient extends WebViewClient {
		/**
		 * Last URL this client loaded or handed to another app; an about:blank request reloads it
		 * instead.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView webView, String url) {
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			// Clears the flag, collapses the refresh item and flushes cookies to storage once each
			// page finishes.
			loading = false;

			if (refreshItem != null) MenuItemCompat.collapseActionView(refreshItem);

			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			loading = true;
			updateRefreshIcon();
		}

		@Override
		public void onReceivedError(
				WebView webView,
				int errorCode,
				String description,
				String url
		) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
			return super.shouldInterceptRequest(webView, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Routing order: LinkHandler's special URLs first, then the tel, mailto, geo, market
			// and vnd.youtube schemes, then the openExternally setting.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				String scheme = null;
				if (uri != null) scheme = uri.getScheme();
				// LinkHandler sees each URL first. If handleSpecialUrl returns false, scheme handling
				// continues.
				if (LinkHandler.isSpecialUrl(url) && LinkHandler.handleSpecialUrl(Html74656.this, url)) {
					return true;
				} else if (scheme != null) {
					// A tel link opens the dialer; if that fails, a toast is shown and true is
					// still returned so WebView does not try to load the tel URL itself.
					if (scheme.equals("tel")) {
						try {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception exception) {
							Toast.makeText(
									getApplicationContext(),
									R.string.dialer_not_available,
									Toast.LENGTH_SHORT
							).show();
							return true;
						}
					} else if (scheme.equals("mailto")
							|| scheme.equals("geo")
							|| scheme.equals("market")
					) {
						// Opens the link in an external app; if none can take it, the URL is
						// loaded in the WebView instead.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception exception) {
							webView.loadUrl(url);
							lastUrl = url;
							return true;
						}
					} else if (scheme.equals("vnd.youtube")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception exception) {
							webView.loadUrl(url);
							lastUrl = url;
							return true;
						}
					}
				}
			}

			if (openExternally) {
				try {
					// Asset URLs always stay in the WebView even when external opening is on.
					if (!URLUtil.isAssetUrl(url)) {
						try {
							LinkHandler.openUrl(webView.getContext(), url);
							lastUrl = url;
							return true;
						} catch (ActivityNotFoundException e) {
							webView.loadUrl(url);
							lastUrl = url;
							return true;
						}
					} else {
						webView.loadUrl(url);
						lastUrl = url;
						return true;
					}
				} catch (Exception e) {
					webView.loadUrl(url);
					lastUrl = url;
					return true;
				}
			} else {
				// Only the asset webkit URL returns false, leaving it to WebView's default
				// loading; every other URL is loaded explicitly here and true is returned.
				if (!url.equals("file:///android_asset/webkit/")) {
					if (!url.equals("about:blank")) {
						webView.loadUrl(url);
						lastUrl = url;
					} else webView.loadUrl(lastUrl);
					return true;
				} else return false;
			}
		}
	}
}
