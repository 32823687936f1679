/*
 * Shows lesson data in an ExpandableListView through LessonAdapter and passes child clicks on to
 * the hosting context, which must implement OnLessonChildOnListener. Data arrives through init,
 * which may run before the view exists: it always stores list, gid and dblist, and onCreateView
 * calls init again once the view is inflated. The group to expand is remembered in expandGroup the
 * same way, so a view created later still opens it. The adapter calls refresh back, which
 * collapses and re-expands group 0.
 */
package com.talmenix.common_lesson.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talmenix.common_lesson.R;
import com.talmenix.common_lesson.adapter.LessonAdapter;
import com.talmenix.common_lesson.adapter.OnInitLessonListOnListener;
import com.talmenix.common_lesson.model.DownLoadBean;
import com.talmenix.common_lesson.utile.http.NetWorkHelper;

import java.util.List;

public class LessonFragment extends Fragment implements LessonAdapter.RefreshLisitener,
        ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, OnInitLessonListOnListener {
    private ExpandableListView expandableListView;
    private LessonAdapter adapter;
    private OnLessonChildOnListener onLessonChildOnListener;
    private TextView mTextView;
    private LinearLayout mLinear;
    private List<DownLoadBean> dblist;
    private int mColor;
    private JSONArray list;
    private int gid;
    /**
     * -1 means no group has been requested; onCreateView expands only when this is zero or more.
     */
    private int expandGroup = -1;

    /**
     * Only gid is written into the arguments bundle; the list parameter is not stored here.
     */
    public static LessonFragment newInstance(JSONArray list, int gid) {
        LessonFragment fragmentTab = new LessonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gid", gid);
        fragmentTab.setArguments(bundle);
        return fragmentTab;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checked here because onChildClick calls the listener without a null check; a host
        // without the interface fails at attach time instead.
        if (!(context instanceof OnLessonChildOnListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnLessonChildOnListener");
        }
        this.onLessonChildOnListener = (OnLessonChildOnListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lesson_list, container, false);
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.lessonview_id);
        // A null indicator removes the default expand arrow drawn beside each group.
        expandableListView.setGroupIndicator(null);
        // Replays an init that arrived before the view existed, so the adapter is set on this new
        // view.
        if (list != null) init(list, gid, dblist);
        if (expandGroup >= 0) expandableListView.expandGroup(expandGroup);
        return rootView;
    }

    /**
     * 子类点击刷新
     */
    @Override
    public void refresh() {
        if (expandableListView != null) {
            // Collapsing then expanding group 0 makes the list rebuild that group's children from
            // the adapter; other groups are left as they are.
            expandableListView.collapseGroup(0);
            expandableListView.expandGroup(0);
        }
    }

    /**
     * 刷新父ExpandableListView对应Group
     */
    public void onRefreshExpandableListViewExpandGroup(int currentGroupIndex) {
        expandGroup = currentGroupIndex; // the pager may create the view later: onCreateView expands it then
        if (expandableListView != null) expandableListView.expandGroup(currentGroupIndex);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        onLessonChildOnListener.onLessonChildClick(groupPosition, childPosition);
        // Returning true marks the click as handled, so the list does nothing further with it.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false leaves the ExpandableListView's own expand or collapse on a group tap in
        // place.
        return false;
    }

    @Override
    public void init(JSONArray list, int gid, List<DownLoadBean> dblist) {
        this.list = list; this.gid = gid; this.dblist = dblist;
        if (expandableListView == null) return; // the pager creates the view later; onCreateView calls init again
        // gid is passed as a string, for example 7 becomes "7".
        adapter = new LessonAdapter(getActivity(), list, dblist, gid + "");
        expandableListView.setAdapter(adapter);
        adapter.setRefreshLisitener(this);
        // When NetWorkHelper.isWifiDataEnable reports false the adapter gets initMobileNetwork;
        // otherwise it is told to show alert type 1.
        if (!NetWorkHelper.isWifiDataEnable(getActivity())) {
            adapter.initMobileNetwork();
        } else {
            adapter.showAlertType(1);
        }
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);
    }

    public interface OnLessonChildOnListener {
        void onLessonChildClick(int groupPostion, int childPosition);
    }

}
