/*
 * Shows a grid of categories taken from GlobalValues.f_division, each with one of ten background
 * drawables, and opens the list screen for the category that is tapped. Before navigating, a tap
 * may show a full-screen ad, decided by the ad settings at index 6 of GlobalValues.gAdverType and
 * a random roll. GlobalValues.f_search_type decides whether the category goes into MainAC.division
 * or into MainAC.keyword before MainAC.selectFr switches to FR_LIST. The grid is filled once, each
 * time the view is created.
 */
package calvofen.music.kimhjae.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Random;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.adapter.KindAdapter;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.dialog.MiddleDlg;
import calvofen.music.kimhjae.model.KindInfo;

public class KindFR extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    MainAC m_Act;
    GridView lvList;
    KindAdapter m_adapter;
    /**
     * Background drawables, applied in order to the categories.
     */
    int [] resources = new int[] {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5,
    R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10};

    public static KindFR newInstance() {
        return new KindFR();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_kind, container, false);
        m_Act = (MainAC) getActivity();
        initView(view);
        return view;
    }

    private void initView(View v) {
        lvList = v.findViewById(R.id.lvList);
        // The adapter starts empty, and initData fills it right away from the category names.
        m_adapter = new KindAdapter(m_Act, new ArrayList<KindInfo>());
        lvList.setAdapter(m_adapter);
        lvList.setOnItemClickListener(this);

        initData();

    }

    private void initData() {
        // Clearing first keeps a repeated call from adding the categories twice; one KindInfo is
        // added for each f_division entry, in the same order.
        m_adapter.clear();
        for(int i = 0; i < GlobalValues.f_division.length; i++) {
            KindInfo kindInfo = new KindInfo();


            kindInfo.kind = GlobalValues.f_division[i];
            // Backgrounds repeat every 10 entries, so entry 12 gets bg3.
            kindInfo.color = resources[i % resources.length];



            m_adapter.add(kindInfo);
        }


        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed())
        {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike FavorFR, nothing reloads here when the fragment becomes visible, because the grid
        // keeps the data it was built with.
        if (!getUserVisibleHint()) {
            return;
        }
        else
        {

        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Randomly show a full-screen ad before opening the list
        if (GlobalValues.gAdverType.get(6).f_enable) {
            // Shows the ad with a chance of f_percentage percent. nextInt(100) returns 0 to 99, so
            // a value of 30 shows it on rolls 0 through 29, 0 never shows it, and 100 or more
            // always does.
            int nPercentage = GlobalValues.gAdverType.get(6).f_percentage;
            int nShowVal = new Random().nextInt(100);
            if (nShowVal < nPercentage) {
                // For the "admob" type, f_ad_idx picks the activity's ad: 1 means mCaulyFullAd, 2
                // means mFbFull, and any other value means mInterstitialAd. Each is shown only if
                // it has loaded; if not, the tap carries on without an ad.
                if (GlobalValues.gAdverType.get(6).f_type.equals("admob")) {
                    if (GlobalValues.f_ad_idx == 1)
                    {
                        if (m_Act.mCaulyFullAd != null && m_Act.mIsLoadCaulyFull)
                        {
                            m_Act.mCaulyFullAd.show();
                        }
                    } else if (GlobalValues.f_ad_idx == 2)
                    {
                        if (m_Act.mFbFull != null && m_Act.mIsLoadFbFull)
                        {
                            m_Act.mFbFull.show();
                        }
                    } else {
                        if (m_Act.mInterstitialAd.isLoaded()) {
                            m_Act.hidePanel();
                            m_Act.mInterstitialAd.show();
                        }
                    }
                } else {
                    // Any other type shows MiddleDlg, but only when gAdverImageList2 has at least
                    // one entry.
                    if (GlobalValues.gAdverImageList2.size() > 0) {
                        new MiddleDlg(m_Act).show();
                    }
                }
            }
        }
        // Navigation follows the ad call. Type 2 passes the category as division and clears both
        // keywords, while type 1 joins category and f_keyword with a bar, so "A" and "B" give
        // "A|B". Any other type does not navigate.
        if (GlobalValues.f_search_type == 2) {
            m_Act.division = m_adapter.getItem(position).kind;
            m_Act.keyword = "";
            m_Act.searchKey = "";
            m_Act.selectFr(MainAC.FR_LIST);
        } else if (GlobalValues.f_search_type == 1) {
            m_Act.division = "";
            m_Act.keyword = (m_adapter.getItem(position).kind + "|" + GlobalValues.f_keyword);
            m_Act.searchKey = "";
            m_Act.selectFr(MainAC.FR_LIST);
        }
    }
}
