/*
 * Lets the user pick downloaded or downloading videos and delete them in bulk. The video list
 * arrives in a sticky ManageEvent, delivered on the main thread once onCreate registers with
 * EventBus. The same list object is handed to the adapter, so select flags and removals made here
 * appear after notifyDataSetChanged. selectlist holds the beans the user ticked, kept in step with
 * each bean's select flag by onItemClick and the select-all toggle. Confirming the dialog removes
 * each ticked item's file, FileService record and list row, posting QuitDownLoadEvent per item and
 * one DeleteRefreshEvent at the end.
 */
package com.talmenix.common_lesson.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmenix.common_lesson.R;
import com.talmenix.common_lesson.adapter.DownManageAdapter;
import com.talmenix.common_lesson.event.DeleteRefreshEvent;
import com.talmenix.common_lesson.event.ManageEvent;
import com.talmenix.common_lesson.event.QuitDownLoadEvent;
import com.talmenix.common_lesson.model.DownLoadBean;
import com.talmenix.common_lesson.utile.FileService;
import com.talmenix.common_lesson.utile.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownManageActivity extends Activity implements DownManageAdapter.OnItemClickListener, Handler.Callback, View.OnClickListener {

    private static final String TAG = "DownManageActivity";

    /**
     * Shared by reference with the adapter and replaced as a whole by each ManageEvent.
     */
    private  List<DownLoadBean> list =null;
    private  FileService fileService=null;
    private DownManageAdapter adapter=null;
    private AlertDialog.Builder alertDialog;
    private RecyclerView listView;
    private TextView btnDelall;
    private TextView btnDel;
    private TextView tvAvail;
    private ImageView backBtn;
    private TextView title;
    private DownManageAdapter.OnItemClickListener listener;
    private Handler handler;
    private static final int ISSELECTALL=1;//全选
    private static final int ISNOTSELECTALL=0;//不全选
    /**
     * Beans currently ticked; these are the same objects held in list, so remove(Object) matches
     * through DownLoadBean's equals, which is identity unless that class overrides it.
     */
    private List<DownLoadBean> selectlist = null;
    /**
     * Flipped on every press of btnDelall; it is not derived from selectlist.
     */
    private boolean isSelectAll=false;
    /**
     * Dialog returned by show(); both dialog buttons dismiss it through this reference.
     */
    private AlertDialog _dialog=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_downmanage);
            listView = (RecyclerView) findViewById(R.id.list_manage);
            backBtn = (ImageView) findViewById(R.id.back_btn);
            title = (TextView) findViewById(R.id.title);
            btnDelall = (TextView) findViewById(R.id.btn_delall);
            btnDel = (TextView) findViewById(R.id.btn_del);
            tvAvail = (TextView) findViewById(R.id.tv_avail);

            // The activity is its own Handler.Callback, so messages are handled in handleMessage
            // on the main thread's looper.
            handler = new Handler(DownManageActivity.this);
            fileService = new FileService(DownManageActivity.this);
            selectlist = new ArrayList<>();
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            /** 可用空间大小*/
            String freeMemory = Util.getFreeDataStorage(this);
            tvAvail.setText("可用空间：" + freeMemory);
            list = new ArrayList<DownLoadBean>();
            // Views and listeners are set up before registering, because registering delivers a
            // pending sticky ManageEvent at once and manageEvent then uses listView.
            regEvent(true);
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sticky, so a list posted before this activity existed is still received on registration;
     * MAIN thread mode is needed because it touches the RecyclerView. A null list keeps whatever
     * adapter was set before.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void manageEvent( ManageEvent event){

        try {
            list = event.getList();
            if (list !=null){
                adapter = new DownManageAdapter(DownManageActivity.this,list);
                listView.setAdapter(adapter);
            }
            if (adapter!=null){
                adapter.setOnItemClickListener(this);
            }
            listView.setAdapter(adapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Passing false would detach the three click listeners; onCreate only calls it with true.
     */
    private void regEvent(boolean reg) {
        backBtn.setOnClickListener(reg ? this : null);
        btnDelall.setOnClickListener(reg ? this : null);
        btnDel.setOnClickListener(reg ? this : null);
    }



    @Override
    public void onClick(View v) {

        if (v==backBtn){
            finish();
        }else if (v==btnDelall){
            // Example: the first press sets the flag true, ticks every bean and rebuilds
            // selectlist; the second press unticks every bean and removes each from selectlist.
            isSelectAll =! isSelectAll;
            if (isSelectAll){/*要全选*/
                // Cleared first so beans already ticked one by one are not added a second time.
                selectlist.clear();
                for (int i=0;i<list.size();i++){
                    list.get(i).setSelect(true);
                    selectlist.add(list.get(i));
                }
                adapter.notifyDataSetChanged();
                // The button label is changed through the handler, in handleMessage.
                handler.sendEmptyMessage(ISSELECTALL);
            }else{/*要取消全选*/
                for (int i=0;i<list.size();i++){
                    list.get(i).setSelect(false);
                    selectlist.remove(list.get(i));
                }
                adapter.notifyDataSetChanged();
                handler.sendEmptyMessage(ISNOTSELECTALL);
            }

        }else if (v==btnDel){
             Log.e(TAG,"btn_del");
            // 如果选中了几个item才可以删除
            if (selectlist.size()>0){
                // The dialog only opens when at least one row is ticked; the deletion itself runs
                // in the dialog's sure button.
                showAlertDialog(DownManageActivity.this);
            }else{
                Toast.makeText(DownManageActivity.this,"请选择要删除的视频",Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public boolean handleMessage(Message msg) {

        // Any other what value is ignored but still reported as handled by returning true.
        switch (msg.what){

            case ISSELECTALL:
                btnDelall.setText("取消");
                break;
            case ISNOTSELECTALL:
                btnDelall.setText("全选");
                break;
        }
        return true;
    }

    /**
     * Toggles one row. It scans selectlist for a bean whose id equals the tapped row's id; a match
     * is unticked and dropped, otherwise the row is ticked and appended.
     */
    @Override
    public void onItemClick(View view, int position) {


        // Example: with ids [a,b] selected, tapping b leaves [a], and tapping c gives [a,b,c].
        boolean isHaveData = false;

        // 如果选中的item集合大于0个，则看点击的这个数据是否在选中的集合内。
        if (selectlist.size()>0){
            // Ids are compared with equals, so every selected bean needs a non-null id.
            for (int i=0;i<selectlist.size();i++){
                /*说明selectlist集合里面有数据*/
                if (selectlist.get(i).getId().equals(list.get(position).getId())){
                    // 如果点击了选中的，则取消选中，并且删除中selectlist移除点击的这个数据
                    list.get(position).setSelect(false);
                    selectlist.remove(i);
                    isHaveData=true;
                    adapter.notifyDataSetChanged();
                }
            }
            if (!isHaveData){
                /*没有找到要删除的数据，显示为选中*/
                list.get(position).setSelect(true);
                selectlist.add(list.get(position));
                adapter.notifyDataSetChanged();
            }
        }else{
            list.get(position).setSelect(true);
            /*选中的集合添加一条*/
            selectlist.add(list.get(position));
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Builds a dialog from a custom layout. The cancel button only dismisses it; the sure button
     * deletes every bean in selectlist and then clears it.
     */
    private void showAlertDialog(final Context context){




        View layout;
        Button btn_cancle;//alertDialog以下的取消按钮
        Button btn_sure;//alertDialog以下的确定按钮


        alertDialog = new AlertDialog.Builder(context);
        layout = LayoutInflater.from(context).inflate(R.layout.activity_downmanage_alertdialog,null);
        btn_cancle = (Button) layout.findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
            }
        });
        btn_sure = (Button) layout.findViewById(R.id.btn_sure);
         btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<String> deletelist = new ArrayList<String>();
                for (int i=0;i<selectlist.size();i++){
                    /*pid：要删除的文件id*/
                    String pid = selectlist.get(i).getId();
                    deletelist.add(pid);
                    String path = selectlist.get(i).getSavepath();
                    /** 视频名称 */
                    String fileName = selectlist.get(i).getFilename();
                    /** 用于标志是否是下载完成的视频 */
                    String fileString = "";
                    /** 用于标志是否是下载中的视频 */
                    String fileString2 = "";
                    // A finished video lives at savepath/filename and an unfinished one at the
                    // same path plus .temp; e.g. savepath /x and filename a.mp4 give /x/a.mp4 and
                    // /x/a.mp4.temp.
                    fileString = path + "/" + fileName;
                    fileString2 = fileString + ".temp";
                   /*通过path实例化文件*/
                    File file = new File(fileString);
                    File file2 = new File(fileString2);

                    if (file.exists()) {
                        // Posted before the file is deleted, in all three branches.
                        EventBus.getDefault().post(new QuitDownLoadEvent(pid));

                        // When delete returns false, the record and the row are kept and the bean is
                        // unticked, as it leaves selectlist in the clear below.
                        boolean deleted = file.delete();
                        if (deleted) {
                            fileService.deleteById(pid);
                            int index =-1;
                            // Scans the whole list and keeps the last index whose id matches.
                            for (int j = 0; j<list.size(); j++){
                                if (list.get(j).getId().equals(pid)){
                                    index=j;
                                }
                            }
                            list.remove(index);
                        }else {
                            Log.e(TAG,"删除"+path+"失败");
                            selectlist.get(i).setSelect(false);
                        }

                    } else if (file2.exists()) {

                        EventBus.getDefault().post(new QuitDownLoadEvent(pid));

                        boolean deleted = file2.delete();
                        if (deleted) {
                            fileService.deleteById(pid);
                            int index =-1;
                            for (int j = 0; j<list.size(); j++){
                                if (list.get(j).getId().equals(pid)){
                                    index=j;
                                }
                            }
                            list.remove(index);
                        }else {
                            Log.e(TAG,"删除"+path+"失败");
                            selectlist.get(i).setSelect(false);
                        }

                    } else {

                        // With neither file on disk, only the database record and the list row are
                        // removed.
                        EventBus.getDefault().post(new QuitDownLoadEvent(pid));

                        fileService.deleteById(pid);
                        int index = -1;
                        for (int j = 0; j<list.size(); j++){
                            if (list.get(j).getId().equals(pid)){
                                index=j;
                            }
                        }
                        list.remove(index);
                    }
                }

                // Cleared only after the loop, because the loop reads selectlist by index.
                selectlist.clear();/*清除保存选中的集合*/
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                _dialog.dismiss();
                // Posted once, after every selected item has been handled.
                EventBus.getDefault().post(new DeleteRefreshEvent());
            }
        });
        alertDialog.setView(layout);
        _dialog = alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; the sticky ManageEvent itself stays held by EventBus.
        EventBus.getDefault().unregister(this);
    }
}
