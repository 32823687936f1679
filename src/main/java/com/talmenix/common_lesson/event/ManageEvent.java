/*
 * Event wrapping a list of DownLoadBean; getList returns the same reference the constructor
 * received, not a copy.
 */
package com.talmenix.common_lesson.event;

import com.talmenix.common_lesson.model.DownLoadBean;

import java.util.List;

public class ManageEvent {

    private List<DownLoadBean> list;

    public ManageEvent(List<DownLoadBean> list) {
        this.list = list;
    }

    public List<DownLoadBean> getList() {
        return list;
    }
}
