/*
 * Holds one download entry: the database-backed fields that FileService fills from a filedownlog
 * row, plus references to the list-row views that show its progress. The record fields and the
 * view fields are set separately, and the views are plain references held here.
 */
package com.talmenix.common_lesson.model;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownLoadBean {
    /**
     * Filled from the pid column by FileService, not from the row's own primary key, which goes to
     * tid.
     */
    private String id;
    private String title;
    private boolean isSelect;//判断是否已经选中下载
    /**
     * Filled from the downpath column, which FileService also uses as the key for update and
     * delete.
     */
    private String url;//下载文件的远程url
    private TextView tv_title;//电影名
    private TextView tv_result;//下载结果
    private ProgressBar pro_down;//进度条
    private ImageView img_play;//电影图标
    private ImageView img_down;//下载，暂停的按钮
    /**
     * Filled from the filesize column, so it holds whatever size the downloader last stored with
     * updateFileLog.
     */
    private int maxSize;//文件最大值
    /**
     * Filled from the downlength column. Compared with maxSize it gives progress; for example, 300
     * of 1200 is a quarter done.
     */
    private int downLoadSize;//下载的大小
    /**
     * FileService.getDownList selects only rows where this value is 2.
     */
    private int downtype;//下载类型，1：停止下载，2：正在下载，3：已经完成下载
    private int downfrom;//下载来自哪里，1：班课
    /**
     * Autoincrement primary key of the filedownlog row, distinct from id, which holds pid.
     */
    private int tid;//在数据库中的id
    private String savepath;
    private String filename;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDownLoadSize() {
        return downLoadSize;
    }

    public void setDownLoadSize(int downLoadSize) {
        this.downLoadSize = downLoadSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public ImageView getImg_play() {
        return img_play;
    }

    public void setImg_play(ImageView img_play) {
        this.img_play = img_play;
    }

    public ImageView getImg_down() {
        return img_down;
    }

    public void setImg_down(ImageView img_down) {
        this.img_down = img_down;
    }

    public TextView getTv_title() {
        return tv_title;
    }

    public void setTv_title(TextView tv_title) {
        this.tv_title = tv_title;
    }

    public ProgressBar getPro_down() {
        return pro_down;
    }

    public void setPro_down(ProgressBar pro_down) {
        this.pro_down = pro_down;
    }

    public TextView getTv_result() {
        return tv_result;
    }

    public void setTv_result(TextView tv_result) {
        this.tv_result = tv_result;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public int getDowntype() {
        return downtype;
    }

    public void setDowntype(int downtype) {
        this.downtype = downtype;
    }

    public int getDownfrom() {
        return downfrom;
    }

    public void setDownfrom(int downfrom) {
        this.downfrom = downfrom;
    }


    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }


    public String getSavepath() {
        return savepath;
    }

    public void setSavepath(String savepath) {
        this.savepath = savepath;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
