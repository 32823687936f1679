/*
 * Callback giving a lesson JSON list, a selected position and download beans.
 */
package com.talmenix.common_lesson.adapter;

import com.alibaba.fastjson.JSONArray;
import com.talmenix.common_lesson.model.DownLoadBean;

import java.util.List;

public interface OnInitLessonListOnListener {

    public void init(JSONArray list, int listPosition, List<DownLoadBean> downLoadList);
}
