/*
 * Horizontal toolbar that inflates toolviewlayout, with six buttons and a number label, and routes
 * clicks to an OnToolViewLisitener. The hide and dm buttons each flip a boolean, update their own
 * look and pass the new state on. The ds button opens a dialog itself, while zd, tl and sc only
 * notify the listener. The owner drives the bar through setNum, enableTalk and setBanBtn.
 */
package com.talmenix.widget.MediaPlayerView;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvoza.zyysks.R;

public class ToolView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private static String TAG = ToolView.class.getSimpleName();
    private View view;
    private Button btn_hidebtn, btn_dsbtn, btn_zdbtn, btn_tlbtn, btn_scbtn,btn_dmbtn;
    private RelativeLayout restLayout;
    private TextView tv_number;
    /**
     * True while restLayout is hidden; starting false means the first click hides it.
     */
    private boolean isHideFLAG = false;
    private OnToolViewLisitener lisitener;


    /**
     * All three constructors end in initView, so the bar is built whether it is created in code or
     * from XML.
     */
    public ToolView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ToolView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ToolView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        setOrientation(HORIZONTAL);
        // Inflating with a null parent drops the root's XML layout params, so the view is added
        // with explicit MATCH_PARENT sizes; removeAllViews clears any earlier children first.
        removeAllViews();
        view = LayoutInflater.from(context).inflate(R.layout.toolviewlayout, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        btn_hidebtn = (Button) view.findViewById(R.id.hidebtn);
        restLayout = (RelativeLayout) view.findViewById(R.id.restlayout);
        btn_dsbtn = (Button) view.findViewById(R.id.dsbtn);
        btn_zdbtn = (Button) view.findViewById(R.id.zdbtn);
        btn_tlbtn = (Button) view.findViewById(R.id.tlbtn);
        btn_scbtn= (Button) view.findViewById(R.id.scbtn);
        btn_dmbtn= (Button) view.findViewById(R.id.dmbtn);
        tv_number = (TextView) view.findViewById(R.id.numtv);


        // Must run after all findViewById calls, since it dereferences every button; a missing id
        // would fail here.
        regEvent(true);
    }

    /**
     * true attaches this view to all six buttons, false detaches them; the shown code only passes
     * true.
     */
    private void regEvent(boolean b) {
        if (b) {
            btn_hidebtn.setOnClickListener(this);
            btn_dsbtn.setOnClickListener(this);
            btn_zdbtn.setOnClickListener(this);
            btn_tlbtn.setOnClickListener(this);
            btn_scbtn.setOnClickListener(this);
            btn_dmbtn.setOnClickListener(this);
        } else {
            btn_hidebtn.setOnClickListener(null);
            btn_dsbtn.setOnClickListener(null);
            btn_zdbtn.setOnClickListener(null);
            btn_tlbtn.setOnClickListener(null);
            btn_scbtn.setOnClickListener(null);
            btn_dmbtn.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_hidebtn) {
            // The listener learns the new state before the view changes: the first click sends
            // true, sets restLayout to GONE and relabels the button 显示.
            isHideFLAG = !isHideFLAG;
            if (isHideFLAG) {
                if (lisitener != null) {
                    lisitener.onClickHideBtn(v, isHideFLAG);
                }
                restLayout.setVisibility(GONE);
                btn_hidebtn.setText("显示");
            } else {
                if (lisitener != null) {
                    lisitener.onClickHideBtn(v, isHideFLAG);
                }
                restLayout.setVisibility(VISIBLE);
                btn_hidebtn.setText("隐藏");
            }
        } else if (v == btn_dsbtn) {
            // Built from getContext() on each click and not kept, and the listener is not told of
            // it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View dialoview = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reward, null);
            builder.setView(dialoview);
            builder.show();
        } else if (v == btn_zdbtn) {
            if (lisitener != null) {
                lisitener.onClickZDBtn(v);
            }
        } else if (v == btn_tlbtn) {
            if (lisitener != null) {
                lisitener.onClickTlBtn(v);
            }
        } else if (v == btn_scbtn) {
            if (lisitener != null) {
                lisitener.onClickScBtn(v);
            }
        }
        else if (v==btn_dmbtn){
            // isClosetDM starts false, so the first click sets it true, shows dm_off and sends
            // true to the listener.
            isClosetDM=!isClosetDM;
            if(isClosetDM){
                btn_dmbtn.setBackgroundResource(R.mipmap.dm_off);
            }else{
                btn_dmbtn.setBackgroundResource(R.mipmap.dm_on);
            }

            if(lisitener!=null){
                lisitener.onClickDmBtn(v,isClosetDM);
            }

        }
    }

    private boolean isClosetDM=false;

    /**
     * setNum(5) shows "5"; the null check skips the call if the label was not found.
     */
    public void setNum(int num) {
        if (tv_number != null) {
            tv_number.setText(String.valueOf(num));
        }
    }

    /**
     * Both buttons are disabled and relabelled together; visibility is untouched, so this works
     * alongside setBanBtn.
     */
    public void enableTalk(boolean talkAble) {
        btn_zdbtn.setEnabled(talkAble);
        btn_tlbtn.setEnabled(talkAble);
        if(!talkAble){
            btn_zdbtn.setText(" 禁言中 ");
            btn_tlbtn.setText(" 禁言中 ");
        }else{
            btn_zdbtn.setText(" 作答 ");
            btn_tlbtn.setText(" 讨论 ");
        }
    }

    public void setToolViewLisitener(OnToolViewLisitener lisitener) {
        this.lisitener = lisitener;
    }

    /**
     * Hides only the tl button, leaving the zd button as it is.
     */
    public void setBanBtn(boolean isBan) {
        if (btn_tlbtn != null) {
            if (isBan) {
                btn_tlbtn.setVisibility(GONE);
            } else {
                btn_tlbtn.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * onClickHideBtn and onClickDmBtn carry the state after the toggle.
     */
    public interface OnToolViewLisitener {
        public void onClickDmBtn(View v,boolean isClose);

        public void onClickHideBtn(View v, boolean isHide);

        public void onClickZDBtn(View v);

        public void onClickTlBtn(View v);

        public void onClickScBtn(View v);

    }
}
