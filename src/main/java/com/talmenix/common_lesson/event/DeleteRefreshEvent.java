/*
 * Empty marker event that carries no data; its type is the whole signal.
 */
package com.talmenix.common_lesson.event;

public class DeleteRefreshEvent {

    public DeleteRefreshEvent() {

    }

}
