/*
 * A plain holder with a getter and setter for each of three text fields: sender name, message text
 * and image. All of them stay null until set.
 */
package com.talmenix.websocket.model;

/**
 * A chat-room message: who sent it, its text and an image.
 */
public class WebSocketMsg {
    private String userName;
    private String content;
    private String img;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
