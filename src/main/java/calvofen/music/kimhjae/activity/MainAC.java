/*
 * Runs the app's main screen: a fragment area switched by selectFr, a sliding-up player panel
 * whose video plays in one static WebView, and ad placements chosen from the slots in
 * GlobalValues.gAdverType. moveToDetail stores the play list and index in GlobalValues, builds the
 * OtherAdapter and calls playYoutubeVideo, which loads the player page into wvVideo. The page
 * answers through WebAppInterface (showPlayerState, onTime, showPlayerError), whose methods post
 * onto the main-thread handler to update the seekbar, play buttons and lists. mStatusChecker asks
 * the page for its time once a second. Battery-save mode moves the WebView into a second container
 * and dims the screen through Settings.System. GlobalValues.gVideoList, gVideoIndex, gIsPlay and
 * gIsRepeatAll are shared with the fragments and the popup player service.
 */
package calvofen.music.kimhjae.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.fsn.cauly.CaulyCloseAd;
import com.fsn.cauly.CaulyCloseAdListener;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.fsn.cauly.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Random;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.adapter.OtherAdapter;
import calvofen.music.kimhjae.adapter.OtherDividerItemDecoration;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.common.Util;
import calvofen.music.kimhjae.dialog.EndDlg;
import calvofen.music.kimhjae.dialog.FbRectAdDlg;
import calvofen.music.kimhjae.dialog.NativeAdDlg;
import calvofen.music.kimhjae.dialog.PermissionDlg;
import calvofen.music.kimhjae.dialog.WaitDlg;
import calvofen.music.kimhjae.fragment.ListFR;
import calvofen.music.kimhjae.fragment.MainFR;
import calvofen.music.kimhjae.fragment.SearchFR;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;
import calvofen.music.kimhjae.provider.AlwaysOnTopService;
import calvofen.music.kimhjae.provider.BackServices;

/**
 * Implements View.OnClickListener so that one switch in onClick handles the player, share,
 * favourite and battery buttons that initView registers with "this".
 */
public class MainAC extends BaseAC implements View.OnClickListener
{
	/**
	 * Static, so the same WebView and the video in it outlive any one activity instance. initView
	 * creates it only while it is null, and otherwise moves it into the new layout.
	 */
	public static WebView wvVideo;
	/** The page's bridge; each MainAC that takes wvVideo over points it at itself. */
	static WebAppInterface wvBridge;

	/**
	 * Names used both as values of _selFr and as the tags of the fragments that selectFr adds.
	 */
	public static final String FR_HOME = "FR_HOME";
	public static final String FR_LIST = "FR_LIST";
	public static final String FR_SEARCH = "FR_SEARCH";
	public String division = "";
	public String keyword = "";//검색어
	public String searchKey = "";

	/**
	 * Name of the fragment that onBackPressed and updateSubListView treat as current. It starts
	 * empty so that the first selectFr(FR_HOME) is not skipped by that method's equality check.
	 */
	public String _selFr = "";
	public SeekBar seekbar;
	public TextView tvMin, tvMax;
	RelativeLayout rlyBattery, playerView2;
	LinearLayout llyMinibar;
	View vBackground;
	View vwTop;
	public RelativeLayout playerView;
	OtherAdapter m_other_adapter;
	RecyclerView rvOther;
	MainFR mainFR;
	ListFR listFR;
	SearchFR searchFR;
	public SlidingUpPanelLayout slidingUpPanelLayout;
	AppBarLayout appbarLayout;
	/**
	 * The end points of the panel-slide interpolation in onPanelSlide. fullWidth is the display
	 * width in pixels, and the other three come from fixed dp sizes converted in initAct.
	 */
	public int fullHeight, minHeight, fullWidth, minWidth;

	public static final String TAG = MainAC.class.getName();

	/**
	 * Saved by showBatterySave before dimming, so that onPause and hideBatterySave can write the
	 * user's brightness back.
	 */
	int mCurrentBrightnessValue = 0;
	int mCurrentBrightnessMode = 0;

	/**
	 * Created while the activity is built on the main thread, so it posts to the main looper.
	 * WebAppInterface methods arrive on a WebView background thread and use it to reach the views.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initAct, because initView looks up every view by id.
		setContentView(R.layout.ac_main);
		initAct();
	}

	private void initAct()
	{
		// Called on every creation of the activity; starting a service that is already running
		// only delivers another start command to it.
		startService(new Intent(this, BackServices.class));

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		fullWidth = size.x;
		// These sizes must exist before initView, whose slide listener reads them on each panel
		// movement.
		fullHeight = Util.dipToPixels(this, 205);
		minWidth = Util.dipToPixels(this, 123);
		minHeight = Util.dipToPixels(this, 69);

		initView();

		// Subscribes to a messaging topic built from GlobalValues.f_id. The outcome is only
		// logged, so a failed subscription does not hold up startup.
		FirebaseMessaging.getInstance().subscribeToTopic("topic" + GlobalValues.f_id).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				String msg = "fail";
				if (task.isSuccessful()) {
					msg = "suc";
				}
				Log.d(TAG, msg);
			}
		});

		// Prepares an interstitial when slot 1 or slot 6 is enabled and slot 1's type is "admob",
		// or when slot 9 is enabled with type "admob". Slot 6's own type is not part of this test.
		// The ivClose button is the place that shows the ad.
		if (((GlobalValues.gAdverType.get(1).f_enable || GlobalValues.gAdverType.get(6).f_enable) && GlobalValues.gAdverType.get(1).f_type.equals("admob")) || (GlobalValues.gAdverType.get(9).f_enable && GlobalValues.gAdverType.get(9).f_type.equals("admob"))) {
			// f_ad_idx picks the ad network: 1 for Cauly, 2 for Audience Network, and any other
			// value for AdMob. The banner, close-ad and ivClose code make the same three-way
			// choice.
			if (GlobalValues.f_ad_idx == 1) {
				CaulyAdInfo mAdInfoCauly = new CaulyAdInfoBuilder(GlobalValues.f_cauly_full).build();
				mCaulyFullAd = new CaulyInterstitialAd();
				mCaulyFullAd.setAdInfo(mAdInfoCauly);
				mCaulyFullAd.setInterstialAdListener(new CaulyInterstitialAdListener() {
					@Override
					public void onReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, boolean b) {
						// ivClose shows the Cauly interstitial only while this flag is true.
						mIsLoadCaulyFull = true;
					}

					@Override
					public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, int i, String s) {

					}

					@Override
					public void onClosedInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {
						// After a close, the flag is cleared and a new ad is requested, so a later
						// close press has a fresh ad. A failed receive leaves the flag false and
						// makes no retry.
						mIsLoadCaulyFull = false;
						caulyInterstitialAd.requestInterstitialAd(MainAC.this);
					}

					@Override
					public void onLeaveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {

					}
				});
				mCaulyFullAd.requestInterstitialAd(this);
			} else if (GlobalValues.f_ad_idx == 2) {
				// The interstitial is built with the unit id in GlobalValues.f_fb_full.
				// mIsLoadFbFull tracks whether it is ready.
				mFbFull = new InterstitialAd(this, GlobalValues.f_fb_full);
				// Create listeners for the Full Screen Ad
				InterstitialAdListener fullAdListener = new InterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(Ad ad) {
						// Full Screen Ad displayed callback
						Log.e(TAG, "Interstitial ad displayed.");
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						// Full Screen Ad dismissed callback
						Log.e(TAG, "Interstitial ad dismissed.");
						// Dismissing the ad clears the ready flag and starts another load, so the
						// ad is not shown twice.
						mIsLoadFbFull = false;
						mFbFull.loadAd();
					}

					@Override
					public void onError(Ad ad, AdError adError) {
						// Ad error callback
						Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
					}

					@Override
					public void onAdLoaded(Ad ad) {
						// Full Screen Ad loaded callback
						Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
						// ivClose checks this flag together with a non-null mFbFull before it
						// shows the ad.
						mIsLoadFbFull = true;
					}

					@Override
					public void onAdClicked(Ad ad) {
						// Full Screen Ad clicked callback
						Log.d(TAG, "Interstitial ad clicked!");
					}

					@Override
					public void onLoggingImpression(Ad ad) {
						// Full Screen Ad impression logged callback
						Log.d(TAG, "Interstitial ad impression logged!");
					}
				};
				// Load a new interstitial ad
				mFbFull.loadAd(
						mFbFull.buildLoadAdConfig()
								.withAdListener(fullAdListener)
								.build());
			} else {
				mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
				mInterstitialAd.setAdUnitId(GlobalValues.f_admob_fullpage_id);
				AdRequest adRequest = new AdRequest.Builder().build();
				// The ad is requested once here; the listener below requests another after each
				// close. isLoaded() is what ivClose checks before showing.
				mInterstitialAd.loadAd(adRequest);

				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						// A shown AdMob interstitial cannot be shown again, so a new request
						// follows every close.
						AdRequest adRequest = new AdRequest.Builder().build();
						mInterstitialAd.loadAd(adRequest);
					}
				});
			}
		}


		// Decided once per activity: with a chance of f_percentage in 100, m_bAdver is true for
		// type "admob", or for any other type only when gAdverImageList3 has images. nextInt(100)
		// returns 0 to 99, so at 30 the rolls 0 to 29 win, which is 30%. Every OtherAdapter built
		// in moveToDetail receives this flag.
		if (GlobalValues.gAdverType.get(2).f_enable) {
			int percentage = GlobalValues.gAdverType.get(2).f_percentage;
			if (new Random().nextInt(100) < percentage) {
				if (GlobalValues.gAdverType.get(2).f_type.equals("admob")) {
					m_bAdver = true;
				} else {
					if (GlobalValues.gAdverImageList3.size() > 0) {
						m_bAdver = true;
					} else {
						m_bAdver = false;
					}
				}
			} else
				m_bAdver = false;
		} else {
			m_bAdver = false;
		}

		// Prepares the ad that onBackPressed may show from the home screen. For Cauly a close ad
		// is set up, for Audience Network a rectangle is preloaded, and for AdMob the native
		// loader is built and started, but only when a native unit id is set.
		if (GlobalValues.gAdverType.get(4).f_enable) {
			if (GlobalValues.gAdverType.get(4).f_type.equals("admob")) {
				if (GlobalValues.f_ad_idx == 1) {
					CaulyAdInfo mAdInfoCauly = new CaulyAdInfoBuilder(GlobalValues.f_cauly_close).build();
					mCloseAd = new CaulyCloseAd();
					mCloseAd.setAdInfo(mAdInfoCauly);
					mCloseAd.setCloseAdListener(new CaulyCloseAdListener() {
						@Override
						public void onReceiveCloseAd(CaulyCloseAd caulyCloseAd, boolean b) {

						}

						@Override
						public void onShowedCloseAd(CaulyCloseAd caulyCloseAd, boolean b) {

						}

						@Override
						public void onFailedToReceiveCloseAd(CaulyCloseAd caulyCloseAd, int i, String s) {

						}

						@Override
						public void onLeaveCloseAd(CaulyCloseAd caulyCloseAd) {

						}

						@Override
						public void onLeftClicked(CaulyCloseAd caulyCloseAd) {

						}

						@Override
						public void onRightClicked(CaulyCloseAd caulyCloseAd) {
							// The right-hand button ends the app: it cancels the notification with
							// id 100, then System.exit(0) stops the process without the normal
							// activity finish.
							NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							manager.cancel(100);
							System.exit(0);
						}
					});
				} else if (GlobalValues.f_ad_idx == 2) {
					// Starts the first rectangle load, so that mIsLoadFbRect may already be true
					// by the time back is pressed.
					refreshFbRectAd();
				} else {
					if (!GlobalValues.f_admob_native_id.isEmpty()) {
						// initNativeAd must run before refreshNativeAd, because the refresh calls
						// loadAd on the mAdLoader that initNativeAd builds.
						initNativeAd();
						refreshNativeAd();
					}
				}
			}
		}

		// Runs last because moveToDetail needs the panel, the list and the adapter views that
		// initView set up. onNewIntent reuses the same check for later intents.
		checkPushNotification(getIntent());
	}

	private void initView()
	{
		vwTop = findViewById(R.id.vwTop);
		ImageView ivHide = findViewById(R.id.ivHide);
		ImageView ivClose = findViewById(R.id.ivClose);
		// The hide arrow acts exactly like the back key, so with an expanded panel it collapses
		// the player.
		ivHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// Close button: with slot 9's chance it shows whichever interstitial is ready, behind a
		// WaitDlg whose onDone calls show. An ad that is not ready is skipped without a message.
		// onBackPressed at the end runs on every press, straight away rather than after the
		// dialog.
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (GlobalValues.gAdverType.get(9).f_enable) {
					int percentage = GlobalValues.gAdverType.get(9).f_percentage;
					if (new Random().nextInt(100) < percentage) {
						if (GlobalValues.gAdverType.get(9).f_type.equals("admob")) {
							if (GlobalValues.f_ad_idx == 1) {
								if (mCaulyFullAd != null && mIsLoadCaulyFull) {
									new WaitDlg(MainAC.this, new WaitDlg.DialogListener() {
										@Override
										public void onDone() {
											mCaulyFullAd.show();
										}
									}).show();
								}
							} else if (GlobalValues.f_ad_idx == 2) {
								if (mFbFull != null && mIsLoadFbFull) {
									new WaitDlg(MainAC.this, new WaitDlg.DialogListener() {
										@Override
										public void onDone() {
											mFbFull.show();
										}
									}).show();
								}
							} else {
								if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
									new WaitDlg(MainAC.this, new WaitDlg.DialogListener() {
										@Override
										public void onDone() {
											mInterstitialAd.show();
										}
									}).show();
								}
							}
						} else if (GlobalValues.gAdverType.get(9).f_type.equals("iron")) {
							Log.d("IRON", "Player ivClose");
							// If slot 0 was not served by IronSource, the SDK is initialised here
							// with a listener that shows the ad as soon as it is ready. Otherwise
							// only a load is requested at this point.
							if (!GlobalValues.gAdverType.get(0).f_type.equals("iron")) {
								startIronSourceInitWithoutIntro();
							} else {
								IronSource.loadInterstitial();
							}
						}
					}
				}
				onBackPressed();
			}
		});

		vBackground = findViewById(R.id.v_background);

		llyMinibar = findViewById(R.id.lly_mini_bar);

		seekbar = findViewById(R.id.seekbar);
		tvMax = findViewById(R.id.tv_max);
		tvMin = findViewById(R.id.tv_min);

		slidingUpPanelLayout = findViewById(R.id.sliding_layout);
		// The panel stays hidden until moveToDetail expands it for the first video.
		slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

		slidingUpPanelLayout.addPanelSlideListener(
			new SlidingUpPanelLayout.PanelSlideListener() {
				@Override
				public void onPanelSlide(View panel, float slideOffset) {
					// The top bar appears only at an offset of exactly 1, which means fully
					// expanded.
					vwTop.setVisibility(slideOffset == 1 ? View.VISIBLE : View.GONE);

					// Cross-fade: the mini bar fades out while the seekbar and time labels fade
					// in, so each is opaque at one end of the slide.
					llyMinibar.setAlpha(1f - slideOffset);
					seekbar.setAlpha(slideOffset);
					tvMin.setAlpha(slideOffset);
					tvMax.setAlpha(slideOffset);

					// Linear interpolation between the mini and full sizes. For example, with
					// minWidth 300, fullWidth 1080 and an offset of 0.5, the width is 300 +
					// (int)(780 × 0.5) = 690.
					int width = minWidth + (int) ((fullWidth - minWidth) * slideOffset);
					int height = minHeight + (int) ((fullHeight - minHeight) * slideOffset);

					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
					param.height = height;
					playerView.setLayoutParams(param);

					// Only the WebView's width follows the slide; its height comes from
					// playerView, whose height is set just above.
					RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) wvVideo.getLayoutParams();
					param2.width = width;
					wvVideo.setLayoutParams(param2);

					RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) vBackground.getLayoutParams();
					param3.height = height;
					vBackground.setLayoutParams(param3);
				}

				@Override
				public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
				{
					// While expanded, the panel ignores drags, so it closes only through back or
					// ivHide. On collapse, dragging is enabled again and the visible lists are
					// refreshed so their rows show the current playing state.
					if (newState == SlidingUpPanelLayout.PanelState.EXPANDED)
						slidingUpPanelLayout.setTouchEnabled(false);
					else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
						slidingUpPanelLayout.setTouchEnabled(true);
						updateSubListView();
					}
					else if(newState == SlidingUpPanelLayout.PanelState.DRAGGING){

					}
				}
			}
		);

		// These buttons are handled by the switch in onClick.
		findViewById(R.id.iv_repeat).setOnClickListener(this);
		findViewById(R.id.iv_detail_prev).setOnClickListener(this);
		findViewById(R.id.iv_detail_play).setOnClickListener(this);
		findViewById(R.id.iv_detail_next).setOnClickListener(this);

		findViewById(R.id.iv_battery).setOnClickListener(this);
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.iv_favor).setOnClickListener(this);

		// rlyBanner and mIronBottomBannerParentLayout point to the same view. It stays hidden
		// unless a banner is chosen below.
		rlyBanner = findViewById(R.id.rlyBanner);
		rlyBanner.setVisibility(View.GONE);
		mIronBottomBannerParentLayout = findViewById(R.id.rlyBanner);
		// Slot 3 is the bottom banner. nextInt(100) < percentage gives it a chance of percentage
		// in 100 on each activity creation.
		if (GlobalValues.gAdverType.get(3).f_enable) {
			int percentage = GlobalValues.gAdverType.get(3).f_percentage;
			if (new Random().nextInt(100) < percentage) {
				if (GlobalValues.gAdverType.get(3).f_type.equals("admob")) {
					rlyBanner.setVisibility(View.VISIBLE);
					if (GlobalValues.f_ad_idx == 1) {
						Logger.setLogLevel(Logger.LogLevel.Debug);

						CaulyAdInfo mAdInfoCauly;
						// Requests a banner of fixed height at 320 by 50.
						mAdInfoCauly = new CaulyAdInfoBuilder(GlobalValues.f_cauly_banner).bannerHeight("Fixed").setBannerSize(320, 50).build();

						final CaulyAdView caulyBanner = new CaulyAdView(this);
						caulyBanner.setAdInfo(mAdInfoCauly);
						caulyBanner.setAdViewListener(new CaulyAdViewListener() {
							public void onReceiveAd(CaulyAdView adView, boolean isChargableAd) {
								Log.d("CaulyExample", "banner AD received.");
							}

							public void onFailedToReceiveAd(CaulyAdView AdView, int errorCode, String errorMsg) {
								Log.d("CaulyExample", "failed to receive banner AD.");
							}

							public void onShowLandingScreen(CaulyAdView adView) {
								Log.d("CaulyExample", "banner AD landing screen opened.");
							}

							public void onCloseLandingScreen(CaulyAdView adView) {
								Log.d("CaulyExample", "banner AD landing screen closed.");
							}
						});
						RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						rl.addRule(RelativeLayout.CENTER_IN_PARENT);
						rlyBanner.addView(caulyBanner);
						// Forwards the activity's resume, pause and destroy to the Cauly banner,
						// so it pauses and frees its resources along with the screen.
						getLifecycle().addObserver(new LifecycleObserver() {
							@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
							public void onResume() {
								if (caulyBanner == null)
									return;
								else
									caulyBanner.resume();
							}

							@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
							public void onPause() {
								if (caulyBanner == null)
									return;
								else
									caulyBanner.pause();
							}

							@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
							public void onDestroy() {
								if (caulyBanner == null)
									return;
								else
									caulyBanner.destroy();
							}

						});
					} else if (GlobalValues.f_ad_idx == 2) {
						// Builds a banner 50 high from the unit id in GlobalValues.f_fb_banner.
						// The observer below destroys it when the activity is destroyed.
						AdView mFbBanner = new AdView(this, GlobalValues.f_fb_banner, AdSize.BANNER_HEIGHT_50);
						rlyBanner.addView(mFbBanner);
						com.facebook.ads.AdListener bannerAdListener = new com.facebook.ads.AdListener() {
							@Override
							public void onError(Ad ad, AdError adError) {
								// Ad error callback
							}

							@Override
							public void onAdLoaded(Ad ad) {
								// Ad loaded callback
							}

							@Override
							public void onAdClicked(Ad ad) {
								// Ad clicked callback
							}

							@Override
							public void onLoggingImpression(Ad ad) {
								// Ad impression logged callback
							}
						};

						mFbBanner.loadAd(
								mFbBanner.buildLoadAdConfig()
										.withAdListener(bannerAdListener)
										.build());
						getLifecycle().addObserver(new LifecycleObserver() {
							@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
							public void onDestroy() {
								if (mFbBanner == null)
									return;
								else
									mFbBanner.destroy();
							}
						});
					} else {
						// Uses the standard BANNER size and the unit id from
						// GlobalValues.f_admob_banner_id.
						com.google.android.gms.ads.AdView mAdViewBanner = new com.google.android.gms.ads.AdView(this);
						mAdViewBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
						mAdViewBanner.setAdUnitId(GlobalValues.f_admob_banner_id);
						rlyBanner.addView(mAdViewBanner);
						AdRequest adRequest = new AdRequest.Builder().build();

						com.google.android.gms.ads.AdSize adSize = getAdSize();

						mAdViewBanner.loadAd(adRequest);
						mAdViewBanner.setAdListener(new AdListener() {
							@Override
							public void onAdFailedToLoad(int i) {
								super.onAdFailedToLoad(i);

							}

							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
							}
						});
					}
					// Set only once a banner view has been added, so showBanner cannot reveal an
					// empty container.
					mShowAd = true;
				} else if (GlobalValues.gAdverType.get(3).f_type.equals("iron")) {
					mIronBottomBannerParentLayout.setVisibility(View.VISIBLE);
					if (!GlobalValues.gAdverType.get(0).f_type.equals("iron")) {
						// The banner unit is initialised here only when slot 0 did not already
						// initialise IronSource.
						IronSource.init(this, GlobalValues.f_iron_app_key, IronSource.AD_UNIT.BANNER);
					}

					IronSourceBannerLayout bannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER);

					RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					// Any earlier IronSource banner is destroyed and removed before the new one is
					// inserted at index 0, so the container never holds two.
					destroyAndDetachIronBottomBanner();
					Log.d("IRON", "mIronSourceBottomBannerLayout");
					if (bannerLayout != null) {
						mIronSourceBottomBannerLayout = bannerLayout;
						mIronBottomBannerParentLayout.addView(bannerLayout, 0, bannerLayoutParams);
						bannerLayout.setBannerListener(new BannerListener() {
							@Override
							public void onBannerAdLoaded() {
								Log.d("IRON", "BottomBannerAdLoaded");
								mIronBottomBannerParentLayout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
								Log.d("IRON", "BottomBannerAdLoadFailed " + ironSourceError);
							}

							@Override
							public void onBannerAdClicked() {
								Log.d("IRON", "BottomBannerAdClicked");
							}

							@Override
							public void onBannerAdScreenPresented() {
								// called after a full screen content is presented after user click on the banner
								Log.d("IRON", "BottomBannerAdScreenPresented");
							}

							@Override
							public void onBannerAdScreenDismissed() {
								Log.d("IRON", "BottomBannerAdScreenDismissed");
							}

							@Override
							public void onBannerAdLeftApplication() {
								Log.d("IRON", "BottomBannerAdLeftApplication");
							}

						});
						IronSource.loadBanner(bannerLayout);
						// IronSource needs the activity's resume and pause, so they are forwarded
						// through the lifecycle.
						getLifecycle().addObserver(new LifecycleObserver() {
							@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
							public void onResume() {
								IronSource.onResume(MainAC.this);
							}

							@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
							public void onPause() {
								IronSource.onPause(MainAC.this);
							}

						});
					} else {
						mIronBottomBannerParentLayout.setVisibility(View.GONE);
					}
				} else {
					// Image banner: one of the images in gAdverImageList4 is picked at random and
					// shown 50 dp high. Nothing is shown when the list is empty.
					if (GlobalValues.gAdverImageList4.size() > 0) {
						rlyBanner.setVisibility(View.VISIBLE);

						int f_img_idx = new Random().nextInt(GlobalValues.gAdverImageList4.size());
						ImageView f_img = new ImageView(this);
						f_img.setAdjustViewBounds(true);
						f_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
						f_img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixels(this, 50)));
						ImageLoader.getInstance().displayImage(GlobalValues.gAdverImageList4.get(f_img_idx).image, f_img, GlobalValues.display_option);
						f_img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The link "kakao" starts the kakao share, "share" starts the
								// plain share, and a valid URL opens in a viewer activity. Any
								// other link makes the tap do nothing.
								if (GlobalValues.gAdverImageList4.get(f_img_idx).link.equals("kakao")) {
									onKakaoShare();
								} else if (GlobalValues.gAdverImageList4.get(f_img_idx).link.equals("share")) {
									onShare();
								} else if (URLUtil.isValidUrl(GlobalValues.gAdverImageList4.get(f_img_idx).link)) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalValues.gAdverImageList4.get(f_img_idx).link));
									startActivity(intent);
								}
							}
						});
						rlyBanner.addView(f_img);
						mShowAd = true;
					}
				}
			}
		}

		rlyBattery = findViewById(R.id.rly_battery_save);
		// A tap on the dark battery overlay runs the dimming again, from 50 down to 10.
		rlyBattery.setOnClickListener(this);

		playerView2 = findViewById(R.id.playView2);

		findViewById(R.id.tv_cancel_save_mode).setOnClickListener(this);

		playerView = findViewById(R.id.playView);

		appbarLayout = findViewById(R.id.appBarLayout);
		appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

			}
		});

		rvOther = findViewById(R.id.rvList);
		rvOther.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		rvOther.addItemDecoration(new OtherDividerItemDecoration(this, Color.WHITE, 14));

		// Only the first activity instance builds the WebView; later ones take it over in the else
		// branch.
		if (wvVideo == null) {
			// Built on the application context, so this static view holds no activity.
			wvVideo = new WebView(getApplicationContext());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
			wvVideo.setWebChromeClient(new WebChromeClient());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Lets the page start playback without a tap; this is needed because touches on
				// the view are swallowed below.
				wvVideo.getSettings().setMediaPlaybackRequiresUserGesture(false);
			}
			// A fixed desktop browser user-agent string is sent with the page's requests.
			wvVideo.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.2; Win64; x64; rv:21.0.0) Gecko/20121011 Firefox/21.0.0");
			wvVideo.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, final String url) {

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops every navigation away from the loaded page, so it stays
					// on the player.
					return true;
				}
			});
			wvVideo.getSettings().setJavaScriptEnabled(true);
			// The page's script reaches the WebAppInterface methods under the name "Interface".
			// The mContext it holds is the MainAC that holds the view.
			wvBridge = new WebAppInterface(this);
			wvVideo.addJavascriptInterface(wvBridge, "Interface");
			// A transparent background lets vBackground show through behind the video.
			wvVideo.setBackgroundColor(0x00000000);
			wvVideo.setOnTouchListener(new View.OnTouchListener() {
				// Every touch is consumed, so the user cannot work the page directly; play, pause
				// and seek go through JavaScript calls from the native controls.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// The view fills playerView; onPanelSlide and hideBatterySave change its width
			// afterwards.
			playerView.addView(wvVideo);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)wvVideo.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			wvVideo.setLayoutParams(params);
		} else {
			// A recreated activity takes the running video over from the destroyed one's layout,
			// and the page's callbacks with it.
			((RelativeLayout) wvVideo.getParent()).removeView(wvVideo);
			playerView.addView(wvVideo);
			// WebAppInterface casts mContext to MainAC for every button, seekbar and adapter
			// update, so it must point to the live activity.
			wvBridge.mContext = this;
		}

		// A child added later to a RelativeLayout draws on top, so these controls are raised above
		// the WebView that was just added.
		seekbar.bringToFront();
		tvMin.bringToFront();
		tvMax.bringToFront();

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The labels update on both kinds of change, but only a drag by the user sends
				// onSeek(progress) to the page. Progress set by the onTime polling is therefore
				// never sent back as a seek.
				tvMin.setText(Util.getTime(progress));
				tvMax.setText(Util.getTime(seekbar.getMax()));

				if(fromUser) {
					wvVideo.loadUrl("javascript:onSeek(" + progress + ");");
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});



		// timerHandler must exist before the first run, because run() posts the next tick on it.
		// selectFr(FR_HOME) then adds the home fragment.
		timerHandler = new Handler();
		mStatusChecker.run();
		selectFr(FR_HOME);
	}

	/**
	 * Time between two onTime requests to the page.
	 */
	private int mInterval = 1000; // polling interval in milliseconds
	private Handler timerHandler;

	/**
	 * Each tick asks the page to report its times, which come back through WebAppInterface.onTime
	 * and set the seekbar. onDestroy removes the callback, so each activity instance stops its own
	 * loop.
	 */
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			try {
				wvVideo.loadUrl("javascript:onTime();");
			} finally {
				// 100% guarantee that this always happens, even if
				// your update method throws an exception
				timerHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};

	// The AdLoader used to load ads.
	private AdLoader mAdLoader;
	/**
	 * mNativeAd is the ad handed to the open dialog, and mNewNativeAd is the one preloaded for the
	 * next back press.
	 */
	private UnifiedNativeAd mNativeAd;
	private RelativeLayout rlyBanner;
	public com.google.android.gms.ads.InterstitialAd mInterstitialAd;

	public CaulyInterstitialAd mCaulyFullAd;
	private CaulyCloseAd mCloseAd;
	public com.facebook.ads.InterstitialAd mFbFull;
	/**
	 * mFbRectAd is the rectangle handed to FbRectAdDlg, and mNewFbRectAd is the one loading for
	 * the next back press.
	 */
	private AdView mFbRectAd;
	private RelativeLayout mIronBottomBannerParentLayout;
	private IronSourceBannerLayout mIronSourceBottomBannerLayout;

	/**
	 * Passed to each OtherAdapter; set once in initAct.
	 */
	public boolean m_bAdver = false;
	private boolean mIsLoadNative = false;
	/**
	 * True only after a banner view or image was added; showBanner reads it.
	 */
	private boolean mShowAd = false;
	public boolean mIsLoadCaulyFull = false;
	public boolean mIsLoadFbFull = false;
	public boolean mIsLoadFbRect = false;
	/**
	 * When true, the next "1" state from the page pauses the video instead of marking it as
	 * playing. Any other state clears it.
	 */
	boolean mPlayForceClose = false;

	private void initNativeAd()
	{
		// Builds the native loader without starting it; refreshNativeAd is what starts each load.
		AdLoader.Builder builder = new AdLoader.Builder(this, GlobalValues.f_admob_native_id);

		// OnUnifiedNativeAdLoadedListener implementation.
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
				// The loaded ad waits in mNewNativeAd until onBackPressed moves it to mNativeAd. A
				// failed load leaves mIsLoadNative false.
				mNewNativeAd = unifiedNativeAd;
				mIsLoadNative = true;
			}
		});

		// Set up video options in the ad loader.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true).build();

		// Video inside the native ad starts muted.
		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

		builder.withNativeAdOptions(adOptions);

		mAdLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		}).build();
	}

	private UnifiedNativeAd mNewNativeAd;
	private void refreshNativeAd()
	{
		// The flag is cleared before the request, so onBackPressed never shows an ad that has
		// already been handed to a dialog.
		mIsLoadNative = false;
		mAdLoader.loadAd(new AdRequest.Builder().build());
	}

	private AdView mNewFbRectAd;
	private void refreshFbRectAd()
	{
		mIsLoadFbRect = false;
		// A new AdView is built on every call. onBackPressed first moves the old one into
		// mFbRectAd, so the shown dialog keeps its own view.
		mNewFbRectAd = new AdView(this, GlobalValues.f_fb_close, AdSize.RECTANGLE_HEIGHT_250);
		com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				// Ad error callback
			}
			@Override
			public void onAdLoaded(Ad ad) {
				// onBackPressed shows the rectangle only while this flag is true.
				mIsLoadFbRect = true;
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		};

		mNewFbRectAd.loadAd(
				mNewFbRectAd
						.buildLoadAdConfig()
						.withAdListener(adListener)
						.build());
	}

	private com.google.android.gms.ads.AdSize getAdSize()
	{
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Width in dp is the pixel width divided by the density; for example, 1080 px at density 3
		// gives 360.
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		// Adaptive anchored banner size for the current width.
		return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(mCloseAd != null) {
			// The Cauly close ad needs the resume event; the null check covers every case in which
			// it was not created.
			mCloseAd.resume(this);
		}
		// The battery screen dims the phone again when the user comes back to it.
		if (rlyBattery.getVisibility() == View.VISIBLE) {
			// The battery overlay dims the screen again when the user returns to it, since onPause
			// restored the user's brightness.
			setBrightness();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Frees the preloaded ads. The ones already handed to dialogs are not released here.
		if (mNewNativeAd != null) {
			mNewNativeAd.destroy();
		}

		if (mNewFbRectAd != null) {
			mNewFbRectAd.destroy();
		}

		// Stops the one-second polling. The static WebView itself is kept, because the next
		// instance reuses it.
		timerHandler.removeCallbacks(mStatusChecker);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to the running activity gets the same video check as the one it
		// started with.
		checkPushNotification(intent);
	}

	private void checkPushNotification(Intent intent)
	{
		// Plays a video carried in the "videoInfo" extra. isFavored is set from the first saved
		// favourite with the same videoId, and the video plays as a one-item list at index 0.
		if ( intent.hasExtra("videoInfo")) {//푸시가 도착하면
			YoutubeVideoInfo videoInfo = (YoutubeVideoInfo) intent.getSerializableExtra("videoInfo");
			Log.d("videoId", videoInfo.videoId);

			videoInfo.isFavored = false;
			ArrayList<YoutubeVideoInfo> arrFavored = PrefHelper.loadFavoredVideos();
			for(int i=0;i<arrFavored.size();i++) {
				if (videoInfo.videoId.equals(arrFavored.get(i).videoId)) {
					videoInfo.isFavored = true;
					break;
				}
			}

			ArrayList<YoutubeVideoInfo> list = new ArrayList<>();
			list.add(videoInfo);
			moveToDetail(list, 0);
		}
	}

	@Override
	protected void onPause()
	{
		// Records whether a video was playing as the screen is left.
		GlobalValues.gIsMini = GlobalValues.gIsPlay;
		// The phone's brightness is the user's own again while the battery screen is left.
		if (rlyBattery.getVisibility() == View.VISIBLE) {
			// Gives the user's saved brightness back while the app is not in front.
			setBrightnessValue(mCurrentBrightnessValue);
		}
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// While the battery overlay is up, back does nothing; tv_cancel_save_mode is the only way
		// out.
		if (rlyBattery.getVisibility() == View.VISIBLE) {
			return;
		}

		// Back is handled in priority order: collapse an expanded panel, close the reward view,
		// close the drawer, leave the list or search fragment, and only then apply the home-screen
		// exit behaviour.
		if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			appbarLayout.setExpanded(true);
			slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else if (mainFR.rlyReward.getVisibility() == View.VISIBLE) {
			mainFR.showReward(false);
		} else if (mainFR.m_dlDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mainFR.m_dlDrawerLayout.closeDrawers();
		} else if (_selFr.equals(FR_LIST)) {
			_selFr = FR_HOME;
			// The list fragment is removed, and the favourites of the home fragment below it are
			// fetched again, since they may have changed while the list was shown.
			getSupportFragmentManager().beginTransaction().remove(listFR).commit();
			getSupportFragmentManager().popBackStackImmediate();

			mainFR.favorFR.fetchData();

		} else if (_selFr.equals(FR_SEARCH)) {
			getSupportFragmentManager().beginTransaction().remove(searchFR).commit();
			getSupportFragmentManager().popBackStackImmediate();

			// selectFr adds fragments on top of each other without replacing them, so the fragment
			// now in fragment_place decides whether home or list becomes current.
			Fragment fr = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
			if (fr instanceof MainFR)
				_selFr = FR_HOME;
			else if (fr instanceof ListFR)
				_selFr = FR_LIST;
		} else if (_selFr.equals(FR_HOME)) {
			// With the popup option on and a video chosen (gVideoIndex > -1), back sends the task
			// to the background so the popup can take over. It asks for the overlay permission
			// first when that is missing.
			if (PrefHelper.getPrefValueBoolean("user_popup") && GlobalValues.gVideoIndex > -1) {
				if (!checkOverlayPermission()) {
					new PermissionDlg(this, 1).show();
				} else {
					GlobalValues.gIsMini = GlobalValues.gIsPlay;
					moveTaskToBack(true);
				}
			} else {
				if (GlobalValues.gAdverType.get(4).f_enable) {
					int percentage = GlobalValues.gAdverType.get(4).f_percentage;
					int rand = new Random().nextInt(100);
					boolean f_is_admob = GlobalValues.gAdverType.get(4).f_type.equals("admob");
					// The configured type wins with the configured chance. For example, at
					// percentage 30 a roll of 30 or more flips the choice, while a roll below 30
					// keeps it.
					if (rand >= percentage) {
						f_is_admob = !f_is_admob;
					}

					// Ads are tried in order: the Cauly close ad if its module is loaded, then a
					// ready rectangle, then a ready native ad, and finally EndDlg when
					// gAdverImageList5 has images. If none fits, back does nothing.
					if (f_is_admob && GlobalValues.f_ad_idx == 1) {
						if (mCloseAd != null && mCloseAd.isModuleLoaded()) {
							mCloseAd.show(this);
							return;
						}
					}
					if (f_is_admob && GlobalValues.f_ad_idx == 2) {
						if (mNewFbRectAd != null && mIsLoadFbRect) {
							// The loaded rectangle moves to mFbRectAd for the dialog, and a new
							// one starts loading at once.
							mFbRectAd = mNewFbRectAd;
							new FbRectAdDlg(this, mFbRectAd).show();
							refreshFbRectAd();
							return;
						}
					}
					if (f_is_admob && GlobalValues.f_ad_idx == 0 && mIsLoadNative) {
						mNativeAd = mNewNativeAd;
						new NativeAdDlg(this, mNativeAd).show();
						refreshNativeAd();
					} else if (GlobalValues.gAdverImageList5.size() > 0) {
						new EndDlg(this).show();
					}
				} else {
					// With slot 4 disabled, back on the home screen ends the process at once.
					System.exit(0);
				}
			}
		}
	}

	/**
	 * Refreshes whichever list is showing so its rows match gVideoIndex and gIsPlay: the rank list
	 * at pager page 0 and the favourites at page 2. Other pages are left as they are. The early
	 * return covers a home fragment whose pager is not set up yet.
	 */
	public void updateSubListView()
	{
		if (_selFr.equals(FR_HOME)) {
			if (mainFR.mPager == null)
				return;
			if (mainFR.mPager.getCurrentItem() == 0)
				mainFR.rankFR.m_adapter.notifyDataSetChanged();
			else if (mainFR.mPager.getCurrentItem() == 2)
				mainFR.favorFR.m_adapter.notifyDataSetChanged();
		} else if (_selFr.equals(FR_LIST)) {
			listFR.m_adapter.notifyDataSetChanged();
		}
	}

	public void selectFr(String frag)
	{
		// A repeat request for the current fragment is ignored, so a second copy never stacks up.
		if (frag.equals(_selFr))
			return;

		_selFr = frag;
		Fragment fragment = null;
		if (frag.equals(FR_HOME)) {
			fragment = MainFR.newInstance();
			mainFR = (MainFR) fragment;
		} else if (frag.equals(FR_LIST)) {
			fragment = ListFR.newInstance();
			listFR = (ListFR) fragment;
		} else if (frag.equals(FR_SEARCH)) {
			fragment = SearchFR.newInstance();
			searchFR = (SearchFR) fragment;
		}

		// add() rather than replace() leaves the earlier fragments underneath, which onBackPressed
		// and searchResult depend on. The commit runs asynchronously.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_place, fragment, frag);
		transaction.commit();
	}

	public void searchResult()
	{
		// Closes the search fragment and shows results: over home it opens the list fragment, and
		// over an existing list it runs that list's keyword search again.
		getSupportFragmentManager().beginTransaction().remove(searchFR).commit();
		getSupportFragmentManager().popBackStackImmediate();
		Fragment fr = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		if (fr instanceof MainFR)
			selectFr(FR_LIST);
		else if (fr instanceof ListFR)
		{
			_selFr = FR_LIST;
			listFR.getVideoByKeyword();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.iv_repeat:
				// Repeat toggle: gIsRepeatAll is the opposite of the button's selected state, and
				// showPlayerState and showPlayerError read it when a video ends or fails.
				v.setSelected(!v.isSelected());
				GlobalValues.gIsRepeatAll = !v.isSelected();
				((TextView) v).setText(v.isSelected() ? "반복재생" : "연속재생");
				break;
			case R.id.iv_detail_prev:
				// At index 0 there is nothing before it, so the press is ignored.
				if (GlobalValues.gVideoIndex == 0)
					return;
				GlobalValues.gVideoIndex--;
				((LinearLayoutManager) rvOther.getLayoutManager()).scrollToPositionWithOffset(GlobalValues.gVideoIndex, 0);
				// The whole adapter is refreshed so that both the old and the new current rows
				// redraw.
				m_other_adapter.notifyDataSetChanged();
				updateSubListView();
				appbarLayout.setExpanded(true);
				playYoutubeVideo();
				break;
			case R.id.iv_detail_play:
				// Selected means playing, since showPlayerState sets it. The button itself changes
				// only when the page reports its new state.
				if (v.isSelected())
					wvVideo.loadUrl("javascript:pauseVideo();");
				else
					wvVideo.loadUrl("javascript:playVideo();");
				break;
			case R.id.iv_detail_next:
				// At the last index the press is ignored, so showPlayerState's auto-next stops at
				// the end of the list.
				if (GlobalValues.gVideoIndex == GlobalValues.gVideoList.size() - 1)
					return;
				GlobalValues.gVideoIndex++;
				((LinearLayoutManager) rvOther.getLayoutManager()).scrollToPositionWithOffset(GlobalValues.gVideoIndex, 0);
				m_other_adapter.notifyDataSetChanged();
				updateSubListView();
				appbarLayout.setExpanded(true);
				playYoutubeVideo();
				break;
			case R.id.iv_share:
				onShare();
				break;
			case R.id.iv_battery:
				showBatterySave();
				break;
			case R.id.rly_battery_save:
				setBrightness();
				break;
			case R.id.iv_favor:
				onFavor();
				break;
			case R.id.tv_cancel_save_mode:
				hideBatterySave();
		}
	}

	public void showBatterySave()
	{
		// Needs permission to write system settings; without it, PermissionDlg 2 is shown and
		// nothing else changes.
		if (checkSystemWritePermission()) {
			rlyBattery.setVisibility(View.VISIBLE);

			// The video moves into the overlay's container at full size, so it keeps playing on
			// the dimmed screen.
			playerView.removeView(wvVideo);
			playerView2.addView(wvVideo);
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) wvVideo.getLayoutParams();
			params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			wvVideo.setLayoutParams(params2);

			mCurrentBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			// The user's brightness is saved before dimming, with 0 when the setting cannot be
			// read.
			mCurrentBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
			setBrightness();
		} else {
			new PermissionDlg(this, 2).show();
		}
	}

	public void setBrightnessValue(int val)
	{
		// Writes the system setting and also this window's brightness. The window takes a
		// fraction, so 50 becomes 50 / 255 ≈ 0.196.
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, val);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = val / 255f;
		getWindow().setAttributes(lp);
	}

	private void setBrightness()
	{
		// Dims in two steps: to 50 at once, then to 10 a second later. The second step is skipped
		// if the overlay was closed in the meantime.
		setBrightnessValue(50);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (rlyBattery.getVisibility() == View.VISIBLE) {
					setBrightnessValue(10);
				}
			}
		}, 1000);
	}

	private void hideBatterySave()
	{
		rlyBattery.setVisibility(View.GONE);

		playerView2.removeView(wvVideo);
		// The video goes back under the panel and the controls are raised above it again, as in
		// initView.
		playerView.addView(wvVideo);

		seekbar.bringToFront();
		tvMin.bringToFront();
		tvMax.bringToFront();

		// Width follows the panel: full while expanded, otherwise minWidth, which matches the
		// collapsed end of onPanelSlide.
		if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wvVideo.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			wvVideo.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wvVideo.getLayoutParams();
			params.width = minWidth;
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			wvVideo.setLayoutParams(params);
		}

		setBrightnessValue(mCurrentBrightnessValue);
	}

	/**
	 * Bridge the page calls as "Interface". Each method runs off the main thread, so its work is
	 * posted to the handler. mContext is cast to MainAC for every view it touches.
	 */
	public class WebAppInterface {
		Context mContext;
		WebAppInterface(Context c) { mContext = c; }

		/**
		 * State "1" marks the video as playing, unless a forced pause is pending. Every other
		 * state marks it as stopped. With the popup service on, the service handles the state;
		 * otherwise state "0" moves to the next video when gIsRepeatAll is true, or plays the same
		 * one again.
		 */
		@JavascriptInterface
		public void showPlayerState(final String state)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (state.equals("1")) {
						if (mPlayForceClose) {
							mPlayForceClose = false;
							wvVideo.loadUrl("javascript:pauseVideo();");
						} else {
							((MainAC) mContext).findViewById(R.id.iv_detail_play).setSelected(true);
							((MainAC) mContext).findViewById(R.id.iv_mini_play).setSelected(true);
							GlobalValues.gIsPlay = true;
						}
					} else {
						((MainAC) mContext).findViewById(R.id.iv_detail_play).setSelected(false);
						((MainAC) mContext).findViewById(R.id.iv_mini_play).setSelected(false);
						GlobalValues.gIsPlay = false;
						mPlayForceClose = false;
					}
					((MainAC) mContext).m_other_adapter.notifyItemChanged(GlobalValues.gVideoIndex);
					((MainAC) mContext).updateSubListView();

					// The mini player gets the same state, so both sets of buttons agree.
					if (AlwaysOnTopService.isServiceOn) {
						AlwaysOnTopService.miniPlayService.showPlayerState(state);
					} else {
						if (state.equals("0")) {
							if (GlobalValues.gIsRepeatAll) {
								((MainAC) mContext).findViewById(R.id.iv_detail_next).performClick();
							} else {
								wvVideo.loadUrl("javascript:playVideo();");
							}
						}
					}
				}
			});
		}

		/**
		 * An error is only logged unless gIsRepeatAll is true. In that case, after 5 seconds the
		 * next button of the popup or of the main player is clicked, which does nothing at the end
		 * of the list.
		 */
		@JavascriptInterface
		public void showPlayerError(final String error)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("Video123, Error=", error);
					if (!GlobalValues.gIsRepeatAll) {
						return;
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (AlwaysOnTopService.isServiceOn) {
								AlwaysOnTopService.miniPlayService.rlPopPlayer.findViewById(R.id.iv_pop_next).performClick();
							} else {
								((MainAC) mContext).findViewById(R.id.iv_detail_next).performClick();
							}
						}
					}, 5000);
				}
			});
		}

		/**
		 * Times arrive as strings, are parsed as floats and cut to whole numbers, so "215.7"
		 * becomes 215. A string that is not a number makes parseFloat throw. The max is set first
		 * so that the progress is not clamped to the old max.
		 */
		@JavascriptInterface
		public void onTime(final String f_total_time, final String f_current)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					((MainAC) mContext).seekbar.setMax((int) Float.parseFloat(f_total_time));
					((MainAC) mContext).seekbar.setProgress((int) Float.parseFloat(f_current));

					if (AlwaysOnTopService.isServiceOn)
						AlwaysOnTopService.miniPlayService.onTime(f_total_time, f_current);
				}
			});
		}
	}
	/**
	 * Starts playback of arr at idx. With the popup option on, the overlay permission must be
	 * granted; otherwise only PermissionDlg 1 is shown and the list and index stay as they were.
	 * Both branches do the same work once allowed.
	 */
	public void moveToDetail(ArrayList<YoutubeVideoInfo> arr, int idx)
	{
		if (PrefHelper.getPrefValueBoolean("user_popup")) {
			if (!checkOverlayPermission()) {
				new PermissionDlg(this, 1).show();
			} else {
				GlobalValues.gVideoList = arr;
				GlobalValues.gVideoIndex = idx;
				slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

				// A new adapter is built for each list, and a tapped row becomes the current video
				// with the same steps as the prev and next buttons.
				m_other_adapter = new OtherAdapter(this, m_bAdver, GlobalValues.gVideoList, new OtherAdapter.OnItemListener() {
					@Override
					public void onItemSelected(int position) {
					}

					@Override
					public void onItemClick(int position) {
						GlobalValues.gVideoIndex = position;
						((LinearLayoutManager) rvOther.getLayoutManager()).scrollToPositionWithOffset(GlobalValues.gVideoIndex, 0);
						m_other_adapter.notifyDataSetChanged();
						updateSubListView();
						appbarLayout.setExpanded(true);
						playYoutubeVideo();
					}

					@Override
					public void onItemFavored(int position) {
					}
				});
				rvOther.setAdapter(m_other_adapter);
				appbarLayout.setExpanded(true);
				rvOther.scrollToPosition(GlobalValues.gVideoIndex);

				playYoutubeVideo();
			}
		} else {
			GlobalValues.gVideoList = arr;
			GlobalValues.gVideoIndex = idx;
			slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

			m_other_adapter = new OtherAdapter(this, m_bAdver, GlobalValues.gVideoList, new OtherAdapter.OnItemListener() {
				@Override
				public void onItemSelected(int position) {
				}

				@Override
				public void onItemClick(int position) {
					GlobalValues.gVideoIndex = position;
					((LinearLayoutManager) rvOther.getLayoutManager()).scrollToPositionWithOffset(GlobalValues.gVideoIndex, 0);
					m_other_adapter.notifyDataSetChanged();
					updateSubListView();
					appbarLayout.setExpanded(true);
					playYoutubeVideo();
				}

				@Override
				public void onItemFavored(int position) {
				}
			});
			rvOther.setAdapter(m_other_adapter);
			appbarLayout.setExpanded(true);
			rvOther.scrollToPosition(GlobalValues.gVideoIndex);

			playYoutubeVideo();
		}
	}

	/**
	 * Hides the panel only when it is collapsed, so an expanded player is never hidden from under
	 * the user.
	 */
	public void hidePanel()
	{
		if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
		{
			slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		}
	}

	/**
	 * gIsPlay is set before the page confirms, so the mini bar shows "playing" at once.
	 * gVideoIndex must be a valid index into gVideoList.
	 */
	private void playYoutubeVideo()
	{
		GlobalValues.gIsPlay = true;
		setupBottomPlayerBar();
		updateSubListView();

		// The page HTML is built from the video id by Util.getVideoHTML, which replaces whatever
		// page was loaded before.
		wvVideo.loadData(Util.getVideoHTML(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).videoId), "text/html", "utf-8");
	}

	public void setupBottomPlayerBar()
	{
		TextView tvMiniTitle = findViewById(R.id.tv_mini_title);
		ImageView ivMiniPlay = findViewById(R.id.iv_mini_play);

		tvMiniTitle.setText(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).title);
		ivMiniPlay.setSelected(GlobalValues.gIsPlay);

		// The listeners are set again on each call. The mini play button delegates to the detail
		// play button and mirrors gIsPlay as it stands before the page replies.
		ivMiniPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.iv_detail_play).performClick();
				v.setSelected(GlobalValues.gIsPlay);
			}
		});

		llyMinibar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			}
		});
	}

	private void onFavor()
	{
		// gVideoIndex -1 means no video is chosen, so there is nothing to mark.
		if (GlobalValues.gVideoIndex == -1)
			return;

		ArrayList<YoutubeVideoInfo> arrFavored = PrefHelper.loadFavoredVideos();
		// The in-memory flag is flipped first; then the saved list either loses its first entry
		// with the same videoId or gets the video appended, and it is saved again.
		GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).isFavored = !GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).isFavored;
		m_other_adapter.notifyItemChanged(GlobalValues.gVideoIndex);
		updateSubListView();

		if (!GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).isFavored) {
			for (int i = 0; i < arrFavored.size(); i++) {
				if (arrFavored.get(i).videoId.equals(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).videoId)) {
					arrFavored.remove(i);
					break;
				}
			}
		} else {
			arrFavored.add(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex));
		}
		PrefHelper.saveFavoredVideos(arrFavored);
	}

	/**
	 * Initialises the interstitial unit with a listener that shows the ad as soon as it is ready.
	 * The ad can therefore appear after the back action from ivClose has already run.
	 */
	private void startIronSourceInitWithoutIntro() {
		IronSource.init(this, GlobalValues.f_iron_app_key, IronSource.AD_UNIT.INTERSTITIAL);
		IronSource.setInterstitialListener(new InterstitialListener() {
			@Override
			public void onInterstitialAdReady() {
				Log.d("IRON", "onInterstitialAdReady");
				if (IronSource.isInterstitialReady()) {
					IronSource.showInterstitial();
				}
			}


			@Override
			public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
				Log.d("IRON", "onInterstitialAdLoadFailed " + ironSourceError);
			}

			@Override
			public void onInterstitialAdOpened() {
				Log.d("IRON", "onInterstitialAdOpened");
			}

			@Override
			public void onInterstitialAdClosed() {
				Log.d("IRON", "onInterstitialAdClosed");
			}

			@Override
			public void onInterstitialAdShowSucceeded() {
				Log.d("IRON", "onInterstitialAdShowSucceeded");
			}

			@Override
			public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
				Log.d("IRON", "onInterstitialAdShowFailed " + ironSourceError);
			}

			@Override
			public void onInterstitialAdClicked() {
				Log.d("IRON", "onInterstitialAdClicked");
			}
		});
		IronSource.loadInterstitial();
	}


	/**
	 * Releases the current IronSource banner, and removes it from the container only when one
	 * exists.
	 */
	public void destroyAndDetachIronBottomBanner() {
		IronSource.destroyBanner(mIronSourceBottomBannerLayout);
		if (mIronSourceBottomBannerLayout != null) {
			mIronBottomBannerParentLayout.removeView(mIronSourceBottomBannerLayout);
		}
	}

	public void showBanner(boolean bShow) {
		// The container is shown only when the caller asks for it and a banner was set up, as
		// recorded in mShowAd.
		rlyBanner.setVisibility(bShow && mShowAd ? View.VISIBLE : View.GONE);
	}
}
