/*
 * Shows each handout's image as one full-screen ViewPager page. Each page is a fresh ImageView
 * that Glide fills from the bean's imageUrl. The pager's adapter reads the dialog's list and
 * closes the dialog through its own dismiss.
 */
package com.talmenix.common_lesson.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talmenix.common_lesson.model.LessonHandoutBean;

import java.util.List;

/**
 * Full-screen pager over the handout images, opened at the given position. Tapping an image
 * closes the dialog.
 */
public class PhotoViewPagerDialog extends Dialog {

    private final Activity activity;
    private final List<LessonHandoutBean> list;

    public PhotoViewPagerDialog(Activity activity, List<LessonHandoutBean> list, int position) {
        // The platform's black full-screen no-title theme makes the dialog cover the whole screen.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.list = list;
        ViewPager viewPager = new ViewPager(activity);
        viewPager.setAdapter(new PhotoPagerAdapter());
        // The adapter is set first, so the requested page exists when the pager moves to it.
        viewPager.setCurrentItem(position);
        setContentView(viewPager);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the ImageView itself, so the page key and
            // its view are the same instance.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Glide loads the URL in the background and sets the image once it arrives; the page
            // is added before that.
            Glide.with(activity).load(list.get(position).getImageUrl()).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
