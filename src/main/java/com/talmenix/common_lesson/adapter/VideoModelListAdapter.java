/*
 * Lists video quality options for a ListView; each option is a JSON object with name, url and
 * default keys. The active entry is tinted blue and the others white. Until flshCurrPosistion
 * records a chosen row, the active entry is the one whose default flag is true; initCurrPosition
 * returns to that mode by setting -1. In default mode, getView and initListView both send the
 * default entry's name to the player view through setCurrVideoModel. Tapping a row passes its
 * position, url and name to the OnItemClickLitener.
 */
package com.talmenix.common_lesson.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.talmenix.common_lesson.R;

/**
 * 视频清晰度列表适配器
 */
public class VideoModelListAdapter extends BaseAdapter {

    private JSONArray videlModelList;
    private LayoutInflater inflater;
    private Context mContext;
    private int childPosition;
    private OnItemClickLitener mOnItemClickLitener;
    private AliyunVodPlayerView mVideoView;
    private TextView mVideoModelName;
    private ViewHolder viewHolder;
    private LinearLayout ll_model;

    /**
     * -1 means no row has been chosen yet, so the entry flagged default is highlighted.
     */
    private int mCurrPosition = -1;

    public VideoModelListAdapter(Context context, AliyunVodPlayerView videoView, JSONArray list, int groupPosition,int position) {
        // A null list becomes an empty JSONArray, so getCount returns 0.
        if (list != null)
            videlModelList = list;
        else
            videlModelList = new JSONArray();
        mContext = context;
        mVideoView = videoView;
        childPosition = position;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return videlModelList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the entry's url value, not the whole JSON object.
        return videlModelList.getJSONObject(i).get("url");
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {


        // The holder is built once per row view and read back from its tag on reuse; the
        // viewHolder field is overwritten on every call.
        if( convertView == null ){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_lesson_videl_moidel_item,viewGroup,false);
            viewHolder.ll_model = (LinearLayout) convertView.findViewById(R.id.ll_model);
            viewHolder.mVideoModelName = (TextView) convertView.findViewById(R.id.tv_videl_model_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(videlModelList != null && videlModelList.size() > 0){
            // toString on get("name") requires every entry to have a name key.
            String modelName = videlModelList.getJSONObject(position).get("name").toString();
            if(!TextUtils.isEmpty(modelName)){
              viewHolder.mVideoModelName.setText(modelName);
            }
            // While mCurrPosition is -1, the cast requires a boolean default key. Example: with
            // entries [{default:false},{default:true}], row 1 is blue and its name goes to the
            // player; after flshCurrPosistion(0), row 0 is blue and row 1 white.
            if(mCurrPosition == -1 && (boolean)videlModelList.getJSONObject(position).get("default")){
                viewHolder.mVideoModelName.setTextColor(Color.parseColor("#FF287BDD"));
                mVideoView.setCurrVideoModel(modelName);
            }else{
                viewHolder.mVideoModelName.setTextColor(Color.parseColor("#ffffff"));
            }

            // Runs after the default check, so a chosen row overrides the white set just above.
            if(mCurrPosition == position){
                viewHolder.mVideoModelName.setTextColor(Color.parseColor("#FF287BDD"));

            }
        }

        // Bound again on every call so a recycled view reports its current position;
        // mOnItemClickLitener must be set before any tap.
        viewHolder.ll_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickLitener.onItemClick(position, videlModelList.getJSONObject(position).get("url").toString(),
                        videlModelList.getJSONObject(position).get("name").toString());
            }
        });
        return convertView;
    }

    /**
     * Sends the default entry's name to the player without waiting for rows to be drawn. Each
     * entry flagged default is sent in list order.
     */
    public void initListView(ListView mListView,int groupPosition) {
        if (videlModelList != null && videlModelList.size() > 0) {
            for(int i = 0; i < videlModelList.size(); i++) {
                if (mCurrPosition == -1 && (boolean) videlModelList.getJSONObject(i).get("default")) {
                    mVideoView.setCurrVideoModel(videlModelList.getJSONObject(i).get("name").toString());
                    Log.e("ssssssssssss", videlModelList.getJSONObject(i).get("name").toString());
                }
            }
        }

    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel; e.g. 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.
     */
    private int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    public interface OnItemClickLitener {
        void onItemClick(int position, String url, String name);
        void onItemLongClick(View view, int position, String name);
    }


    /**
     * Takes effect on the next getView only, so the caller must refresh the list to see it.
     */
    public void flshCurrPosistion(int position) {
        mCurrPosition = position;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    class ViewHolder{

        LinearLayout ll_model;
        TextView mVideoModelName;
    }

    /**
     * On the next binding, the entry flagged default is highlighted and sent to the player again.
     */
    public void initCurrPosition() {
        mCurrPosition = -1;
    }
}
