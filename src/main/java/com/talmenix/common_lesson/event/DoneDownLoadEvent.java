/*
 * Event holding one id string, set by the constructor and returned by getId.
 */
package com.talmenix.common_lesson.event;

public class DoneDownLoadEvent {

    private String id;

    public DoneDownLoadEvent(String id) {
        this.id = id;

    }

    public String getId() {
        return id;
    }
}
