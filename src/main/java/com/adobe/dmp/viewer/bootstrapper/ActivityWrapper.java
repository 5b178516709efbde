package com.adobe.dmp.viewer.bootstrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adobe.auth.TokenServiceImpl;
import com.adobe.dmp.viewer.bootstrapper.bridge.Environment;
import com.adobe.dmp.viewer.extensions.StartVideo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// This class encapsulates the formerly Activity specific
// logic required by the bootstrapper.

public class ActivityWrapper
{
	/**
	 * Activity that intents are started from; the script interface also hands it to the billing
	 * controller.
	 */
	private Activity mActivity;
	/**
	 * Frame whose child additions are watched; setContentView assigns it.
	 */
	private FrameLayout mRootView;
	/**
	 * Receives the JSON built by VideoEventSerializer; it is set only by showVideoView, so a
	 * serializer must not report events before that call.
	 */
	private StartVideo mStartVideo;
	/**
	 * Holds weak references so tracked WebViews can still be collected; stale entries are pruned
	 * when a new WebView is added and skipped by clearWebView.
	 */
	private HashSet<WeakReference<WebView>> mWebViewSet;

	/**
	 * One controller per process; once it is set, startServerInstance refuses to create another,
	 * and stopBillingService only detaches its activity.
	 */
	private static AdtSocketBridgeClient sBillingController = null;

	private static final String BOOTSTRAPPER_TAG = "BOOTSTRAPPER";


	/**
	 * @param activity	The Activity object
	 */
	public ActivityWrapper(Activity activity)
	{
		mActivity = activity;

		// Environment receives the activity before any WebView is hooked; setFullScreenMode later
		// writes to Environment.fullscreen.
		Environment.init(mActivity);

		mWebViewSet = new HashSet<WeakReference<WebView>>();
	}

	/**
	 * Initializes a custom WebView listener to enable additional listening to WebView methods.
	 */
	public boolean initWebViewListening()
	{
		// The cast to FrameLayout and getChildAt(0) run inside the try below, so content that is
		// not a FrameLayout, or a frame with no child, ends in a caught exception and a false
		// result.
		View frameLayout = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		logBS("Found view " + frameLayout + " which is FrameLayout: " + (frameLayout instanceof FrameLayout));

		// Exchange traditional WebView listeners with
		// some listeners helpers that exchange messages using updates
		// to the hybrid/JavaScript webview bridge.
		boolean success = true;
		// Exceptions thrown by setContentView, including its own FrameLayout cast, are also turned
		// into false here instead of propagating.
		try
		{
			setContentView(((FrameLayout) frameLayout).getChildAt(0));
		}
		catch(Exception e)
		{
			logBS("Error: " + e.getMessage());
			success = false;
		}
		return success;
	}

	/**
	 * Clears a WebView with a matched url with aURL
	 * @param aURL
	 */
	public boolean clearWebView(String aURL)
	{
		if(aURL != null)
		{
			// alphaMatch is the string checked for ending in betaMatch
			String alphaMatch = aURL;
			String betaMatch  = aURL;

			boolean findMatch = false;
			boolean compareWithURL = false;
			if(aURL.startsWith(PREFIX_DATADATA))
				compareWithURL = false;
			else if(aURL.startsWith(PREFIX_SDCARD))
				compareWithURL = true;
			else if(aURL.startsWith(PREFIX_HTTP))
				compareWithURL = true;
			else
				return false;

			for(Iterator<WeakReference<WebView>> itr = mWebViewSet.iterator(); itr.hasNext();)
			{
				WebView                wv     = itr.next().get();
				if(wv == null)
					continue;

				String                 wvUrl  = wv.getUrl();
				if(wvUrl == null)
					continue;

				if(compareWithURL)
					alphaMatch = wvUrl;
				else
					betaMatch = wvUrl.substring(wvUrl.lastIndexOf(PREFIX_ANDROID) + PREFIX_ANDROID.length());

				if(alphaMatch.endsWith(betaMatch))
				{
					logBS("Clearing webview with url ending in " + betaMatch);
					wv.clearView();
					findMatch = true;
					break;
				}
			}
			return findMatch;
		}
		return false;
	}

	/**
	 * sBillingController stays non-null afterwards, so a later startServerInstance still finds an
	 * instance and creates none.
	 */
	public void stopBillingService()
	{
		if(sBillingController != null)
			sBillingController.setActivity(null);
	}

	private static final String PREFIX_ANDROID = "android_asset";
	private static final String PREFIX_DATADATA = "file:///data/data";
	private static final String PREFIX_SDCARD   = "file:///sdcard";
	private static final String PREFIX_HTTP     = "http://";

	/**
	 * The body is empty, so every logBS message is discarded; only the Log.d in setContentView
	 * reaches the system log.
	 */
	private static void logBS(String message)
	{
	}

	/**
	 * Static and replaced on every showVideoView call, so only the latest video's serializer is
	 * reachable and its start flag begins as false.
	 */
	static VideoEventSerializer mVideoEventSerializer = null;
	public void showVideoView(String path, int time, StartVideo videoCallBack)
	{
		mStartVideo = videoCallBack;
		Intent videoAct = new Intent(mActivity, VideoActivity.class);
		videoAct.putExtra("path", path);
		videoAct.putExtra("time", time);
		// The serializer exists before the video activity starts, and as an inner class it reports
		// through this wrapper's mStartVideo.
		mVideoEventSerializer = new VideoEventSerializer();
		mActivity.startActivity(videoAct);
	}

	/**
	 * Resolved once, by the first WebView that is set up, and shared by all script interfaces;
	 * while null, contentWidth returns 0 and scrollTo does nothing.
	 */
	static private Method sGetContentWidth = null;
	static private Method sSetContentScrollTo = null;

	/**
	 * Replaces the traditional setContentView used in activity.setContentView()
	 * to watch for additions of a WebView to the Activity view during
	 * runtime. Every added WebView gets its WebViewClient wrapped so that
	 * there is more control over events dispatched by the WebView object.
	 */
	public void setContentView(View view)
	{
		Log.d(BOOTSTRAPPER_TAG, "Using version 119 of BOOTSTRAPPER - Both markets");
		// The view must be a FrameLayout, otherwise this cast throws; only RelativeLayout children
		// added to it are watched further.
		mRootView = (FrameLayout)view;
		mRootView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{

			@Override
			public void onChildViewRemoved(View parent, View child)
			{
			}

			@Override
			public void onChildViewAdded(final View parent, View child)
			{
				if(child instanceof RelativeLayout)
				{
					// Listen for adds to this view so we can wrap the WebView clients
					final RelativeLayout overlaysLayout = (RelativeLayout)child;
					overlaysLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
					{

						@Override
						public void onChildViewRemoved(View parent, View child)
						{
							logBS("WebView removed from stage " + child.toString());
						}

						@Override
						public void onChildViewAdded(View parent, View child)
						{
							// Every child added to an overlay RelativeLayout must be a WebView;
							// any other view makes this cast throw inside the listener.
							final WebView webView = (WebView)child;
							logBS("WebView added to stage " + child.toString());

							// Make sure we're not inited by keeping a reference in the set
							boolean alreadyInited = false;
							// The loop does not stop at a match, so references whose WebView has
							// been collected are pruned across the whole set.
							for(Iterator<WeakReference<WebView>> itr2 = mWebViewSet.iterator(); itr2.hasNext();)
							{
								WeakReference<WebView> wrWV = itr2.next();
								if(wrWV.get() == webView)
								{
									alreadyInited = true;
								}
								else if(wrWV.get() == null)
								{
									itr2.remove();
								}
							}

							if(!alreadyInited)
							{
								WebViewClient client = null;

								try
								{
									// When WebViewClassic exists, the client is read from the
									// provider returned by getWebViewProvider; otherwise
									// getWebViewClient is called on the WebView itself. Any
									// failure leaves client null, so no wrapper, touch listener or
									// picture listener is installed.
									Class<?> webViewClassic = null;
									try
									{
										webViewClassic = Class.forName("android.webkit.WebViewClassic");
									}
									catch (ClassNotFoundException cnfe)
									{
										logBS(cnfe.toString());
									}
									catch (LinkageError cfe)
									{
										logBS(cfe.toString());
									}

									if(webViewClassic != null)
									{
										Method getWebViewProvider = webView.getClass().getMethod("getWebViewProvider", new Class<?>[] { } );
										Object webViewProvider = getWebViewProvider.invoke(webView, new Object[] {});

										Method getWebViewClient = webViewClassic.getMethod("getWebViewClient", new Class<?>[] {} );
										client = (WebViewClient) getWebViewClient.invoke(webViewClassic.cast(webViewProvider), new Object[] {});
									}
									else
									{
										Method getWebViewClient = webView.getClass().getMethod("getWebViewClient", new Class<?>[] {} );
										client = (WebViewClient) getWebViewClient.invoke(webView, new Object[] {});
									}
								}
								catch (Exception wve)
								{
									logBS(wve.toString());
								}

								if(client != null)
								{
									final WebViewClientWrapper clientWrapper = new WebViewClientWrapper(client);
									webView.setWebViewClient(clientWrapper);
									// The touch listener gets the original client, not the
									// wrapper, so touch JSON goes straight to it.
									WebViewTouchListener touchListener = new WebViewTouchListener(client);
									webView.setOnTouchListener(touchListener);

									webView.setPictureListener(new WebView.PictureListener()
									{
										@Override
										@SuppressWarnings("deprecation")
										public void onNewPicture(WebView view, Picture picture)
										{
											long timems = System.currentTimeMillis();

											logBS("Got new picture for " + view.getUrl() + " at " + timems);
											// Time-stamps the newest picture; if a snapshot is
											// pending, the wrapper sends snapshot_ready at this
											// point.
											clientWrapper.setSnapshotDate(timems);
										}
									});

									// The JavaScript bridge talks to the wrapper
									client = clientWrapper;
								}

								try
								{
									// Both lookups share one try, so if getContentWidth cannot be
									// found, setContentScrollTo is not tried either; both stay
									// null and are retried for the next WebView.
									// setContentScrollTo is declared on WebView, so it is made
									// accessible.
									if(sGetContentWidth == null)
										sGetContentWidth = webView.getClass().getMethod("getContentWidth", new Class<?>[] {} );

									if(sSetContentScrollTo == null)
									{
										sSetContentScrollTo = WebView.class.getDeclaredMethod("setContentScrollTo", int.class, int.class);
										sSetContentScrollTo.setAccessible(true);
									}
								}
								catch (Exception wve)
								{
									logBS(wve.toString());
								}

								// Add the JavaScript bridge
								webView.addJavascriptInterface(new WebViewJSInterface(webView, client), "javaWebView");

								webView.getSettings().setBuiltInZoomControls(false);
								webView.getSettings().setSupportZoom(false);
								webView.getSettings().setDomStorageEnabled(true);
								// Web SQL databases are kept under the app's own data directory,
								// built from its package name.
								webView.getSettings().setDatabasePath("/data/data/" + mActivity.getPackageName() + "/databases/");
								webView.getSettings().setDatabaseEnabled(true);

								// Returning true consumes the long press, so the WebView performs
								// no default long-press action.
								webView.setOnLongClickListener(new View.OnLongClickListener()
								{
									@Override
									public boolean onLongClick(View v)
									{
										// Disable long press
										return true;
									}
								});
								mWebViewSet.add(new WeakReference<WebView>(webView));
							}
							else
							{
								logBS("WebView was already inited " + child.toString());
							}
						}

					});

				}

			}
		});
	}


	/**
	 * Forwards every overridden callback to the original client, and adds two things: opening
	 * local: URLs in a browser, and snapshot_ready signalling. It is only built with a non-null
	 * client.
	 */
	private static class WebViewClientWrapper extends WebViewClient
	{
		private WebViewClient mClient;
		/**
		 * mSnapshotRequested is set by pictureUpdated and cleared when snapshot_ready is sent;
		 * mSnapshotDate is the last time the picture listener saw a new picture.
		 */
		private boolean mSnapshotRequested;
		private long mSnapshotDate;

		public WebViewClientWrapper(WebViewClient client)
		{
			mClient = client;
		}

		/**
		 * Records the time and, only if a request is pending, clears the request and sends
		 * {"event":{"type":"snapshot_ready"}}, so each request gets at most one notification.
		 */
		public void setSnapshotDate(long snapshotDate)
		{
			mSnapshotDate = snapshotDate;

			JSONObject eventJSON = null;
			if(mSnapshotRequested)
			{
				mSnapshotRequested = false;

				try
				{
					eventJSON  = new JSONObject();
					eventJSON.put("type", "snapshot_ready");
				}
				catch(Exception e)
				{
					logBS(e.toString());
				}
			}

			if(eventJSON != null)
			{
				try
				{
					JSONObject rootJSON = new JSONObject();

					rootJSON.put("event",   eventJSON);

					String json_string = "java://" + Uri.encode(rootJSON.toString());
					logBS("Sending " + json_string);
					// The view argument is null, so the original client must accept a call without
					// a WebView here.
					mClient.shouldOverrideUrlLoading(null, json_string);
				}
				catch(Exception e)
				{
					logBS(e.toString());
				}
			}
		}

		/**
		 *
		 * @param view 		The WebView object passing events
		 * @param url		The url with the custom protocol
		 * @return  true indicates the WebView should preventDefault
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			logBS("URL is " + url);
			if(!url.startsWith("local:"))
			{
				return mClient.shouldOverrideUrlLoading(view, url);
			}
			else
			{
				// Only the scheme is replaced: local:/sdcard/a.html becomes file:/sdcard/a.html,
				// and its scheme-specific part /sdcard/a.html is checked as a file path.
				Uri uriString = Uri.parse(url);

				Uri.Builder builder = uriString.buildUpon();
				builder.scheme("file");
				uriString = builder.build();

				File htmlFile = new File(uriString.getSchemeSpecificPart());
				if(htmlFile.exists())
				{
					logBS("Path is " + htmlFile.getPath());

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uriString);
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // new screen
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);  // a browser
					// An explicit class name targets the platform browser activity;
					// FLAG_ACTIVITY_NEW_TASK is added because the context may not be an Activity.
					browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

					Context ctx = view.getContext();
					if(ctx != null)
					{
						try
						{
							ctx.startActivity(browserIntent);
						}
						catch (Exception e)
						{
							logBS("No activity found to handle " + uriString.toString());
						}
					}
					// true is returned once the file exists, even if the context is null or no
					// activity could be started.
					return true;
				}
				else
					logBS(htmlFile.toString() + " not found");
				// A missing file falls back to the original client with the original local: URL.
				return mClient.shouldOverrideUrlLoading(view, url);
			}
		}

		/**
		 * This and the callbacks below forward unchanged to the original client so its behaviour
		 * is kept; onReceivedError only adds a log call first.
		 */
		@Override public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			mClient.onPageStarted(view, url, favicon);
		}

		@Override public void onPageFinished(WebView view, String url)
		{
			mClient.onPageFinished(view, url);
		}

		@Override public void onLoadResource(WebView view, String url)
		{
			mClient.onLoadResource(view, url);
		}

		@Override public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
		{
			mClient.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			logBS("Error received with " + description + " for " + failingUrl);
			mClient.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override public void onFormResubmission(WebView view, Message dontResend, Message resend)
		{
			mClient.onFormResubmission(view, dontResend, resend);
		}

		@Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
		{
			mClient.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			mClient.onReceivedSslError(view, handler, error);
		}

		@Override public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
		{
			mClient.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
		{
			return mClient.shouldOverrideKeyEvent(view, event);
		}

		@Override public void onUnhandledKeyEvent(WebView view, KeyEvent event)
		{
			mClient.onUnhandledKeyEvent(view, event);
		}

		@Override public void onScaleChanged(WebView view, float oldScale, float newScale)
		{
			mClient.onScaleChanged(view, oldScale, newScale);
		}

		/**
		 * Request a snapshot of our webview
		 *
		 * @param requestDate The time in milliseconds since January 1, 1970.
		 */
		public void pictureUpdated(WebView webView, long requestDate)
		{
			// If a picture arrived at or after the requested time, the reply is sent at once;
			// otherwise a layout is requested and the next onNewPicture sends it. For example,
			// with the last picture at 1200, a request for 1000 replies immediately, while a
			// request for 1500 waits.
			mSnapshotRequested = true;
			logBS("Snapshot requested " + webView.getUrl());

			if(requestDate <= mSnapshotDate)
				setSnapshotDate(mSnapshotDate);
			else
				webView.requestLayout();
		}
	}

	/**
	 * Methods here are called by page script via addJavascriptInterface, off the UI thread; those
	 * that change the WebView post their work to its thread. The class is non-static so it can
	 * reach mActivity.
	 */
	private class WebViewJSInterface
    {
	    private WebView   mWebView;
	    private WebViewClient mClient;

        public WebViewJSInterface(WebView contentView, WebViewClient client)
		{
			mWebView = contentView;
			mClient = client;
		}

        public void clearWebViewHistory()
        {
        	mWebView.post(new Runnable()
        	{
        		@Override
        		public void run()
        		{
        			logBS("Calling clearHistory on the webview");
        			mWebView.clearHistory();
        		}
        	});
        }

        public void setFullScreenMode(final String mode)
        {
        	mWebView.post(new Runnable()
        	{
        		@Override
				public void run() {
        			// The mode string is passed to Environment.fullscreen as given.
        			Environment.fullscreen.set(mode);
        		}
        	});
        }

        public void startServerInstance(final String marketId)
        {
        	mWebView.post(new Runnable()
        	{
        		@Override
        		public void run()
        		{
        			// The check runs on the UI thread inside the posted runnable, so two close
        			// requests are still serialized.
        			if(sBillingController != null)
        				logBS("Only one instance of market is allowed");
        			else if(mClient == null)
        				logBS("No client to report the server to");
        			else
        			{
        				if("amazonMarket".equals(marketId))
        				{
        					logBS("Starting the server instance for Amazon AppStore");
        					sBillingController = new AmazonBillingController();
        				}
        				else if("androidMarket".equals(marketId) || marketId == null ||  marketId.length() == 0)
        				{
        					logBS("Starting the server instance for Android Market");
        					sBillingController = new AndroidBillingController();
        				}
        				else
        				{
        					// Thrown from the posted runnable on the UI thread, so it does not
        					// reach the calling script.
        					throw new Error("Unknown market ID");
        				}

        				// Tell the auth server the proper bridge client to use
        				TokenServiceImpl.setBridgeClient(sBillingController);

        				sBillingController.setActivity(mActivity);
        				sBillingController.startServerInstance(mClient);
        			}
        		}
        	});
        }

        public void setInitialScale(final int newScale)
        {
        	mWebView.post(new Runnable()
        	{
        		@Override
        		public void run()
        		{
        			mWebView.setInitialScale(newScale);
        		}
        	});
        }

        public void setTransparent()
        {
        	mWebView.post(new Runnable()
        	{
        		  @Override
        		  public void run()
        		  {
        			  mWebView.setBackgroundColor(Color.TRANSPARENT);
        		  }
        	});
        }

        public int contentWidth()
        {
        	int contentWidth = 0;
        	if(sGetContentWidth != null)
        	{
        		try
        		{
        			// Runs on the calling thread; 0 is returned when the handle is missing or the
        			// call fails, which cannot be told apart from a real width of 0.
        			contentWidth = ((Integer) sGetContentWidth.invoke(mWebView, new Object[] {} )).intValue();
        		}
        		catch (Exception e)
        		{
        			logBS(e.toString());
        		}
        	}
        	return contentWidth;
        }

        public int contentHeight()
        {
        	return mWebView.getContentHeight();
        }

        /**
         * Request a snapshot of our webview
         *
         * @param time The time in milliseconds since January 1, 1970.
         */
        public void getPictureUpdated(String time)
        {
        	// Parsed on the calling thread before posting, so a non-numeric time throws
        	// NumberFormatException back to the script.
        	final long requestDate = Long.parseLong(time);

        	mWebView.post(new Runnable()
        	{
        		  @Override
        		  public void run()
        		  {
        			  WebViewClientWrapper wrapper = (WebViewClientWrapper) mClient;
        			  if(wrapper != null)
        				  wrapper.pictureUpdated(mWebView, requestDate);
        		  }
        	});
        }

        /**
         * Attempt to scroll the content of the webview.
         *
         * @param sx The x coordinate to scroll to
         * @param sy The y coordinate to scroll to
         */
        public void scrollTo(final int sx, final int sy)
        {
        	// Needs both the reflective handle and a client; otherwise the call does nothing and
        	// no sync message is sent.
        	if(sSetContentScrollTo != null && mClient != null)
        	{
        		try
        		{
        			mWebView.post(new Runnable()
        			{
        				// Belongs to this runnable instance, so every scrollTo call counts its own
        				// retries.
        				private int repostCount;

        				@Override
        				public void run()
        				{
        					String bridgeSyncJSON = null;
        					try
        					{
        						boolean retValue = ((Boolean)sSetContentScrollTo.invoke(mWebView, sx, sy)).booleanValue();
        						// While the scroll call returns true, it is retried every 100 ms.
        						// The fifth repost leaves repostCount at 5, so at most six
        						// attempts run before {"sync":"scrollTo_0"} is sent. If invoke
        						// throws, nothing is sent.
        						if(retValue && repostCount < 5)
        						{
        							logBS("Reposting");
        							mWebView.postDelayed(this, 100);  // 100ms
        							repostCount++;
        							return;
        						}
        						else {
        							JSONObject rootJSON = new JSONObject();
        							rootJSON.put("sync", "scrollTo_0");
        							bridgeSyncJSON = "bridge://" + Uri.encode(rootJSON.toString());
        						}
        					}
        					catch(Exception e)
        					{
        						logBS(e.toString());
        					}

        					if(bridgeSyncJSON != null)
        					{
        						mClient.shouldOverrideUrlLoading(mWebView, bridgeSyncJSON);
        					}
        				}
        			});
        		}
        		catch (Exception e)
        		{
        			logBS(e.toString());
        		}
        	}
        }
    }


	/**
	 * Turns MotionEvents into touch JSON for the original client; its answer decides whether the
	 * WebView still sees the gesture.
	 */
	private static class WebViewTouchListener implements View.OnTouchListener
	{
		private static final int kTouchActionMove  = 1;
		private static final int kTouchActionBegin = 2;

		private WebViewClient mWebViewClient;

		/**
		 * One event object is reused and mutated for every touch; it is nested inside mRootJson,
		 * so each update shows up when the root is serialized. pageX and pageY stay 0.
		 */
		private JSONObject mRootJson;
		private JSONObject mEventJson;

		/**
		 * Set while a gesture the client prevented is in progress; it is cleared by the up or
		 * cancel that ends the gesture.
		 */
		private boolean    isTrackingTouchEvent;

		public WebViewTouchListener(WebViewClient client)
		{
			mWebViewClient = client;
			initJSONObjects();
		}

		private void initJSONObjects()
		{
			try
			{
				mEventJson = new JSONObject();

				mEventJson.put("inViewWhenDispatched", true);
				mEventJson.put("pageX", 0);
				mEventJson.put("pageY", 0);

				mRootJson = new JSONObject();
				mRootJson.put("event", mEventJson);
			}
			catch (JSONException e)
			{
				logBS(e.toString());
			}
		}

		private String buildNewEventString(WebView webView, MotionEvent event)
		{
			String type = null;
			// Other masked actions, such as secondary pointer down or up, map to no type and yield
			// null, so they are not reported.
			switch(event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN: type = "touchstart"; break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: type = "touchend"; break;
				case MotionEvent.ACTION_MOVE: type = "touchmove";  break;
			}

			String retStr = null;

			if(type != null)
			{
				try
				{
					mEventJson.put("type",    type);
					// clientX and clientY are relative to the view, screenX and screenY are raw
					// screen coordinates, and the WebView's scroll offset is added alongside.
					mEventJson.put("clientX", event.getX());
					mEventJson.put("clientY", event.getY());
					mEventJson.put("screenX", event.getRawX());
					mEventJson.put("screenY", event.getRawY());
					mEventJson.put("scrollX", webView.getScrollX());
					mEventJson.put("scrollY", webView.getScrollY());

					retStr = "java://" + Uri.encode(mRootJson.toString());
				}
				catch (JSONException e)
				{
					logBS(e.toString());
				}
			}
			return retStr;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean retVal = false;
			if(v instanceof WebView)
			{
				final WebView webView = (WebView)(v);

				try
				{
					// Build up the JSON event string for the bridge
					String initBridgeEvent = buildNewEventString(webView, event);

					// Let the JavaScript layer know what is going on ...
					if(initBridgeEvent != null)
					{
						boolean preventDefault = mWebViewClient.shouldOverrideUrlLoading(webView, initBridgeEvent);
						// Example: on a down event the client returns true, tracking starts, the
						// event becomes ACTION_CANCEL and false lets the WebView receive that
						// cancel. Later moves return true whatever the client answers, so the
						// WebView never sees them. The up event also returns true and ends
						// tracking.
						if(preventDefault || isTrackingTouchEvent)
						{
							retVal = true;
							// The action is read before setAction rewrites it, so a prevented up
							// or cancel ends tracking at once; the page has already been sent the
							// real type.
							int action = event.getActionMasked();

							if(!isTrackingTouchEvent)
							{
								// If we are preventing default,
								// then the event the WebView
								// receives will be touchcancel.
								isTrackingTouchEvent = true;
								event.setAction(MotionEvent.ACTION_CANCEL);
								retVal = false;
							}

							if(action == MotionEvent.ACTION_CANCEL ||
							   action == MotionEvent.ACTION_UP )
							{
								isTrackingTouchEvent = false;
							}
						}
					}
				}
				catch (Exception e)
				{
					logBS(e.toString());
				}
			}

			return retVal;
		}
	}

	/**
	 * Builds {"event":{"type","videoLength","videoOffset"}} and passes the plain JSON string, not
	 * URL-encoded, to the video callback.
	 */
	public class VideoEventSerializer
	{
		boolean mStartSent = false;

		public VideoEventSerializer()
		{
			mStartSent = false;
		}

		public void sendVideoStatus(String aEvent, double aLen, double aOffset)
		{
			String jsonMessage = null;
			try {
				JSONObject rootJSON  = new JSONObject();
				JSONObject eventJSON = new JSONObject();

				eventJSON.put("type", aEvent);
				eventJSON.put("videoLength", aLen);
				eventJSON.put("videoOffset", aOffset);
				rootJSON.put("event", eventJSON);
				jsonMessage = rootJSON.toString();
			}
			catch(Exception e)
			{
				logBS("BootstrapperVideo " + e.toString());
			}
			if(jsonMessage != null)
				mStartVideo.callBack(jsonMessage);
			else
				logBS("Error on sending video event - " + aEvent);
		}

		public  boolean onStart(double aLen, double aOffset)
		{
			boolean isStart = false;
			// One serializer is made per showVideoView call, so "Video Started" is sent once per
			// video.
			if(mStartSent == false){
				// This event should only send the first time the user starts a video
				sendVideoStatus("Video Started", aLen, aOffset);
				mStartSent = true;
				isStart = true;
			}
			return isStart;
		}

		public void onResume(double aLen, double aOffset)
		{
			sendVideoStatus("Video Resumed",aLen, aOffset);
		}

		public void onPause(double aLen, double aOffset)
		{
			sendVideoStatus("Video Paused",aLen, aOffset);
		}

		public void onCompletion(double aLen, double aOffset)
		{
			sendVideoStatus("Video Stopped",aLen, aOffset);
			// A completion reports two events: "Video Stopped" with the real values, then "Video
			// Completed" with zeros.
			sendVideoStatus("Video Completed",0, 0);
		}

		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			logBS("Error playing Video " + what + ":" + extra);
			// Milliseconds are converted to seconds, so 90500 becomes 90.5; an error is reported
			// as a completion, and true marks it as handled.
			onCompletion(mp.getDuration() / 1000.0, mp.getCurrentPosition() / 1000.0);
			return true;
		}
	}

}
