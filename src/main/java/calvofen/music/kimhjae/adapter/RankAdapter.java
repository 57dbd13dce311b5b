/*
 * Binds a list of YouTube video entries to rank rows, reusing row views through a holder kept in
 * each view's tag. Each bind fills the text and thumbnail and wires three taps: the favourite icon
 * rewrites the favourites file through PrefHelper, the select icon reports to the OnItemListener,
 * and the row hands a copy of the whole list to MainAC's detail screen. When ads are on, rows at
 * positions 12, 25, 38 and so on also show a banner, chosen from GlobalValues as an image, Cauly,
 * Facebook or AdMob view. Cauly and Facebook banners join the fragment's lifecycle through an
 * observer. A cleanup Runnable stored in the banner container's tag releases the observer and the
 * ad when the row is bound again.
 */
package calvofen.music.kimhjae.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.BaseAC;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.common.Util;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;

/**
 * The adapter is backed by the given list. mbAdver switches banner rows on, and mFrag supplies the
 * lifecycle that banner observers join.
 */
public class RankAdapter extends ArrayAdapter<YoutubeVideoInfo> {
    /**
     * Click handlers cast this to MainAC or BaseAC and start activities with it, so it must be
     * such an activity.
     */
    private Context mContext;
    private Fragment mFrag;
    private LayoutInflater mInflater;
    /**
     * This is a boxed Boolean that getView unboxes, so it must not be null.
     */
    private Boolean mbAdver;
    /**
     * This may be null. It is checked before each call.
     */
    private OnItemListener mListener = null;

    public RankAdapter(Context context, Fragment frag, Boolean bAdver, ArrayList<YoutubeVideoInfo> values, OnItemListener listener) {
        super(context, R.layout.item_rank, values);
        this.mContext = context;
        this.mFrag = frag;
        this.mbAdver = bAdver;
        this.mListener = listener;
        this.mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The view for a given row is built once and then refreshed on every bind. Every view state
     * that depends on the item or position is set again here, because a recycled view still shows
     * its last row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        // Only a missing view is inflated. Otherwise the holder stored at setTag is reused, so
        // findViewById runs once per row view.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_rank, parent, false);
            viewHolder = new Holder();
            viewHolder.ivPhoto = convertView.findViewById(R.id.iv_photo);
            viewHolder.ivFavor = convertView.findViewById(R.id.iv_favor);
            viewHolder.ivSelect = convertView.findViewById(R.id.iv_select);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.tvCategory = convertView.findViewById(R.id.tv_category);
            viewHolder.rlyBanner = convertView.findViewById(R.id.rly_banner);
            viewHolder.vView = convertView.findViewById(R.id.rly_container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        // This is captured as final, so the click listeners below act on the item bound here.
        final YoutubeVideoInfo info = getItem(position);
        viewHolder.tvTitle.setText(info.title);
        viewHolder.tvCategory.setText(info.category);
        // duration must not be null. An empty value shows "00:00", and anything else is formatted
        // by Util.getYTDuration.
        if (!info.duration.isEmpty()) {
            viewHolder.tvTime.setText(Util.getYTDuration(info.duration));
        } else {
            viewHolder.tvTime.setText("00:00");
        }
        ImageLoader.getInstance().displayImage(info.thumbnail, viewHolder.ivPhoto, GlobalValues.display_option);
        // Each bind slides the thumbnail in from 200 px to the left over 200 ms.
        viewHolder.ivPhoto.setTranslationX(-200.0f);
        // setListener(null) drops any listener left on this view's animator from an earlier use.
        viewHolder.ivPhoto.animate().setInterpolator(new DecelerateInterpolator(1.0f)).translationX(0.0f).setDuration(200).setStartDelay(0).setListener(null);
        // Both icons are reset from the item's flags, because a recycled row may show another
        // item's state.
        viewHolder.ivFavor.setSelected(info.isFavored);
        viewHolder.ivSelect.setSelected(info.isSelected);
        // The saved list is loaded fresh on each tap and then written back whole. For example,
        // tapping a favoured item clears its flag and removes the first saved entry with the same
        // videoId.
        viewHolder.ivFavor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ArrayList<YoutubeVideoInfo> array = PrefHelper.loadFavoredVideos();
                info.isFavored = !info.isFavored;
                viewHolder.ivFavor.setSelected(info.isFavored);
                // The icon state was just set from info.isFavored, so this branches on the new
                // flag.
                if (!viewHolder.ivFavor.isSelected()) {
                    for (int i = 0; i < array.size(); i++) {
                        if (array.get(i).videoId.equals(info.videoId)) {
                            array.remove(i);
                            break;
                        }
                    }
                } else {
                    array.add(info);
                }
                PrefHelper.saveFavoredVideos(array);
            }
        });
        // The select flag is toggled first, so the listener sees the item's new state for the
        // position captured at bind time.
        viewHolder.ivSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                info.isSelected = !info.isSelected;
                viewHolder.ivSelect.setSelected(info.isSelected);
                if (mListener != null) {
                    mListener.onItemSelected(position);
                }
            }
        });
        // A row tap clears every selection, copies all items in adapter order, and opens the
        // detail screen at the tapped position.
        viewHolder.vView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                for (int i = 0; i < getCount(); i++) {
                    getItem(i).isSelected = false;
                }
                // This redraws the rows so that the cleared checkmarks show.
                notifyDataSetChanged();
                ArrayList<YoutubeVideoInfo> arrayList = new ArrayList<>();
                for (int i = 0; i < getCount(); i++) {
                    arrayList.add(getItem(i));
                }
                ((MainAC) mContext).moveToDetail(arrayList, position);
            }
        });
        // Every 13th row carries a banner
        if (!this.mbAdver || position % 13 != 12) {
            // Visibility must be set on every bind. A recycled banner row reused at position 3,
            // for example, would otherwise stay visible.
            viewHolder.rlyBanner.setVisibility(View.GONE);
        } else {
            viewHolder.rlyBanner.setVisibility(View.VISIBLE);
            // A recycled row may still hold the banner from its previous use: its ad and the
            // observer that keeps it are let go first.
            if (viewHolder.rlyBanner.getTag() != null) {
                ((Runnable) viewHolder.rlyBanner.getTag()).run();
                // The tag is cleared so that the same cleanup does not run again on a later bind.
                viewHolder.rlyBanner.setTag(null);
            }
            // The container is refilled from empty on each banner bind.
            viewHolder.rlyBanner.removeAllViews();
            // The entry at index 2 of gAdverType decides the banner, so that list must hold at
            // least three entries. Any value other than "admob" gives an image banner. "admob"
            // then selects by f_ad_idx: 1 for Cauly, 2 for Facebook, anything else for AdMob.
            if (!GlobalValues.gAdverType.get(2).f_type.equals("admob")) {
                // A new random image is picked on each bind. nextInt needs a positive bound, so
                // gAdverImageList3 must not be empty here. The index is final so the click handler
                // reads the same entry.
                final int bannerIndex = new Random().nextInt(GlobalValues.gAdverImageList3.size());
                ImageView ivAdds = new ImageView(this.mContext);
                ivAdds.setAdjustViewBounds(true);
                ivAdds.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(GlobalValues.gAdverImageList3.get(bannerIndex).image, ivAdds, GlobalValues.display_option);
                // The height is 50 dp, converted to pixels for this screen.
                ivAdds.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixels(this.mContext, 50)));
                // The link "kakao" opens the Kakao share and "share" opens the generic share. A
                // valid URL opens in a viewer, and any other link does nothing.
                ivAdds.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (GlobalValues.gAdverImageList3.get(bannerIndex).link.equals("kakao")) {
                            ((BaseAC) mContext).onKakaoShare();
                        } else if (GlobalValues.gAdverImageList3.get(bannerIndex).link.equals("share")) {
                            ((BaseAC) mContext).onShare();
                        } else if (URLUtil.isValidUrl(GlobalValues.gAdverImageList3.get(bannerIndex).link)) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalValues.gAdverImageList3.get(bannerIndex).link)));
                        }
                    }
                });
                viewHolder.rlyBanner.addView(ivAdds);
            }
            else if (GlobalValues.f_ad_idx == 1) {
                // The Cauly banner uses the list slot id f_cauly_list at a fixed 320 by 100 size.
                CaulyAdInfo adInfo = new CaulyAdInfoBuilder(GlobalValues.f_cauly_list).bannerHeight("Fixed").setBannerSize(320, 100).build();
                final CaulyAdView ad = new CaulyAdView(this.mContext);
                ad.setAdInfo(adInfo);
                // The callbacks only log and do not change the row.
                ad.setAdViewListener(new CaulyAdViewListener() {
                    @Override
                    public void onReceiveAd(CaulyAdView caulyAdView, boolean b) {
                        Log.d("CaulyExample", "banner AD received.");
                    }

                    @Override
                    public void onFailedToReceiveAd(CaulyAdView caulyAdView, int i, String s) {
                        Log.d("CaulyExample", "failed to receive banner AD.");

                    }

                    @Override
                    public void onShowLandingScreen(CaulyAdView caulyAdView) {
                        Log.d("CaulyExample", "banner AD landing screen opened.");
                    }

                    @Override
                    public void onCloseLandingScreen(CaulyAdView caulyAdView) {
                        Log.d("CaulyExample", "banner AD landing screen closed.");
                    }
                });
                // The banner is centred at its own size inside the container.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewHolder.rlyBanner.addView(ad, layoutParams);

                // An observer is added each time a Cauly banner row is bound. Its view is then
                // resumed, paused and destroyed with the fragment, or when the row is bound again.
                final LifecycleObserver observer = new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    public void onResume() {
                        if (ad == null) {
                            return;
                        }
                        ad.resume();
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                    public void onPause() {
                        if (ad == null) {
                            return;
                        }
                        ad.pause();
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    public void onDestroy() {
                        if (ad == null) {
                            return;
                        }
                        ad.destroy();
                    }
                };
                // The observer is added to the fragment's lifecycle, so the banner follows the
                // fragment's own resume, pause and destroy.
                mFrag.getLifecycle().addObserver(observer);
                // Let go when the row is bound again, with the ad it holds.
                viewHolder.rlyBanner.setTag(new Runnable() {
                    @Override
                    public void run() {
                        // The observer is removed before the ad is destroyed, so the fragment's
                        // later events no longer reach the discarded view.
                        mFrag.getLifecycle().removeObserver(observer);
                        ad.destroy();
                    }
                });
            }
            else if (GlobalValues.f_ad_idx == 2) {
                // The Facebook banner uses the f_fb_list placement with a 90 dp height.
                final AdView fbAdView = new AdView(mContext, GlobalValues.f_fb_list, AdSize.BANNER_HEIGHT_90);
                viewHolder.rlyBanner.addView(fbAdView);
                // Every callback is empty, so load results and clicks are not acted on.
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };
                // The load is started right after the view is attached to the row.
                fbAdView.loadAd(fbAdView.buildLoadAdConfig().withAdListener(adListener).build());
                // The banner is destroyed when the fragment is destroyed or the row is bound again.
                final LifecycleObserver observer = new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    public void onDestroy() {
                        if (fbAdView == null) {
                            return;
                        }
                        fbAdView.destroy();
                    }
                };
                mFrag.getLifecycle().addObserver(observer);
                // Let go when the row is bound again, with the ad it holds.
                viewHolder.rlyBanner.setTag(new Runnable() {
                    @Override
                    public void run() {
                        mFrag.getLifecycle().removeObserver(observer);
                        fbAdView.destroy();
                    }
                });
            } else {
                // The AdMob banner uses the standard BANNER size, the f_admob_banner_id unit and a
                // default request. No observer or tag is set here, so the next bind finds the tag
                // null and only removeAllViews clears this banner.
                com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(mContext);
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                adView.setAdUnitId(GlobalValues.f_admob_banner_id);
                viewHolder.rlyBanner.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
        // The same view comes back to the list, whether new or recycled.
        return convertView;
    }

    /**
     * The callback receives the position of the row whose select icon was tapped.
     */
    public interface OnItemListener {
        void onItemSelected(int position);
    }

    /**
     * The holder keeps view references found once per inflated row, stored as the row view's tag.
     */
    private class Holder {
        ImageView ivFavor;
        ImageView ivPhoto;
        ImageView ivSelect;
        RelativeLayout rlyBanner;
        TextView tvCategory;
        TextView tvTime;
        TextView tvTitle;
        LinearLayout vView;
    }
}
