/*
 * Shows the favored videos from PrefHelper in a list, with a select-all toggle (ivTab2) and an
 * action (ivTab3) that hands the selected videos to the host activity. fetchData rebuilds the list
 * and adapter whenever the fragment resumes while visible to the user, and setUserVisibleHint also
 * triggers that. Selection lives in each item's isSelected flag, which the adapter callbacks, the
 * toggle and the send action all read or write. onCreateView must run first, since it sets m_Act
 * and the views that fetchData and onClick use.
 */
package calvofen.music.kimhjae.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.adapter.FavorAdapter;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;

public class FavorFR extends Fragment implements View.OnClickListener {
    MainAC m_Act;
    ListView lvList;
    ImageView ivTab2, ivTab3;
    public FavorAdapter m_adapter;
    /**
     * Holds the items the adapter shows; fetchData replaces this reference with the newly loaded
     * list on each reload.
     */
    ArrayList<YoutubeVideoInfo> m_arrList = new ArrayList<>();
    public static FavorFR newInstance() {
        return new FavorFR();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_favor, container, false);
        m_Act = (MainAC) getActivity();
        initView(view);
        return view;
    }

    private void initView(View v) {
        ivTab2 = v.findViewById(R.id.iv_tab2);
        ivTab3 = v.findViewById(R.id.iv_tab3);

        ivTab2.setOnClickListener(this);
        ivTab3.setOnClickListener(this);

        lvList = v.findViewById(R.id.lvList);
    }

    /**
     * Empties the old list, then builds a new adapter around the freshly loaded favorites on every
     * call rather than updating the existing one.
     */
    public void fetchData() {
        m_arrList.clear();
        m_arrList = PrefHelper.loadFavoredVideos();
        m_adapter = new FavorAdapter(m_Act, this, m_Act.m_bAdver, m_arrList, new FavorAdapter.OnItemListener() {
            @Override
            public void onItemSelected(int position) {
                // Keeps the select-all toggle in sync with the items: it is cleared at the first
                // unselected item and set only if none is found. For example, 3 of 4 selected
                // leaves it off, and an empty list turns it on.
                for (int i = 0; i < m_arrList.size(); i++)
                {
                    if (m_arrList.get(i).isSelected == false) {
                        ivTab2.setSelected(false);
                        return;
                    }
                }

                ivTab2.setSelected(true);
            }

            @Override
            public void onItemFavored(int position) {
                // Looks up the object at this position in m_arrList and removes that object
                // through the adapter.
                m_adapter.remove(m_arrList.get(position));
            }
        });

        lvList.setAdapter(m_adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only if the fragment is already resumed; otherwise onResume runs later and does
        // the load itself.
        if (isVisibleToUser && isResumed())
        {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips loading while the fragment is not the visible page.
        if (!getUserVisibleHint()) {
            return;
        }
        else
        {
            fetchData();
        }
    }

    @Override
    public void onClick(View v) {
        int i;
        switch (v.getId()) {
            case R.id.iv_tab2:
                // Does nothing on an empty list or before fetchData has created the adapter;
                // otherwise it flips the toggle and copies the new state onto every item.
                if (m_arrList.size() > 0 && m_adapter != null)
                {
                    ivTab2.setSelected(!ivTab2.isSelected());
                    for (i = 0; i < m_arrList.size(); i++)
                    {
                        m_arrList.get(i).isSelected = ivTab2.isSelected();
                    }
                    m_adapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_tab3:
                // Collects the selected items in list order and clears their flags along the way.
                // The detail screen opens at index 0 only when at least one item was selected.
                ArrayList<YoutubeVideoInfo> arrList = new ArrayList<>();
                for (i = 0; i < m_arrList.size(); i++)
                {
                    if (m_arrList.get(i).isSelected) {
                        arrList.add(m_arrList.get(i));
                        m_arrList.get(i).isSelected = false;
                    }
                }
                if (arrList.size() > 0) {
                    m_Act.moveToDetail(arrList, 0);
                }
                break;
        }
    }
}
