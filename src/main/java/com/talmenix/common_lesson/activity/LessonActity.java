/*
 * Loads a course's lesson list from a remote endpoint and shows it both in a tabbed pager (lessons
 * and handouts) and in an expandable menu over the player. Each lesson plays either from a
 * downloaded local file or from its online URL. Network callbacks only post Messages to a Handler
 * created in onCreate, so handleMessage builds views and starts playback on the main thread. After
 * the first frame, a ThreadShow loop on a single-thread executor sends message 10 every second
 * while recordHistory is true, and getbftime saves the position per video. The last played lesson
 * id is stored in shared preferences per course and picked up by findLastPlay on the next load.
 */
package com.talmenix.common_lesson.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.talmenix.common_lesson.R;
import com.talmenix.common_lesson.adapter.LessonAdapter;
import com.talmenix.common_lesson.adapter.LessonFragmentAdapter;
import com.talmenix.common_lesson.adapter.OnInitLessonListOnListener;
import com.talmenix.common_lesson.adapter.VideoModelListAdapter;
import com.talmenix.common_lesson.event.DeleteRefreshEvent;
import com.talmenix.common_lesson.event.DoneDownLoadEvent;
import com.talmenix.common_lesson.event.ManageEvent;
import com.talmenix.common_lesson.event.QuitDownLoadEvent;
import com.talmenix.common_lesson.fragment.LessonFragment;
import com.talmenix.common_lesson.fragment.LessonHandoutFragment;
import com.talmenix.common_lesson.model.DownLoadBean;
import com.talmenix.common_lesson.utile.FileEncryptAndDecrypt;
import com.talmenix.common_lesson.utile.FileService;
import com.talmenix.common_lesson.utile.HttpUtil;
import com.talmenix.common_lesson.utile.PlayerReceiver;
import com.talmenix.common_lesson.utile.SharedPreferencesUtil;
import com.talmenix.common_lesson.utile.dbo.DbHelper;
import com.talmenix.common_lesson.utile.http.NetWorkHelper;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as listener for the player, the lesson lists, the tabs, the network receiver and its own
 * Handler, so most control flow comes back into this one object.
 */
public class LessonActity extends AppCompatActivity implements
        Handler.Callback,
        View.OnClickListener,
        ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener,
        PlayerReceiver.NetChangeLisitener, LessonAdapter.RefreshLisitener,
        AliyunVodPlayerView.ChangeScreenModeListener, LessonFragment.OnLessonChildOnListener,
        TabLayout.OnTabSelectedListener{

    /**
     * Bundle key under which mSeekPosition survives onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    private AliyunVodPlayerView mVideoView;
    private LessonAdapter adapter;
    private Handler handler;

    private ImageView lesson_back_btn;
    private TextView lesson_title;
    private TextView manage_btn;

    private ExpandableListView expandableListMenuView;//课程
    private ListView expandableListVideoModelView;// 视频清晰度模式
    private LinearLayout lessviewLinearLayout;
    private LinearLayout lessonView;
    private View mainVedioLayout;

    private FrameLayout notLessonFrameLayout;
    private FrameLayout connnectionErrorLayout;
    private FrameLayout mVideoLayout;
    private RelativeLayout rl_v_top_bar;

    /**
     * Course id from the intent, left at -1 if the extra is missing; used as infoId for the list
     * request, as the adapters' lesson id, as the filter for download records and as the suffix of
     * historyLastPlayKey.
     */
    private int gid = -1;
    private int uid = 0;

    private String lessonName = "";
    /**
     * Numeric id of the video now playing, parsed from the lesson's "Id" string; it keys saved
     * progress in DbHelper and the handout request, and stays 0 until the first video is chosen.
     */
    private int vid;

    /**
     * Whole parsed list response; list holds its "data" array, where each group has "Name" and
     * "ChildrenList" and each child has "Id", "Name", "Url" and "VideoModel".
     */
    JSONObject lessonInfo = null;
    private JSONArray videlModelList;
    private JSONArray list;

    private FileService fileService = null;
    /**
     * Download records for this course, loaded once in onCreate and handed to the adapters, the
     * lesson fragment and ManageEvent, so changes such as setDowntype in playVideo are seen by all
     * of them.
     */
    private List<DownLoadBean> dblist;

    private PlayerReceiver receiver ;
    /**
     * Set when the receiver is registered so onDestroy unregisters it only once and only if it was
     * registered.
     */
    private boolean mReceiverTag = false;

    /**
     * onCreate appends gid, so gid 42 gives the key "history_last_play_42" and each course
     * remembers its own last video.
     */
    private String historyLastPlayKey = "history_last_play_";

    /**
     * Group and child indices of the current video in list; findLastPlay may move them before the
     * first playVideo call, and playNextVideo advances from them.
     */
    private int currentGroupIndex = 0;
    private int currentIndex = 0;

    /**
     * "Id" of the video being played; DoneDownLoadEvent compares it with a finished download's id.
     */
    private String currentPlayVideoId = null;

    private ZLoadingDialog loadingdialog;

    private VideoModelListAdapter videoModelListAdapter;

    private TabLayout lesson_main_tab;
    private ViewPager lesson_main_viewpager;

    private List<Fragment> fragmentList;
    private LessonFragment lessonFragment; //课程
    private LessonHandoutFragment lessonHandoutFragment; // 讲义
    private final String[] titleList = {"课程","讲义"};
    private LessonFragmentAdapter lessonFragmentAdapter;

    //自己的accessToken
    private String accessToken;

    // 视频播放后的时长
    private int videoAfterPlayTime = 0;

    /**
     * True when the current video is a local downloaded file; currentUrl is then its path, which
     * is passed to FileEncryptAndDecrypt.encryption before another video starts and in onDestroy,
     * unless the file was deleted meanwhile (encryption would create it anew).
     */
    private boolean currentPlayState = false;
    private String currentUrl;
    /**
     * Lets the very first playVideo call through even though the indices still equal their start
     * value of 0, 0.
     */
    private boolean isFirstPlay = true;
    private OnInitLessonListOnListener onInitLessonListOnListener;

    /**
     * Loop condition of ThreadShow; cleared on pause, stop, destroy and when switching videos, and
     * set again after the first frame or on restart.
     */
    private boolean recordHistory = false;
    /**
     * Player position captured in onPause or onStop while playing, sought back to in onRestart.
     */
    private  int mSeekPosition;
    /**
     * True when onPause paused a playing video; only then does onRestart seek and play again.
     */
    private boolean mPausedPlaying;
    private boolean mIsFullScreen = false;

    /**
     * Tasks run one after another, so a newly submitted ThreadShow only starts after the previous
     * loop has seen recordHistory false and returned.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    Logger logger = Logger.getLogger("video activity ：");

    /**
     * Message codes that handleMessage switches on; ThreadShow uses the literal 10 for its
     * progress tick.
     */
    private static final int INITDATA = 1;
    private static final int INIT_HANDOUT_DATA = 2;
    private static final int INIT_HANDOUT_DATA_REEOR = 16773120;
    private static final int INITDATAREEOR = 16777215;
    private static final int SEND_TOAST = 268369921;

    /**
     * Static, so shared by all instances; set from DbHelper just before playback starts and
     * consumed and reset to 0 in onFirstFrameStart.
     */
    private static int lastplaytime=0; //返回的进度，用来保存最后一次播放的进度

    /**
     * Runs on the thread that created handler in onCreate. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case INITDATA:
                try {
                    hideLoading();
                    if (lessonView != null) {
                        lessonView.setVisibility(View.VISIBLE);
                    }
                    if (mainVedioLayout != null) {
                        mainVedioLayout.setVisibility(View.VISIBLE);
                        setVideoAreaSize();
                    }
                    // The raw response string posted by initData's Finish callback.
                    String result = (String) msg.obj;
                    lessonInfo = JSON.parseObject(result);
                    list = lessonInfo.getJSONArray("data");

                    Log.i("result", result);
                    // An empty or missing "data" array shows the placeholder and stops, so no
                    // fragments, menu or playback are set up.
                    if (list == null || list.size() < 1) {
                        notLessonFrameLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    // Fragments and their adapter are rebuilt on every successful load, including
                    // one started by the retry button.
                    if (lesson_main_viewpager != null && lesson_main_tab != null) {
                        fragmentList = new ArrayList<Fragment>();
                        lessonFragment = new LessonFragment();
                        lessonHandoutFragment = new LessonHandoutFragment();
                        fragmentList.add(lessonFragment);
                        fragmentList.add(lessonHandoutFragment);
                        lessonFragmentAdapter =
                                new LessonFragmentAdapter(getSupportFragmentManager(), titleList, fragmentList);
                        lesson_main_viewpager.setAdapter(lessonFragmentAdapter);
                        lesson_main_tab.setupWithViewPager(lesson_main_viewpager);
                        lesson_main_tab.setTabMode(TabLayout.MODE_FIXED);
                        lessonFragment.init(list,gid,dblist);
                    }

                    String lessonId = String.valueOf(gid);
                    if (expandableListMenuView != null) {
                        // The side menu adapter gets the same list and dblist as the fragment, and
                        // this activity as its refresh listener.
                        adapter = new LessonAdapter(LessonActity.this, list, dblist, lessonId);
                        expandableListMenuView.setAdapter(adapter);
                        if (adapter != null) {
                            adapter.setRefreshLisitener(LessonActity.this);
                            // The adapter is told the current connection type: Wi-Fi leads to
                            // showAlertType(1), anything else to initMobileNetwork.
                            if(NetWorkHelper.isWifiDataEnable(LessonActity.this)){
                                adapter.showAlertType(1);
                            }else {
                                adapter.initMobileNetwork();
                            }
                        }
                    }
                    // Must run before playVideo so a saved lesson id moves the start indices; with
                    // no match they keep their current values.
                    findLastPlay();
                    // Always true here, because the empty case already left the switch above.
                    if (list.size() > 0) {
                        playVideo(currentGroupIndex, currentIndex);
                        expandableListMenuView.expandGroup(currentGroupIndex);
                    }
                } catch (Exception e) {
                    // A parse or view error is only printed; the loading dialog is already hidden
                    // at this point.
                    e.printStackTrace();
                }
                break;
            // 视频讲义
            case INIT_HANDOUT_DATA:
                // Handout response; its "data" array goes to the handout fragment with the course
                // id and no download list.
                String lessonHandoutList = (String) msg.obj;
                JSONArray array = JSON.parseObject(lessonHandoutList).getJSONArray("data");
                if(lessonHandoutFragment != null) {
                    lessonHandoutFragment.init(array,gid,null);
                }
                break;
            case SEND_TOAST:
                String message = (String) msg.obj;
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                break;
            case INITDATAREEOR:
                // The retry button on this layout hides it again and calls initData.
                connnectionErrorLayout.setVisibility(View.VISIBLE);
                hideLoading();
                break;
            case INIT_HANDOUT_DATA_REEOR:
                String errorMessage = (String) msg.obj;
                Log.i("lessonHandoutList","获取视频讲义 获取失败 message "+errorMessage);
                // Shows the same retry layout, although that button re-requests the lesson list
                // and not the handouts.
                connnectionErrorLayout.setVisibility(View.VISIBLE);
                break;
            case 10:
                // Tick from ThreadShow, about once a second while recordHistory is true.
                getbftime();
                break;
        }
        return false;
    }
    /**
     * Creates a new dialog on every call; hideLoading cancels the one stored and clears the field,
     * so a second hide does nothing.
     */
    private void showLoading(){
        loadingdialog = new ZLoadingDialog(LessonActity.this);
        loadingdialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
                .setLoadingColor(Color.parseColor("#FE6500"))
                .setHintText("数据加载中....")
                .show();
    }
    private void hideLoading(){
        if(loadingdialog != null){
            loadingdialog.cancel();
            loadingdialog = null;
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Created on the main thread before any request is sent, so every callback's Message
            // is handled here on the UI thread.
            handler = new Handler(this);
            Intent intent = getIntent();
            if (intent != null) {
                gid = intent.getIntExtra("gid", -1);
                // Extras are read before the view is built, because the preference key and the
                // download query both depend on gid.
                historyLastPlayKey += gid;
                uid = intent.getIntExtra("uid", uid);
                lessonName = intent.getStringExtra("lessonName");
                accessToken = intent.getStringExtra("accessToken");
            }
            // Window features must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_common_lesson);

            ActionBar actionBar = getSupportActionBar();
            //得到ActionBar 并隐藏ActionBar
            actionBar.hide();

            lesson_back_btn = (ImageView) findViewById(R.id.lesson_back_btn);
            lesson_title = (TextView) findViewById(R.id.lesson_title);
            rl_v_top_bar = (RelativeLayout) findViewById(R.id.rl_v_top_bar);
            lesson_title.setText(lessonName);
            manage_btn = (TextView) findViewById(R.id.manage_btn);

            lesson_main_tab = (TabLayout) findViewById(R.id.lesson_main_tab);
            lesson_main_viewpager = (ViewPager) findViewById(R.id.lesson_main_viewpager);

            lesson_main_tab.addOnTabSelectedListener(this);


            expandableListMenuView = (ExpandableListView) findViewById(R.id.lessonview_menu_id);
            expandableListVideoModelView = (ListView)findViewById(R.id.lessonview_video_model_id);
            lessviewLinearLayout = (LinearLayout) findViewById(R.id.llaout_lessonview_video_model_id);
            //设置部分透明背景化
            lessviewLinearLayout.getBackground().setAlpha(100);
            lessonView = (LinearLayout) findViewById(R.id.activity_lesson_view);
            notLessonFrameLayout = (FrameLayout) findViewById(R.id.not_lesson_layout);
            connnectionErrorLayout = (FrameLayout) findViewById(R.id.connnection_error_layout);
            Button reTryConnectionBtn = (Button) findViewById(R.id.reTryConnection);
            reTryConnectionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connnectionErrorLayout.setVisibility(View.GONE);
                    initData();
                }
            });
            mainVedioLayout = findViewById(R.id.mainVedioLayout);
            mVideoLayout = (FrameLayout) findViewById(R.id.video_layout);
            mVideoView = (AliyunVodPlayerView) findViewById(R.id.aliyunVodPlayerView);
            // The listener holds the activity only weakly; see MyFrameInfoListener.
            mVideoView.setOnFirstFrameStartListener(new MyFrameInfoListener(this));

            mVideoView.addControlView();

            mVideoView.setChangeScreenModeListener(this);

            fileService = new FileService(this);
            // Loads the download records for this course only; playVideo queries all downloads
            // separately through getDownList.
            dblist = fileService.getAllData(String.valueOf(gid));
            if( dblist !=null && dblist.size()>0){
                for(int i=0;i<dblist.size();i++){
                    dblist.get(i).setDownfrom(2);//from 服务器下载
                }
            }

            // Besides network changes the filter includes screen on and off, so the player is
            // paused when the screen turns off.
            receiver = new PlayerReceiver();
            if (!mReceiverTag){
                mReceiverTag = true;
                //设置监听的网络类型
                IntentFilter filter = new IntentFilter();
                //wifi开启状态
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                //连接state改变
                filter.addAction("android.net.wifi.STATE_CHANGE");
                //连接状态改变
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                //屏幕唤醒
                filter.addAction(Intent.ACTION_SCREEN_ON);
                //屏幕锁屏
                filter.addAction(Intent.ACTION_SCREEN_OFF);

                //屏幕锁屏之后暂停视频
                receiver.setScreenStatusListener(new ScreenStatusController.ScreenStatusListener() {
                    @Override
                    public void onScreenOn() {
                    }

                    @Override
                    public void onScreenOff() {
                        mVideoView.pause();
                    }
                });



                //注册广播接受者
                registerReceiver(receiver, filter);
            }


            // Listeners are attached before the request goes out. The response is handled only
            // after onCreate returns, so the dialog shown last is always up before INITDATA hides
            // it.
            regEvent(true);
            initData();
            initListener();
            // Paired with the unregister call in onDestroy; the three @Subscribe methods receive
            // events on the main thread.
            EventBus.getDefault().register(this);
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Wires the player's control bar. Next plays the following lesson. The two more buttons toggle
     * the lesson menu and the quality panel, but only in full screen, each closing the other
     * first. Locking the screen hides both panels.
     */
    private void initListener(){
        mVideoView.setNextOnclickListener(new AliyunVodPlayerView.NextOnclickListener() {
            @Override
            public void next() {
                playNextVideo();
            }
        });
        mVideoView.setOnShowMoreClickListener(new ControlView.OnShowMoreClickListener() {
            @Override
            public void showMore() {

                if(lessviewLinearLayout.getVisibility() == View.VISIBLE){
                    lessviewLinearLayout.setVisibility(View.GONE);

                }
                // In small mode the lesson list is visible below the player, so the overlay menu
                // is toggled only in full screen.
                if(mVideoView.getScreenMode()==AliyunScreenMode.Full) {
                    if (expandableListMenuView.getVisibility() == View.GONE) {
                        expandableListMenuView.setVisibility(View.VISIBLE);
                    } else {
                        expandableListMenuView.setVisibility(View.GONE);
                    }
                   }
            }


        });
        /**
         * 控制条 显示状态监听
         */
        mVideoView.setControlViewStateListener(new ControlView.ControlViewStateListener() {
            @Override
            public void show() {

            }

            // When the control bar hides while an overlay panel is open, the panel is closed and
            // the bar shown again, so the bar and panels do not drop out of sync.
            @Override
            public void hide() {
                if(expandableListMenuView.getVisibility()==View.VISIBLE){
                    mVideoView.showControlView();
                     expandableListMenuView.setVisibility(View.GONE);
                }
                if(lessviewLinearLayout.getVisibility() == View.VISIBLE){
                    mVideoView.showControlView();
                    lessviewLinearLayout.setVisibility(View.GONE);
                }
            }
        });
        // Quality change results are only logged.
        mVideoView.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String finalQuality) {
                Log.e("================", finalQuality);
            }

            @Override
            public void onChangeQualityFail(int code, String msg) {
                Log.e("================",code+" . "+msg);
            }
        });
        mVideoView.setOnShowVideoModelClickListener(new ControlView.OnShowVideoModelClickListener() {
            @Override
            public void showVideoMore() {
                if(expandableListMenuView.getVisibility()==View.VISIBLE) {
                    expandableListMenuView.setVisibility(View.GONE);
                }
                if(mVideoView.getScreenMode()==AliyunScreenMode.Full) {
                    if (lessviewLinearLayout.getVisibility() == View.GONE) {
                        lessviewLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        lessviewLinearLayout.setVisibility(View.GONE);
                    }
                }

            }
        });
        mVideoView.setOnScreenLockClickListener(new ControlView.OnScreenLockClickListener() {
            @Override
            public void onClick() {
                lessviewLinearLayout.setVisibility(View.GONE);
                expandableListMenuView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * One switch adds or removes this activity as listener on the receiver, buttons and menu;
     * onCreate passes true and onDestroy false.
     */
    private void regEvent(boolean isReg){
        try {
            if (receiver != null) {
                receiver.setOnNetChangeLisitener(isReg ? this : null);
            }
            if (manage_btn != null) {
                manage_btn.setOnClickListener(isReg ? this : null);
            }
            if (lesson_back_btn != null) {
                lesson_back_btn.setOnClickListener(isReg ? this : null);
            }
            if (expandableListMenuView != null) {
                expandableListMenuView.setOnChildClickListener(isReg ? this : null);
                expandableListMenuView.setOnChildClickListener(isReg ? this : null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posted to the layout so it runs after measuring. The height is screen width times videoRate,
     * so a 1080-pixel-wide screen gives 1080 × 9/16 = 607 pixels at full width. The top bar is
     * shown only when not in full screen.
     */
    private void setVideoAreaSize() {
        mVideoLayout.post(new Runnable() {
            public void run() {
                int width = mVideoLayout.getWidth();
                cachedHeight = (int)(getWidth() * videoRate);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.requestFocus();
                if (!mIsFullScreen) {

                    rl_v_top_bar.setVisibility(View.VISIBLE);
                } else {
                    rl_v_top_bar.setVisibility(View.GONE);

                }
                if (adapter != null) {
                    adapter.setScreenModel(LessonAdapter.ScreenModel.SMALL);
                }
            }
        });
    }

    /**
     * Last computed player height, written by both sizing methods.
     */
    private int cachedHeight;
    /**
     * Height-to-width ratio of a 16:9 picture.
     */
    float videoRate = 9 / 16f;
    /**
     * Fits a 16:9 area into the whole screen. On a 2340 × 1080 landscape screen the width-based
     * height 1316 exceeds 1080, so the height becomes 1080 and the width 1080 / 0.5625 = 1920,
     * leaving bars at the sides.
     */
    private void setVideoAreaSizeToFull() {
        mVideoLayout.post(new Runnable() {
            public void run() {
                int realWidth = getWidth();
                int screenWidth = getWidth();
                int screenHeight = getHeight();
                cachedHeight = (int)(screenWidth *  videoRate);
                logger.info("before cachedWidth" + cachedHeight +"cachedHeight:"+ realWidth);
                if (cachedHeight > screenHeight) {
                    cachedHeight = screenHeight;
                    realWidth = (int)(cachedHeight /   videoRate);
                }

                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = realWidth;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.requestFocus();
                rl_v_top_bar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取屏幕高度
     * @return
     */
    @SuppressWarnings("deprecation")
    private int getHeight(){
        // Size of the default display in its current orientation; getWidth works the same way.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }
    /**
     * 获取屏幕宽度
     * @return
     */
    @SuppressWarnings("deprecation")
    private int getWidth(){
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    // 这里是控制页面上导航栏的按钮事件
    @Override
    public void onClick(View v) {
        // The sticky post keeps the ManageEvent with dblist available, so DownManageActivity can
        // receive it after it starts and registers.
        if (v == manage_btn) {
            EventBus.getDefault().postSticky(new ManageEvent(dblist));
            Intent intent = new Intent(LessonActity.this, DownManageActivity.class);
            LessonActity.this.startActivity(intent);
        }
        if(v == lesson_back_btn){
            LessonActity.this.finish();
        }
    }
    @Override
    public void onBackPressed() {
        // In full screen, Back first returns to small mode and resizes the area; only in small
        // mode does it leave the activity.
        if (mVideoView.getScreenMode() == AliyunScreenMode.Full) {
            mVideoView.changeScreenMode(AliyunScreenMode.Small);
            setVideoAreaSize();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // The top bar is hidden when a lesson is picked from the overlay menu; returning true
        // marks the click as handled.
        rl_v_top_bar.setVisibility(View.GONE);
        playVideo(groupPosition, childPosition);
        return true;
    }

    /**
     * Requests the lesson list for gid with the access token. Both callbacks only post a Message,
     * so handleMessage does the UI work on the main thread whatever thread HttpUtil calls back on.
     */
    private void initData() {
        String url = "https://api.example/app/v1/getlessonlistMini?access_token="+ accessToken +"&infoId=";
        // 不在日志中输出 access_token
        Log.i("initData","https://api.example/app/v1/getlessonlistMini?access_token=***&infoId=");
        HttpUtil.getMyLession(url,gid,new HttpUtil.HttpCallbackListener() {
            @Override
            public void Finish(String response) {
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = INITDATA;
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void Error(Exception e) {
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = INITDATAREEOR;
                    handler.sendMessage(msg);
                }
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeleteRefresh(DeleteRefreshEvent event){
        refreshState();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QuitDownLoadEvent(QuitDownLoadEvent event){
        // Lets the menu adapter drop the stopped download with this id.
        if(adapter!=null){
            adapter.quitDownLoad(event.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DoneDownLoadEvent(DoneDownLoadEvent event){
        // If the download that just finished is the video now playing, the quality button is
        // hidden. The null check never fires before the first play, because equals with null
        // returns false.
        if(event.getId().equals(currentPlayVideoId)){
            mVideoView.setHideVideoModelButton(true);//清晰度模式设置不显示
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordHistory = false;
        singleThreadExecutor.shutdownNow();
        mVideoView.onDestroy();
        try {
            if (currentPlayState && new File(currentUrl).exists()) {
                FileEncryptAndDecrypt.encryption(currentUrl, 30);
            }
            regEvent(false);
            if (mReceiverTag){
                mReceiverTag = false;
                receiver.setOnNetChangeLisitener(null);
                unregisterReceiver(receiver);
            }
            if(fileService !=null){
                fileService.closeDB();
            }
            if(adapter != null) {
                adapter.onDestory();
            }
            if (lessonFragmentAdapter != null) {
                lessonFragmentAdapter = null;
            }
            if (fragmentList != null) {
                fragmentList = null;
            }
            EventBus.getDefault().unregister(this);
            singleThreadExecutor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void getNetworkInfo(boolean isAvailable) {
    }

    @Override
    public void connetcType(int connectType) {
        // Type 0 makes the adapter show its type-0 alert; other values are ignored.
        if(connectType == 0 && adapter !=null){
            adapter.showAlertType(0);
        }
    }
    @Override
    public void refresh() {
       refreshState();
    }

    /**
     * Collapsing and then expanding group 0 makes the lesson list and the menu redraw their rows
     * with the changed download states.
     */
    private void refreshState(){
        if(lessonFragment != null) {
            lessonFragment.refresh();
        }
        if(expandableListMenuView!=null){
            expandableListMenuView.collapseGroup(0);
            expandableListMenuView.expandGroup(0);
        }
    }
    /**
     * Linear search by id that returns the first match or -1 for none, including an empty list.
     */
    private int  getPos(List<DownLoadBean> list,String id){
        int pos = -1;
        if(list.size()>0){
            for(int i=0;i<list.size();i++){
                if(list.get(i).getId().equals(id)){
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    @Override
    public void toFull() {
        mIsFullScreen = true;
        lessonView.setVisibility(View.GONE);//只显示播放器

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVideoAreaSizeToFull();
    }

    @Override
    public void toSmall() {
        mIsFullScreen = false;
        lessonView.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        expandableListMenuView.setVisibility(View.GONE);
        lessviewLinearLayout.setVisibility(View.GONE);
        setVideoAreaSize();
    }

    /**
     * Counts progress ticks between uploads in getbftime.
     */
    int count=0;
    /**
     * Runs on a new thread each tick. It skips positions below 1 and writes the position for vid
     * to DbHelper every time. When count passes 10 it resets and uploads the position divided by
     * 1000, so an upload goes out on every eleventh tick, about every 11 seconds.
     */
    public void getbftime(){
       new Thread(new Runnable() {
          public void run() {
                    try {
                        int position = mVideoView.getCurrentPosition();
                        if(position<1){
                            return;
                        }
                        DbHelper dbHelper=new DbHelper(LessonActity.this);
                        dbHelper.SetVoideChedule(vid,position);
                        logger.info("记录视频时间："+position);
                        count++;
                        if(count>10){
                            count=0;
                        HttpUtil.UpdateVideoLog(uid,vid, position/1000,new HttpUtil.HttpCallbackListener() {
                                 @Override
                                 public void Finish(final String response) {
                                 }
                                 @Override
                                 public void Error(Exception e) {
                                 }
                             });}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            }
       }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordHistory = false;
        mPausedPlaying = mVideoView != null && mVideoView.isPlaying();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }

    }
    @Override
    protected void onStop() {
        super.onStop();
        recordHistory = false;
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        recordHistory = true;
        singleThreadExecutor.execute(new ThreadShow());
        if (mVideoView != null && mPausedPlaying) {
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
        // Restores the position saved in onSaveInstanceState; onRestart seeks to it.
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
    }
    /**
     * Sets a local file path or an online URL, with its title, as the player's source; it does not
     * start playback, which playVideo() does.
     */
    public void setCurrentPlayUrl(String title,String currentUrl){
        AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
        alsb.setSource(currentUrl);
        alsb.setTitle(title);
        AliyunLocalSource localSource = alsb.build();
        mVideoView.setLocalSource(localSource);
    }

    @Override
    public void onLessonChildClick(int groupPosition, int childPosition) {
        playVideo(groupPosition,childPosition);
    }

    /**
     * Requests handouts for the current video only after one has been chosen (vid not 0). It runs
     * each time the handout tab is selected, so switching videos and coming back reloads it.
     */
    private void initLessonHandout() {
        if (vid != 0) {
            // 不在日志中输出 access_token
            Log.i("initLessonHandout",
                    String.format("https://api.example/app/v1/listLessonNotes?access_token=%s&videoId=%s",
                    "***", vid));
            HttpUtil.getLessonHandout("https://api.example/app/v1/listLessonNotes?access_token=%s&videoId=%s",
                    accessToken,vid,new HttpUtil.HttpCallbackListener() {
                        @Override
                        public void Finish(String response) {
                            Message msg = new Message();
                            msg.what = INIT_HANDOUT_DATA;
                            msg.obj = response;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void Error(Exception e) {
                            Message msg = new Message();
                            msg.what = INIT_HANDOUT_DATA_REEOR;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    });
        }

    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 1 is the handout tab, following the order of titleList.
        if (tab.getPosition() == 1) {
            initLessonHandout();
        }
    }
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}
    @Override
    public void onTabReselected(TabLayout.Tab tab) {}
    /**
     * Static and holding only a weak reference, so the player's callback keeps no strong link to
     * the activity; once the activity is collected the callback is ignored.
     */
    private static class MyFrameInfoListener implements IAliyunVodPlayer.OnFirstFrameStartListener {
        private WeakReference<LessonActity> activityWeakReference;
        public MyFrameInfoListener(LessonActity activity) {
            activityWeakReference = new WeakReference<LessonActity>(activity);
        }
        @Override
        public void onFirstFrameStart() {
            LessonActity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onFirstFrameStart();
            }
        }
    }
    /**
     * Main switch to a lesson. Choosing the same indices again only shows a toast; isFirstPlay
     * lets the initial 0, 0 through. Otherwise it stops progress recording, resets the player and
     * encrypts any local file still playing. It then looks up the clicked id among all downloads:
     * an existing file is decoded and played locally, a missing file has its records removed, and
     * anything else plays from the lesson's URL with a quality panel. Finally it saves the id for
     * resuming and highlights the menu row.
     */
    private void playVideo(int groupPosition,int childPosition){
        if(!isFirstPlay && currentGroupIndex == groupPosition && childPosition == currentIndex){
            Toast.makeText(this,"当前正在播放此视频",Toast.LENGTH_SHORT).show();
        }else{
            currentGroupIndex = groupPosition;
            if(lessonFragment!=null){
                lessonFragment.onRefreshExpandableListViewExpandGroup(currentGroupIndex);
            }

            currentIndex = childPosition;
            expandableListMenuView.setVisibility(View.GONE);
            // Stops the running ThreadShow; onFirstFrameStart starts a new loop once the new video
            // shows.
            recordHistory = false;
            if (isFirstPlay) {
                isFirstPlay = false;
            }
            mVideoView.reset();
            String clickid = null;
            try {
                boolean isdownload = false;
                int pos =-1;
                List<DownLoadBean> downedlist=null;
                // The previous local file is passed to encryption before the player moves to
                // another file.
                if (currentPlayState && new File(currentUrl).exists()) {
                    FileEncryptAndDecrypt.encryption(currentUrl, 30);
                    currentPlayState = false;
                }
                if (list != null) {
                    clickid = list.getJSONObject(groupPosition).getJSONArray("ChildrenList")
                            .getJSONObject(childPosition).getString("Id");
                    // getDownList covers every download, not only this course, so pos indexes
                    // downedlist and not dblist.
                    downedlist=fileService.getDownList();
                    if(downedlist.size()>0){
                        for(int i = 0;i<downedlist.size();i++){
                            if(clickid.equals(downedlist.get(i).getId())){
                                isdownload = true;
                                pos = i;
                                break;
                            }
                        }
                    }
                }
                if(isdownload) { //判断是否已下载
                    final String savePath = downedlist.get(pos).getSavepath();
                    final String fileName = downedlist.get(pos).getFilename();
                    final String VIDEO_URL = savePath + "/" + fileName;
                    File file = new File(VIDEO_URL);
                    if (file.exists()) {
                        mVideoView.setHideVideoModelButton(true);//清晰度模式设置不显示
                        if(expandableListVideoModelView != null){
                        }
                        if (mainVedioLayout != null && !mIsFullScreen) {
                            mainVedioLayout.setVisibility(View.VISIBLE);
                            setVideoAreaSize();
                        }
                        // vid comes from the download record, whose id equals clickid because of
                        // the match above.
                        vid = Integer.parseInt(downedlist.get(pos).getId());
                        // Saved progress is read into lastplaytime here and applied by
                        // onFirstFrameStart after the first frame.
                        lastplaytime =new DbHelper(LessonActity.this).GetVoideChedule(vid);
                        String key = new DbHelper(this).GetVoideKey(fileName);
                        if (key.length() > 20) {
                            FileEncryptAndDecrypt.decode(VIDEO_URL, key);
                        }
                        if (mVideoView != null) {
                            setCurrentPlayUrl(list.getJSONObject(groupPosition).getJSONArray("ChildrenList")
                                    .getJSONObject(childPosition).getString("Name"), VIDEO_URL);
                            playVideo();
                        }
                        currentPlayState = true;
                        currentUrl = VIDEO_URL;
                       }else{// 文件不存在时清理数据库中保存的该文件key
                        Toast.makeText(this, "该视频已丢失，请重新下载", Toast.LENGTH_LONG).show();
                           // dblist index is looked up again by id, because it differs from pos in
                           // downedlist; -1 means this course's list has no such entry.
                           int index = getPos(dblist,downedlist.get(pos).getId());
                        if(index!=-1) {
                            DbHelper  dbHelper= new DbHelper(this);
                            dbHelper.deleteVoidkey(dblist.get(index).getFilename());
                            dblist.get(index).setDowntype(0);//修改课程列表状态
                            refreshState();
                        }
                        if(fileService != null){
                            fileService.deleteById(downedlist.get(pos).getId());
                        }

                    }
                }else{
                    /**点击直接点击视频在线数据列表里面的数据*/
                    final String videoTitleName = list.getJSONObject(groupPosition).getJSONArray("ChildrenList")
                            .getJSONObject(childPosition).getString("Name");

                    if(expandableListVideoModelView != null){
                        mVideoView.setHideVideoModelButton(false);
                        boolean isInit = false;
                        // An adapter already on the panel means a previous video set it up, so the
                        // new adapter is reset to row 0 through initListView.
                        if(expandableListVideoModelView.getAdapter() != null){
                            isInit = true;
                            videoModelListAdapter = null;
                        }
                        videoModelListAdapter =
                                new VideoModelListAdapter(
                                        this,
                                        mVideoView,
                                        list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getJSONArray("VideoModel"),
                                        groupPosition,
                                        childPosition
                                        );
                        expandableListVideoModelView.setAdapter(videoModelListAdapter);

                        videoModelListAdapter.initCurrPosition();
                        if (isInit){
                            videoModelListAdapter.initListView(expandableListVideoModelView,0);
                        }
                        videoModelListAdapter.setOnItemClickLitener(new VideoModelListAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(int position,String videoUrl,String detailModeType) {
                                Log.e("chuangVideoModel","url: "+detailModeType+", "+ videoUrl);
                                Message msg = new Message();
                                msg.what =SEND_TOAST;
                                msg.obj = "正在为你切换 '"+detailModeType+"'画面";
                                handler.sendMessage(msg);

                                videoModelListAdapter.flshCurrPosistion(position);
                                videoModelListAdapter.notifyDataSetChanged();
                                mVideoView.setCurrVideoModel(detailModeType); // 回显播放的那个清晰度

                                setCurrentPlayUrl(videoTitleName,videoUrl);
                                playVideo();
                                mVideoView.seekTo(new DbHelper(LessonActity.this).GetVoideChedule(vid));

                                msg = new Message();
                                msg.obj = "清晰度切换完成";
                                msg.what =SEND_TOAST;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onItemLongClick(View view, int position,String url) {
                            }
                        });
                    }

                    if (mainVedioLayout != null && !mIsFullScreen) {
                        mainVedioLayout.setVisibility(View.VISIBLE);
                        setVideoAreaSize();
                    }

                    // A non-numeric "Id" throws here and the catch below ends the method, so the
                    // video does not start and the preference is not saved.
                    vid = Integer.parseInt(clickid);
                    final String VIDEO_URL = list.getJSONObject(groupPosition).getJSONArray("ChildrenList")
                            .getJSONObject(childPosition).getString("Url");
                    lastplaytime =new DbHelper(LessonActity.this).GetVoideChedule(vid);
                    if (mVideoView != null) {
                        setCurrentPlayUrl(videoTitleName, VIDEO_URL);
                        playVideo();
                    }
                    // An online URL is never passed to encryption on the next switch or in
                    // onDestroy.
                    currentPlayState = false;
                    currentUrl = VIDEO_URL;
                    Toast.makeText(this, "在线播放可能会出现卡顿，建议您下载后观看", Toast.LENGTH_LONG).show();
                   }

                // Saved under this course's key for findLastPlay on the next load; clickid is null
                // if list was never loaded.
                SharedPreferencesUtil.saveData(this, historyLastPlayKey, clickid);

                 if (adapter != null) {
                     adapter.selectItem(groupPosition, childPosition);
                 }

                 // Compared with DoneDownLoadEvent ids to hide the quality button when the playing
                 // video finishes downloading.
                 currentPlayVideoId = clickid;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Steps to the next child in the same group, or to child 0 of the next group. For example, at
     * child 2 of a 3-child group 0, the next is group 1, child 0. At the last child of the last
     * group it shows a toast and returns.
     */
    public void playNextVideo() {
        int nextChildIndex ;
        int nextGroupIndex;
        JSONArray childList = list.getJSONObject(currentGroupIndex).getJSONArray("ChildrenList");
       nextGroupIndex=currentGroupIndex;
        if (currentIndex < (childList.size() - 1)) {
            nextChildIndex = currentIndex + 1;
        } else  {
            if(currentGroupIndex < (list.size() - 1)){
                nextGroupIndex = currentGroupIndex + 1;
                nextChildIndex = 0;
            }else{
             Toast.makeText(this,"已经是最后一个视频了",Toast.LENGTH_LONG).show();
             return;
            }
        }
        playVideo( nextGroupIndex,nextChildIndex);
    }

    /**
     * Overload that starts the source last set by setCurrentPlayUrl and turns on autoplay.
     */
    public void playVideo() {
        mVideoView.setAutoPlay(true);
        mVideoView.start();
    }
    private void findLastPlay(){
        // An empty default means no lesson has been saved for this course, so the search is
        // skipped.
        String lastPlayIdValue = SharedPreferencesUtil.getData(LessonActity.this, historyLastPlayKey, "").toString();
        if (!"".equals(lastPlayIdValue)) {
            // The label lets the break leave both loops at the first matching child; with no match
            // currentGroupIndex and currentIndex are left as they were.
            childl:
            for (int i = 0; i< list.size(); i++) {
                JSONObject childInfo = list.getJSONObject(i);
                JSONArray childList = childInfo.getJSONArray("ChildrenList");
                String id = "";
                for (int j = 0; j < childList.size(); j++) {
                    id = childList.getJSONObject(j).getString("Id");
                    if (lastPlayIdValue.equals(id)) {
                        Toast.makeText(this, "继续播放：" + childInfo.getString("Name") + " : " + childList.getJSONObject(j).getString("Name"),
                                Toast.LENGTH_LONG).show();
                        currentGroupIndex = i;
                        currentIndex = j;
                        break childl;
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the top activity of the most recent running task has the given class
     * name; a null context or empty name gives false.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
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
     * 首帧显示监听，一般用于更新相应的UI
     */
    private void onFirstFrameStart() {
        if(lastplaytime>0) {
            logger.info("onFirstFrameStart");
            mVideoView.seekTo(lastplaytime);
            lastplaytime=0;
        }
        recordHistory = true;
        singleThreadExecutor.execute(new ThreadShow());
    }

    /**
     * Loops while recordHistory is true, sleeping 1000 ms and then sending message 10. The flag is
     * checked only before each sleep, so one more tick can arrive after it is cleared. An
     * interrupt is caught, and the loop goes on to check the flag.
     */
    class ThreadShow implements Runnable {
        @Override
        public void run() {
            while (recordHistory) {
                try {
                    Thread.sleep(1000);
                    // A fresh Message on each pass, because a Message already sent to the queue
                    // cannot be sent again.
                    Message message = new Message();
                    message.what = 10;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
