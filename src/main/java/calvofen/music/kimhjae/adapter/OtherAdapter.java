/*
 * Binds YoutubeVideoInfo items to RecyclerView rows that reuse the item_favor layout. Each row
 * shows the title, category and duration, a thumbnail that slides in, a favorite icon and a play
 * marker. onCreateViewHolder caches a row's views in ItemViewHolder, and onBindViewHolder hands
 * the item, its position and the listener to bind. A favorite tap updates the PrefHelper favorites
 * list, and a row tap goes to onItemClick. With ads on, every thirteenth row shows a network or
 * house banner; network ads are tied to the activity's lifecycle and to a cleanup Runnable kept in
 * the slot's tag.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.List;
import java.util.Random;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.BaseAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.common.Util;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;

public class OtherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The passed list is kept as is, not copied, so changes made to it elsewhere show here once
     * the adapter is notified.
     */
    private List<YoutubeVideoInfo> mList;
    private Context mContext;
    /**
     * When true, rows whose position % 13 == 12 carry a banner; when false, every banner slot is
     * hidden.
     */
    private Boolean mbAdver;
    private OnItemListener mListener = null;

    /**
     * context builds ad views, starts activities and reaches the activity lifecycle, so it must be
     * a BaseAC whenever network banners or share links are used.
     */
    public OtherAdapter(Context context, Boolean bAdver, List<YoutubeVideoInfo> values, OnItemListener listener) {
        mList = values;
        mContext = context;
        mbAdver = bAdver;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is not read; the row is inflated from the
        // parent's context without attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favor, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.bind(mList.get(position), position, mListener);
    }

    @Override
    public int getItemCount() {
        // Banners live inside item rows, so they add no positions of their own.
        return mList.size();
    }

    /**
     * Looks up the row's views once at creation; bind then resets every piece of state a recycled
     * row might carry.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto, ivFavor, ivSelect, ivPlay;
        TextView tvTitle, tvTime, tvCategory;
        RelativeLayout rlyBanner;
        LinearLayout vView;

        public ItemViewHolder(View convertView) {
            super(convertView);
            this.ivPhoto = convertView.findViewById(R.id.iv_photo);
            this.ivFavor = convertView.findViewById(R.id.iv_favor);
            this.ivSelect = convertView.findViewById(R.id.iv_select);
            this.ivPlay = convertView.findViewById(R.id.iv_play);
            this.tvTitle = convertView.findViewById(R.id.tv_title);
            this.tvTime = convertView.findViewById(R.id.tv_time);
            this.tvCategory = convertView.findViewById(R.id.tv_category);
            this.rlyBanner = convertView.findViewById(R.id.rly_banner);
            this.vView = convertView.findViewById(R.id.rly_container);
        }

        public void bind(final YoutubeVideoInfo info, final int position, final OnItemListener listener) {
            tvTitle.setText(info.title);
            tvCategory.setText(info.category);
            // info.duration must be non-null; an empty string shows 00:00 instead of going through
            // Util.getYTDuration.
            if (!info.duration.isEmpty())
                tvTime.setText(Util.getYTDuration(info.duration));
            else
                tvTime.setText("00:00");
            ImageLoader.getInstance().displayImage(info.thumbnail, ivPhoto, GlobalValues.display_option);
            // Each bind starts the thumbnail 200 px to the left and slides it to 0 over 200 ms
            // with deceleration; the zero delay and null listener reset the view's reused
            // animator.
            ivPhoto.setTranslationX(-200);
            ivPhoto.animate()
                    .setInterpolator(new DecelerateInterpolator(1.f))
                    .translationX(0)
                    .setDuration(200)
                    .setStartDelay(0)
                    .setListener(null);

            ivFavor.setSelected(info.isFavored);
            // The select icon is always hidden in this list.
            ivSelect.setVisibility(View.GONE);

            // The marker is hidden first and shown only on the row whose videoId matches
            // gVideoList at gVideoIndex, with its selected state taken from gIsPlay. gVideoIndex
            // must be a valid index into gVideoList, or get throws.
            ivPlay.setVisibility(View.GONE);
            if (GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).videoId.equals(info.videoId)) {
                ivPlay.setVisibility(View.VISIBLE);
                ivPlay.setSelected(GlobalValues.gIsPlay);
            }

            // Loads the stored list fresh and flips the flag. Then it removes the first stored
            // entry with the same videoId, or appends this item when the flag became true.
            ivFavor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<YoutubeVideoInfo> arrInfo = PrefHelper.loadFavoredVideos();
                    info.isFavored = !info.isFavored;
                    ivFavor.setSelected(info.isFavored);
                    if (!ivFavor.isSelected()) {
                        for (int i = 0; i < arrInfo.size(); i++) {
                            if (arrInfo.get(i).videoId.equals(info.videoId)) {
                                arrInfo.remove(i);
                                break;
                            }
                        }
                    } else {
                        arrInfo.add(info);
                    }
                    // The list is saved before the listener hears of the change.
                    PrefHelper.saveFavoredVideos(arrInfo);
                    if (mListener != null)
                        listener.onItemFavored(position);
                }
            });

            // A row tap only reports the bind-time position, so listener must be non-null here;
            // selections are not cleared as they are in FavorAdapter.
            vView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

            // Positions 12, 25, 38 and so on show the slot; for example 25 % 13 = 12, while 26 %
            // 13 = 0.
            if (mbAdver && (position % 13 == 12)) {
                rlyBanner.setVisibility(View.VISIBLE);
                // A banner left from the row's earlier use is let go with the observer that
                // keeps it.
                if (rlyBanner.getTag() != null) {
                    ((Runnable) rlyBanner.getTag()).run();
                    rlyBanner.setTag(null);
                }
                // Views from an earlier bind are cleared, including house image banners, which
                // leave no cleanup Runnable.
                rlyBanner.removeAllViews();
                // gAdverType entry 2 chooses between a network ad picked by f_ad_idx and a random
                // house image from gAdverImageList3.
                if (GlobalValues.gAdverType.get(2).f_type.equals("admob")) {
                    // f_ad_idx 1 builds a Cauly banner at a fixed 320 by 100 size from the
                    // f_cauly_list settings.
                    if (GlobalValues.f_ad_idx == 1) {
                        CaulyAdInfo m_bannerAdInfo = new CaulyAdInfoBuilder(GlobalValues.f_cauly_list).
                                bannerHeight("Fixed").
                                setBannerSize(320, 100).build();

                        final CaulyAdView ad = new CaulyAdView(mContext);
                        ad.setAdInfo(m_bannerAdInfo);
                        // Every callback only logs; nothing in the row reacts to a received or
                        // failed ad.
                        ad.setAdViewListener(new CaulyAdViewListener() {
                            @Override
                            public void onReceiveAd(CaulyAdView caulyAdView, boolean b) {
                                Log.d("CaulyExample", "banner AD received."); }

                            @Override
                            public void onFailedToReceiveAd(CaulyAdView caulyAdView, int errorCode, String errorMsg) {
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

                        // 광고뷰를 배치시킨다.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The ad keeps its wrapped size and sits centered in the banner slot.
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        rlyBanner.addView(ad, lp);
                        // Forwards resume, pause and destroy to this ad. The observer is
                        // registered on the activity's Lifecycle through the BaseAC cast and stays
                        // until the Runnable set below removes it.
                        final LifecycleObserver observer = new LifecycleObserver() {
                            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                            public void onResume() {
                                if (ad == null) return;
                                ad.resume();
                            }

                            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                            public void onPause() {
                                if (ad == null) return;
                                ad.pause();
                            }

                            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                            public void onDestroy() {
                                if (ad == null) return;
                                ad.destroy();
                            }
                        };
                        ((BaseAC) mContext).getLifecycle().addObserver(observer);
                        // Let go when the row is bound again, with the ad it holds.
                        rlyBanner.setTag(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseAC) mContext).getLifecycle().removeObserver(observer);
                                ad.destroy();
                            }
                        });
                    } else if (GlobalValues.f_ad_idx == 2) {
                        // Facebook banner, 90 dp high, destroyed with the activity or when the row
                        // is bound again.
                        AdView fbBanner = new AdView(mContext, GlobalValues.f_fb_list, AdSize.BANNER_HEIGHT_90);
                        rlyBanner.addView(fbBanner);
                        // All four callbacks are empty, so load errors, clicks and impressions
                        // leave the row unchanged.
                        AdListener fbAdListener = new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) { }

                            @Override
                            public void onAdLoaded(Ad ad) { }

                            @Override
                            public void onAdClicked(Ad ad) { }

                            @Override
                            public void onLoggingImpression(Ad ad) { }
                        };
                        // The listener travels inside the load config; the ad fills the already
                        // added view when it arrives.
                        fbBanner.loadAd(fbBanner.buildLoadAdConfig().withAdListener(fbAdListener).build());
                        // Only destroy is forwarded for this banner; pause and resume events are
                        // not observed.
                        final LifecycleObserver observer = new LifecycleObserver() {
                            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                            public void onDestroy() {
                                if (fbBanner == null) return;
                                fbBanner.destroy();
                            }
                        };
                        ((BaseAC) mContext).getLifecycle().addObserver(observer);
                        // Let go when the row is bound again, with the ad it holds.
                        rlyBanner.setTag(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseAC) mContext).getLifecycle().removeObserver(observer);
                                fbBanner.destroy();
                            }
                        });
                    } else {
                        // Any other f_ad_idx value loads a standard BANNER-size Google Mobile Ads
                        // view with f_admob_banner_id and a default request.
                        com.google.android.gms.ads.AdView bannerAdView = new com.google.android.gms.ads.AdView(mContext);
                        bannerAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                        bannerAdView.setAdUnitId(GlobalValues.f_admob_banner_id);
                        rlyBanner.addView(bannerAdView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        bannerAdView.loadAd(adRequest);
                    }
                } else {
                    Random m_rand = new Random();
                    // A new random entry is chosen on every bind; nextInt throws
                    // IllegalArgumentException if gAdverImageList3 is empty.
                    final int m_banner_index = m_rand.nextInt(GlobalValues.gAdverImageList3.size());
                    ImageView ivBanner = new ImageView(mContext);
                    ivBanner.setAdjustViewBounds(true);
                    ivBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.getInstance().displayImage(GlobalValues.gAdverImageList3.get(m_banner_index).image, ivBanner, GlobalValues.display_option);
                    // Full slot width and 50 dp high, converted to pixels by Util.dipToPixels; the
                    // image scales to fit inside.
                    ivBanner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixels(mContext, 50)));
                    // The captured index makes a tap act on the entry shown. A link of kakao calls
                    // onKakaoShare and share calls onShare on the BaseAC context. Any other link
                    // opens in a viewer only if URLUtil accepts it, and is ignored otherwise.
                    ivBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (GlobalValues.gAdverImageList3.get(m_banner_index).link.equals("kakao")) {
                                ((BaseAC) mContext).onKakaoShare();
                            } else if (GlobalValues.gAdverImageList3.get(m_banner_index).link.equals("share")) {
                                ((BaseAC) mContext).onShare();
                            } else {
                                if (URLUtil.isValidUrl(GlobalValues.gAdverImageList3.get(m_banner_index).link)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalValues.gAdverImageList3.get(m_banner_index).link));
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    });
                    rlyBanner.addView(ivBanner);
                }
            } else {
                // Non-banner rows only hide the slot; its views and tag stay until the row is next
                // bound at a banner position.
                rlyBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * bind makes two of these calls, each with the bind-time position: onItemFavored after a
     * favorite toggle is saved, and onItemClick when the row is tapped.
     */
    public interface OnItemListener {
        void onItemFavored(int position);
        void onItemSelected(int position);
        void onItemClick(int position);
    }
}
