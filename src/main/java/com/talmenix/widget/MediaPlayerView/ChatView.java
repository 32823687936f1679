/*
 * Vertical chat feed that inflates talkviewlayout and attaches its RecyclerView to a
 * ChatViewAdapter built on this view's own mDatas list. addChatItem appends incoming WebSocketMsg
 * items. The adapter holds the same list object, so each change to mDatas is paired with the
 * matching notify call. After onDestory the list is null and addChatItem does nothing.
 */
package com.talmenix.widget.MediaPlayerView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talmenix.websocket.model.WebSocketMsg;
import com.welvoza.zyysks.R;

import java.util.ArrayList;
import java.util.List;

public class ChatView extends LinearLayout implements ChatViewAdapter.OnRecyclerViewItemClickListener {
    private static String TAG = "TestTalkView";
    private Context context;
    private RecyclerView recyclerView;
    private ChatViewAdapter adapter;
    private List<WebSocketMsg> mDatas;
    private int num;

    public ChatView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ChatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        try{
        mDatas = new ArrayList<>();
        setOrientation(VERTICAL);
        removeAllViews();
        // With a null root the inflated layout's own layout params are dropped, so addView
        // supplies MATCH_PARENT for both dimensions.
        View view = LayoutInflater.from(context).inflate(R.layout.talkviewlayout, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerviewid);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ChatViewAdapter(context, mDatas);
        adapter.setOnRecyclerViewItemLisitener(this);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most 50 entries. At 50, index 0 is removed and the new message is appended, so the
     * size stays 50, the insert is reported at 49 and the list scrolls to the newest row.
     */
    public void addChatItem(WebSocketMsg webSocketMsg) {
        if (mDatas != null) {
            // 最多保留50条，超出时移除最早的一条
            if (mDatas.size() >= 50) {
                mDatas.remove(0);
                adapter.notifyItemRemoved(0);
                mDatas.add(mDatas.size(), webSocketMsg);
                adapter.notifyItemInserted(mDatas.size() - 1);
                recyclerView.scrollToPosition(mDatas.size() - 1);
            } else {
                mDatas.add(mDatas.size(), webSocketMsg);
                adapter.notifyItemInserted(mDatas.size() - 1);
                recyclerView.scrollToPosition(mDatas.size() - 1);
            }
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        Log.e(TAG, "onItemclick" + position);
    }

    @Override
    public void onItemLongClick(View View, int position) {
        Log.e(TAG, "onItemLongClick" + position);
    }
    /**
     * Clears only this view's references. The adapter still holds the old list object.
     */
    public void onDestory() {
        mDatas = null;
        recyclerView = null;
    }
}
