/*
 * Wraps an Aliyun VOD player with a live chat overlay: a chat list, a tool bar, an emoji-capable
 * input box and a WebSocket client that carries comments, room joins, rewards, viewer counts and
 * moderation events. Both constructors inflate the layout and wire listeners in initView, then
 * link player state to the play and pause buttons. Callers then set room, user, name and URL and
 * call openWebSocket. Each WebSocket callback wraps its event in a Message for a Handler bound to
 * the constructing thread, and handleMessage applies it to the views. Tool bar clicks, the send
 * and emoji buttons, taps and the back key switch between the input panel and the tool bar,
 * keeping the keyboard and fullscreen flag in step.
 */
package com.talmenix.widget.MediaPlayerView;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.talmenix.websocket.WebSocketClient;
import com.talmenix.websocket.WebSocketUrlConfig;
import com.talmenix.websocket.YTKWebSocketListener;
import com.talmenix.websocket.model.WebSocketAddRoom;
import com.talmenix.websocket.model.WebSocketComment;
import com.talmenix.websocket.model.WebSocketReward;
import com.talmenix.widget.MediaPlayerView.MQTT.Zd_dialog;
import com.welvoza.zyysks.R;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconGridView;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.List;

/**
 * One instance serves as listener for clicks, touches, focus, emoji picks, handler messages,
 * dialog answers, tool bar events and socket events; onClick tells click sources apart by
 * comparing the view reference against the stored buttons.
 */
public class MediaPlayerView extends LinearLayout implements View.OnTouchListener, View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,View.OnFocusChangeListener,Handler.Callback,Zd_dialog.OnZDAnswerLisitener,ToolView.OnToolViewLisitener,YTKWebSocketListener{
    public static final String TAG = "MediaPlayerView";
    private AliyunVodPlayerView aliyunVodPlayerView;
    private ImageButton alivcPause = null;
    private ImageButton alivcStart = null;
    private Context context;
    private LinearLayout rootView;
    private View view;
    private RelativeLayout chatedit_layout;
    /**
     * Written only by the global layout listener while the keyboard is judged open; it equals
     * screenHeight minus softHeight, which is the bottom edge of the visible frame.
     */
    private int keyboardHeight=0;
    private EmojiconGridView emojiconsView;
    /**
     * Flipped on each emoji button press; true means the emoji grid is shown in place of the soft
     * keyboard.
     */
    private boolean isSHOWEMOJI=false;
    private EmojiconEditText ed_chat;
    private Button btn_send;
    private Button btn_icon;
    private RelativeLayout emoji_rellayout;
    private ChatView chatView;
    private ToolView toolView;
    /**
     * Last state chosen with the danmaku button; onClickHideBtn checks it so un-hiding the tool
     * bar does not bring the chat list back when the user hid it on purpose.
     */
    private boolean isHIDEDM=false;
    private Zd_dialog dialog;
    private Handler handler;
    /**
     * Built in initView while roomId, userID and userName still hold their default values; the
     * three setters below push the real values into it.
     */
    private WebSocketClient webSocketClient;
    public String URL;
    private int roomId;
    private String userID;
    private String userName;
    //聊天布局
    private ConstraintLayout chat_rellayout;
    /**
     * Message codes for handleMessage; they differ from each other and from the literal codes 100,
     * 200 and 201 handled there, so every case stays distinct.
     */
    private final int MSG_COMMENT=0x00ffffff;
    private final int MSG_ADD_ROOM=0x00fffff0;
    private final int MSG_REWARD=0x00fffff1;
    private final int MSG_TOAST=0x00fffff2;
    private final int MSG_PULLED_BLACK_LIST=0x00fffff3;
    private final int MSG_CANCEL_BLACK_LIST=0x00fffff4;
    private final int MSG_NOT_TALK=0x00fffff5;
    private final int MSG_CANCEL_NOT_TALK=0x00fffff6;
    private final int MSG_ANYONE_NOT_TALK=0x00fffff7;
    private final int MSG_CANCEL_ANYONE_NOT_TALK=0x00fffff8;
    private final int MSG_NUM_CHANGE=0x00fffff9;
    private OnMediaPlayerBackBtnListener listener;
    private TextView btn_back;
    /**
     * 退出播放按钮
     */
    private Button close_img_btn;
    /**
     * initView must run first, because intiAliyunVodPlayerView uses the player view and both
     * buttons that initView looks up.
     */
    public MediaPlayerView(Context context) {
        super(context);
        this.context = context;
        initView();
        intiAliyunVodPlayerView();
    }
    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        intiAliyunVodPlayerView();
    }
    /**
     * Needs webSocketClient from initView; the client started with default values, so these
     * setters are how the real room, user and name reach it.
     */
    public void setRoomId(int roomId)
    {
        this.roomId = roomId;
        webSocketClient.setRoomId(roomId);
    }
    public void setUserID(String userID)
    {
        this.userID = userID;
        webSocketClient.setUserId(userID);
    }
    public void setUserName(String userName)
    {
           this.userName = userName;
           webSocketClient.setName(userName);
    }
    /**
     * Wraps the URL in a local source with a fixed title and hands it to the player; whether
     * playback starts at once depends on setAutoPlay.
     */
    public void setUrl(String url)
    {
        this.URL = url;
        AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
        alsb.setSource(url);
        alsb.setTitle("直播");
        AliyunLocalSource localSource = alsb.build();
        aliyunVodPlayerView.setLocalSource(localSource);
    }
    public void setAutoPlay(boolean autoPlay)
    {
        aliyunVodPlayerView.setAutoPlay(autoPlay);
    }
    /**
     * Everything runs inside one try block, so if any step throws, the remaining steps are skipped
     * and the fields they would set stay null.
     */
    private void initView()
    {
        try {
            // Handler(Callback) binds to the looper of the thread running the constructor, so
            // socket events posted from other threads are handled there.
            handler = new Handler(this);
            this.setOrientation(LinearLayout.VERTICAL);
            this.removeAllViews();
            rootView = (LinearLayout) getRootView();
            // Inflated with no parent, then added with MATCH_PARENT in both directions so the
            // layout fills this view.
            view = LayoutInflater.from(context).inflate(R.layout.mediaplayerlayout, null);
            this.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            aliyunVodPlayerView = (AliyunVodPlayerView) view.findViewById(R.id.aliyunVodPlayerView);
            aliyunVodPlayerView.setOnSingleTapListener(new AliyunVodPlayerView.OnSingleTapListener() {
                @Override
                public void onSingleTap() {
                    // A single tap on the video collapses the input panel and keyboard.
                    hideChatEdit();
                }
            });
            btn_back = (TextView) view.findViewById(R.id.btn_back);
            btn_back.setOnClickListener(this);
            if(chatView==null) {
                chatView = (ChatView) view.findViewById(R.id.talkviewid);
            }
            if(toolView==null)
            {
                toolView = (ToolView) view.findViewById(R.id.toolviewid);
            }
            toolView.setToolViewLisitener(this);
            chatedit_layout = view.findViewById(R.id.chat_layout_id);
            chat_rellayout=view.findViewById(R.id.chat_rellayout);
            emoji_rellayout=view.findViewById(R.id.emoji_rellayout);
            ed_chat = (EmojiconEditText) view.findViewById(R.id.ed_talk_id);
            ed_chat.setOnFocusChangeListener(this);
            ed_chat.setOnClickListener(this);
            btn_send = (Button)view.findViewById(R.id.send_btn_id);
            btn_send.setOnClickListener(this);
            btn_icon = (Button) view.findViewById(R.id.icon_btn_id);
            btn_icon.setOnClickListener(this);
            emojiconsView=view.findViewById(R.id.emojicons_view);
            // Fills the emoji grid and routes picks to onEmojiconClicked, which inserts them into
            // ed_chat.
            emojiconsView.setEmojiData(6, Emojicon.getEmojicons(6), false);
            emojiconsView.setOnEmojiconClickedListener(this);
            alivcPause = (ImageButton) view.findViewById(R.id.alivc_pause);
            alivcPause.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    aliyunVodPlayerView.pause();
                }
            });
            alivcStart = (ImageButton) view.findViewById(R.id.alivc_play);
            alivcStart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    aliyunVodPlayerView.start();
                }
            });
            //获取整个的布局
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rt = new Rect();
                    //获取root在窗体的可视区域
                    rootView.getWindowVisibleDisplayFrame(rt);
                    //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                    int screenHeight = rootView.getRootView().getHeight();
                    // Example: screen height 1920 and visible bottom 1100 give softHeight 820,
                    // which is over 100, so the root scrolls up by 820 and keyboardHeight becomes
                    // 1100.
                    int softHeight = screenHeight - rt.bottom;
                    //若不可视区域高度大于100，则键盘显示
                    if (softHeight > 100) {
                        rootView.scrollTo(0,softHeight);
                        keyboardHeight=screenHeight-softHeight;
                    } else {
                        rootView.scrollTo(0,0);
                    }
                }
            });

            webSocketClient = new WebSocketClient(WebSocketUrlConfig.URL,userID,userName,roomId);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 初始化
     */
    public void intiAliyunVodPlayerView()
    {
        // Start and stop hide both buttons, while pause shows only the play button, so the only
        // overlay control shown in these states is the one that resumes.
        aliyunVodPlayerView.addPlayerStateChangeListener(
                new AliyunVodPlayerView.PlayerStateChangeListener() {
                    @Override
                    public void start() {
                        alivcPause.setVisibility(View.INVISIBLE);
                        alivcStart.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void pause() {
                        alivcPause.setVisibility(View.INVISIBLE);
                        alivcStart.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void stop() {
                        alivcPause.setVisibility(View.INVISIBLE);
                        alivcStart.setVisibility(View.INVISIBLE);
                    }
                });

    }
    public void openWebSocket()
    {
        // The connection is opened first and this view is registered as listener right after;
        // events then come back through the callbacks at the end of the class.
        webSocketClient.openConnection();
        webSocketClient.addYTKListener(this);
    }
    @Override
    public void onClickHideBtn(View view,boolean isHideFLAG) {
        if(isHideFLAG)
        {
            if(chatView.getVisibility()==VISIBLE)
            {
                chatView.setVisibility(GONE);
            }
        }else {
            if(!isHIDEDM)
            {
                chatView.setVisibility(VISIBLE);
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideChatEdit();
        // Returning false leaves the touch unconsumed, so other handlers still receive it after
        // the input panel closes.
        return false;
    }
    /**
     * Shared by video taps, touches and the back key; it closes the keyboard, restores fullscreen,
     * hides the input and emoji panels and shows the tool bar again.
     */
    private  void hideChatEdit(){
        closeKyeBoard();
        this.setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN);
        chatedit_layout.setVisibility(GONE);
        toolView.setVisibility(VISIBLE);
        if(chatedit_layout.getVisibility()==VISIBLE)
        {
            chatedit_layout.setVisibility(GONE);
        }
        if(chat_rellayout.getVisibility()==VISIBLE)
        {
            chat_rellayout.setVisibility(GONE);
        }
        if(emoji_rellayout.getVisibility()==VISIBLE)
        {
            emoji_rellayout.setVisibility(GONE);
        }
        if(chatView.getVisibility()==VISIBLE)
        {
            chatView.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onClickScBtn(View view) {

    }

    @Override
    public void onClickZDBtn(View view) {
        // A new dialog is built on each press; its answer returns through getZDAnswer, which sends
        // it over the socket.
        dialog=new Zd_dialog(context);
        dialog.setZDAnswerLisitener(this);
    }

    @Override
    public void onClickDmBtn(View view,boolean isHideDM) {
        // Stored so that later onClickHideBtn calls respect this choice.
        isHIDEDM=isHideDM;
        if(isHideDM)
        {
            if(chatView!=null)
            {
                chatView.setVisibility(GONE);
            }
        }else {
            if(chatView!=null)
            {
                chatView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onClickTlBtn(View view) {
        openKeyBorad();
        if(toolView.getVisibility()==VISIBLE)
        {
            toolView.setVisibility(GONE);
        }
        if(ed_chat!=null)
        {
            ed_chat.setFocusable(true);
            ed_chat.setFocusableInTouchMode(true);
            ed_chat.requestFocus();
        }
        if(chatedit_layout.getVisibility()==GONE)
        {
            chatedit_layout.setVisibility(VISIBLE);
        }
        if(chat_rellayout.getVisibility()==GONE)
        {
            chat_rellayout.setVisibility(VISIBLE);
        }
    }
    /**
     * 打开软键盘
     */
    private void openKeyBorad() {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 关闭软键盘
     */
    private void closeKyeBoard(){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed_chat.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Send first restores the tool bar layout, then checks the text: input that is empty after
        // trimming only shows a toast, otherwise the untrimmed text is sent.
        if(v==btn_send)
        {
            this.setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN);
            closeKyeBoard();
            if(chatedit_layout.getVisibility()==VISIBLE)
            {
                chatedit_layout.setVisibility(GONE);
            }
            if(chat_rellayout.getVisibility()==VISIBLE)
            {
                chat_rellayout.setVisibility(GONE);
            }
            if(emoji_rellayout.getVisibility()==VISIBLE)
            {
                emoji_rellayout.setVisibility(GONE);
            }
            if(toolView.getVisibility()==GONE)
            {
                toolView.setVisibility(VISIBLE);
            }
            if(chatView.getVisibility()==VISIBLE)
            {
                chatView.setVisibility(VISIBLE);
            }
            if("".equals(ed_chat.getText().toString().trim()))
            {
                Toast.makeText(getContext(),"评论内容为空,取消发送",Toast.LENGTH_LONG).show();
            }else {
                send(ed_chat.getText().toString());
            }
        }else if(v==btn_icon){
            // When the grid opens the keyboard is closed, and when it closes the keyboard is
            // toggled back on, so at most one of them is shown.
            isSHOWEMOJI=!isSHOWEMOJI;
            if(isSHOWEMOJI) {
                closeKyeBoard();
                if(emoji_rellayout.getVisibility()==GONE) {
                    emoji_rellayout.setVisibility(VISIBLE);
                }
            }
            else
            {
                openKeyBorad();
                if(emoji_rellayout.getVisibility()==VISIBLE)
                {
                    emoji_rellayout.setVisibility(GONE);
                }
            }
        }else if(v==ed_chat)
        {
            if(emoji_rellayout.getVisibility()==VISIBLE)
            {
                emoji_rellayout.setVisibility(GONE);
            }
        }else if(v==btn_back)
        {
            if(listener!=null)
            {
                listener.onBackBtn();
            }
        }
    }

    /**
     * Clears the box after handing the text to the client, so the sent text must be read before
     * this call.
     */
    private void send(String message)
    {
        webSocketClient.sendMsg(message);
        ed_chat.setText("");
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
            // Sends whatever is in the input box and clears it; any exception is printed and the
            // message is dropped.
            case 100:
            {
                try {
                    webSocketClient.sendMsg(ed_chat.getText().toString());
                    ed_chat.setText("");
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case MSG_COMMENT:
            {
                // The payload type must match the code: numbers other than the three chat codes
                // would fail this cast.
                chatView.addChatItem((WebSocketComment) msg.obj);
                break;
            }
            case MSG_ADD_ROOM:
            {
                chatView.addChatItem((WebSocketAddRoom) msg.obj);
                break;
            }
            case MSG_REWARD:
            {
                chatView.addChatItem((WebSocketReward) msg.obj);
                break;
            }
            case MSG_TOAST:
            {
                Toast.makeText(getContext(),(String)msg.obj,Toast.LENGTH_LONG).show();
                break;
            }
            // Shows a toast and then leaves through the back listener, which must be set by this
            // point.
            case MSG_PULLED_BLACK_LIST:
            {
                Toast.makeText(getContext(),"你被管理员踢出了房间",Toast.LENGTH_LONG).show();
                listener.onBackBtn();
                break;
            }
            // enableTalk(false) turns off speaking on the tool bar for personal and room-wide bans
            // alike; only the personal cases show a toast when lifted.
            case MSG_NOT_TALK:
            {
                toolView.enableTalk(false);
                Toast.makeText(getContext(),"你被管理员禁言，请注意言行",Toast.LENGTH_LONG).show();
                break;
            }
            case MSG_CANCEL_NOT_TALK:
            {
                Toast.makeText(getContext(),"你被管理员解除了禁言",Toast.LENGTH_LONG).show();
                toolView.enableTalk(true);
                break;
            }
            case MSG_ANYONE_NOT_TALK:
            {
                Toast.makeText(getContext(),"当前直播间开启了全员禁言",Toast.LENGTH_LONG).show();
                toolView.enableTalk(false);
                break;
            }
            case MSG_CANCEL_ANYONE_NOT_TALK:
            {
                toolView.enableTalk(true);
                break;
            }
            // The count was boxed into an Integer by numChange and is unboxed here; the invalidate
            // is posted so the redraw runs after setNum.
            case MSG_NUM_CHANGE:
            {
                if(toolView!=null)
                {
                    toolView.setNum((int)msg.obj);
                    toolView.post(new Runnable() {
                        @Override
                        public void run() {
                            toolView.invalidate();
                        }
                    });
                }
                break;
            }
            // Codes 200 and 201 switch the tool bar's ban button on and off.
            case 200:
            {
                if(toolView!=null) {
                    toolView.setBanBtn(true);
                }
                break;
            }
            case 201:
            {
                if(toolView!=null) {
                    toolView.setBanBtn(false);
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        emojiconsView.input(ed_chat,emojicon);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
       if(v==ed_chat&&hasFocus)
       {
           if(emoji_rellayout.getVisibility()==VISIBLE)
           {
               emoji_rellayout.setVisibility(GONE);
           }
       }
    }

    @Override
    public void getZDAnswer(String answer) {
        send(answer);
        this.setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * 重新播放时调用
     */
    public void reStart() {
        aliyunVodPlayerView.start();
    }

    /**
     * 暂停
     */
    public void onPause() {
        aliyunVodPlayerView.pause();
    }

    /**
     * 回到界面
     */
    public void onResume() {
        setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN);
        aliyunVodPlayerView.onResume();
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        aliyunVodPlayerView.onDestroy();
        if(chatView!=null)
        {
            chatView.onDestory();
        }
        webSocketClient.onDestory();
    }

    /**
     * Checks whether this app's process is listed as running with foreground importance; the first
     * match returns true.
     */
    public boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        &&appProcessInfo.processName.equals(context.getApplicationInfo().processName)) {
                    Log.d(TAG, "EntryActivity isRunningForeGround");
                    return true;
                }
            }
        Log.d(TAG, "EntryActivity isRunningBackGround");
        return false;
    }

    /**
     * Implemented by the host to leave playback; used by the back button and when the user is
     * removed from the room.
     */
    public interface OnMediaPlayerBackBtnListener
    {
        public void onBackBtn();
    }
    public void setBackBtnLisitener(OnMediaPlayerBackBtnListener lisitener)
    {
        listener=lisitener;
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onToast(String msg) {
        Message message =new Message();
        message.what=MSG_TOAST;
        message.obj=msg;
        handler.sendMessage(message);
    }

    @Override
    public void onError(String errorMsg) {
        Message message =new Message();
        message.what=MSG_TOAST;
        message.obj=errorMsg;
        handler.sendMessage(message);
    }

    @Override
    public void onClosed() {

    }

    @Override
    public void comment(WebSocketComment comment) {
        Message message =new Message();
        message.what=MSG_COMMENT;
        message.obj=comment;
        handler.sendMessage(message);
    }

    @Override
    public void addRoom(WebSocketAddRoom webSocketAddRoom) {
        Message message =new Message();
        message.what=MSG_ADD_ROOM;
        message.obj=webSocketAddRoom;
        handler.sendMessage(message);
    }

    @Override
    public void reward(WebSocketReward webSocketReward) {
        Message message =new Message();
        message.what=MSG_REWARD;
        message.obj=webSocketReward;
        handler.sendMessage(message);
    }

    @Override
    public void numChange(int num) {
        Message message =new Message();
        message.what=MSG_NUM_CHANGE;
        message.obj=num;
        handler.sendMessage(message);
    }

    @Override
    public void pulledBlackList() {
        Message message=new Message();
        message.what=MSG_PULLED_BLACK_LIST;
        handler.sendMessage(message);
    }

    @Override
    public void notTalk() {
        Message message =new Message();
        message.what=MSG_NOT_TALK;
        handler.sendMessage(message);
    }

    @Override
    public void cancelNotTalk() {
        Message message =new Message();
        message.what=MSG_CANCEL_NOT_TALK;
        handler.sendMessage(message);
    }

    @Override
    public void anyOneNotTalk() {
        Message message =new Message();
        message.what=MSG_ANYONE_NOT_TALK;
        handler.sendMessage(message);
    }

    @Override
    public void cancelAnyOneNotTalk() {
        Message message =new Message();
        message.what=MSG_CANCEL_ANYONE_NOT_TALK;
        handler.sendMessage(message);
    }
    //监听返回按键，当有聊天布局时
    public boolean onBackPressed()
    {
        if(chatedit_layout.getVisibility()==VISIBLE)
        {
            Toast.makeText(getContext(),"再按一次退出播放",Toast.LENGTH_SHORT).show();
            hideChatEdit();
            return true;
        }
        return false;
    }
}
