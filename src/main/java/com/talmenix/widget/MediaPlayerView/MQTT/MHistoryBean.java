/*
 * Bundles a list of MessageBean entries with one BanBean so both travel as one object. The
 * no-argument constructor leaves both null, and the list reference is kept as given, not copied.
 */
package com.talmenix.widget.MediaPlayerView.MQTT;

import java.util.List;

public class MHistoryBean{
     private List<MessageBean> lists;
     private BanBean banBean;

     public MHistoryBean(){}

     public MHistoryBean(List<MessageBean> lists,BanBean banBean){
         this.lists=lists;
         this.banBean=banBean;
     }

    public List<MessageBean>getLists() {
        return lists;
    }

    public void setLists(List<MessageBean> lists) {
        this.lists = lists;
    }

    public BanBean getBanBean() {
        return banBean;
    }

    public void setBanBean(BanBean banBean) {
        this.banBean = banBean;
    }
}
