/*
 * Shows handout images in a RecyclerView and reports image taps to an OnItemClickLitener with the
 * row view and position. Each image is loaded by Glide with a cross-fade, and the loading drawable
 * serves as both placeholder and error image. The constructor turns the incoming fastjson
 * JSONArray into LessonHandoutBean objects by writing it back to a JSON string and parsing that
 * string as a typed list. Nothing here calls onItemLongClick.
 */
package com.talmenix.common_lesson.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.talmenix.common_lesson.R;
import com.talmenix.common_lesson.model.LessonHandoutBean;

import java.util.List;

/**
 * 相关课件列表适配器
 */
public class LessonHandoutListAdapter extends RecyclerView.Adapter<LessonHandoutListAdapter.HandoutViewHolder>{

    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public LessonHandoutListAdapter(Context context, JSONArray list){
        // The string round trip maps each JSON object's keys onto LessonHandoutBean properties by
        // name.
        lessonHandoutBeanList = JSON.parseArray(JSON.toJSONString(list), LessonHandoutBean.class);
        mContext = context;
    }

    @NonNull
    @Override
    public HandoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_lesson_handout_list_item, parent, false);
        return new HandoutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HandoutViewHolder holder, final int position) {
        if(lessonHandoutBeanList != null && lessonHandoutBeanList.size() > 0) {
            Glide.with(mContext).
                    load(lessonHandoutBeanList.get(position).getImageUrl()).
                    crossFade().placeholder(R.drawable.bg_loading).
                    error(R.drawable.bg_loading).
                    into(holder.mImageView);



            // The item view carries its position as a tag; the click listener passes the captured
            // position directly.
            holder.itemView.setTag(position);
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No null check, so a listener must be set before the first tap.
                    mOnItemClickLitener.onItemClick(holder.itemView,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the beans parsed in the constructor, the only place the list is filled.
        return lessonHandoutBeanList.size();
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private List<LessonHandoutBean> lessonHandoutBeanList;

    public class HandoutViewHolder extends RecyclerView.ViewHolder{

        private ImageView mImageView;

        public HandoutViewHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.handout_img);
        }
    }


}
