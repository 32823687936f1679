/*
 * Shows a dialog of nine toggleable answer panels plus cancel and confirm buttons as soon as the
 * object is built. Each panel tap flips its own boolean flag and swaps the panel's background
 * between a selected and a normal drawable. Confirm joins the labels of all set flags, in a fixed
 * order, into one string, hands it to the registered listener and dismisses. Because the dialog is
 * already visible when the constructor returns, the listener has to be set before the user taps
 * confirm, or the answer is dropped.
 */
package com.talmenix.widget.MediaPlayerView.MQTT;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welvoza.zyysks.R;

public class Zd_dialog implements View.OnClickListener {
    private LinearLayout lin_flower;
    /**
     * Every is* flag starts false and records whether its matching panel is currently selected;
     * onClick writes these flags and getSelectData reads them.
     */
    private boolean isFLOWER = false;
    private LinearLayout lin_cry;
    private boolean isCRY = false;
    private LinearLayout lin_no;
    private boolean isNO = false;
    private LinearLayout lin_yes;
    private boolean isYES = false;
    private LinearLayout lin_a;
    private boolean isA = false;
    private LinearLayout lin_b;
    private boolean isB = false;
    private LinearLayout lin_c;
    private boolean isC = false;
    private LinearLayout lin_d;
    private boolean isD = false;
    private LinearLayout lin_e;
    private boolean isE = false;
    private Button btn_cancle;
    private Button btn_sure;

    /**
     * The builder is kept only to set the view and show it; later dismissal goes through the
     * AlertDialog it returns.
     */
    private AlertDialog.Builder dialog;

    /**
     * Holds the shown dialog so that both buttons can dismiss it.
     */
    private AlertDialog _dialog;
    private Context context;

    public Zd_dialog(Context context) {
        this.context = context;
        init();
    }

    /**
     * findViewById returns null for an id missing from the layout, which would throw at the
     * matching setOnClickListener call. The dialog is shown only after every listener has been
     * attached.
     */
    private void init() {
        final View layout = LayoutInflater.from(context).inflate(R.layout.zuoda_dialog_layout,null);
        dialog = new AlertDialog.Builder(context);
        dialog.setView(layout);
        lin_flower = (LinearLayout) layout.findViewById(R.id.dialog_flower_id);
        lin_cry = (LinearLayout) layout.findViewById(R.id.dialog_cry_id);
        lin_no = (LinearLayout) layout.findViewById(R.id.dialog_no_id);
        lin_yes = (LinearLayout) layout.findViewById(R.id.dialog_yes_id);
        lin_a = (LinearLayout) layout.findViewById(R.id.dialog_a_id);
        lin_b = (LinearLayout) layout.findViewById(R.id.dialog_b_id);
        lin_c = (LinearLayout) layout.findViewById(R.id.dialog_c_id);
        lin_d = (LinearLayout) layout.findViewById(R.id.dialog_d_id);
        lin_e = (LinearLayout) layout.findViewById(R.id.dialog_e_id);
        btn_cancle = (Button) layout.findViewById(R.id.dialog_cancle_id);
        btn_sure = (Button) layout.findViewById(R.id.dialog_sure_id);
        lin_flower.setOnClickListener(this);
        lin_cry.setOnClickListener(this);
        lin_no.setOnClickListener(this);
        lin_yes.setOnClickListener(this);
        lin_a.setOnClickListener(this);
        lin_b.setOnClickListener(this);
        lin_c.setOnClickListener(this);
        lin_d.setOnClickListener(this);
        lin_e.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        // show() builds and displays the dialog in one step and returns the instance that dismiss
        // needs.
        _dialog = dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference. Every panel toggles on its own, so any mix can be
        // selected at once, NO and YES together included.
        if (v==lin_flower){
            // Two taps bring the flag back to false and restore the normal background.
            isFLOWER=!isFLOWER;
            if (isFLOWER){
                lin_flower.setBackgroundResource(R.drawable.zuoda_item_selected);
            }else{
                lin_flower.setBackgroundResource(R.drawable.zuoda_item_shape);
            }
        }else if (v==lin_cry){
            isCRY=!isCRY;
            if (isCRY){
                lin_cry.setBackgroundResource(R.drawable.zuoda_item_selected);
            }else{
                lin_cry.setBackgroundResource(R.drawable.zuoda_item_shape);
            }
        }else if (v==lin_a){
            isA=!isA;
            if (isA){
                lin_a.setBackgroundResource(R.drawable.zuoda_item_selected);
            }else{
                lin_a.setBackgroundResource(R.drawable.zuoda_item_shape);
            }
        }else if (v==lin_b){
            isB=!isB;
            if (isB){
                lin_b.setBackgroundResource(R.drawable.zuoda_item_selected);
            }else{
                lin_b.setBackgroundResource(R.drawable.zuoda_item_shape);
            }
        }else if (v==lin_c){
            isC=!isC;
            if (isC){
                lin_c.setBackgroundResource(R.drawable.zuoda_item_selected);
            }else{
                lin_c.setBackgroundResource(R.drawable.zuoda_item_shape);
            }
        }else if (v==lin_d){
            isD=!isD;
            if (isD){
                lin_d.setBackgroundResource(R.drawable.zuoda_item_selected);
            }else{
                lin_d.setBackgroundResource(R.drawable.zuoda_item_shape);
            }
        }else if (v==lin_e){
            isE=!isE;
            if (isE){
                lin_e.setBackgroundResource(R.drawable.zuoda_item_selected);
            }else{
                lin_e.setBackgroundResource(R.drawable.zuoda_item_shape);
            }
        }else if (v==lin_no){
            isNO=!isNO;
            if (isNO){
                lin_no.setBackgroundResource(R.drawable.zuoda_item_selected);
            }else{
                lin_no.setBackgroundResource(R.drawable.zuoda_item_shape);
            }
        }else if (v==lin_yes){
            isYES=!isYES;
            if (isYES){
                lin_yes.setBackgroundResource(R.drawable.zuoda_item_selected);
            }else{
                lin_yes.setBackgroundResource(R.drawable.zuoda_item_shape);
            }
        }else if (v==btn_cancle){
            _dialog.dismiss();
        }else if (v==btn_sure){
            // With no listener registered, the selection is thrown away and the dialog still
            // closes.
            if (lisitener!=null){
                lisitener.getZDAnswer(getSelectData());
            }
            _dialog.dismiss();
        }
    }

    /**
     * Output order is fixed and ignores click order: the flower symbol, the cry symbol, NO, YES,
     * then A to E. For example, tapping E, then A, then YES gives "YESAE". With nothing selected
     * the result is an empty string.
     */
    private String getSelectData(){
        String selData = "";
        if (isFLOWER){
            selData = selData +"\uD83C\uDF39";
        }
        if (isCRY){
            selData = selData +"\uD83D\uDE14";
        }
        if (isNO){
            selData = selData +"NO";
        }
        if (isYES){
            selData = selData +"YES";
        }
        if (isA){
            selData = selData +"A";
        }
        if (isB){
            selData = selData +"B";
        }
        if (isC){
            selData = selData +"C";
        }
        if (isD){
            selData = selData +"D";
        }
        if (isE){
            selData = selData +"E";
        }
        return selData;
    }
    /**
     * Stays null until the setter is called and is read only when confirm is tapped.
     */
    private OnZDAnswerLisitener lisitener;
    /**
     * 设置监听器
     * @param lisitener
     */
    public void setZDAnswerLisitener(OnZDAnswerLisitener lisitener) {
        // Can be called after construction because the listener is only read at confirm time.
        // Passing null stops the answer from being delivered.
        this.lisitener = lisitener;
    }
    /**抢答答案事件监听接口*/
    public interface OnZDAnswerLisitener{
        /**
         * Receives the joined selection string, which is empty when no panel was chosen.
         */
        public void getZDAnswer(String answer);
    }
}
