/*
 * Runs the launch screen: clears a notification that opened the app, makes sure storage read and
 * write permissions are granted, then fetches the app's remote configuration and copies it into
 * GlobalValues before moving on to MainAC. Control passes from checkDefaultPermission to goNext to
 * getAppInfo, and the server reply fills static fields and ad lists that the rest of the app reads
 * later. After a successful parse, the first ad_type entry decides whether a full-screen ad from
 * one of the ad libraries, an image dialog, or nothing comes first. Each route that carries on
 * ends in moveToMainActivity, which starts MainAC and finishes this activity, while a refused or
 * unparsable configuration closes the intro instead.
 */
package calvofen.music.kimhjae.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.Random;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.dialog.LoadingDlg;
import calvofen.music.kimhjae.dialog.PermissionDlg;
import calvofen.music.kimhjae.dialog.StartDlg;
import calvofen.music.kimhjae.model.AdverImageInfo;
import calvofen.music.kimhjae.model.AdverTypeInfo;
import calvofen.music.kimhjae.network.HttpRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch activity that overrides showProgress and hideProgress from BaseAC with its own single
 * loading dialog.
 */
public class IntroAC extends BaseAC{
    public static final String TAG = IntroAC.class.getName();
    /**
     * Loading dialog shown while the configuration request runs; it is null whenever no dialog is
     * showing, which lets showProgress and hideProgress be called repeatedly without stacking
     * dialogs or dismissing one twice.
     */
    private LoadingDlg m_dlgProgress = null;

    /**
     * A launch intent carrying notification_id cancels that notification so the tapped entry
     * leaves the shade; without the key this step is skipped. The permission check then starts the
     * chain that every later step hangs off.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_intro);

        //PUSH NOTIFICATION에 의한 진입인 경우
        if(getIntent().hasExtra("notification_id")) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(getIntent().getIntExtra("notification_id", 0));
        }

        checkDefaultPermission();
    }

    /**
     * Dismissing the loading dialog before the activity goes stops a dialog from outliving its
     * window, for example when a network callback finishes the activity or it is destroyed
     * mid-request.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    /**
     * Only request code 1000, the code checkDefaultPermission passes, is handled; any other code
     * falls through the switch and does nothing. On a denial the user sees a toast and the intro
     * stays open with no further step taken.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000: {
                boolean result = true;
                // permissions and grantResults are read in parallel by index: with write granted
                // and read denied, the second index sets result to false and the loop stops.
                for (int i = 0; i < permissions.length; ++i) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    // Any other value counts as a denial. If the permissions array is empty, the
                    // loop does not run, result stays true and goNext is called.
                    if(grantResult != PackageManager.PERMISSION_GRANTED){
                        result = false;
                        break;
                    }
                }
                if(!result){
                    Toast.makeText(this, getString(R.string.str_permission_denied), Toast.LENGTH_SHORT).show();
                }else{
                    goNext();
                }
                return;
            }
        }
    }

    // default permission
    private void checkDefaultPermission() {
        // On first run the flag is false, so the explanatory PermissionDlg is shown and the flag
        // is saved as true straight away; the dialog is therefore not shown on a later launch even
        // if it was left unconfirmed. Its confirm callback re-enters this method, which then takes
        // the else branch.
        if(!PrefHelper.getPrefValueBoolean(GlobalValues.PREF_APP_PERM)) {
            PermissionDlg dlg = new PermissionDlg(this, 0, new PermissionDlg.DialogListener() {
                @Override
                public void onConfirm() {
                    checkDefaultPermission();
                }
            });
            dlg.show();

            PrefHelper.setPrefValue(GlobalValues.PREF_APP_PERM, true);
        } else {
            // check kind of permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together when either one is missing; the answer
                // comes back through onRequestPermissionsResult under code 1000.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 1000);
            } else {
                // With both permissions already granted the chain carries on at once, with no
                // system prompt.
                goNext();
            }
        }
    }

    /**
     * The only step after permissions: it just triggers the configuration request.
     */
    private void goNext() {
        // go to next
        getAppInfo();
    }

    private void getAppInfo() {
        // The loading dialog goes up before the request, and each listener callback below hides it
        // first. init hands this activity and the listener to the shared helper before the request
        // is sent at the end of this method, so that order must hold.
        showProgress();
        HttpRequestHelper httpHelper = HttpRequestHelper.getInstance();
        httpHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject json) throws JSONException {
                hideProgress();
                // Any parse failure, such as a missing key or a pipe list with too few parts,
                // jumps to the catch, which closes the intro like a refused configuration.
                try {
                    // Init
                    int retCode = json.getInt("retcode");
                    // retmsg is read before retcode is checked so it can be shown on a refusal; a
                    // missing retmsg fails the parse even when retcode is 0.
                    String retMessage = json.getString("retmsg");

                    if(retCode == 0) {
                        JSONObject response = json.getJSONObject("retdata");

                        GlobalValues.f_id = response.getString("f_id");
                        // Pipe-separated values become arrays. String.split drops trailing empty
                        // strings, so "a|b|" gives two entries, while an empty value gives one
                        // empty entry because f_menu is split without the empty check used below.
                        GlobalValues.f_menu = response.getString("f_menu").split("\\|");

                        String f_division = response.getString("f_division");
                        // "".split gives a one-element array holding an empty string; this check
                        // makes an empty f_division a zero-length array instead, and f_recommend
                        // and f_reward_id are handled the same way.
                        if(!f_division.isEmpty()){
                            GlobalValues.f_division = f_division.split("\\|");
                        }else{
                            GlobalValues.f_division = new String[]{};
                        }

                        String f_recommend = response.getString("f_recommend");
                        if(!f_recommend.isEmpty()){
                            GlobalValues.f_recommend = f_recommend.split("\\|");
                        }else{
                            GlobalValues.f_recommend = new String[]{};
                        }

                        GlobalValues.f_search_type = response.getInt("f_search_type");
                        GlobalValues.f_keyword = response.getString("f_keyword");
                        // optInt keeps these two optional: a missing f_app_version_code becomes 0
                        // and a missing f_rank_type becomes 2, whereas the getInt and getString
                        // fields around them throw when absent.
                        GlobalValues.f_app_version_code = response.optInt("f_app_version_code", 0);
                        GlobalValues.f_rank_type = response.optInt("f_rank_type", 2);
                        GlobalValues.f_rank_keyword = response.getString("f_rank_keyword");
                        // Code 1 maps to "any"; every other value, such as 0 or 2, maps to
                        // "medium".
                        GlobalValues.f_duration_type = response.getInt("f_duration_type") == 1 ? "any" : "medium";
                        GlobalValues.f_youtube_api_key = response.optString("f_youtube_api_key", "");
                        // The YouTube key is also persisted in preferences, as an empty string
                        // when the server omits it.
                        PrefHelper.setPrefValue(GlobalValues.YOUTUBE_KEY, GlobalValues.f_youtube_api_key);

                        GlobalValues.f_ad_idx = response.getInt("f_ad_idx");
                        // f_admob_id needs at least three parts, in the order app id, full-page
                        // id, banner id; a native id is taken only when there are exactly four.
                        // For example "A|F|B" sets three ids and leaves f_admob_native_id as it
                        // was.
                        String[] arrAdMobIds = response.getString("f_admob_id").split("\\|");
                        GlobalValues.f_admob_app_id = arrAdMobIds[0];
                        GlobalValues.f_admob_fullpage_id = arrAdMobIds[1];
                        GlobalValues.f_admob_banner_id = arrAdMobIds[2];
                        if(arrAdMobIds.length == 4) {
                            GlobalValues.f_admob_native_id = arrAdMobIds[3];
                        }
                        String f_reward_id = response.getString("f_reward_id");
                        if(!f_reward_id.isEmpty()){
                            GlobalValues.f_admob_reward_id = f_reward_id.split("\\|");
                        }else{
                            GlobalValues.f_admob_reward_id = new String[]{};
                        }
                        // The Cauly and Facebook lists each need at least four parts, read as
                        // banner, list, full and close; a shorter list raises an index error that
                        // lands in the catch below.
                        String[] arrCaulyIds = response.getString("f_cauly_id").split("\\|");
                        GlobalValues.f_cauly_banner = arrCaulyIds[0];
                        GlobalValues.f_cauly_list = arrCaulyIds[1];
                        GlobalValues.f_cauly_full = arrCaulyIds[2];
                        GlobalValues.f_cauly_close = arrCaulyIds[3];
                        String[] arrFBIds = response.getString("f_fb_id").split("\\|");
                        GlobalValues.f_fb_banner = arrFBIds[0];
                        GlobalValues.f_fb_list = arrFBIds[1];
                        GlobalValues.f_fb_full = arrFBIds[2];
                        GlobalValues.f_fb_close = arrFBIds[3];

                        // f_link holds entries separated by "::", each shaped "type|image|link".
                        // For example "1|a.png|u1::6|b.png|u2" appends one entry to list 1 and one
                        // to list 6. A type outside 1 to 6 and 8, such as 7, is parsed and then
                        // stored nowhere. Entries are appended, so each list keeps whatever it
                        // already held.
                        String[] arrAdverInfo = response.getString("f_link").split("::");
                        for (int i = 0; i < arrAdverInfo.length; i++) {
                            String strAdverInfo = arrAdverInfo[i];
                            String[] arrInfo = strAdverInfo.split("\\|");

                            AdverImageInfo info = new AdverImageInfo();
                            // Integer.parseInt throws NumberFormatException on a non-numeric type,
                            // and a part missing from an entry raises an index error; both end in
                            // the catch.
                            info.type = Integer.parseInt(arrInfo[0]);
                            info.image = arrInfo[1];
                            info.link = arrInfo[2];

                            if(info.type == 1){
                                GlobalValues.gAdverImageList1.add(info);
                            }else if(info.type == 2){
                                GlobalValues.gAdverImageList2.add(info);
                            }else if(info.type == 3){
                                GlobalValues.gAdverImageList3.add(info);
                            }else if(info.type == 4){
                                GlobalValues.gAdverImageList4.add(info);
                            }else if (info.type == 5){
                                GlobalValues.gAdverImageList5.add(info);
                            }else if(info.type == 6){
                                GlobalValues.gAdverImageList6.add(info);
                            }else if(info.type == 8){
                                GlobalValues.gAdverImageList8.add(info);
                            }
                        }

                        JSONArray adverTypeArr = response.getJSONArray("ad_type");
                        // Exactly ten ad_type entries are read. Fewer makes getJSONObject throw
                        // into the catch below, and any extra entries are ignored. Only
                        // entry 0 is used on this screen.
                        for(int i=0; i< 10 ; i++) {
                            GlobalValues.gAdverType.add(AdverTypeInfo.decodeFromJSON(adverTypeArr.getJSONObject(i)));
                        }

                        // The IronSource key and user id are required fields even when IronSource
                        // is not the chosen ad type, since a missing one fails the whole parse.
                        GlobalValues.f_iron_app_key = response.getString("f_iron_app_key");
                        GlobalValues.f_iron_user_id = response.getString("f_iron_user_id");
                    }else{
                        // Without a configuration there is nothing to go on with: the intro
                        // closes after the message.
                        Toast.makeText(IntroAC.this, retMessage, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(IntroAC.this, R.string.data_parse_error, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // Everything from here on runs after success alone.
                Log.d("IRON", GlobalValues.f_iron_app_key);

                // Initialize the Mobile Ads SDK.
                MobileAds.initialize(IntroAC.this, GlobalValues.f_admob_app_id);

                //Adver Type에 따른 광고 진입
                if(GlobalValues.gAdverType.get(0).f_enable){
                    // f_percentage is the chance out of 100 that an ad is tried. nextInt(100)
                    // returns 0 to 99, so a value of 30 lets 0 to 29 through, about 30 launches in
                    // 100; 0 never passes and 100 or more always does. A disabled entry or a
                    // failed draw goes straight to MainAC.
                    int percentage = GlobalValues.gAdverType.get(0).f_percentage;
                    if (new Random().nextInt(100) < percentage) { //전면 광고
                        // Type "admob" chooses the library by f_ad_idx: 1 uses Cauly, 2 uses
                        // Facebook Audience Network, and any other value uses AdMob.
                        if(GlobalValues.gAdverType.get(0).f_type.equals("admob")){
                            if(GlobalValues.f_ad_idx == 1) {
                                //Cauly Ad InterstitialAd
                                CaulyAdInfo adInfo = new CaulyAdInfoBuilder(GlobalValues.f_cauly_full).build();
                                // Declared final so the lifecycle observer below can request this
                                // same ad again.
                                final CaulyInterstitialAd caulyAd = new CaulyInterstitialAd();
                                caulyAd.setAdInfo(adInfo);
                                // The ad is shown as soon as it arrives; a failure to receive it
                                // or closing it moves on to MainAC, while leaving the app through
                                // it does nothing.
                                caulyAd.setInterstialAdListener(new CaulyInterstitialAdListener() {

                                    @Override
                                    public void onReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, boolean b) {
                                        caulyInterstitialAd.show();
                                    }

                                    @Override
                                    public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, int i, String s) {
                                        moveToMainActivity();
                                    }

                                    @Override
                                    public void onClosedInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {
                                        moveToMainActivity();
                                    }

                                    @Override
                                    public void onLeaveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {

                                    }
                                });

                                caulyAd.requestInterstitialAd(IntroAC.this);

                                // When an observer is added, the Lifecycle replays events up to
                                // the current state, but never ON_PAUSE: only a return to the
                                // foreground after a pause requests and shows another Cauly
                                // interstitial, not the replayed onResume.
                                LifecycleObserver observer = new LifecycleObserver() {
                                    // Per-observer flag that becomes true on the first pause and
                                    // is never reset afterwards.
                                    boolean paused = false;

                                    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                                    public void onPause() {
                                        paused = true;
                                    }

                                    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                                    public void onResume() {

                                        // Only a resume after a pause gets past this guard; since
                                        // paused stays true, each later resume requests a new
                                        // interstitial as well.
                                        if (caulyAd == null || !paused) {
                                            return;
                                        }
                                        // 다시 AD를 Rcv하여 보여주기
                                        caulyAd.requestInterstitialAd(IntroAC.this);
                                    }

                                };

                                // Tied to this activity's lifecycle, so it gets no further events
                                // once the activity is destroyed, for example after
                                // moveToMainActivity finishes it.
                                getLifecycle().addObserver(observer);
                            }else if(GlobalValues.f_ad_idx == 2) {
                                //Facebook Ad
                                final InterstitialAd interstitialAd = new InterstitialAd(IntroAC.this, GlobalValues.f_fb_full);

                                // Create listeners for the Interstitial Ad
                                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                        // Interstitial ad displayed callback
                                        Log.e(TAG, "Interstitial ad displayed.");
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        // Interstitial dismissed callback
                                        Log.e(TAG, "Interstitial ad dismissed.");

                                        //다음 step 진입
                                        moveToMainActivity();
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        // Ad error callback
                                        Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                                        // A load error still leads on to MainAC, so a missing ad
                                        // does not leave the user on the intro.
                                        moveToMainActivity();
                                    }

                                    // The ad is shown as soon as it loads; dismissing it is what
                                    // moves on to MainAC.
                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // Interstitial ad is loaded and ready to be displayed
                                        Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                                        // Show the ad
                                        interstitialAd.show();
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        // Ad clicked callback
                                        Log.d(TAG, "Interstitial ad clicked!");
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                        // Ad impression logged callback
                                        Log.d(TAG, "Interstitial ad impression logged!");
                                    }
                                };

                                interstitialAd.loadAd(
                                        interstitialAd.buildLoadAdConfig()
                                                .withAdListener(interstitialAdListener)
                                                .build());
                            }
                            else {
                                //Admob Ad InterstitialAd
                                final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(IntroAC.this);
                                // Uses the full-page unit, the second part of f_admob_id.
                                interstitialAd.setAdUnitId(GlobalValues.f_admob_fullpage_id);

                                AdRequest adRequest = new AdRequest.Builder().build();
                                interstitialAd.loadAd(adRequest);

                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        // The ad is shown only when it reports itself loaded;
                                        // otherwise the user goes straight to MainAC. Failing to
                                        // load or closing the ad also moves on.
                                        if(interstitialAd.isLoaded()) {
                                            interstitialAd.show();
                                        }else {
                                            moveToMainActivity();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        moveToMainActivity();
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        moveToMainActivity();
                                    }
                                });
                            }
                        }else if(GlobalValues.gAdverType.get(0).f_type.equals("iron")) {
                            //iron source
                            startIronSourceInitTask();
                            // This log fires once the advertiser id task is queued, before
                            // IronSource is initialized.
                            Log.d("IRON", "startIronSourceInitTask");
                        }else { //배너 광고
                            // Any other f_type falls back to the image dialog, which is shown only
                            // when list 1 holds at least one entry. Cancelling a dialog also
                            // dismisses it, so both closing paths reach the dismiss listener and
                            // move on to MainAC.
                            if (GlobalValues.gAdverImageList1.size() > 0) {
                                StartDlg dlg = new StartDlg(IntroAC.this);
                                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        //다음 step 진입
                                        moveToMainActivity();
                                    }
                                });
                                dlg.show();
                            } else { //메인 액티비티 바로 진입한다
                                //다음 step 진입
                                moveToMainActivity();
                            }
                        }

                    }else { //메인 액티비티 바로 진입한다
                        //다음 step 진입
                        moveToMainActivity();
                    }
                }else { //메인 액티비티 바로 진입한다
                    //다음 step 진입
                    moveToMainActivity();
                }

            }

            @Override
            public void onFailResponse(JSONObject json) {
                hideProgress();
                // The helper has shown the error: without a configuration the intro closes.
                finish();
            }

            @Override
            public boolean onError(int responseCode) {
                // A transport error only hides the loading dialog and returns true; the activity
                // stays open on this path.
                hideProgress();
                return true;
            }
        });
        // The request carries the package name; its reply arrives in the listener registered
        // above.
        httpHelper.getAppInfo(getApplicationContext().getPackageName());
    }

    //iron source sdk ---------------------------------------------------------------------
    private void startIronSourceInitTask() {
        // Creating an Asynchronous task to retrieve the advertising id
        new AsyncTask<Void, Void, String>() {
            // The advertiser id lookup blocks, so it runs in doInBackground, and onPostExecute
            // brings the result back to the main thread where the SDK is set up.
            @Override
            protected String doInBackground(Void... params) {
                return IronSource.getAdvertiserId(IntroAC.this); //must be called on a background thread
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // we got the advertising id continue with setting the user id and init the SDK
                String advertisingUserId = null;
                // in case we could not retrieve advertising id use the user id from the server
                if (TextUtils.isEmpty(advertisingId)) {
                    // TextUtils.isEmpty covers both null and "", so a failed lookup falls back to
                    // f_iron_user_id from the configuration.
                    advertisingUserId = GlobalValues.f_iron_user_id;
                } else {
                    advertisingUserId = advertisingId;
                }
                // init the IronSource SDK
                initIronSource(GlobalValues.f_iron_app_key, advertisingUserId);
            }
        }.execute();

    }

    private void initIronSource(String appKey, String userId) {
        // Checks the SDK integration and reports it to the log. The listener is registered before
        // init and loadInterstitial so the load result is not missed.
        IntegrationHelper.validateIntegration(this);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                Log.d("IRON", "onInterstitialAdReady");
                // The ad is shown only when the SDK confirms it is ready.
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.d("IRON", "onInterstitialAdLoadFailed " + ironSourceError);
                // A load failure, a show failure or closing the ad leads on to MainAC; opening, a
                // successful show and a click only log.
                moveToMainActivity();
            }

            @Override
            public void onInterstitialAdOpened() {
                Log.d("IRON", "onInterstitialAdOpened");
            }

            @Override
            public void onInterstitialAdClosed() {
                Log.d("IRON", "onInterstitialAdClosed");
                moveToMainActivity();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.d("IRON", "onInterstitialAdShowSucceeded");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                Log.d("IRON", "onInterstitialAdShowFailed " + ironSourceError);
                moveToMainActivity();
            }

            @Override
            public void onInterstitialAdClicked() {
                Log.d("IRON", "onInterstitialAdClicked");
            }
        });

        // set the user id
        IronSource.setUserId(userId);

        // init the SDK and load the interstitial
        IronSource.init(this, appKey);
        // Loading starts after init, and its outcome comes back through the listener set above.
        IronSource.loadInterstitial();
    }

    private void moveToMainActivity() {
        // Starts MainAC, passing a videoInfo extra from the launch intent through unchanged when
        // one is present.
        Intent intent = new Intent(this, MainAC.class);
        if(getIntent().hasExtra("videoInfo")) {
            intent.putExtra("videoInfo",  getIntent().getSerializableExtra("videoInfo"));
        }
        // CLEAR_TOP with SINGLE_TOP reuses a MainAC already on top of the task instead of stacking
        // another, and finish() then removes the intro so Back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        finish();
    }

    /**
     * 로딩을 보여준다.
     */
    @Override
    public void showProgress() {
        // The null check keeps a second call from opening another dialog while one is showing.
        if(m_dlgProgress == null) {
            m_dlgProgress = new LoadingDlg(this);
            // Back can cancel the dialog, but a touch outside it cannot.
            m_dlgProgress.setCancelable(true);
            m_dlgProgress.setCanceledOnTouchOutside(false);
            m_dlgProgress.show();
        }
    }
    /**
     * 로딩을 감춘다
     */
    @Override
    public void hideProgress() {
        // Dismisses and clears the field so the next showProgress builds a fresh dialog.
        if(m_dlgProgress != null) {
            m_dlgProgress.dismiss();
            m_dlgProgress = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK under request code 9999 leads on to MainAC; every other result is
        // ignored.
        if(resultCode != RESULT_OK) {
            return;
        }

        switch(requestCode) {
            case 9999:
                moveToMainActivity();
                return;
        }
    }

    @Override
    protected void onResume() {
        // The IronSource SDK is told about each resume, even on launches where it was never
        // initialized.
        super.onResume();
        // iron source
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        // Matching pause notice for the IronSource SDK, sent on every pause.
        super.onPause();
        // iron source
        IronSource.onPause(this);
    }
}
