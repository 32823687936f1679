package com.talmenix.common_lesson.model;

/**
 * One handout row of the handout list response; fastjson fills it from the row's "imageUrl".
 */
public class LessonHandoutBean {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
