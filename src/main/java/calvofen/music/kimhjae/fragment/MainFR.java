/*
 * Builds the app's main screen: a tabbed ViewPager of ranking, category and favourites pages, a
 * side drawer menu, and the ad and reward panels inside that drawer. initView wires every view
 * once, right after inflation, and each later click handler reads the views and fields it stores.
 * Reward tiers move through a chain of calls: a tier button loads a rewarded video, the ad
 * listener shows it once loaded, and completion saves a timestamp in PrefHelper. checkRewardStatus
 * later reads those timestamps to decide which tier is active, clears expired ones and resets the
 * "user_popup" flag when no tier is left. Ad placements are picked at random from the percentage
 * and enable settings in GlobalValues.gAdverType.
 */
package calvofen.music.kimhjae.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.Date;
import java.util.Random;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.common.Util;
import calvofen.music.kimhjae.model.AdverTypeInfo;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class MainFR extends Fragment implements View.OnClickListener {
    public ViewPager mPager;

    /**
     * Reassigned by ItemPagerAdapter.getItem each time the pager builds that page, so each field
     * holds the latest instance created and stays null until that page has been built.
     */
    public RankFR rankFR;
    public KindFR kindFR;
    public FavorFR favorFR;
    public DrawerLayout m_dlDrawerLayout = null;

    /**
     * Host activity, cast in onCreateView; initView and every click handler call back into it for
     * banners, sharing, rating and fragment switching.
     */
    MainAC m_Act;

    /**
     * Index into GlobalValues.gAdverImageList6 of the menu banner image picked in initView; the
     * banner's click listener reads it to find the link to follow.
     */
    private int m_menu_banner_index = 0;
    /**
     * True when the ad-exposure roll for gAdverType entry 7 succeeded; it controls whether the
     * popup-setting row is shown and whether opening the menu re-syncs tvPopup.
     */
    private boolean show_reward = false;

    private TextView tvPopup;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Reward tier in progress: 0 means idle, 1 to 3 mean a video for that tier has been requested;
     * the tier buttons ignore taps while it is non-zero.
     */
    private int mRewardIdx = 0;
    public RelativeLayout rlyReward;
    private LinearLayout llyRewardDone, llyDoneNext;

    private TextView tvRewardDay, tvRewardMonth, tvRewardForever, tvLicense, tvNextLic;
    private ImageView ivRewardDay, ivRewardMonth, ivRewardForever;

    public static MainFR newInstance() {
        return new MainFR();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fr_main, container, false);
        // Must run before initView, which uses m_Act throughout; a host that is not a MainAC fails
        // here with a ClassCastException.
        m_Act = (MainAC) getActivity();

        initView(v);
        return v;
    }

    private void initView(View v) {
        mPager = v.findViewById(R.id.pager);
        // Child fragment manager, so the page fragments belong to this fragment and not to the
        // activity.
        ItemPagerAdapter pagerAdapter = new ItemPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(pagerAdapter);

        // Keeps up to three pages on each side of the current one alive, so with three menu
        // entries no page is destroyed and rebuilt while swiping.
        mPager.setOffscreenPageLimit(3);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The activity banner is shown only on page index 1 and hidden on every other
                // page.
                m_Act.showBanner(position == 1);
            }
        });
        // onPageSelected does not fire for the first page.
        m_Act.showBanner(mPager.getCurrentItem() == 1);

        // A single rewarded-video instance is shared by all three tier buttons; mRewardIdx tells
        // the listener which tier the current video belongs to.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(m_Act);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // Loading is started by a tier button tap, so the video plays as soon as it
                // arrives rather than waiting for a second tap.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoCompleted() {
                // The completion time is stored as a string in GlobalValues.format;
                // checkRewardStatus parses it back with the same format to measure elapsed time.
                Date date = new Date();
                String str = GlobalValues.format.format(date);
                llyDoneNext.setVisibility(View.VISIBLE);
                // Each tier stores its own timestamp and clears the lower ones, so the highest
                // tier wins. Example: finishing tier 2 writes "reward2", blanks "reward1",
                // disables the month button and enables the forever button as the next step. Tier
                // 3 also hides llyDoneNext because no further tier exists.
                switch (mRewardIdx) {
                    case 1:
                        PrefHelper.setPrefValue("reward1", str);
                        tvLicense.setText("하루");
                        tvRewardDay.setEnabled(false);
                        tvRewardMonth.setEnabled(true);
                        tvNextLic.setText("한달");
                        break;
                    case 2:
                        PrefHelper.setPrefValue("reward2", str);
                        PrefHelper.setPrefValue("reward1", "");
                        tvLicense.setText("한달");
                        tvRewardMonth.setEnabled(false);
                        tvRewardForever.setEnabled(true);
                        tvNextLic.setText("평생");
                        break;
                    case 3:
                        PrefHelper.setPrefValue("reward3", str);
                        PrefHelper.setPrefValue("reward1", "");
                        PrefHelper.setPrefValue("reward2", "");
                        tvLicense.setText("평생");
                        tvRewardForever.setEnabled(false);
                        llyDoneNext.setVisibility(View.GONE);
                        break;
                }
                // A completed reward turns the popup setting on; checkRewardStatus sets it back to
                // false once every reward has expired.
                PrefHelper.setPrefValue("user_popup", true);
                showRewardDone(true);
                // Reset before changeRewardBtn so that its case 0 puts back the normal backgrounds
                // on all three buttons.
                mRewardIdx = 0;
                changeRewardBtn();
            }

            @Override
            public void onRewardedVideoStarted() {
            }
        });

        MagicIndicator magicIndicator = v.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(m_Act);
        commonNavigator.setAdjustMode(true);
        // Tab titles come from the same GlobalValues.f_menu array as the pager adapter, so tab
        // index and page index match one to one.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return GlobalValues.f_menu.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(GlobalValues.f_menu[index]);
                simplePagerTitleView.setTextSize(13);
                simplePagerTitleView.setNormalColor(Color.WHITE);
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.colorPrimaryDark));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title jumps the pager to that page; ViewPagerHelper.bind below
                        // then moves the indicator line to follow.
                        mPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_MATCH_EDGE stretches the line across the whole title width, and its height
                // is the tab height, so the indicator fills the selected tab.
                indicator.setLineHeight(getResources().getDimension(R.dimen.main_tab_height));
                indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                indicator.setColors(Color.WHITE);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();

        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Forwards the pager's scroll and selection events to the indicator so the tabs follow
        // swipes.
        ViewPagerHelper.bind(magicIndicator, mPager);

        m_dlDrawerLayout = v.findViewById(R.id.drawer_layout);

        // All five drawer entries share this fragment's onClick, which switches on the view id.
        m_dlDrawerLayout.findViewById(R.id.tv_search).setOnClickListener(this);
        m_dlDrawerLayout.findViewById(R.id.tv_favor).setOnClickListener(this);
        m_dlDrawerLayout.findViewById(R.id.tv_rate).setOnClickListener(this);
        m_dlDrawerLayout.findViewById(R.id.tv_share).setOnClickListener(this);
        m_dlDrawerLayout.findViewById(R.id.tv_share_kakao).setOnClickListener(this);

        TextView tvVersion = m_dlDrawerLayout.findViewById(R.id.tv_version);
        // Shows the installed package's versionName; if the package lookup fails, the text view
        // keeps its layout default.
        try {
            PackageInfo pkgInfo = m_Act.getPackageManager().getPackageInfo(m_Act.getPackageName(), 0);
            tvVersion.setText(pkgInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        v.findViewById(R.id.iv_menu).setOnClickListener(this);
        v.findViewById(R.id.tv_find).setOnClickListener(this);

        //----------------------- 팝업 광고 -------------------//
        final RelativeLayout rlyPopup = m_dlDrawerLayout.findViewById(R.id.rly_popup);
        ImageView ivPopup = m_dlDrawerLayout.findViewById(R.id.iv_popup);
        // Entry 8 configures the delayed popup ad. It is offered only while the user holds no
        // forever reward (status below 3), reward ad ids exist, and the random roll passes.
        // Calling checkRewardStatus here also clears expired timestamps as a side effect.
        AdverTypeInfo info = GlobalValues.gAdverType.get(8);
        if (checkRewardStatus() < 3 && info.f_enable && GlobalValues.f_admob_reward_id.length > 0) {
            int percentage = info.f_percentage;
            // nextInt(100) yields 0 to 99, so a percentage of 30 passes on 30 of the 100 values; 0
            // never shows the popup and 100 always does.
            if (new Random().nextInt(100) < percentage && GlobalValues.gAdverImageList8.size() > 0) {
                int index = (new Random()).nextInt(GlobalValues.gAdverImageList8.size());
                ImageLoader.getInstance().displayImage(GlobalValues.gAdverImageList8.get(index).image, ivPopup, GlobalValues.display_option);
                ivPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rlyPopup.setVisibility(View.GONE);
                        showReward(true);
                    }
                });

                // The popup appears 30,000 ms after the menu is built; until then it stays in
                // whatever visibility the layout gives it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlyPopup.setVisibility(View.VISIBLE);
                    }
                }, 1000 * 30);
            }
        }

        ImageView ivPopupClose = m_dlDrawerLayout.findViewById(R.id.iv_popup_close);
        // Hides the popup without touching the reward panel.
        ivPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlyPopup.setVisibility(View.GONE);
            }
        });

        //------------------- 광고 보기 --------------------//
        rlyReward = m_dlDrawerLayout.findViewById(R.id.rly_reward);

        // Taps on the margin area around the reward panel close it, the same as the close icon.
        View llyRewardMargin = m_dlDrawerLayout.findViewById(R.id.vw_reward_margin);
        llyRewardMargin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReward(false);
            }
        });

        ImageView ivClose = m_dlDrawerLayout.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReward(false);
            }
        });

        ivRewardDay = m_dlDrawerLayout.findViewById(R.id.iv_reward_day);
        tvRewardDay = m_dlDrawerLayout.findViewById(R.id.tv_reward_day);
        tvRewardDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A video for some tier is already loading or showing, so further taps on any tier
                // are ignored until mRewardIdx goes back to 0.
                if (mRewardIdx > 0)
                    return;
                m_Act.hidePanel();
                mRewardIdx = 1;
                // Tier n uses reward ad id n-1 (day uses index 0, month 1, forever 2), so
                // GlobalValues.f_admob_reward_id needs at least three entries when these buttons
                // are reachable.
                mRewardedVideoAd.loadAd(GlobalValues.f_admob_reward_id[0], new AdRequest.Builder().build());
                changeRewardBtn();
            }
        });
        ivRewardMonth = m_dlDrawerLayout.findViewById(R.id.iv_reward_month);
        tvRewardMonth = m_dlDrawerLayout.findViewById(R.id.tv_reward_month);
        tvRewardMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRewardIdx > 0)
                    return;
                m_Act.hidePanel();
                mRewardIdx = 2;
                // Same flow as the day button, for tier 2 with the second reward ad id.
                mRewardedVideoAd.loadAd(GlobalValues.f_admob_reward_id[1], new AdRequest.Builder().build());
                changeRewardBtn();
            }
        });
        ivRewardForever = m_dlDrawerLayout.findViewById(R.id.iv_reward_forever);
        tvRewardForever = m_dlDrawerLayout.findViewById(R.id.tv_reward_forever);
        tvRewardForever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRewardIdx > 0)
                    return;
                m_Act.hidePanel();
                mRewardIdx = 3;
                // Same flow again, for tier 3 with the third reward ad id.
                mRewardedVideoAd.loadAd(GlobalValues.f_admob_reward_id[2], new AdRequest.Builder().build());
                changeRewardBtn();
            }
        });

        //---------------------- 광고 보기 완료 -------------------------//
        llyRewardDone = m_dlDrawerLayout.findViewById(R.id.lly_reward_done);
        // Tapping the completion panel closes the whole reward panel.
        llyRewardDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReward(false);
            }
        });
        ImageView ivDoneClose = m_dlDrawerLayout.findViewById(R.id.iv_done_close);
        ivDoneClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReward(false);
            }
        });
        tvLicense = m_dlDrawerLayout.findViewById(R.id.tv_license);
        llyDoneNext = m_dlDrawerLayout.findViewById(R.id.lly_done_next);
        tvNextLic = m_dlDrawerLayout.findViewById(R.id.tv_next_license);

        TextView tvDoneOk = m_dlDrawerLayout.findViewById(R.id.tv_done_ok);
        tvDoneOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible "next" block means a higher tier can still be earned, so only the
                // completion layer closes and the tier buttons show again; otherwise the whole
                // reward panel closes.
                if (llyDoneNext.getVisibility() == View.VISIBLE) {
                    showRewardDone(false);
                } else {
                    showReward(false);
                }
            }
        });
        //---------------------------------- 팝업 설정 --------------------------------//
        LinearLayout llyPopup = m_dlDrawerLayout.findViewById(R.id.lly_popup);
        tvPopup = m_dlDrawerLayout.findViewById(R.id.tv_popup);
        tvPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning the popup setting on also runs checkRewardStatus, which clears expired
                // timestamps and may write "user_popup" false just before this line writes true.
                boolean selected = !tvPopup.isSelected();
                if (selected) {
                    checkRewardStatus();
                    tvPopup.setSelected(selected);
                    PrefHelper.setPrefValue("user_popup", selected);
                } else {
                    tvPopup.setSelected(selected);
                    PrefHelper.setPrefValue("user_popup", selected);
                }
            }
        });
        //---------------------------- 푸시 알림 설정 ------------------//
        final TextView tvPush = m_dlDrawerLayout.findViewById(R.id.tv_push);
        tvPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected push toggle means notifications are on, so the stored preference is
                // the inverse under the PREF_NO_PUSH key.
                boolean selected = !tvPush.isSelected();
                tvPush.setSelected(selected);
                PrefHelper.setPrefValue(GlobalValues.PREF_NO_PUSH, !selected);
            }
        });
        // Initial state mirrors the stored preference with the same inversion.
        tvPush.setSelected(!PrefHelper.getPrefValueBoolean(GlobalValues.PREF_NO_PUSH));
        //---------------- 광고 노출 설정 ----------------------//
        if (GlobalValues.gAdverType.get(7).f_enable) {
            // Entry 7 decides, with the same percentage roll as the popup, whether the
            // popup-setting row appears in the menu for this session.
            int percentage = GlobalValues.gAdverType.get(7).f_percentage;
            if (new Random().nextInt(100) < percentage) {
                show_reward = true;
            }
        }
        // Refreshes reward state, and possibly resets "user_popup", before the row is shown and
        // before iv_menu reads that flag.
        checkRewardStatus();
        llyPopup.setVisibility(show_reward?View.VISIBLE:View.GONE);
        //-------------- 메뉴 배너 ---------------------//
        final RelativeLayout rlyMenuBanner = m_dlDrawerLayout.findViewById(R.id.rly_menu_banner);
        // Entry 5 decides the menu banner; show_banner stays false unless one of the two branches
        // below adds a view.
        boolean show_banner = false;
        if (GlobalValues.gAdverType.get(5).f_enable) {
            int percentage = GlobalValues.gAdverType.get(5).f_percentage;
            if (new Random().nextInt(100) < percentage) {
                if (GlobalValues.gAdverType.get(5).f_type.equals("admob")) {
                    // When entry 5 is an admob banner and f_ad_idx equals 1, nothing is added and
                    // the banner stays hidden.
                    if (GlobalValues.f_ad_idx != 1) {
                        show_banner = true;
                        AdView adView = new AdView(m_Act);
                        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        adView.setAdUnitId(GlobalValues.f_admob_banner_id);
                        rlyMenuBanner.addView(adView);
                        AdRequest adRequest = new AdRequest.Builder()
                                .build();
                        adView.loadAd(adRequest);
                    }
                } else if (GlobalValues.gAdverImageList6.size() > 0) {
                    show_banner = true;
                    // Picks one image at random from list 6 and stores its index for the click
                    // handler.
                    m_menu_banner_index = new Random().nextInt(GlobalValues.gAdverImageList6.size());
                    ImageView ivBanner = new ImageView(m_Act);
                    ivBanner.setAdjustViewBounds(true);
                    ivBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.getInstance().displayImage(GlobalValues.gAdverImageList6.get(m_menu_banner_index).image, ivBanner, GlobalValues.display_option);
                    ivBanner.setLayoutParams(new RelativeLayout.LayoutParams(Util.dipToPixels(m_Act, 250), Util.dipToPixels(m_Act, 200)));
                    ivBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The link field doubles as a command: "kakao" and "share" call the
                            // activity's share methods, any other value is opened only if URLUtil
                            // accepts it as a URL.
                            if (GlobalValues.gAdverImageList6.get(m_menu_banner_index).link.equals("kakao")) {
                                m_Act.onKakaoShare();
                            } else if (GlobalValues.gAdverImageList6.get(m_menu_banner_index).link.equals("share")) {
                                m_Act.onShare();
                            } else {
                                if (URLUtil.isValidUrl(GlobalValues.gAdverImageList6.get(m_menu_banner_index).link)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalValues.gAdverImageList6.get(m_menu_banner_index).link));
                                    startActivity(intent);
                                }
                            }
                        }
                    });

                    rlyMenuBanner.addView(ivBanner);
                }
            }
        }
        // The banner container is shown only when an ad view or image was actually added above.
        rlyMenuBanner.setVisibility(show_banner ? View.VISIBLE : View.GONE);
    }

    /**
     * Opening resets any pending tier, restores button backgrounds and hides the completion layer.
     * Closing just hides the panel and leaves mRewardIdx as it is.
     */
    public void showReward(boolean bshow) {
        if (bshow) {
            mRewardIdx = 0;

            changeRewardBtn();

            // Only the next tier above the current one is enabled: status 0 enables day, 1 month,
            // 2 forever, and 3 leaves every button disabled.
            int status = checkRewardStatus();
            tvRewardDay.setEnabled(status == 0);
            tvRewardMonth.setEnabled(status == 1);
            tvRewardForever.setEnabled(status == 2);

            showRewardDone(false);
        }
        rlyReward.setVisibility(bshow ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the highest reward tier still valid (3, 2, 1, or 0 for none), checking the stored
     * timestamps from the highest tier down. Expired tier 1 and 2 timestamps are cleared. A
     * timestamp that fails to parse is kept, and the check moves on to the next lower tier.
     */
    private int checkRewardStatus() {
        Date now = new Date();

        // Any non-empty "reward3" value counts as permanent; it is never parsed or expired here.
        String v = PrefHelper.getPrefValue("reward3");
        if (!v.equals("")) {
            return 3;
        }

        v = PrefHelper.getPrefValue("reward2");
        if (!v.equals("")) {
            Date d = null;
            try {
                d = GlobalValues.format.parse(v);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (d != null) {
                // elapsed time scaled down by 30 so the month reward lasts 30 days
                long diff = (now.getTime() - d.getTime()) / 30;
                // The scaled time is compared against one day in ms, so tier 2 lasts 30 days.
                // Example: 10 days is 864,000,000 ms, divided by 30 gives 28,800,000, which is
                // below 86,400,000, so status 2.
                if (diff < 86400000L) {
                    return 2;
                } else {
                    PrefHelper.setPrefValue("reward2", "");
                }
            }
        }

        v = PrefHelper.getPrefValue("reward1");
        if (!v.equals("")) {
            Date d = null;
            try {
                d = GlobalValues.format.parse(v);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (d != null) {
                long diff = now.getTime() - d.getTime();
                // Tier 1 lasts 24 hours: 86,400,000 ms without scaling.
                if (diff < 86400000L) {
                    return 1;
                } else {
                    PrefHelper.setPrefValue("reward1", "");
                }
            }
        }
        // Reached only when no tier is valid; it also forces the popup setting off, which is why
        // callers that read "user_popup" run this first.
        PrefHelper.setPrefValue("user_popup", false);
        return 0;
    }

    /**
     * Case 0 restores the normal look of all three buttons. Cases 1 to 3 switch only the chosen
     * tier to its waiting image and loading background; the other buttons are left unchanged.
     */
    private void changeRewardBtn() {
        switch (mRewardIdx) {
            case 0:
                ivRewardDay.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.im_day));
                tvRewardDay.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.selector_reward));
                ivRewardMonth.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.im_month));
                tvRewardMonth.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.selector_reward));
                ivRewardForever.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.im_allfree));
                tvRewardForever.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.selector_reward));
                break;
            case 1:
                ivRewardDay.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.im_day_wait));
                tvRewardDay.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.btn_loading));
                break;
            case 2:
                ivRewardMonth.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.im_month_wait));
                tvRewardMonth.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.btn_loading));
                break;
            case 3:
                ivRewardForever.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.im_allfree_wait));
                tvRewardForever.setBackground(ContextCompat.getDrawable(m_Act, R.drawable.btn_loading));
                break;
        }
    }

    private void showRewardDone(boolean bshow) {
        llyRewardDone.setVisibility(bshow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Lets pager-driven visibility changes run onResume again when this fragment becomes
        // visible while already resumed.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any resume work added below this check runs only while the fragment is the one visible
        // to the user.
        if (!getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the drawer entries and the top bar buttons registered in initView; any other id
        // falls through without effect.
        switch (view.getId()) {
            case R.id.tv_find:
            case R.id.tv_search:
                m_dlDrawerLayout.closeDrawers();
                m_Act.selectFr(MainAC.FR_SEARCH);
                break;
            case R.id.iv_menu:
                // The popup toggle is re-synced from preferences each time the drawer opens,
                // because reward completion and checkRewardStatus change the flag elsewhere.
                if (show_reward)
                    tvPopup.setSelected(PrefHelper.getPrefValueBoolean("user_popup"));
                m_dlDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.tv_favor:
                m_dlDrawerLayout.closeDrawers();
                // Jumps to page 2, which getItem fills with FavorFR.
                mPager.setCurrentItem(2);
                break;
            case R.id.tv_rate:
                m_Act.onRate();
                break;
            case R.id.tv_share:
                m_Act.onShare();
                break;
            case R.id.tv_share_kakao:
                m_Act.onKakaoShare();
                break;
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy pages and rebuild them through getItem, which is why
     * the page fields above can be reassigned.
     */
    public class ItemPagerAdapter extends FragmentStatePagerAdapter {

        public ItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public CharSequence getPageTitle(int position) {
            return GlobalValues.f_menu[position];
        }

        public int getCount() {
            return GlobalValues.f_menu.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position of 2 or more builds a FavorFR, so extra entries in f_menu would all
            // show favourites.
            if (position == 0) {
                rankFR = RankFR.newInstance();
                return rankFR;
            } else if (position == 1) {
                kindFR = KindFR.newInstance();
                return kindFR;
            } else {
                favorFR = FavorFR.newInstance();
                return favorFR;
            }
        }
    }

}
