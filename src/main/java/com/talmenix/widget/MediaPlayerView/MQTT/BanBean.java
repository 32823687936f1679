/*
 * Plain holder for an int count and two string values, each reached through a getter and setter
 * with no checks; the two ban values are strings, not booleans, so readers must interpret their
 * text.
 */
package com.talmenix.widget.MediaPlayerView.MQTT;

public class BanBean {


    private int CurrentNumber;
    private String userBannedToPost ;
    private String AllBannedToPost;

    public String getUserBannedToPost() {
        return userBannedToPost;
    }

    public void setUserBannedToPost(String userBannedToPost) {
        this.userBannedToPost = userBannedToPost;
    }

    public String getAllBannedToPost() {
        return AllBannedToPost;
    }

    public void setAllBannedToPost(String allBannedToPost) {
        AllBannedToPost = allBannedToPost;
    }

    public int getCurrentNumber() {
        return CurrentNumber;
    }

    public void setCurrentNumber(int currentNumber) {
        CurrentNumber = currentNumber;
    }
}
