/*
 * Renders each DownLoadBean as a title plus a tick image chosen from the bean's select flag. Taps
 * on either view go to one OnItemClickListener as (image view, position). The adapter holds the
 * caller's list by reference and never changes it; the owner flips select flags and calls
 * notifyDataSetChanged to redraw. The position is stored as a tag on the image, so both click
 * paths report the row that image was last bound to.
 */
package com.talmenix.common_lesson.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmenix.common_lesson.R;
import com.talmenix.common_lesson.model.DownLoadBean;

import java.util.List;

public class DownManageAdapter extends RecyclerView.Adapter<DownManageAdapter.MyViewHolder> {


    private Context context;
    private List<DownLoadBean> list;
    private  OnItemClickListener listener;


    /**
     * Keeps the list reference, not a copy, so the caller's later changes show after a notify
     * call.
     */
    public DownManageAdapter(Context context,List<DownLoadBean> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so layout params declared on the item root are not applied.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_downmanage_item, null));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The two branches differ only in the tick image's background resource; listeners are
        // bound again on every bind because holders are recycled.
        try {
            /*判断有没有被选中*/
            if (!list.get(position).isSelect()) {
                /*载中以及下载完成的列表item*/
                String title = list.get(position).getTitle();//视频名称
                holder.tv_title.setText(title);
                // The title listener reads this tag back from the image, so both views report the
                // same row.
                holder.img_select.setTag(position);
                holder.img_select.setBackgroundResource(R.mipmap.noselect);
                holder.img_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, (int) v.getTag());
                        }
                    }
                });
                holder.tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(holder.img_select, (int) holder.img_select.getTag());
                        }
                    }
                });

            } else {
                /*被选中了*/
                String title = list.get(position).getTitle();
                holder.tv_title.setText(title);
                holder.img_select.setTag(position);
                holder.img_select.setBackgroundResource(R.mipmap.isselect);
                holder.img_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, (int) v.getTag());
                        }
                    }
                });
                holder.tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(holder.img_select, (int) holder.img_select.getTag());
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list!=null?list.size():0;
    }

    /**
     * Receives the tick image view and the row position it was bound to.
     */
    public  interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Listeners read this field at click time, so it can be set after binding; while null, taps
     * are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener= listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private ImageView img_select;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.title_id);
            img_select = (ImageView) itemView.findViewById(R.id.isselect_id);
        }
    }
}
