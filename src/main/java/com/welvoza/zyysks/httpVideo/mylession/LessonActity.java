/*
 * Runs a course screen that fetches a lesson list for the group id passed in the intent, shows it
 * in two expandable lists, and plays the chosen item in an Aliyun player view. The network result
 * reaches handleMessage through a main-thread Handler; from there the adapter is built, the last
 * played item is restored from shared preferences, and playVideo(int,int) starts playback. That
 * method prefers a downloaded copy found through FileService, decoding it with a key from
 * DbHelper, and otherwise streams the item's Url. Once the first frame shows, a single-thread
 * executor loop posts message 10 each second, and getbftime stores the position locally and
 * sometimes sends it to the server.
 */
package com.welvoza.zyysks.httpVideo.mylession;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.utils.ScreenStatusController;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.talmenix.common_lesson.activity.DownManageActivity;
import com.talmenix.common_lesson.model.DownLoadBean;
import com.talmenix.common_lesson.utile.FileService;
import com.talmenix.common_lesson.utile.HttpUtil;
import com.talmenix.common_lesson.utile.http.NetWorkHelper;
import com.welvoza.zyysks.DbHelper;
import com.welvoza.zyysks.FileEncryptAndDecrypt;
import com.welvoza.zyysks.R;
import com.talmenix.common_lesson.event.DeleteRefreshEvent;
import com.talmenix.common_lesson.event.ManageEvent;
import com.talmenix.common_lesson.event.QuitDownLoadEvent;
import com.talmenix.common_lesson.utile.PlayerReceiver;
import com.talmenix.common_lesson.utile.SharedPreferencesUtil;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own Handler callback, click listener, network-change listener, adapter refresh
 * listener and screen-mode listener; regEvent attaches or detaches most of these together.
 */
public class LessonActity extends Activity implements Handler.Callback,View.OnClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, PlayerReceiver.NetChangeLisitener,LessonAdapter.RefreshLisitener, AliyunVodPlayerView.ChangeScreenModeListener{
        private static final int INITDATA=1;
        /**
         * Message code for a failed lesson-list request; it only has to differ from INITDATA and
         * from the progress-tick code 10.
         */
        private static final int INITDATAREEOR=16777215;
        /**
         * Group id from the intent, or -1 when it is missing. It selects the lesson list, the
         * downloaded rows and the preference key for the last played item.
         */
        private  int gid=-1;
        private TextView manage_btn;
        private  int uid=0;
        private ExpandableListView expandableListView,expandableListMenuView;
        private LessonAdapter adapter;
        /**
         * Rows for this group read through FileService in onCreate, shared with the adapter and
         * passed to the download manager screen.
         */
        private List<DownLoadBean> dblist;
        private FileService fileService=null;
        private PlayerReceiver receiver;
        /**
         * Set when the receiver is registered, so onDestroy unregisters it only once and only if
         * it was registered.
         */
        private boolean mReceiverTag=false;
        private LinearLayout lessonView;
        private FrameLayout notLessonFrameLayout,connnectionErrorLayout;
        private ZLoadingDialog loadingdialog;
        private View mainVedioLayout;
        private FrameLayout mVideoLayout;
        private AliyunVodPlayerView mVideoView;
        /**
         * Player position saved by onPause or onStop, kept across recreation through the instance
         * state, and used by onRestart to seek.
         */
        private int mSeekPosition;
        private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
        /**
         * Prefix of the preference key; onCreate appends gid, so gid 42 gives
         * "history_last_play_42".
         */
        private String historyLastPlayKey="history_last_play_";

        /**
         * Group and child index of the item now playing. They start at 0,0 and are moved by
         * findLastPlay before the first playVideo call.
         */
        private int currentGroupIndex=0;
        private int currentIndex=0;
        /**
         * 当前视频播放状态，是本地视频还是在线视频
         */
        private boolean currentPlayState=false;
        /**
         * 当前播放的Url
         */
        private String currentUrl;
        /**
         * 是不是首次播放
         */
        private boolean isFirstPlay=true;

        /**
         * Parsed response; its "list" array holds groups, each with a "ChildrenList" of items
         * carrying Id, Name and Url.
         */
        JSONObject lessonInfo=null;
        private JSONArray list;
        /**
         * Static, so all instances share it. playVideo loads the stored position for the chosen
         * video, and onFirstFrameStart seeks to it once and then resets it to 0.
         */
        private static int lastplaytime=0;
        private Handler handler;


        /**
         * Loop condition of ThreadShow. Only onFirstFrameStart and onRestart set it to true;
         * switching videos, pausing, stopping and destroying clear it.
         */
        private boolean recordHistory=false;

        /**
         * Being single-threaded, a newly submitted ThreadShow starts only after the previous loop
         * has seen recordHistory false and exited.
         */
        private ExecutorService singleThreadExecutor= Executors.newSingleThreadExecutor();
        Logger logger =Logger.getLogger("video activity ：");



    /**
     * Runs on the main thread for every message, so view work here is allowed. It returns false,
     * so the Handler's own handleMessage also gets called.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case INITDATA:
                try {
                    hideLoading();
                    if(lessonView!=null) lessonView.setVisibility(View.VISIBLE);
                    if(mainVedioLayout!=null) {
                        mainVedioLayout.setVisibility(View.VISIBLE);
                        setVideoAreaSize();
                    }
                    // A parse failure or missing key throws into the catch below, which only logs.
                    // The loading dialog is already gone, but the list stays empty.
                    String result = (String) msg.obj;
                    lessonInfo = JSON.parseObject(result);
                    list = lessonInfo.getJSONArray("list");
                    Log.i("result", result);
                    // With no groups, only the empty-lesson layout is shown and nothing plays.
                    if(list.size()<1) {
                        notLessonFrameLayout.setVisibility(View.VISIBLE);
                    }
                    else{
                        if(expandableListView!=null){
                            String lessonId = String.valueOf(gid);
                            // The same adapter feeds both the normal list and the menu list shown
                            // over the video in full screen, so a selection or refresh shows in
                            // both.
                            adapter = new LessonAdapter(LessonActity.this, list, dblist,lessonId);
                            expandableListView.setAdapter(adapter);
                            expandableListMenuView.setAdapter(adapter);
                            if(adapter!=null) {
                                adapter.setRefreshLisitener(this);
                                // Picks the adapter's network mode from the Wi-Fi check at load
                                // time; connetcType later switches it when the connection type
                                // becomes 0.
                                if(NetWorkHelper.isWifiDataEnable(this)) adapter.showAlertType(1);
                                else adapter.initMobileNetwork();
                            }
                        }
                        // Must run before playVideo so the saved item replaces the default 0,0
                        // indexes.
                        findLastPlay();
                        // Only the text before the first carriage return of Img is used as the
                        // cover address.
                        String imgUrl=lessonInfo.getJSONObject("info").getString("Img").split("\r")[0];
                        mVideoView.setCoverUri(imgUrl);
                        if(list.size()>0){
                            // Because isFirstPlay is still true, the repeat guard in playVideo
                            // lets this first call through even though the indexes match.
                            playVideo(currentGroupIndex,currentIndex);
                            expandableListView.expandGroup(currentGroupIndex);
                            expandableListMenuView.expandGroup(currentGroupIndex);
                        }
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case INITDATAREEOR:
                connnectionErrorLayout.setVisibility(View.VISIBLE);
                hideLoading();
                break;

            // Progress tick posted about once a second by ThreadShow while recordHistory is true.
            case 10:{
                getbftime();}
                break;
        }
        return false;
    }


        /**
         * Replaces any earlier dialog reference; hideLoading cancels whichever one is current.
         */
        private void showLoading(){
            loadingdialog = new ZLoadingDialog(this);
            loadingdialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                    .setLoadingColor(Color.parseColor("#FE6500"))//颜色
                    .setHintText("数据加载中....")
                    .show();
        }
        /**
         * Clearing the reference makes extra calls harmless, since the INITDATA and error paths
         * both call it.
         */
        private  void hideLoading(){
            if(loadingdialog!=null){
                loadingdialog.cancel();
                loadingdialog=null;
            }
        }
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            try {
                // Created first and on the main thread, so its messages are handled on the main
                // looper. The network callbacks in initData rely on it being non-null.
                handler = new Handler(this);
                Intent intent = getIntent();
                if(intent!=null) {
                    gid = intent.getIntExtra("gid", -1);
                    // Runs only when an intent exists; without one the key stays as the bare
                    // prefix.
                    historyLastPlayKey=historyLastPlayKey+gid;
                    uid = intent.getIntExtra("uid",uid);
                }
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                setContentView(R.layout.activity_lesson);
                manage_btn = (TextView )findViewById(R.id.manage_btn);
                expandableListView = (ExpandableListView) findViewById(R.id.lessonview_id);
                expandableListView.setGroupIndicator(null);
                expandableListMenuView=(ExpandableListView) findViewById(R.id.lessonview_menu_id);
                expandableListMenuView.setGroupIndicator(null);
                lessonView=(LinearLayout) findViewById(R.id.activity_lesson_view);
                notLessonFrameLayout=(FrameLayout) findViewById(R.id.not_lesson_layout);
                connnectionErrorLayout=(FrameLayout) findViewById(R.id.connnection_error_layout);
                Button reTryConnectionBtn=(Button) findViewById(R.id.reTryConnection);
                reTryConnectionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retrying hides the error layout and sends the request again; the result
                        // comes back through the same handler cases.
                        connnectionErrorLayout.setVisibility(View.GONE);
                        initData();
                    }
                });
                mainVedioLayout=(View) findViewById(R.id.mainVedioLayout);
                mVideoLayout = (FrameLayout) findViewById(R.id.video_layout);
                mVideoView = (AliyunVodPlayerView) findViewById(R.id.aliyunVodPlayerView);
                //设置首帧显示监听
                mVideoView.setOnFirstFrameStartListener(new MyFrameInfoListener(this));
                mVideoView.addControlView();
                mVideoView.setChangeScreenModeListener(this);
                fileService = new FileService(this);
                // Downloaded rows must be loaded before the adapter is built in handleMessage,
                // which receives dblist.
                dblist = fileService.getAllData(String.valueOf(gid));
                if (dblist != null && dblist.size() > 0)
                    for (int i = 0; i < dblist.size(); i++) {
                        // Every loaded row is marked with downfrom 2 before it is shared with the
                        // adapter and the manage screen.
                        dblist.get(i).setDownfrom(2);
                    }
                receiver = new PlayerReceiver();
                if (!mReceiverTag) {
                    mReceiverTag = true;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    filter.addAction(Intent.ACTION_SCREEN_OFF);

                    //下面实现ScreenStatusListener接口就可以得到状态了，很方便
                    receiver.setScreenStatusListener(new ScreenStatusController.ScreenStatusListener() {
                        @Override
                        public void onScreenOn() {

                        }

                        @Override
                        public void onScreenOff() {
                            // screen off, pause the video
                            mVideoView.pause();
                        }
                    });


                    // 注册广播接收者
                    registerReceiver(receiver, filter);

                }
                // Listeners are attached before the request starts, and initData runs after them.
                regEvent(true);
                initData();
                initListener();
                EventBus.getDefault().register(this);
                // Called after initData, but the response is handled on the main looper, which
                // cannot run it until onCreate returns, so the dialog is always shown before
                // hideLoading runs.
                showLoading();
            } catch (Exception e) {
                // Any failure during setup is only logged, so the activity may stay open with some
                // views not set up.
                e.printStackTrace();
            }
        }

    private void initListener() {
        mVideoView.setNextOnclickListener(new AliyunVodPlayerView.NextOnclickListener() {
            @Override
            public void next() {
                // The control bar's next button moves to the following item, crossing into the
                // next group when needed.
                playNextVideo();
            }
        });
        mVideoView.setOnShowMoreClickListener(new ControlView.OnShowMoreClickListener() {
            @Override
            public void showMore() {
                // The more button only works in full-screen mode, where it toggles the overlay
                // lesson menu.
                if(mVideoView.getScreenMode().equals(AliyunScreenMode.Full)) {
                    if (expandableListMenuView.getVisibility() == View.GONE) expandableListMenuView.setVisibility(View.VISIBLE);
                    else expandableListMenuView.setVisibility(View.GONE);
                }
            }
        });
        mVideoView.setControlViewStateListener(new ControlView.ControlViewStateListener() {
            @Override
            public void show() {

            }

            @Override
            public void hide() {
                // Keeps the controls on screen while the overlay menu is open, so the menu is not
                // left without them.
                if(expandableListMenuView.getVisibility()==View.VISIBLE) mVideoView.showControlView();
            }
        });
    }

    /**
     * Passing true attaches this activity as the listener and false detaches it; onDestroy calls
     * it with false so the views and receiver stop calling back into a destroyed activity.
     */
    private void regEvent(boolean isReg) {
        try{
            if (receiver != null) receiver.setOnNetChangeLisitener(isReg?this:null);
            if (manage_btn != null) manage_btn.setOnClickListener(isReg?this:null);
            if (expandableListView != null) {
                expandableListView.setOnGroupClickListener( isReg?this:null);
                expandableListMenuView.setOnChildClickListener(isReg?this:null);
                expandableListView.setOnChildClickListener(isReg?this:null);
                expandableListMenuView.setOnChildClickListener(isReg?this:null);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Height set by the last layout pass in setVideoAreaSize or setVideoAreaSizeToFull.
     */
    private int cachedHeight;
    /**
     * Height-to-width ratio for 16:9 video.
     */
    float videoRate=9.0f/16.0f;
        private void setVideoAreaSize() {
            // Posted so it runs after the view has been laid out.
            mVideoLayout.post(new Runnable() {
                @Override
                public void run() {
                    int cachedWidth = mVideoLayout.getWidth();
                    // Based on the display width, not the layout's own width; for a 1080-wide
                    // display the height is (int)(1080*0.5625)=607.
                    cachedHeight=(int) (getWidth()*videoRate);
                    ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                    videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoLayoutParams.height = cachedHeight;
                    mVideoLayout.setLayoutParams(videoLayoutParams);
                    mVideoView.requestFocus();
                    if(adapter!=null) adapter.setScreenModel(LessonAdapter.ScreenModel.SMALL);
                }
            });
        }

    /**
     * Fits the video into the display at 16:9. The width is used in full unless the height that
     * results would exceed the display, in which case the height is limited and the width reduced.
     */
    private void setVideoAreaSizeToFull() {

        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int cachedWidth = getWidth();
                int width = getWidth();
                int height = getHeight();
                cachedHeight=(int) (width*videoRate);
                logger.info("before cachedWidth" +cachedHeight+"cachedHeight:"+cachedWidth);
                // keep 16:9 within the screen height
                if (cachedHeight > height) {
                    cachedHeight = height;
                    // For a 2340x1080 display, 2340*0.5625=1316 exceeds 1080, so the height
                    // becomes 1080 and the width 1080/0.5625=1920; for 1920x1080 the height 1080
                    // fits and nothing changes.
                    cachedWidth = (int) (cachedHeight/videoRate);
                }

                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = cachedWidth;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.requestFocus();

                if(adapter!=null) adapter.setScreenModel(LessonAdapter.ScreenModel.FULL);
            }
        });
    }

    /**
     * Reads the default display's size from WindowManager; the value follows the current
     * orientation.
     */
    private int getHeight() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    private int getWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    @Override
        public void onClick(View v) {
            if(v==manage_btn) {
                // Posted sticky so DownManageActivity can receive the download rows even if it
                // registers after this post.
                EventBus.getDefault().postSticky(new ManageEvent(dblist));
                Intent intent = new Intent(this, DownManageActivity.class);
                startActivity(intent);

            }
        }

    @Override
    public void onBackPressed() {
        // In full screen, back returns to the small player instead of leaving the activity.
        if(mVideoView.getScreenMode().equals(AliyunScreenMode.Full)) {
            mVideoView.changeScreenMode(AliyunScreenMode.Small);
            setVideoAreaSize();
        }
        else super.onBackPressed();
    }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning false lets the list expand and collapse groups itself.
            return false;
        }

        @Override
        public void onResume() {
            super.onResume();

        }

    @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            playVideo(groupPosition,childPosition);
            return true;
        }
        /**
         * Both outcomes come back as handler messages, so the UI work in handleMessage runs on the
         * main thread whichever thread the callback uses.
         */
        private void initData(){
            HttpUtil.getMyLession("http://api.example/app/getlessonlist?listId=",gid,new HttpUtil.HttpCallbackListener() {
                @Override
                public void Finish(String response) {
                    if(handler!=null) {
                        Message msg = new Message();
                        msg.what = INITDATA;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                }
                @Override
                public void Error(Exception e) {
                    if(handler!=null) {
                        Message msg = new Message();
                        msg.what = INITDATAREEOR;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
        /**
         * Turns on auto-play and starts the source set by setCurrentPlayUrl.
         */
        public void playVideo() {
            mVideoView.setAutoPlay(true);
            mVideoView.start();
        }

        /**
         * Delivered on the main thread when downloads are deleted elsewhere, so the list rows can
         * be redrawn. A deleted local file now playing is not encrypted again, which would create
         * it anew.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void DeleteRefresh(DeleteRefreshEvent event){
                if(currentPlayState&&!new File(currentUrl).exists()) currentPlayState=false;
                refreshState();
        }
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void QuitDownLoadEvent(QuitDownLoadEvent event){
            if(adapter!=null){
                // Passes the id from the event to the adapter to stop that download.
                adapter.quitDownLoad(event.getId());
            }
        }
    @Override
        protected void onDestroy() {
            super.onDestroy();
            // Clearing the flag ends the ThreadShow loop at its next check, and shutdownNow
            // interrupts its sleep.
            recordHistory=false;
            singleThreadExecutor.shutdownNow();
            mVideoView.onDestroy();
            try {
                // If the current video is a local file, its path is handed to
                // FileEncryptAndDecrypt.encryption before the activity goes away, the same step
                // playVideo performs when switching videos.
                if(currentPlayState) FileEncryptAndDecrypt.encryption(currentUrl,30);
                regEvent(false);
                if(mReceiverTag) {
                    mReceiverTag = false;
                    receiver.setOnNetChangeLisitener(null);
                    unregisterReceiver(this.receiver);
                }
                if(fileService!= null) fileService.closeDB();
                if(adapter!=null) adapter.onDestory();
                EventBus.getDefault().unregister(this);
                singleThreadExecutor.shutdownNow();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        //网络改变类型
        @Override
        public void getNetworkInfo(boolean isAvailable) {

        }

        @Override
        public void connetcType(int connectType) {
            // Only connection type 0 triggers an adapter alert; other values are ignored.
            if(connectType==0&&adapter!=null) adapter.showAlertType(0);
        }

        @Override
        public void refresh() {
            refreshState();
        }
        /**
         * 刷新状态
         */
        private void refreshState(){
            // Collapsing and re-expanding makes the list redraw its rows. Only group 0 is cycled,
            // in both lists.
            if(expandableListView!=null){
                expandableListView.collapseGroup(0);//收缩数组
                expandableListView.expandGroup(0);//展开数组
                expandableListMenuView.collapseGroup(0);//收缩数组
                expandableListMenuView.expandGroup(0);//展开数组
            }
        }

        /**
         * 获取下标
         * @param list
         * @param id
         * @return
         */
        private int getPos(List<DownLoadBean> list, String id ){
            // Linear search by id, returning the first match, or -1 for an empty list or no match.
            int pos=-1;
            if(list.size()>0){
                for (int i=0;i<list.size();i++){
                    if (list.get(i).getId().equals(id)){
                        pos=i;break;
                    }
                }
            }
            return pos;
        }

        @Override
        public void toFull() {
            // Hides the lesson list and sets the window flag before resizing, so the full-screen
            // size is measured without the list or status bar.
            lessonView.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setVideoAreaSizeToFull();
        }

        @Override
        public void toSmall() {
            // Restores the list and status bar and closes any open overlay menu before going back
            // to the 16:9 small size.
            lessonView.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            expandableListMenuView.setVisibility(View.GONE);
            setVideoAreaSize();
        }
        /**
         * Id of the video now playing, set by playVideo and used as the database key when saving
         * progress.
         */
        private int vid;
        /**
         * Number of saves since the last server update. It is updated from the short-lived threads
         * that getbftime starts.
         */
        private int count=0;
        /**
         * Reads the player position on a new thread and stores it in DbHelper for vid when it is
         * at least 1. Every eleventh save (count goes above 10) also sends position/1000 to the
         * server; 125000 becomes 125. Server responses and errors are ignored.
         */
        public  void getbftime(){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        int position =  mVideoView.getCurrentPosition();
                        if (position >= 1) {
                            DbHelper dbHelper = new DbHelper(LessonActity.this);
                            dbHelper.SetVoideChedule(vid, position);
                            logger.info("记录视频时间："+position);
                            count++;
                            if(count>10) {
                                count=0;
                                HttpUtil.UpdateVideoLog(uid, vid, position/1000, new HttpUtil.HttpCallbackListener() {
                                    @Override
                                    public void Finish(String response) {

                                    }

                                    @Override
                                    public void Error(Exception e) {

                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
            @Override
            protected void onPause() {
                super.onPause();
                // Stops the progress loop and saves the position, also of a video the user paused.
                recordHistory=false;
                // 保存播放的位置
                if (mVideoView != null) {
                    mSeekPosition = mVideoView.getCurrentPosition();
                    mVideoView.pause();
                }
            }

            @Override
            protected void onStop() {
                super.onStop();
                recordHistory=false;
                // 保存播放的位置
                if (mVideoView != null) {
                    mSeekPosition = mVideoView.getCurrentPosition();
                    mVideoView.pause();
                }
            }

            @Override
            protected void onRestart() {
                super.onRestart();
                // Restarts progress recording at once instead of waiting for a first frame, then
                // seeks to the saved position and plays.
                recordHistory=true;
                singleThreadExecutor.execute(new ThreadShow());
                if (mVideoView != null) {
                    mVideoView.seekTo(mSeekPosition);
                    mVideoView.start();
                }
            }

            @Override
            protected void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
            }

            @Override
            protected void onRestoreInstanceState(Bundle savedInstanceState) {
                super.onRestoreInstanceState(savedInstanceState);
                // Restores the position saved by onSaveInstanceState, so a later onRestart seeks
                // to it.
                mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
            }


            /**
             * Both downloaded file paths and online Url values are wrapped as a local source here.
             */
            public void setCurrentPlayUrl(String title,String currentUrl) {
                AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                asb.setSource(currentUrl);
                asb.setTitle(title);
                AliyunLocalSource localSource = asb.build();
                mVideoView.setLocalSource(localSource);
            }


            /**
             * Selects and plays one item. A repeat tap on the playing item only shows a toast.
             * Otherwise it stops recording progress, resets the player and looks the item's Id up
             * in FileService's download list. A download that exists on disk is decoded and played
             * from its file path, a missing file clears its records, and an item not downloaded is
             * streamed from its Url.
             */
            private void playVideo(int groupPosition,int childPosition) {
                // isFirstPlay lets the initial call through even when the chosen item equals the
                // starting indexes.
                if(!isFirstPlay&&currentGroupIndex==groupPosition&&childPosition==currentIndex){
                    Toast.makeText(this, "当前正在播放此视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                currentGroupIndex=groupPosition;
                expandableListView.expandGroup(currentGroupIndex);
                currentIndex=childPosition;

                expandableListMenuView.setVisibility(View.GONE);
                // Progress recording stops until onFirstFrameStart turns it on for the new video,
                // so ticks are not saved under the new vid with the old position.
                recordHistory=false;
                if(isFirstPlay) isFirstPlay=false;
                mVideoView.reset();
                String clickid=null;
                try {
                    List<DownLoadBean> downedlist=null;
                    // The previous local file is handed to encryption before the next source is
                    // chosen.
                    if(currentPlayState) FileEncryptAndDecrypt.encryption(currentUrl,30);
                    boolean isdownload=false;
                    int pos=-1;
                    if(list!=null) {
                        // Both the click id and the download list are used only when the lesson
                        // list is loaded. A null list leaves clickid null, and the later parseInt
                        // throws into the catch.
                        clickid = list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Id");
                        downedlist = fileService.getDownList();
                        if (downedlist.size() > 0) {
                            for (int i = 0; i < downedlist.size(); i++) {
                                if (clickid.equals(downedlist.get(i).getId())) {
                                    pos = i;
                                    isdownload = true;
                                    break;
                                }
                            }
                        }
                    }
                    String VIDEO_URL;
                    // pos is always set whenever isdownload is true, because both are assigned in
                    // the same matching branch.
                    if(isdownload){
                        String savePath =downedlist.get(pos).getSavepath();
                        String fileName=downedlist.get(pos).getFilename();
                       VIDEO_URL=savePath+"/"+fileName;
                        File file=new File(VIDEO_URL);
                        if(file.exists()){
                            if(mainVedioLayout!=null) {
                                mainVedioLayout.setVisibility(View.VISIBLE);
                                setVideoAreaSize();
                            }

                            vid=Integer.parseInt(downedlist.get(pos).getId());
                            // Stored position for this video; onFirstFrameStart seeks to it once
                            // playback shows its first frame.
                            lastplaytime=new DbHelper(this).GetVoideChedule(vid);
                            //****************解密文件开始******************
                            String key=new DbHelper(this).GetVoideKey(fileName);
                            // The file is decoded only when the stored key is longer than 20
                            // characters; otherwise it is played as it is.
                            if(key.length()>20) FileEncryptAndDecrypt.decode(VIDEO_URL,key);
                            //****************解密文件结束******************
                            if (mVideoView!=null) {
                                setCurrentPlayUrl(list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Name"),VIDEO_URL);
                                playVideo();
                            }
                            currentPlayState=true;//本地视频
                            currentUrl=VIDEO_URL;
                        }
                        else {
                            Toast.makeText(this, "该视频已丢失，请重新下载", Toast.LENGTH_LONG).show();
                            // The file is gone, so its key record is deleted, the matching dblist
                            // row gets downtype 0, and the FileService row is removed. Nothing
                            // plays, so the earlier local file, already encrypted above, is not
                            // encrypted again on the next switch or at destroy.
                            currentPlayState=false;
                            int index = getPos(dblist, downedlist.get(pos).getId());
                            if (index != -1) {
                                new DbHelper(this).deleteVoidkey(dblist.get(index).getFilename());
                                dblist.get(index).setDowntype(0);

                                refreshState();
                            }
                            if (fileService != null) {
                                fileService.deleteById(downedlist.get(pos).getId());
                            }

                        }

                    }
                    else {
                        if(mainVedioLayout!=null) {
                            mainVedioLayout.setVisibility(View.VISIBLE);
                            setVideoAreaSize();
                        }
                        vid=Integer.parseInt(clickid);
                         VIDEO_URL = list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Url");
                        lastplaytime=new DbHelper(this).GetVoideChedule(vid);
                        if (mVideoView!=null) {
                            setCurrentPlayUrl(list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Name"),VIDEO_URL);
                            playVideo();
                        }
                        currentPlayState=false;//在线视频
                        currentUrl=VIDEO_URL;
                        Toast.makeText(this, "在线播放可能会出现卡顿，建议您下载后观看", Toast.LENGTH_LONG).show();

                    }
                    // Saves the tapped Id, even when the local file was missing, so findLastPlay
                    // can choose it the next time this group opens.
                    SharedPreferencesUtil.saveData(this,this.historyLastPlayKey,clickid);
                    if(adapter!=null) {
                        adapter.selectItem(groupPosition, childPosition);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            }
            /**
             * Advances within the current group, or to index 0 of the next group. For a group of
             * 3, index 2 moves to group+1, index 0. On the last item of the last group it only
             * shows a toast.
             */
            public void playNextVideo() {

                JSONArray childList=list.getJSONObject(currentGroupIndex).getJSONArray("ChildrenList");
                int nextGroupIndex=currentGroupIndex;
                int nextIndex=currentIndex;
                if(currentIndex<childList.size()-1){
                    nextIndex=currentIndex+1;
                }
                else{
                    if(currentGroupIndex<list.size()-1){
                        nextGroupIndex=currentGroupIndex+1;
                        nextIndex=0;
                    }
                    else{
                        Toast.makeText(this, "已经是最后一个视频了", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                playVideo(nextGroupIndex,nextIndex);
            }

            private void findLastPlay(){
                // When nothing is stored, the default is returned and the indexes keep their
                // current values.
                String lastPlayIdValue=SharedPreferencesUtil.getData(this,this.historyLastPlayKey,"").toString();
                if(!"".equals(lastPlayIdValue)){
                    // Searches every group's children for the saved Id and stops at the first
                    // match, setting both indexes and showing a toast that playback will continue.
                    for (int i=0;i<list.size();i++) {
                        JSONObject childInfo = list.getJSONObject(i);
                        JSONArray childList = childInfo.getJSONArray("ChildrenList");
                        for (int j = 0; j < childList.size(); j++) {
                            String id = childList.getJSONObject(j).getString("Id");
                            if(lastPlayIdValue.equals(id)){
                                Toast.makeText(this,"继续播放："+childInfo.getString("Name")+" : "+childList.getJSONObject(j).getString("Name"), Toast.LENGTH_LONG).show();

                                this.currentGroupIndex=i;
                                this.currentIndex=j;

                                return;
                            }
                        }
                    }
                }
            }
    /**
     * 返回是否处于前台
     * @param context
     * @param className 包含包名的类路径
     * @return
     */
        public static boolean isForeground(Context context, String className) {
            // Returns false at once for a null context or an empty class name.
            if (context == null || TextUtils.isEmpty(className)) {
                return false;
            }

            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Looks only at the most recent task and compares its top activity's full class name.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                ComponentName cpn = list.get(0).topActivity;
                if (className.equals(cpn.getClassName())) {
                    return true;
                }
            }

            return false;
        }
    /**
     * Called through MyFrameInfoListener when the first frame shows. Seeking here, rather than
     * right after start, works with a source that is already loaded.
     */
    private void onFirstFrameStart() {
        // resume from the recorded position, then start recording progress
        if(lastplaytime>0){
            logger.info("onFirstFrameStart");
            mVideoView.seekTo(lastplaytime);
            lastplaytime=0;
        }
        recordHistory=true;
        // Starts the one-second tick loop for the new video; the single-thread executor runs it
        // only after any earlier loop has exited.
        singleThreadExecutor.execute(new ThreadShow());
    }

    private static class MyFrameInfoListener implements IAliyunVodPlayer.OnFirstFrameStartListener {

        private WeakReference<LessonActity> activityWeakReference;

        public MyFrameInfoListener(LessonActity activity) {
            activityWeakReference = new WeakReference<LessonActity>(activity);
        }
        @Override
        public void onFirstFrameStart() {
            // Returns null once the activity has been collected, and the callback then does
            // nothing.
            LessonActity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onFirstFrameStart();
            }
        }
    }


    /**
     * Posts message 10 to the handler once a second while recordHistory stays true. Errors,
     * including an interrupt from shutdownNow, are logged and the loop checks the flag again.
     */
    class ThreadShow implements  Runnable {
        @Override
        public void run() {
            while(recordHistory){
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 10;
                    handler.sendMessage(msg);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }
    }

}
