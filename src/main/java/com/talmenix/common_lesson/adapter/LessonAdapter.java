/*
 * Shows lesson groups and their child items from a fastjson array as an expandable list, and
 * tracks each item's download state in the shared downlist of DownLoadBean records, matched by
 * "Id". getChildType picks one of four row kinds from that state, and getChildView builds a row
 * whose click handler makes a new bean and passes it to downloading. downloading stores the bean
 * in downlist, posts a message to UIHandler, then starts or pauses a task through
 * FileDownloaderManager with callBack. The callback turns progress and completion into further
 * messages, and UIHandler updates the widgets the matching bean points at. On completion it also
 * stores a DbHelper key and posts a DoneDownLoadEvent, while showAlertType and initMobileNetwork
 * rewrite states when the network changes.
 */
package com.talmenix.common_lesson.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.talmenix.common_lesson.R;
import com.talmenix.common_lesson.event.DoneDownLoadEvent;
import com.talmenix.common_lesson.manager.FileDownloaderManager;
import com.talmenix.common_lesson.model.DownLoadBean;
import com.talmenix.common_lesson.utile.FileEncryptAndDecrypt;
import com.talmenix.common_lesson.utile.FileService;
import com.talmenix.common_lesson.utile.dbo.DbHelper;
import com.talmenix.common_lesson.utile.http.NetWorkUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LessonAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Message codes for UIHandler. The TYPE_* values below are also sent as message codes, so
	 * these two must stay apart from 0..3.
	 */
	private final static int PROCESSING = 10;
	private final static int FAILURE = 404;
	private static String TAG = "LessonAdapter";
	
	/**
	 * Download states kept in DownLoadBean.downtype and returned by getChildType as the child view
	 * type; getChildTypeCount returns 4, so every type handed to the list must stay in 0..3.
	 */
	private static final int TYPE_NODOWNLOAD = 0;
	private static final int TYPE_DOWNLOADING = 1;
	private static final int TYPE_DOWNLOADED = 2;
	private static final int TYPE_PAUSE = 3;
	
	/**
	 * Builder for whichever dialog was shown last; each show method replaces it.
	 */
	private AlertDialog.Builder alertDialog;
	private Context context;
	/**
	 * Groups, each with "Name" and a "ChildrenList" whose objects carry "Name", "Id", "Url" and
	 * "FileName".
	 */
	private JSONArray list;
	/**
	 * The adapter keeps the reference the caller passed in, so beans added, replaced or retyped
	 * here are seen by the caller as well. Entries are located by Id through getPos.
	 */
	private List<DownLoadBean> downlist;
	/**
	 * Index into downlist of the last paused or downloading match found by getChildType.
	 * getChildView reads them right after calling getChildType for the same row, so they are valid
	 * only in that order.
	 */
	private int historyPos = -1;
	private int loadingPos = -1;
	/**
	 * Folder that each download is saved to, as path + "/" + FileName.
	 */
	private String path;
	private String lessonId;
	/**
	 * Built during construction, so it is bound to the looper of the thread that creates the
	 * adapter; download callbacks post here so that widget updates run on that thread.
	 */
	private Handler handler = new UIHandler();
	/**
	 * Dialog shown last. Button listeners read this field when clicked, so they dismiss whatever
	 * dialog it holds at that moment.
	 */
	private AlertDialog  _dialog = null;
	/**
	 * Told to refresh after the states in downlist have been rewritten for a network change.
	 */
	private RefreshLisitener lisitener;

	/**
	 * Takes the groups JSON, the shared download list and a lesson id that pending() stores with
	 * each new download record.
	 */
	public LessonAdapter(Context context, JSONArray list, List<DownLoadBean> downlist,String lessonId) {
		this.context = context;
		this.list = list;
		this.downlist = downlist;
		// The fileService field initializer further down runs before this constructor body, so
		// this assignment is the value that stays.
		fileService=new FileService(context);
		// getExternalFilesDir("") is the app's external files folder; its parent plus "/downloads"
		// is the save folder.
		this.path=context.getExternalFilesDir("").getParent()+"/downloads";
		this.lessonId = lessonId;
	}

	/**
	 * Divides as floats and truncates to a whole percent: 512 of 2048 gives 0.25, then 25, then
	 * "25%". Float division by zero does not throw: 0 of 0 gives NaN, which casts to 0, so "0%".
	 */
	private String getPrecent(int s1, int s2) {
		String s = "";
		float num = (float)s1 / (float)s2;
		try {
			s = (int) (num * 100) + "%";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// If the lookup or size() throws, the exception is printed and the count stays 0.
		int ChildrenCount = 0;
		try {
			ChildrenCount = list.getJSONObject(groupPosition).getJSONArray("ChildrenList").size();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ChildrenCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No catch here, so a group without "ChildrenList" throws to the caller.
		return list.getJSONObject(groupPosition).getJSONArray("ChildrenList").get(childPosition);
	}

	/**
	 * Group and child ids are just their positions.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows are reused: the holder is stored as the view's tag the first time and read
		// back when the view is recycled.
		GroupHolder groupHolder;
		if (convertView == null) {

			// 使用LayoutInflater转化布局
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_lesson_group, null);
			groupHolder = new GroupHolder();
			// 获取控件
			groupHolder.grpup_tv = (TextView) convertView.findViewById(R.id.group_title);
			groupHolder.group_img = (ImageView) convertView.findViewById(R.id.group_mark);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		// The marker image reflects whether the group is expanded.
		if (!isExpanded) {
			groupHolder.group_img.setBackgroundResource(R.mipmap.mark_close);
		} else {
			groupHolder.group_img.setBackgroundResource(R.mipmap.mark_open);
		}
		// The title comes from the group's "Name" field.
		groupHolder.grpup_tv.setText(list.getJSONObject(groupPosition).getString("Name"));
		return convertView;
	}

	/**
	 * Both the null and the non-null convertView branches inflate a new row, so a passed-in view
	 * is never reused. Each branch binds the item's text fields, sets the icon, bar and percent
	 * text for its state, attaches a click handler and, for downloading and paused rows, points
	 * the bean's widget fields at the new views.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// 每个下拉列表的孩子
		int childType = getChildType(groupPosition, childPosition);
		// A new holder on every call; its group and child indexes are what equals and hashCode
		// compare.
		final ChildHolder holder = new ChildHolder();
		holder.groupIndex=groupPosition;
		holder.childIndex=childPosition;
		
		// Any exception in binding, such as a missing key or a bad index, is printed, and
		// convertView is returned as it stands at that point.
		try {
				if (convertView==null) {
					// Not-downloaded row: only the texts and click handler are set, so the icon,
					// bar and percent text keep the layout's defaults.
					if (childType==TYPE_NODOWNLOAD) {
						convertView=LayoutInflater.from(context).inflate(R.layout.activity_lesson_item, null);
						holder.child_img_play = (ImageView) convertView.findViewById(R.id.play_btn_img);
						holder.child_down = (ImageView) convertView.findViewById(R.id.lesson_item_download);
						holder.child_bar = (ProgressBar) convertView.findViewById(R.id.downloadbar);
						holder.child_tv_progress = (TextView) convertView.findViewById(R.id.progress_tv);
						holder.child_tv = (TextView) convertView.findViewById(R.id.lesson_item_text);
						holder.child_tv_id = (TextView) convertView.findViewById(R.id.id_tv);
						holder.child_tv_url = (TextView) convertView.findViewById(R.id.url_tv);
						holder.child_rl_downsize = (RelativeLayout) convertView.findViewById(R.id.lesson_item_downloadsize);
						// FileName is stored as the tag of the click area; the listener gets that
						// same view as v and reads the tag back for the bean's filename.
						holder.child_rl_downsize.setTag(list.getJSONObject(groupPosition)
								.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("FileName"));
						// Name, Id and Url go into TextViews, and the click handlers read them
						// back from those views rather than from list.
						holder.child_tv.setText(list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Name"));
						holder.child_tv_id.setText(list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Id"));
						holder.child_tv_url.setText(list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Url"));
						holder.child_rl_downsize.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String id=holder.child_tv_id.getText().toString();
								Log.e(TAG,"nullonclickchildType = 0"+id);
								int pos=getPos(downlist, id);
								if (pos<0) {
									DownLoadBean bean=new DownLoadBean();
									// downloading() keys off its first argument, but the bean's
									// own downtype is also set because getChildType and the
									// network handlers read it from downlist later.
									bean.setDowntype(TYPE_DOWNLOADING);
									bean.setDownfrom(1);
									bean.setId(holder.child_tv_id.getText().toString());
									bean.setUrl(holder.child_tv_url.getText().toString());
									// The bean keeps references to this row's widgets so that
									// UIHandler can update them when messages arrive.
									bean.setImg_play(holder.child_img_play);
									bean.setImg_down(holder.child_down);
									bean.setTv_title(holder.child_tv);
									bean.setTv_result(holder.child_tv_progress);
									bean.setPro_down(holder.child_bar);
									bean.setTitle(holder.child_tv.getText().toString());
									bean.setFilename(v.getTag().toString());
									// On Wi-Fi the download starts at once; otherwise a dialog
									// asks, and downloading runs only if the user confirms.
									if (NetWorkUtils.isWifiConnected(context)) {
										downloading(TYPE_DOWNLOADING, bean);
									}else {
										showAlertDialog(context, TYPE_DOWNLOADING, bean);
									}
								
								}else  {
									int downType=downlist.get(pos).getDowntype();
									if (downType==TYPE_DOWNLOADING) {
										DownLoadBean bean=new DownLoadBean();
										bean.setDowntype(TYPE_PAUSE);
										bean.setDownfrom(1);
										bean.setId(holder.child_tv_id.getText().toString());
										bean.setUrl(holder.child_tv_url.getText().toString());
										bean.setImg_play(holder.child_img_play);
										bean.setImg_down(holder.child_down);
										bean.setTv_title(holder.child_tv);
										bean.setTv_result(holder.child_tv_progress);
										bean.setPro_down(holder.child_bar);
										bean.setTitle(holder.child_tv.getText().toString());
										bean.setFilename(v.getTag().toString());
										// Progress and max are copied from the bar so the paused
										// bean keeps the byte counts that a rebuilt paused row
										// shows.
										bean.setDownLoadSize(holder.child_bar.getProgress());
										bean.setMaxSize(holder.child_bar.getMax());
										downloading(TYPE_PAUSE, bean);
									}else if (downType==TYPE_PAUSE||downType==TYPE_NODOWNLOAD){
										DownLoadBean bean=new DownLoadBean();
										bean.setDowntype(TYPE_DOWNLOADING);
										bean.setDownfrom(1);
										bean.setId(holder.child_tv_id.getText().toString());
										bean.setUrl(holder.child_tv_url.getText().toString());
										bean.setImg_play(holder.child_img_play);
										bean.setImg_down(holder.child_down);
										bean.setTv_title(holder.child_tv);
										bean.setTv_result(holder.child_tv_progress);
										bean.setPro_down(holder.child_bar);
										bean.setTitle(holder.child_tv.getText().toString());
										bean.setFilename(v.getTag().toString());
										if (NetWorkUtils.isWifiConnected(context)) {
											downloading(TYPE_DOWNLOADING, bean);
										}else {
											showAlertDialog(context, TYPE_DOWNLOADING, bean);
										}
									}
								}
							}
						});
						convertView.setTag(holder);
					}else if (childType==TYPE_DOWNLOADING) {
							convertView=LayoutInflater.from(context).inflate(R.layout.activity_lesson_item, null);
							holder.child_img_play = (ImageView) convertView.findViewById(R.id.play_btn_img);
							holder.child_down = (ImageView) convertView.findViewById(R.id.lesson_item_download);
							holder.child_bar = (ProgressBar) convertView.findViewById(R.id.downloadbar);
							holder.child_tv_progress = (TextView) convertView.findViewById(R.id.progress_tv);
							holder.child_tv = (TextView) convertView.findViewById(R.id.lesson_item_text);
							holder.child_tv_id = (TextView) convertView.findViewById(R.id.id_tv);
							holder.child_tv_url = (TextView) convertView.findViewById(R.id.url_tv);
							holder.child_rl_downsize = (RelativeLayout) convertView.findViewById(R.id.lesson_item_downloadsize);
							holder.child_rl_downsize.setTag(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("FileName"));
							holder.child_tv.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Name"));
							holder.child_tv_id.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Id"));
							holder.child_tv_url.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Url"));
							// Downloading row: stop icon, with the bar and percent shown and
							// filled from the bean at loadingPos.
							holder.child_down.setBackgroundResource(R.mipmap.stopdown);
							holder.child_bar.setVisibility(View.VISIBLE);
							holder.child_tv_progress.setVisibility(View.VISIBLE);
							holder.child_bar.setMax(downlist.get(loadingPos).getMaxSize());
							holder.child_bar.setProgress(downlist.get(loadingPos).getDownLoadSize());
							String result = getPrecent(holder.child_bar.getProgress(),
									holder.child_bar.getMax());
							holder.child_tv_progress.setText(result);
							// Toggles the task: a paused bean is restarted with no Wi-Fi check,
							// and any other state is paused with the bar's current values. If no
							// bean matches the Id, the click does nothing.
							holder.child_rl_downsize.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String id=holder.child_tv_id.getText().toString();
									Log.e(TAG,"nullonclickchildType = 1"+id);
									int pos=getPos(downlist, id);
									if (pos>-1) {
										if (downlist.get(pos).getDowntype()==TYPE_PAUSE) {
											DownLoadBean bean=new DownLoadBean();
											bean.setDowntype(TYPE_DOWNLOADING);
											bean.setDownfrom(1);
											bean.setId(holder.child_tv_id.getText().toString());
											bean.setUrl(holder.child_tv_url.getText().toString());
											bean.setImg_play(holder.child_img_play);
											bean.setImg_down(holder.child_down);
											bean.setTv_title(holder.child_tv);
											bean.setTv_result(holder.child_tv_progress);
											bean.setPro_down(holder.child_bar);
											bean.setTitle(holder.child_tv.getText().toString());
											bean.setFilename(v.getTag().toString());
											downloading(TYPE_DOWNLOADING, bean);
										}else {
											DownLoadBean bean=new DownLoadBean();
											bean.setDowntype(TYPE_PAUSE);
											bean.setDownfrom(1);
											bean.setId(holder.child_tv_id.getText().toString());
											bean.setUrl(holder.child_tv_url.getText().toString());
											bean.setImg_play(holder.child_img_play);
											bean.setImg_down(holder.child_down);
											bean.setTv_title(holder.child_tv);
											bean.setTv_result(holder.child_tv_progress);
											bean.setPro_down(holder.child_bar);
											bean.setTitle(holder.child_tv.getText().toString());
											bean.setFilename(v.getTag().toString());
											bean.setDownLoadSize(holder.child_bar.getProgress());
											bean.setMaxSize(holder.child_bar.getMax());
											downloading(TYPE_PAUSE, bean);
										}
									}
								}
							});
							// Re-points the stored bean at this newly inflated row so progress
							// messages update the visible views instead of those of a row that was
							// dropped.
							int index=getPos(downlist, holder.child_tv_id.getText().toString());
							if (index!=-1) {
								downlist.get(index).setImg_play(holder.child_img_play);
								downlist.get(index).setImg_down(holder.child_down);
								downlist.get(index).setTv_title(holder.child_tv);
								downlist.get(index).setTv_result(holder.child_tv_progress);
								downlist.get(index).setPro_down(holder.child_bar);
								downlist.get(index).setTitle(holder.child_tv.getText().toString());
							}
							convertView.setTag(holder);
					}else if (childType==TYPE_DOWNLOADED) {
						convertView=LayoutInflater.from(context).inflate(R.layout.activity_lesson_item, null);
						holder.child_img_play = (ImageView) convertView.findViewById(R.id.play_btn_img);
						holder.child_down = (ImageView) convertView.findViewById(R.id.lesson_item_download);
						holder.child_bar = (ProgressBar) convertView.findViewById(R.id.downloadbar);
						holder.child_tv_progress = (TextView) convertView.findViewById(R.id.progress_tv);
						holder.child_tv = (TextView) convertView.findViewById(R.id.lesson_item_text);
						holder.child_tv_id = (TextView) convertView.findViewById(R.id.id_tv);
						holder.child_tv_url = (TextView) convertView.findViewById(R.id.url_tv);
						holder.child_rl_downsize = (RelativeLayout) convertView.findViewById(R.id.lesson_item_downloadsize);
						holder.child_rl_downsize.setTag(list.getJSONObject(groupPosition)
								.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("FileName"));
						holder.child_tv.setText(list.getJSONObject(groupPosition)
								.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Name"));
						holder.child_tv_id.setText(list.getJSONObject(groupPosition)
								.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Id"));
						holder.child_tv_url.setText(list.getJSONObject(groupPosition)
								.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Url"));
						// Downloaded row: the complete icon is shown, the bar and percent are
						// hidden, and a click only logs.
						holder.child_down.setBackgroundResource(R.mipmap.downcomplete);
						holder.child_bar.setVisibility(View.GONE);
						holder.child_tv_progress.setVisibility(View.GONE);
						holder.child_rl_downsize.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Log.e(TAG,"nullonclickchildType = 2");
							}
						});
						convertView.setTag(holder);
					}else if (childType==TYPE_PAUSE) {
							convertView=LayoutInflater.from(context).inflate(R.layout.activity_lesson_item, null);
							holder.child_img_play = (ImageView) convertView.findViewById(R.id.play_btn_img);
							holder.child_down = (ImageView) convertView.findViewById(R.id.lesson_item_download);
							holder.child_bar = (ProgressBar) convertView.findViewById(R.id.downloadbar);
							holder.child_tv_progress = (TextView) convertView.findViewById(R.id.progress_tv);
							holder.child_tv = (TextView) convertView.findViewById(R.id.lesson_item_text);
							holder.child_tv_id = (TextView) convertView.findViewById(R.id.id_tv);
							holder.child_tv_url = (TextView) convertView.findViewById(R.id.url_tv);
							holder.child_rl_downsize = (RelativeLayout) convertView.findViewById(R.id.lesson_item_downloadsize);
							holder.child_rl_downsize.setTag(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("FileName"));
							holder.child_tv.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Name"));
							holder.child_tv_id.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Id"));
							holder.child_tv_url.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Url"));
							// Paused row: the download2 icon is shown, and the bar and percent are
							// filled from the bean at historyPos.
							holder.child_down.setBackgroundResource(R.mipmap.download2);
							holder.child_bar.setVisibility(View.VISIBLE);
							holder.child_tv_progress.setVisibility(View.VISIBLE);
							holder.child_bar.setMax(downlist.get(historyPos).getMaxSize());
							holder.child_bar.setProgress(downlist.get(historyPos).getDownLoadSize());
							String result = getPrecent(holder.child_bar.getProgress(),
									holder.child_bar.getMax());
							holder.child_tv_progress.setText(result);

							// Pauses a downloading bean and otherwise restarts it, asking first
							// when not on Wi-Fi. The lookup is not checked for -1; getChildType
							// returned TYPE_PAUSE only because a bean with this Id exists. Unlike
							// the other handlers, these beans do not call setDownfrom.
							holder.child_rl_downsize.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Log.e(TAG,"nullonclickchildType = 3");
									String id=holder.child_tv_id.getText().toString();
									int pos=getPos(downlist, id);
									DownLoadBean tempBean=downlist.get(pos);
									int downtype=tempBean.getDowntype();
									if (downtype==TYPE_DOWNLOADING) {
										DownLoadBean bean=new DownLoadBean();
										bean.setDowntype(TYPE_PAUSE);
										bean.setId(holder.child_tv_id.getText().toString());
										bean.setUrl(holder.child_tv_url.getText().toString());
										bean.setImg_play(holder.child_img_play);
										bean.setImg_down(holder.child_down);
										bean.setTv_title(holder.child_tv);
										bean.setTv_result(holder.child_tv_progress);
										bean.setPro_down(holder.child_bar);
										bean.setTitle(holder.child_tv.getText().toString());
										bean.setFilename(v.getTag().toString());
										bean.setDownLoadSize(holder.child_bar.getProgress());
										bean.setMaxSize(holder.child_bar.getMax());
										downloading(TYPE_PAUSE, bean);
									}else {
										DownLoadBean bean=new DownLoadBean();
										bean.setDowntype(TYPE_DOWNLOADING);
										bean.setId(holder.child_tv_id.getText().toString());
										bean.setUrl(holder.child_tv_url.getText().toString());
										bean.setImg_play(holder.child_img_play);
										bean.setImg_down(holder.child_down);
										bean.setTv_title(holder.child_tv);
										bean.setTv_result(holder.child_tv_progress);
										bean.setPro_down(holder.child_bar);
										bean.setTitle(holder.child_tv.getText().toString());
										bean.setFilename(v.getTag().toString());
										if (NetWorkUtils.isWifiConnected(context)) {
											downloading(TYPE_DOWNLOADING, bean);
										}else {
											showAlertDialog(context, TYPE_DOWNLOADING, bean);
										}
									}
								}
							});
							// Same re-pointing of the bean's widgets at this row as for the
							// downloading row.
							int index=getPos(downlist, holder.child_tv_id.getText().toString());
							if (index!=-1) {
								downlist.get(index).setImg_play(holder.child_img_play);
								downlist.get(index).setImg_down(holder.child_down);
								downlist.get(index).setTv_title(holder.child_tv);
								downlist.get(index).setTv_result(holder.child_tv_progress);
								downlist.get(index).setPro_down(holder.child_bar);
								downlist.get(index).setTitle(holder.child_tv.getText().toString());
							}
							convertView.setTag(holder);
					}
					
				}else {
					// Recycled-view case; it builds the row exactly as the branch above does for
					// each state.
					if (childType==TYPE_NODOWNLOAD) {
						convertView=LayoutInflater.from(context).inflate(R.layout.activity_lesson_item, null);
						holder.child_img_play = (ImageView) convertView.findViewById(R.id.play_btn_img);
						holder.child_down = (ImageView) convertView.findViewById(R.id.lesson_item_download);
						holder.child_bar = (ProgressBar) convertView.findViewById(R.id.downloadbar);
						holder.child_tv_progress = (TextView) convertView.findViewById(R.id.progress_tv);
						holder.child_tv = (TextView) convertView.findViewById(R.id.lesson_item_text);
						holder.child_tv_id = (TextView) convertView.findViewById(R.id.id_tv);
						holder.child_tv_url = (TextView) convertView.findViewById(R.id.url_tv);
						holder.child_rl_downsize = (RelativeLayout) convertView.findViewById(R.id.lesson_item_downloadsize);
						holder.child_rl_downsize.setTag(list.getJSONObject(groupPosition)
								.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("FileName"));
						holder.child_tv.setText(list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Name"));
						holder.child_tv_id.setText(list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Id"));
						holder.child_tv_url.setText(list.getJSONObject(groupPosition).getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Url"));
						// Same three-way click logic as the not-downloaded row above.
						holder.child_rl_downsize.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String id=holder.child_tv_id.getText().toString();
								Log.e(TAG,"nullonclickchildType = 0"+id);
								int pos=getPos(downlist, id);
								if (pos<0) {
									DownLoadBean bean=new DownLoadBean();
									bean.setDowntype(TYPE_DOWNLOADING);
									bean.setDownfrom(1);
									bean.setId(holder.child_tv_id.getText().toString());
									bean.setUrl(holder.child_tv_url.getText().toString());
									bean.setImg_play(holder.child_img_play);
									bean.setImg_down(holder.child_down);
									bean.setTv_title(holder.child_tv);
									bean.setTv_result(holder.child_tv_progress);
									bean.setPro_down(holder.child_bar);
									bean.setTitle(holder.child_tv.getText().toString());
									bean.setFilename(v.getTag().toString());
									if (NetWorkUtils.isWifiConnected(context)) {
										downloading(TYPE_DOWNLOADING, bean);
									}else {
										showAlertDialog(context, TYPE_DOWNLOADING, bean);
									}
								
								}else  {
									int downType=downlist.get(pos).getDowntype();
									if (downType==TYPE_DOWNLOADING) {
										DownLoadBean bean=new DownLoadBean();
										bean.setDowntype(TYPE_PAUSE);
										bean.setDownfrom(1);
										bean.setId(holder.child_tv_id.getText().toString());
										bean.setUrl(holder.child_tv_url.getText().toString());
										bean.setImg_play(holder.child_img_play);
										bean.setImg_down(holder.child_down);
										bean.setTv_title(holder.child_tv);
										bean.setTv_result(holder.child_tv_progress);
										bean.setPro_down(holder.child_bar);
										bean.setTitle(holder.child_tv.getText().toString());
										bean.setFilename(v.getTag().toString());
										bean.setDownLoadSize(holder.child_bar.getProgress());
										bean.setMaxSize(holder.child_bar.getMax());
										downloading(TYPE_PAUSE, bean);
									}else if (downType==TYPE_PAUSE||downType==TYPE_NODOWNLOAD){
										DownLoadBean bean=new DownLoadBean();
										bean.setDowntype(TYPE_DOWNLOADING);
										bean.setDownfrom(1);
										bean.setId(holder.child_tv_id.getText().toString());
										bean.setUrl(holder.child_tv_url.getText().toString());
										bean.setImg_play(holder.child_img_play);
										bean.setImg_down(holder.child_down);
										bean.setTv_title(holder.child_tv);
										bean.setTv_result(holder.child_tv_progress);
										bean.setPro_down(holder.child_bar);
										bean.setTitle(holder.child_tv.getText().toString());
										bean.setFilename(v.getTag().toString());
										if (NetWorkUtils.isWifiConnected(context)) {
											downloading(TYPE_DOWNLOADING, bean);
										}else {
											showAlertDialog(context, TYPE_DOWNLOADING, bean);
										}
									}
								}
							}
						});
						convertView.setTag(holder);
					}else if (childType==TYPE_DOWNLOADING) {
							convertView=LayoutInflater.from(context).inflate(R.layout.activity_lesson_item, null);
							holder.child_img_play = (ImageView) convertView.findViewById(R.id.play_btn_img);
							holder.child_down = (ImageView) convertView.findViewById(R.id.lesson_item_download);
							holder.child_bar = (ProgressBar) convertView.findViewById(R.id.downloadbar);
							holder.child_tv_progress = (TextView) convertView.findViewById(R.id.progress_tv);
							holder.child_tv = (TextView) convertView.findViewById(R.id.lesson_item_text);
							holder.child_tv_id = (TextView) convertView.findViewById(R.id.id_tv);
							holder.child_tv_url = (TextView) convertView.findViewById(R.id.url_tv);
							holder.child_rl_downsize = (RelativeLayout) convertView.findViewById(R.id.lesson_item_downloadsize);
							holder.child_rl_downsize.setTag(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("FileName"));
							holder.child_tv.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Name"));
							holder.child_tv_id.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Id"));
							holder.child_tv_url.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Url"));
							holder.child_down.setBackgroundResource(R.mipmap.stopdown);
							holder.child_bar.setVisibility(View.VISIBLE);
							holder.child_tv_progress.setVisibility(View.VISIBLE);
							// loadingPos was set by the getChildType call at the top of this
							// method for this row.
							holder.child_bar.setMax(downlist.get(loadingPos).getMaxSize());
							holder.child_bar.setProgress(downlist.get(loadingPos).getDownLoadSize());
							String result = getPrecent(holder.child_bar.getProgress(),
									holder.child_bar.getMax());
							holder.child_tv_progress.setText(result);
							// Same pause-or-resume toggle as above.
							holder.child_rl_downsize.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String id=holder.child_tv_id.getText().toString();
									Log.e(TAG,"nullonclickchildType = 1"+id);
									int pos=getPos(downlist, id);
									if (pos>-1) {
										if (downlist.get(pos).getDowntype()==TYPE_PAUSE) {
											DownLoadBean bean=new DownLoadBean();
											bean.setDowntype(TYPE_DOWNLOADING);
											bean.setDownfrom(1);
											bean.setId(holder.child_tv_id.getText().toString());
											bean.setUrl(holder.child_tv_url.getText().toString());
											bean.setImg_play(holder.child_img_play);
											bean.setImg_down(holder.child_down);
											bean.setTv_title(holder.child_tv);
											bean.setTv_result(holder.child_tv_progress);
											bean.setPro_down(holder.child_bar);
											bean.setTitle(holder.child_tv.getText().toString());
											bean.setFilename(v.getTag().toString());
											downloading(TYPE_DOWNLOADING, bean);
										}else {
											DownLoadBean bean=new DownLoadBean();
											bean.setDowntype(TYPE_PAUSE);
											bean.setDownfrom(1);
											bean.setId(holder.child_tv_id.getText().toString());
											bean.setUrl(holder.child_tv_url.getText().toString());
											bean.setImg_play(holder.child_img_play);
											bean.setImg_down(holder.child_down);
											bean.setTv_title(holder.child_tv);
											bean.setTv_result(holder.child_tv_progress);
											bean.setPro_down(holder.child_bar);
											bean.setTitle(holder.child_tv.getText().toString());
											bean.setFilename(v.getTag().toString());
											bean.setDownLoadSize(holder.child_bar.getProgress());
											bean.setMaxSize(holder.child_bar.getMax());
											downloading(TYPE_PAUSE, bean);
										}
									}
								}
							});
							// Re-points the bean at this row's widgets.
							int index=getPos(downlist, holder.child_tv_id.getText().toString());
							if (index!=-1) {
								downlist.get(index).setImg_play(holder.child_img_play);
								downlist.get(index).setImg_down(holder.child_down);
								downlist.get(index).setTv_title(holder.child_tv);
								downlist.get(index).setTv_result(holder.child_tv_progress);
								downlist.get(index).setPro_down(holder.child_bar);
								downlist.get(index).setTitle(holder.child_tv.getText().toString());
							}
							convertView.setTag(holder);
					}else if (childType==TYPE_DOWNLOADED) {
						convertView=LayoutInflater.from(context).inflate(R.layout.activity_lesson_item, null);
						holder.child_img_play = (ImageView) convertView.findViewById(R.id.play_btn_img);
						holder.child_down = (ImageView) convertView.findViewById(R.id.lesson_item_download);
						holder.child_bar = (ProgressBar) convertView.findViewById(R.id.downloadbar);
						holder.child_tv_progress = (TextView) convertView.findViewById(R.id.progress_tv);
						holder.child_tv = (TextView) convertView.findViewById(R.id.lesson_item_text);
						holder.child_tv_id = (TextView) convertView.findViewById(R.id.id_tv);
						holder.child_tv_url = (TextView) convertView.findViewById(R.id.url_tv);
						holder.child_rl_downsize = (RelativeLayout) convertView.findViewById(R.id.lesson_item_downloadsize);
						holder.child_rl_downsize.setTag(list.getJSONObject(groupPosition)
								.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("FileName"));
						holder.child_tv.setText(list.getJSONObject(groupPosition)
								.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Name"));
						holder.child_tv_id.setText(list.getJSONObject(groupPosition)
								.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Id"));
						holder.child_tv_url.setText(list.getJSONObject(groupPosition)
								.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Url"));
						holder.child_down.setBackgroundResource(R.mipmap.downcomplete);
						holder.child_bar.setVisibility(View.GONE);
						holder.child_tv_progress.setVisibility(View.GONE);
						holder.child_rl_downsize.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Log.e(TAG,"nullonclickchildType = 2");
							}
						});
						convertView.setTag(holder);
					}else if (childType==TYPE_PAUSE) {
							convertView=LayoutInflater.from(context).inflate(R.layout.activity_lesson_item, null);
							holder.child_img_play = (ImageView) convertView.findViewById(R.id.play_btn_img);
							holder.child_down = (ImageView) convertView.findViewById(R.id.lesson_item_download);
							holder.child_bar = (ProgressBar) convertView.findViewById(R.id.downloadbar);
							holder.child_tv_progress = (TextView) convertView.findViewById(R.id.progress_tv);
							holder.child_tv = (TextView) convertView.findViewById(R.id.lesson_item_text);
							holder.child_tv_id = (TextView) convertView.findViewById(R.id.id_tv);
							holder.child_tv_url = (TextView) convertView.findViewById(R.id.url_tv);
							holder.child_rl_downsize = (RelativeLayout) convertView.findViewById(R.id.lesson_item_downloadsize);
							holder.child_rl_downsize.setTag(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("FileName"));
							holder.child_tv.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Name"));
							holder.child_tv_id.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Id"));
							holder.child_tv_url.setText(list.getJSONObject(groupPosition)
									.getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Url"));
							holder.child_down.setBackgroundResource(R.mipmap.download2);
							holder.child_bar.setVisibility(View.VISIBLE);
							holder.child_tv_progress.setVisibility(View.VISIBLE);
							holder.child_bar.setMax(downlist.get(historyPos).getMaxSize());
							holder.child_bar.setProgress(downlist.get(historyPos).getDownLoadSize());
							String result = getPrecent(holder.child_bar.getProgress(),
									holder.child_bar.getMax());
							holder.child_tv_progress.setText(result);

							// Same as the paused-row handler above; the lookup relies on the bean
							// existing.
							holder.child_rl_downsize.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Log.e(TAG,"nullonclickchildType = 3");
									String id=holder.child_tv_id.getText().toString();
									int pos=getPos(downlist, id);
									DownLoadBean tempBean=downlist.get(pos);
									int downtype=tempBean.getDowntype();
									if (downtype==TYPE_DOWNLOADING) {
										DownLoadBean bean=new DownLoadBean();
										bean.setDowntype(TYPE_PAUSE);
										bean.setId(holder.child_tv_id.getText().toString());
										bean.setUrl(holder.child_tv_url.getText().toString());
										bean.setImg_play(holder.child_img_play);
										bean.setImg_down(holder.child_down);
										bean.setTv_title(holder.child_tv);
										bean.setTv_result(holder.child_tv_progress);
										bean.setPro_down(holder.child_bar);
										bean.setTitle(holder.child_tv.getText().toString());
										bean.setFilename(v.getTag().toString());
										bean.setDownLoadSize(holder.child_bar.getProgress());
										bean.setMaxSize(holder.child_bar.getMax());
										downloading(TYPE_PAUSE, bean);
									}else {
										DownLoadBean bean=new DownLoadBean();
										bean.setDowntype(TYPE_DOWNLOADING);
										bean.setId(holder.child_tv_id.getText().toString());
										bean.setUrl(holder.child_tv_url.getText().toString());
										bean.setImg_play(holder.child_img_play);
										bean.setImg_down(holder.child_down);
										bean.setTv_title(holder.child_tv);
										bean.setTv_result(holder.child_tv_progress);
										bean.setPro_down(holder.child_bar);
										bean.setTitle(holder.child_tv.getText().toString());
										bean.setFilename(v.getTag().toString());
										if (NetWorkUtils.isWifiConnected(context)) {
											downloading(TYPE_DOWNLOADING, bean);
										}else {
											showAlertDialog(context, TYPE_DOWNLOADING, bean);
										}
									}
								}
							});
							// Re-points the bean at this row's widgets.
							int index=getPos(downlist, holder.child_tv_id.getText().toString());
							if (index!=-1) {
								downlist.get(index).setImg_play(holder.child_img_play);
								downlist.get(index).setImg_down(holder.child_down);
								downlist.get(index).setTv_title(holder.child_tv);
								downlist.get(index).setTv_result(holder.child_tv_progress);
								downlist.get(index).setPro_down(holder.child_bar);
								downlist.get(index).setTitle(holder.child_tv.getText().toString());
							}
							convertView.setTag(holder);
					}
					
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	/**
	 * Linear scan that compares each bean's Id to id with equals and returns the first match, or
	 * -1. A null id matches nothing and gives -1.
	 */
	private int getPos(List<DownLoadBean> list, String id) {
		int pos=-1;
		if (list.size() > 0) {
			for (int i = 0; i <list.size(); i++) {
				if (list.get(i).getId().equals(id)) {
					pos=i;
					break;
				}
			}
		}
		return pos;
	}
	
	/**
	 * Matches the four TYPE_* values 0..3 that getChildType returns.
	 */
	@Override
	public int getChildTypeCount() {
		return 4;
	}

	/**
	 * Scans downlist for beans whose Id equals this child's "Id". The first match whose type is
	 * paused, downloaded or downloading returns that type, after recording its index in historyPos
	 * or loadingPos for the paused and downloading cases. A match with any other type is kept in
	 * type while the scan continues, so with one bean of type 0 the result is 0, and with no match
	 * it is also 0.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int type=0;
		for (int i = 0; i <downlist.size(); i++) {
			if (downlist.get(i).getId().equals(list.getJSONObject(groupPosition)
	                .getJSONArray("ChildrenList").getJSONObject(childPosition).getString("Id"))) {
				type=downlist.get(i).getDowntype();
				if (type==TYPE_PAUSE) {
					historyPos=i;
					return TYPE_PAUSE;
				}else if (type==TYPE_DOWNLOADED) {
					return TYPE_DOWNLOADED;
				}else if (type==TYPE_DOWNLOADING) {
					loadingPos=i;
					return TYPE_DOWNLOADING;
				}
			}
		}
		return type;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * For TYPE_DOWNLOADING the bean replaces the entry with the same Id or is appended. For
	 * example, with three beans and a new Id it goes to index 3, and 3 is sent as msg.obj. The
	 * list is updated before the message is sent so the handler finds the bean at that index. Then
	 * the task is started with the bean's url, path/filename, callBack, Id and title.
	 */
	private void downloading(int downtype, DownLoadBean bean) {
		
		if (downtype==TYPE_DOWNLOADING) {
			// Every bean passed in gets the adapter's save folder, whatever it carried before.
			bean.setSavepath(path);
			int pos;
			if (getPos(downlist, bean.getId())!=-1) {
				pos=getPos(downlist, bean.getId());
				downlist.set(getPos(downlist, bean.getId()), bean);
			}else {
				downlist.add(bean);
				pos=downlist.size()-1;
			}
			Message msg=new Message();
			msg.what=TYPE_DOWNLOADING;
			msg.obj=pos;
			handler.sendMessage(msg);
			FileDownloaderManager.getInstance().startDownLoadFileSingle(bean.getUrl(), path + "/" + bean.getFilename(), callBack, bean.getId(), bean.getTitle());
		}else if (downtype==TYPE_PAUSE) {
			try {
				bean.setSavepath(path);
				String id=bean.getId();
				int pos=getPos(downlist, id);
				downlist.set(pos, bean);
				Message msg=new Message();
				msg.what=TYPE_PAUSE;
				msg.obj=pos;
				handler.sendMessage(msg);
				quitDownLoad(bean.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Holds a group row's views so they are looked up only once per inflated view.
	 */
	class GroupHolder {
		private TextView grpup_tv;
		private ImageView group_img;
	}
	
	/**
	 * Widget references for one child row plus its group and child positions.
	 */
	class ChildHolder {
		private ImageView child_img_play;
		private TextView child_tv;
		private ImageView child_down;
		private RelativeLayout child_rl_downsize;
		private TextView last_play_time;
		private ProgressBar child_bar;
		private TextView child_tv_progress;
		private TextView child_tv_id;
		private TextView child_tv_url;
		private int groupIndex=0;
		private int childIndex=0;
		
		/**
		 * Two holders are equal when they sit at the same group and child position, whatever views
		 * they hold.
		 */
		@Override
		public boolean equals(Object obj) {
			if( obj instanceof ChildHolder){
				ChildHolder temp=(ChildHolder) obj;
				if(groupIndex==temp.groupIndex && childIndex==temp.childIndex)
					return true;
				else
					return false;
			}
			return false;
		}
		/**
		 * 1000*group + child, so group 2 child 5 gives 2005; this stays distinct as long as child
		 * positions stay below 1000.
		 */
		@Override
		public int hashCode() {
			return 1000*groupIndex+childIndex;
		}
	}
	/**
	 * Runs on the looper the handler was bound to. PROCESSING and TYPE_DOWNLOADED carry the bean
	 * Id in the data bundle, while TYPE_DOWNLOADING and TYPE_PAUSE carry a downlist index in
	 * msg.obj.
	 */
	private final class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String id=null;
			switch (msg.what) {
			// Progress update: finds the bean by Id, updates its bar and its stored sizes, and
			// sets the percent text. If the Id is not in downlist, get(-1) throws and the catch
			// prints it.
			case PROCESSING:
				// 更新进度
				try {
					
					if (msg.getData()!=null) {
						id=msg.getData().getString("id");
					}
					int pos=getPos(downlist, id);
					if (downlist.get(pos).getPro_down()!=null) {
						downlist.get(pos).getPro_down().setProgress(msg.getData().getInt("size"));
						downlist.get(pos).getPro_down().setMax(msg.getData().getInt("filesize"));
						// The sizes are mirrored into the bean so that a rebuilt row can show the
						// same progress.
						downlist.get(pos).setDownLoadSize(msg.getData().getInt("size"));
						downlist.get(pos).setMaxSize(msg.getData().getInt("filesize"));
						
						String result = getPrecent(msg.getData().getInt("size"),
								msg.getData().getInt("filesize"));
						if (downlist.get(pos).getTv_result()!=null) {
							downlist.get(pos).getTv_result().setText(result);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Completion: switches the row to the complete icon, hides the bar and percent, and
			// marks the bean downloaded. It then reads the filename, save path and title of the
			// saved record with the same Id from fileService.
			case TYPE_DOWNLOADED:
				// 下载完成
				try {
					String sid=null;
					if (msg.getData()!=null) {
						sid=msg.getData().getString("id");
					}
					int spos=getPos(downlist, sid);
					if (downlist.get(spos).getImg_down()!=null) {
						downlist.get(spos).getImg_down().setBackgroundResource(R.mipmap.downcomplete);
					}
					if (downlist.get(spos).getPro_down()!=null) {
						downlist.get(spos).getPro_down().setVisibility(View.GONE);
					}
					if (downlist.get(spos).getTv_result()!=null) {
						downlist.get(spos).getTv_result().setVisibility(View.GONE);
					}
					// Setting the type here is what makes getChildType return TYPE_DOWNLOADED when
					// the list is next rebuilt.
					downlist.get(spos).setDowntype(TYPE_DOWNLOADED);
					
					String filename=null;
					String savePath=null;
					String title=null;
					List<DownLoadBean> dllist=fileService.getDownList();
					for (int i = 0; i < dllist.size(); i++) {
						if (dllist.get(i).getId().equals(sid)) {
							filename=dllist.get(i).getFilename();
							savePath=dllist.get(i).getSavepath();
							title=dllist.get(i).getTitle();
							break;
						}
					}
					// If no saved record matches, filename and savePath stay null and string
					// concatenation gives "null/null".
					String path=savePath+"/"+filename;
					// The saved file's path goes through FileEncryptAndDecrypt.encryption with 30,
					// and the result is stored in DbHelper under the title and filename.
					String key=FileEncryptAndDecrypt.encryption(path, 30);
					DbHelper dbHelper=new DbHelper(context);
					dbHelper.setVoidKey2(title, filename, key);
					
					// The listener is called before the event is posted; both get the finished
					// item's Id.
					if (getOnDownLoadOnClickListener() != null) {
						getOnDownLoadOnClickListener().down(sid);
					}
					EventBus.getDefault().post(new DoneDownLoadEvent(sid));
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
				case FAILURE:
					// 下载失败

					break;
			// Start: msg.obj is the index that downloading() sent. The bean's widgets switch to
			// the stop icon with the bar and percent visible; a bean with no widget references
			// throws a null pointer, which is caught.
			case TYPE_DOWNLOADING:
					// 开始下载
					try {
						int position=(Integer) msg.obj;
						downlist.get(position).getImg_down().setBackgroundResource(R.mipmap.stopdown);
						downlist.get(position).getPro_down().setVisibility(View.VISIBLE);
						downlist.get(position).getTv_result().setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			// Pause: shows the download2 icon and leaves the bar and percent visible so the paused
			// progress stays readable.
			case TYPE_PAUSE:
				// 暂停下载
				{
					int position=(Integer) msg.obj;
					downlist.get(position).getImg_down().setBackgroundResource(R.mipmap.download2);
					downlist.get(position).getPro_down().setVisibility(View.VISIBLE);
					downlist.get(position).getTv_result().setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Asks FileDownloaderManager to pause all tasks; showAlertType also calls it when the network
	 * switches to mobile.
	 */
	public void onDestory() {
		FileDownloaderManager.getInstance().pauseAll();
	}
	
	/**
	 * The listener that the completion handler calls with the finished item's Id.
	 */
	public OnDownLoadOnClickListener getOnDownLoadOnClickListener() {
		return mOnDownLoadOnClickListener;
	}
	
	
	public void setOnDownLoadOnClickListener(OnDownLoadOnClickListener onDownLoadOnClickListener) {
		mOnDownLoadOnClickListener = onDownLoadOnClickListener;
	}
	
		/**
		 * 当前网络环境为非WIFI时提示是否继续下载
		 * @param context
		 */
		private void showAlertDialog(Context context, final int downType, final DownLoadBean bean) {
			// The custom layout shows a prompt. Confirm runs downloading with the given type and
			// bean, then dismisses. Cancel only dismisses, so a new bean never reaches downlist
			// and an existing one keeps its state.
			String alertStr = "当前为非wifi网络环境，确认是否继续下载？";
			alertDialog = new AlertDialog.Builder(context);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.activity_lesson_alertdialog, null);
			TextView tv_alert = (TextView) layout
					.findViewById(R.id.activity_lesson_alerttv);
			tv_alert.setText(alertStr);
			Button btn_cancle = (Button) layout.findViewById(R.id.btn_cancle);
			btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, "cancle");
					_dialog.dismiss();
				}
			});
			Button btn_sure = (Button) layout.findViewById(R.id.btn_sure);
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloading(downType,bean);
					_dialog.dismiss();
				}
			});
			alertDialog.setView(layout);
			// _dialog is assigned only after show() returns; the button listeners read it later,
			// when clicked.
			_dialog = alertDialog.show();
		}
		
		/**
		 * Type 0 (mobile): every downloading bean is marked paused; if any were found, tasks are
		 * paused, a notice is shown and the listener refreshes. Type 1 (Wi-Fi): every downloading
		 * or paused bean is marked paused, and if any exist the user is asked to resume, which
		 * runs autoDownLoad. Other values do nothing.
		 */
		public void showAlertType(int type){
			boolean isHaveDownLoading = false;
			if (type == 0) {//网络环境切换至移动网络
				//先查询看有没有正在下载task，若有则要弹出提示是否继续下载
				for (int i = 0; i < downlist.size(); i++) {
					if (downlist.get(i).getDowntype()==TYPE_DOWNLOADING) {
						isHaveDownLoading = true;
						
						/**
						 * 更改正在进行下载任务的类型信息
						 */
						downlist.get(i).setDowntype(TYPE_PAUSE);
					}
				}
				if (isHaveDownLoading) {
					
					// States are rewritten before the refresh so that rebuilt rows come out as
					// paused.
					onDestory();
					showNetChangeAlert(context);
					
					if (lisitener!=null) {
						lisitener.refresh();
					}
				}
			}else if (type == 1){//网络环境切换至wifi普通网络
				//先查询看有没有正在下载或暂停的task，若有则要弹出提示是否自动继续下载
				for (int i = 0; i < downlist.size(); i++) {
					if (downlist.get(i).getDowntype()==TYPE_DOWNLOADING||downlist.get(i).getDowntype()==TYPE_PAUSE) {
						isHaveDownLoading = true;
						/**
						 * 更改正在进行下载任务的类型信息
						 */
						downlist.get(i).setDowntype(TYPE_PAUSE);
					}
				}
				if (isHaveDownLoading) {
					showAutoDownLoadAlert(context);
				}
			}
		}
		
		/**
		 * Listener called after network handling rewrites states, so the owner can redraw the
		 * list.
		 */
		public void setRefreshLisitener(RefreshLisitener lisitener){
			this.lisitener = lisitener; 
		}
		
		public interface RefreshLisitener{
			public void refresh();
		}
		
		
		/**
		 * 网络环境改变至移动网络
		 * @param context
		 */
		private void showNetChangeAlert(Context context) {
			String alertStr = "当前已切换至移动网络环境！";
			alertDialog = new AlertDialog.Builder(context);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.activity_lesson_alertdialog, null);
			TextView tv_alert = (TextView) layout
					.findViewById(R.id.activity_lesson_alerttv);
			tv_alert.setText(alertStr);
			Button btn_cancle = (Button) layout.findViewById(R.id.btn_cancle);
			btn_cancle.setVisibility(View.GONE);
			btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_dialog.dismiss();
				}
			});
			Button btn_sure = (Button) layout.findViewById(R.id.btn_sure);
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_dialog.dismiss();
				}
			});
			alertDialog.setView(layout);
			_dialog = alertDialog.show();
		}
		
		/**
		 * 网络环境改变至wifi网络时自动继续下载
		 * @param context
		 */
		private void showAutoDownLoadAlert(Context context) {
			String alertStr = "有未下载完任务，是否继续下载？";
			alertDialog = new AlertDialog.Builder(context);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.activity_lesson_alertdialog, null);
			TextView tv_alert = (TextView) layout
					.findViewById(R.id.activity_lesson_alerttv);
			tv_alert.setText(alertStr);
			Button btn_cancle = (Button) layout.findViewById(R.id.btn_cancle);
			btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_dialog.dismiss();
				}
			});
			Button btn_sure = (Button) layout.findViewById(R.id.btn_sure);
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					autoDownLoad();
					_dialog.dismiss();
				}
			});
			alertDialog.setView(layout);
			_dialog = alertDialog.show();
		}
		
		/**
		 * Every bean not yet downloaded is set to downloading and passed to downloading(), which
		 * finds it by Id and puts it back at the same index before starting it. There is no Wi-Fi
		 * check here. refresh is called inside the loop, once per bean, so three beans give three
		 * refreshes.
		 */
		private void autoDownLoad(){
			for (int i = 0; i < downlist.size(); i++) {
				if (downlist.get(i).getDowntype()!=TYPE_DOWNLOADED) {
					downlist.get(i).setDowntype(TYPE_DOWNLOADING);
					downloading(TYPE_DOWNLOADING,downlist.get(i));
				}
				if (lisitener!=null) {
					lisitener.refresh();
				}
			}
		}
		
	
	/**
	 * Receives task events from FileDownloaderManager; flagid is matched against bean Ids, and UI
	 * work is handed to handler.
	 */
	private FileDownloaderManager.FileDownLoaderCallBack callBack = new FileDownloaderManager.FileDownLoaderCallBack() {
		
		@Override
		public void warn(BaseDownloadTask task, String flagid) {
			Log.e(TAG, "warn");
		}
		
		// The byte counts are written to fileService first, then sent to the handler.
		// Message.getData creates the bundle on first use, so the puts work on a new Message.
		@Override
		public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagid) {
			if (fileService != null) {
				//更新进度到本地数据库
				fileService.updateFileLog(task.getUrl(), soFarBytes, totalBytes);
			}
			Message msg=new Message();
			msg.what=PROCESSING;
			msg.getData().putInt("size", soFarBytes);
			msg.getData().putInt("filesize", totalBytes);
			msg.getData().putString("id", flagid);
			handler.sendMessage(msg);

		}
		
		// Deletes any record for this URL before saving a fresh one, so each URL keeps one record,
		// with the save folder, filename, 1, bytes so far and lessonId.
		@Override
		public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagid, String txt) {
			if (fileService != null) {
				//第一次保存记录到本地数据库
				fileService.delete(task.getUrl());
				fileService.save(task.getUrl(), flagid, totalBytes, txt,
						path, task.getFilename(), 1, soFarBytes,lessonId);
			}
		}
		
		// Pause and error only log; the row state is changed by downloading() and the handler
		// instead.
		@Override
		public void pause(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagid) {
			Log.e(TAG,"pause");
		}
		
		@Override
		public void error(BaseDownloadTask task, Throwable e, String flagid) {
			Log.e(TAG,"error");
		}
		
		// Stores "2", the same value as TYPE_DOWNLOADED, before posting completion; the handler
		// then reads this record back by Id.
		@Override
		public void completed(BaseDownloadTask task, String flagid) {
			if (fileService != null) {
				//完成后修改状态
				fileService.updateDownLoadType(flagid, "2");
			}
			Message msg=new Message();
			msg.what=TYPE_DOWNLOADED;
			msg.getData().putString("id", flagid);
			handler.sendMessage(msg);
		}
	};
	/**
	 * Declared after callBack and initialized to null, but field initializers run before the
	 * constructor body, so the instance from the constructor is the one that stays.
	 */
	private FileService fileService = null;
	
	//取消下载-单个
	public void quitDownLoad(String qid) {
		// Calls pauseDownLoadFile with the shared callback and the item's Id.
		FileDownloaderManager.getInstance().pauseDownLoadFile(callBack, qid);
	}
	
	/**
	 * Marks every unfinished bean paused without touching tasks or views; rows show the new state
	 * only when the list is rebuilt.
	 */
	public void initMobileNetwork() {
		for (int i = 0; i < downlist.size(); i++) {
			if (downlist.get(i).getDowntype()!=TYPE_DOWNLOADED) {
				downlist.get(i).setDowntype(TYPE_PAUSE);
			}
		}
	}
	
	
	/** 
	 * 将秒时间转换成天、小时、分钟、秒的形式 
	 * @param seconds 进行转换的秒 
	 * */  
	public static String formatSeconds(long seconds) {  
	    String timeStr = seconds + "s"; 
	    if (seconds>=60) {
	    	long second=seconds%60;
	    	long min=seconds/60;
	    	timeStr = min + "m" +second + "s";
	    	if (min>=60) {
	    		min=(seconds/60)%60;
				long hour=(seconds/60)/60;
				timeStr = hour+"h"+min + "m" +second + "s";
	    		if (hour>=24) {
	    			hour=((seconds/60)/60)%24;
	    			long day=(((seconds/60)/60)/24);
	    			timeStr = day+"d" +hour+"h"+ min + "m" +second + "s";
				}
			}
		}
	    return timeStr;
	}
	/**
	 * Called with an item's Id once its download completes.
	 */
	public interface OnDownLoadOnClickListener {
		 void down(String id);
	}

	/**
	 * Public as well as exposed through the getter and setter above.
	 */
	public OnDownLoadOnClickListener mOnDownLoadOnClickListener = null;

	public enum ScreenModel{
		FULL,SMALL
	}
	public void setScreenModel(ScreenModel screenModel) {
	}


	public void selectItem(int groupIndex, int childIndex) {
	}
		
}
