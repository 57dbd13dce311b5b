/*
 * Search screen where the user types a query or taps a recommended tag or a recent-keyword tag.
 * Every search path clears m_Act.division and m_Act.keyword, sets m_Act.searchKey and calls
 * m_Act.searchResult. Recommended tags come from GlobalValues.f_recommend and recent ones from
 * PrefHelper. Typed queries are saved to the front of the recent list, and initData rebuilds both
 * tag rows.
 */
package calvofen.music.kimhjae.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.common.Util;

public class SearchFR extends Fragment implements View.OnClickListener {

    MainAC m_Act;

    EditText edtSearch;
    FlowLayout recommendFlowLayout;
    FlowLayout myFlowLayout;

    public static SearchFR newInstance() {
        return new SearchFR();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_search, container, false);
        m_Act = (MainAC) getActivity();
        initView(view);
        return view;
    }

    private void initView(View v) {
        v.findViewById(R.id.iv_back).setOnClickListener(this);
        v.findViewById(R.id.iv_clear).setOnClickListener(this);
        v.findViewById(R.id.iv_refresh).setOnClickListener(this);

        edtSearch = v.findViewById(R.id.edt_search);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; other actions return false so default
                // handling runs. Empty text hides the keypad and consumes the action without
                // searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Util.hideKeyPad(m_Act);
                    if (edtSearch.getText().toString().isEmpty()) return true;

                    // Performs the same three assignments as the tag handlers, with searchKey set
                    // just before searchResult is called.
                    m_Act.division = "";
                    m_Act.keyword = "";
                    m_Act.searchKey = edtSearch.getText().toString();
                    m_Act.searchResult();

                    // save about recently key word
                    ArrayList<String> keywords = PrefHelper.loadKeywords();
                    keywords.add(0, edtSearch.getText().toString());
                    PrefHelper.saveKeywords(keywords);

                    return true;
                }
                return false;
            }
        });

        recommendFlowLayout = v.findViewById(R.id.recommendflowLayout);
        myFlowLayout = v.findViewById(R.id.myflowLayout);

        initData();
    }

    /**
     * Clears and rebuilds both tag rows; it is called from initView and from the refresh button.
     */
    private void initData() {
        // show recommend list
        recommendFlowLayout.removeAllViewsInLayout();
        for (int i=0; i<GlobalValues.f_recommend.length; i++) {
            // Tag height and horizontal padding come from dimension resources, and the text size
            // is 16.
            final TextView tvTag = new TextView(m_Act);
            tvTag.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) getResources().getDimension(R.dimen.search_tag_height)));
            tvTag.setGravity(Gravity.CENTER);
            tvTag.setTextSize(16);
            tvTag.setPadding((int) getResources().getDimension(R.dimen.search_tag_padding), 0, (int) getResources().getDimension(R.dimen.search_tag_padding), 0);
            tvTag.setBackgroundResource(R.drawable.tag_bg);
            tvTag.setTextColor(getResources().getColor(R.color.colorSearch));
            tvTag.setText(GlobalValues.f_recommend[i]);
            // tvTag is final so the click handler can read the tag's own text when it is tapped.
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_Act.division = "";
                    m_Act.keyword = "";
                    m_Act.searchKey = tvTag.getText().toString();
                    m_Act.searchResult();
                }
            });

            recommendFlowLayout.addView(tvTag);
        }

        // show recently key words
        ArrayList<String> keywords = PrefHelper.loadKeywords();
        // The most recent keyword is prefilled into the search box.
        if (keywords.size() > 0) {
            edtSearch.setText(keywords.get(0));
        }
        myFlowLayout.removeAllViewsInLayout();
        // Adds one tag per saved keyword in stored order, which is newest first because of the
        // insert at index 0.
        for (int i=0; i<keywords.size(); i++) {
            final TextView tvTag = new TextView(m_Act);
            tvTag.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) getResources().getDimension(R.dimen.search_tag_height)));
            tvTag.setGravity(Gravity.CENTER);
            tvTag.setTextSize(16);
            tvTag.setPadding((int) getResources().getDimension(R.dimen.search_tag_padding), 0, (int) getResources().getDimension(R.dimen.search_tag_padding), 0);
            tvTag.setBackgroundResource(R.drawable.tag_bg);
            tvTag.setTextColor(getResources().getColor(R.color.colorSearch));
            tvTag.setText(keywords.get(i));
            // Recent-keyword tags search the same way as recommended tags, and tapping one does
            // not add it to the saved list again.
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_Act.division = "";
                    m_Act.keyword = "";
                    m_Act.searchKey = tvTag.getText().toString();
                    m_Act.searchResult();
                }
            });

            myFlowLayout.addView(tvTag);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) return;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves the screen through the activity's back handling.
            case R.id.iv_back:
                m_Act.onBackPressed();
                break;
            case R.id.iv_clear:
                // Only the box is cleared; saved keywords and tags stay as they are.
                edtSearch.setText("");
                break;
            case R.id.iv_refresh:
                // The tags are built again from the saved keywords.
                initData();
                break;
        }
    }
}
