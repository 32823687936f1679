/*
 * Displays a handout list in a RecyclerView, or an empty-state layout when the given list is null
 * or empty. init touches the views found in onCreateView, so it needs the view to exist first.
 * Tapping an item turns the stored JSONArray into LessonHandoutBean objects and opens
 * PhotoViewPagerDialog at the tapped position.
 */
package com.talmenix.common_lesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talmenix.common_lesson.R;
import com.talmenix.common_lesson.adapter.LessonHandoutListAdapter;
import com.talmenix.common_lesson.adapter.OnInitLessonListOnListener;
import com.talmenix.common_lesson.dialog.PhotoViewPagerDialog;
import com.talmenix.common_lesson.model.DownLoadBean;
import com.talmenix.common_lesson.model.LessonHandoutBean;

import java.util.List;

/**
 * 讲义列表
 */

public class LessonHandoutFragment extends Fragment implements OnInitLessonListOnListener, LessonHandoutListAdapter.OnItemClickLitener {

    private RecyclerView lesson_handout_rc_list;
    private LinearLayout not_lesson_handout_class;

    /**
     * Set only when init receives a non-empty list; onItemClick reads it to build the dialog's
     * pages.
     */
    private JSONArray list;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_handout_list, container, false);
        lesson_handout_rc_list = (RecyclerView) view.findViewById(R.id.lesson_handout_rc_list);
        not_lesson_handout_class = (LinearLayout) view.findViewById(R.id.not_lesson_handout_class);
        return view;
    }

    @Override
    public void init(JSONArray list, int gid, List<DownLoadBean> dblist) {

        // For example a list of size 0 hides the RecyclerView and shows the placeholder layout
        // instead.
        if (list != null && list.size() > 0) {
            this.list = list;
            lesson_handout_rc_list.setVisibility(LinearLayout.VISIBLE);
            not_lesson_handout_class.setVisibility(LinearLayout.GONE);
            //创建默认的线性LayoutManager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            lesson_handout_rc_list.setLayoutManager(mLayoutManager);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // A new adapter is built on each init call; the click listener is set before the
            // adapter is attached so the first taps already reach onItemClick.
            LessonHandoutListAdapter lessonHandoutListAdapter = new LessonHandoutListAdapter(getActivity(), list);
            lessonHandoutListAdapter.setOnItemClickLitener(this);
            lesson_handout_rc_list.setAdapter(lessonHandoutListAdapter);
            lesson_handout_rc_list.setItemAnimator(new DefaultItemAnimator());
        } else {
            lesson_handout_rc_list.setVisibility(LinearLayout.GONE);
            not_lesson_handout_class.setVisibility(LinearLayout.VISIBLE);
        }


    }

    @Override
    public void onItemClick(View view, int position) {
        // Serializing the array to a JSON string and parsing it back gives typed beans in the same
        // order as the array, so position picks the entry at that index.
        List<LessonHandoutBean> handoutList = JSONArray.parseArray(JSON.toJSONString(list), LessonHandoutBean.class);
        PhotoViewPagerDialog photoViewPagerDialog = new PhotoViewPagerDialog(getActivity(), handoutList, position);
        // Lets a tap outside the dialog close it.
        photoViewPagerDialog.setCanceledOnTouchOutside(true);
        photoViewPagerDialog.show();
    }

    /**
     * Long clicks are ignored.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }
}
