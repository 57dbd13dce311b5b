/*
 * Binds YoutubeVideoInfo items to rows of the item_favor layout through an ArrayAdapter. Each row
 * shows the title, category and duration, a thumbnail that slides in, two toggle icons and a
 * banner slot. The favorite icon flips the item's flag and writes the change into the favorites
 * list that PrefHelper stores. The select icon flips an in-memory flag, and both icons then report
 * the position to the OnItemListener. When ads are on, every thirteenth row fills its slot with a
 * network ad or a random house image, and network ads are tied to the fragment's lifecycle.
 * Tapping a row clears all selections and hands the whole list to MainAC.moveToDetail.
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

public class FavorAdapter extends ArrayAdapter<YoutubeVideoInfo> {
    /**
     * Fragment whose lifecycle drives pause, resume and destroy of the network banners that
     * getView creates.
     */
    private Fragment mFrag;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * When true, rows whose position % 13 == 12 carry a banner; when false, every banner slot is
     * hidden.
     */
    private Boolean mbAdver;
    /**
     * May be null, in which case favorite and select taps only update the item and storage.
     */
    private OnItemListener mListener = null;

    /**
     * values goes to ArrayAdapter, so getItem and getCount read from it; the inflater is taken
     * from getContext(), which is the same context kept in mContext.
     */
    public FavorAdapter(Context context, Fragment frag, Boolean bAdver, ArrayList<YoutubeVideoInfo> values, OnItemListener listener) {
        super(context, R.layout.item_favor, values);
        mContext = context;
        mFrag = frag;
        mbAdver = bAdver;
        mListener = listener;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A recycled row brings its Holder in its tag, so findViewById runs only once per inflated
        // row; new rows are inflated without attaching to parent, since the list attaches them
        // itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_favor, parent, false);
            holder = new Holder();
            holder.ivPhoto = convertView.findViewById(R.id.iv_photo);
            holder.ivFavor = convertView.findViewById(R.id.iv_favor);
            holder.ivSelect = convertView.findViewById(R.id.iv_select);
            holder.tvTitle = convertView.findViewById(R.id.tv_title);
            holder.tvTime = convertView.findViewById(R.id.tv_time);
            holder.tvCategory = convertView.findViewById(R.id.tv_category);
            holder.rlyBanner = convertView.findViewById(R.id.rly_banner);
            holder.vView = convertView.findViewById(R.id.rly_container);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // info.duration must be non-null; an empty string shows the fixed text 00:00 instead of
        // going through Util.getYTDuration.
        final YoutubeVideoInfo info = getItem(position);
        holder.tvTitle.setText(info.title);
        holder.tvCategory.setText(info.category);
        if (!info.duration.isEmpty())
            holder.tvTime.setText(Util.getYTDuration(info.duration));
        else
            holder.tvTime.setText("00:00");
        ImageLoader.getInstance().displayImage(info.thumbnail, holder.ivPhoto, GlobalValues.display_option);
        // Every bind starts the thumbnail 200 px to the left and slides it back to 0 over 200 ms,
        // slowing toward the end, so recycled rows animate again each time they are bound.
        holder.ivPhoto.setTranslationX(-200);
        // The zero start delay and null listener reset the view's reused animator, so settings
        // left from an earlier animation do not carry into this slide.
        holder.ivPhoto.animate()
                .setInterpolator(new DecelerateInterpolator(1.f))
                .translationX(0)
                .setDuration(200)
                .setStartDelay(0)
                .setListener(null);

        // Recycled rows carry the previous item's icon states, so both are reset here from the
        // current item's flags.
        holder.ivFavor.setSelected(info.isFavored);
        holder.ivSelect.setSelected(info.isSelected);

        // The stored list is loaded fresh on each tap and the flag is flipped. Then the first
        // stored entry with the same videoId is removed, or this item is appended. Example: a
        // favored item tapped once becomes unfavored and its stored entry is removed; a second tap
        // appends it again at the end.
        holder.ivFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<YoutubeVideoInfo> arrInfo = PrefHelper.loadFavoredVideos();
                info.isFavored = !info.isFavored;
                holder.ivFavor.setSelected(info.isFavored);
                // The icon was just set from the new flag, so this branch follows info.isFavored.
                if (!holder.ivFavor.isSelected()) {
                    for (int i = 0; i < arrInfo.size(); i++) {
                        if (arrInfo.get(i).videoId.equals(info.videoId)) {
                            arrInfo.remove(i);
                            break;
                        }
                    }
                } else {
                    arrInfo.add(info);
                }
                // The whole list is written back before the listener is told, so a listener that
                // reads PrefHelper already sees the change.
                PrefHelper.saveFavoredVideos(arrInfo);
                if (mListener != null)
                    mListener.onItemFavored(position);
            }
        });

        // Selection lives only on the item object and is not stored; the listener receives the
        // position the row was bound with.
        holder.ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.isSelected = !info.isSelected;
                holder.ivSelect.setSelected(info.isSelected);
                if (mListener != null)
                    mListener.onItemSelected(position);
            }
        });

        // With ads on, positions 12, 25, 38 and so on show the banner slot; position 13 gives 13 %
        // 13 = 0 and stays hidden.
        if (mbAdver && (position % 13 == 12)) {
            holder.rlyBanner.setVisibility(View.VISIBLE);
            // A banner left from the row's earlier use is let go with the observer that keeps it.
            if (holder.rlyBanner.getTag() != null) {
                ((Runnable) holder.rlyBanner.getTag()).run();
                holder.rlyBanner.setTag(null);
            }
            // Views left in the slot from an earlier bind are cleared, including house image
            // banners, which set no cleanup Runnable.
            holder.rlyBanner.removeAllViews();
            // gAdverType entry 2 chooses between a network ad, picked by f_ad_idx (1, 2 or any
            // other value), and a random house image from gAdverImageList3.
            if (GlobalValues.gAdverType.get(2).f_type.equals("admob")) {
                // f_ad_idx 1 builds a Cauly banner at a fixed 320 by 100 size from the
                // f_cauly_list settings.
                if (GlobalValues.f_ad_idx == 1) {
                    CaulyAdInfo m_bannerAdInfo = new CaulyAdInfoBuilder(GlobalValues.f_cauly_list).
                            bannerHeight("Fixed").
                            setBannerSize(320, 100).
                            build();

                    final CaulyAdView ad = new CaulyAdView(mContext);
                    ad.setAdInfo(m_bannerAdInfo);
                    // Every callback only logs; nothing in the row reacts to a received or failed
                    // ad.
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
                    // The ad keeps its own wrapped size and sits centered in the banner slot.
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    holder.rlyBanner.addView(ad, lp);
                    // Forwards the fragment's resume, pause and destroy events to this one ad, so
                    // it pauses and resumes along with the screen that shows it.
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
                    // The observer stays registered on the fragment's Lifecycle until the Runnable
                    // set below removes it.
                    mFrag.getLifecycle().addObserver(observer);
                    // Let go when the row is bound again, with the ad it holds.
                    holder.rlyBanner.setTag(new Runnable() {
                        @Override
                        public void run() {
                            mFrag.getLifecycle().removeObserver(observer);
                            ad.destroy();
                        }
                    });
                } else if (GlobalValues.f_ad_idx == 2) {
                    // Facebook banner, 90 dp high, destroyed with the fragment or when the row is
                    // bound again.
                    AdView fbBanner = new AdView(mContext, GlobalValues.f_fb_list, AdSize.BANNER_HEIGHT_90);
                    holder.rlyBanner.addView(fbBanner);
                    // All four callbacks are empty, so load errors, clicks and impressions leave
                    // the row unchanged.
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
                    // The listener travels inside the load config; the ad fills the already added
                    // view when it arrives.
                    fbBanner.loadAd(fbBanner.buildLoadAdConfig().withAdListener(fbAdListener).build());
                    // Only destroy is forwarded for this banner; pause and resume events are not
                    // observed.
                    final LifecycleObserver observer = new LifecycleObserver() {
                        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                        public void onDestroy() {
                            if (fbBanner == null) return;
                            fbBanner.destroy();
                        }
                    };
                    mFrag.getLifecycle().addObserver(observer);
                    // Let go when the row is bound again, with the ad it holds.
                    holder.rlyBanner.setTag(new Runnable() {
                        @Override
                        public void run() {
                            mFrag.getLifecycle().removeObserver(observer);
                            fbBanner.destroy();
                        }
                    });
                } else {
                    // Any other f_ad_idx value loads a standard BANNER-size Google Mobile Ads view
                    // with f_admob_banner_id and a default request.
                    com.google.android.gms.ads.AdView bannerAdView = new com.google.android.gms.ads.AdView(mContext);
                    bannerAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    bannerAdView.setAdUnitId(GlobalValues.f_admob_banner_id);
                    holder.rlyBanner.addView(bannerAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAdView.loadAd(adRequest);
                }
            } else {
                // A new random entry is chosen on every bind. nextInt throws
                // IllegalArgumentException for a bound of zero, so gAdverImageList3 must hold at
                // least one entry.
                Random m_rand = new Random();
                final int m_banner_index = m_rand.nextInt(GlobalValues.gAdverImageList3.size());
                ImageView ivBanner = new ImageView(mContext);
                ivBanner.setAdjustViewBounds(true);
                ivBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(GlobalValues.gAdverImageList3.get(m_banner_index).image, ivBanner, GlobalValues.display_option);
                // Full slot width and 50 dp high, converted to pixels by Util.dipToPixels; the
                // image scales to fit inside.
                ivBanner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dipToPixels(mContext, 50)));
                // The captured index makes a tap act on the entry shown. A link of kakao calls
                // onKakaoShare and share calls onShare, both needing the context to be a BaseAC.
                // Any other link opens in a viewer only if URLUtil accepts it; otherwise the tap
                // does nothing.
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
                holder.rlyBanner.addView(ivBanner);
            }
        } else {
            // Non-banner rows only hide the slot; its views and tag stay until the row is next
            // bound at a banner position.
            holder.rlyBanner.setVisibility(View.GONE);
        }

        // Clears isSelected on every item and refreshes the list. Then it passes a new list
        // holding the same item objects, in adapter order, with this position to moveToDetail. The
        // context must be a MainAC.
        holder.vView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < getCount(); i++) {
                    getItem(i).isSelected = false;
                }
                FavorAdapter.this.notifyDataSetChanged();
                ArrayList<YoutubeVideoInfo> m_list = new ArrayList<>();
                for (int i = 0; i < getCount(); i++) {
                    m_list.add(getItem(i));
                }
                ((MainAC) mContext).moveToDetail(m_list, position);
            }
        });
        return convertView;
    }

    /**
     * Per-row view cache stored in the row's tag; vView is the container found by rly_container.
     */
    private class Holder {
        ImageView ivPhoto, ivFavor, ivSelect;
        TextView tvTitle, tvTime, tvCategory;
        RelativeLayout rlyBanner;
        LinearLayout vView;
    }

    /**
     * Both callbacks receive the bind-time position after the item's flag has already been
     * flipped.
     */
    public interface OnItemListener {
        void onItemFavored(int position);
        void onItemSelected(int position);
    }
}
