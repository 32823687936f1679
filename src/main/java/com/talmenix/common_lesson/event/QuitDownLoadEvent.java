/*
 * Event holding one id string, set once by the constructor and returned by getId.
 */
package com.talmenix.common_lesson.event;

public class QuitDownLoadEvent {

    private String id;

    public QuitDownLoadEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
