/*
 * Exposes native features to the hybrid web page: each public method takes the calling IWebview
 * and a JSONArray of JavaScript arguments, where slot 0 usually carries a callback ID and slot 1
 * an options object. Methods either start an Activity (local or network video, live stream,
 * lesson, store page, share screen), answer at once through JSUtil.wrapJsVar, or reply later
 * through JSUtil.execCallback. Push and store replies depend on state kept in MainApplication:
 * RegPushCallback and buySuccess store the webview and argument array there and register this
 * object with EventBus, and the two @Subscribe handlers later read them back to find the callback
 * ID in slot 0.
 */
package com.welvoza.zyysks;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.talmenix.common_lesson.activity.LessonActity;
import com.talmenix.common_lesson.utile.HttpUtil;
import com.talmenix.util.FileDownloaderManager;
import com.talmenix.util.SPUtil;
import com.talmenix.util.Util;
import com.welvoza.zyysks.alipush.PushDB;
import com.welvoza.zyysks.alipush.PushEvent;
import com.welvoza.zyysks.enums.AppEnum;
import com.welvoza.zyysks.videoActivity.LiveActivity;
import com.welvoza.zyysks.videoActivity.MainActivity;
import com.welvoza.zyysks.wxapi.WXEntryActivity;
import com.welvoza.zyysks.youzan.YouzanEvent;
import com.welvoza.zyysks.youzan.YouzanPageActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//继承自StandardFeature
public class PGPlugintest extends StandardFeature {


	/**
	 * Log tag; only jumpToMini writes with it.
	 */
	private final static String TAG="PGPlugintest";

	/**
	 * 播放视频
	 * 页面覆盖播放
	 * @param pWebview
	 * @param array
	 */
	public void PluginTestFunction(IWebview pWebview, JSONArray array) {

		try {
			JSONObject inOption = array.getJSONObject(1);//传入的js参数
			Intent intent = new Intent(pWebview.getActivity(), MainActivity.class);
			// getString throws JSONException when FileName is missing, and the catch below shows
			// its message as a long toast; slot 0 is never read, so no JavaScript callback runs in
			// either case.
			String FileName = inOption.getString("FileName");
			intent.putExtra("FileName",FileName);
			pWebview.getActivity().startActivity(intent);

		} catch (Exception e) {
			Toast.makeText(pWebview.getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * 播放网络视频
	 * 页面覆盖播放
	 */
	public void PluginPlayHttpVideoFunction(IWebview pWebview, JSONArray array) {

		try {
			JSONObject inOption = array.getJSONObject(1);//传入的js参数
			// Playback parameters go into static fields of the httpVideo MainActivity rather than
			// Intent extras, so they are set before startActivity below, and each call overwrites
			// the previous values.
			com.welvoza.zyysks.httpVideo.MainActivity.vid = inOption.getInt("vid");
			DbHelper dbHelper = new DbHelper(pWebview.getContext());
			// The resume position comes from DbHelper, keyed by the same vid.
			com.welvoza.zyysks.httpVideo.MainActivity.Lastplaytime = dbHelper.GetVoideChedule(inOption.getInt("vid"));
			com.welvoza.zyysks.httpVideo.MainActivity.VIDEO_URL = inOption.getString("FileName");
			Intent intent = new Intent();
			intent.setClass(pWebview.getActivity(), com.welvoza.zyysks.httpVideo.MainActivity.class);
			pWebview.getActivity().startActivity(intent);

		} catch (Exception e) {
			Toast.makeText(pWebview.getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Downloads a file and streams its state to JavaScript: slot 0 is the callback ID and slot 1
	 * must hold url and FileName. Progress and pending reports pass keep=true so the same callback
	 * can fire again; completed, pause, error and warn pass false, which ends it.
	 */
	public void PluginDownVodeFunction(final IWebview pWebview, JSONArray array){
		final String CallBackID = array.optString(0);
		try {
			JSONObject inOption = array.getJSONObject(1);//传入的js参数
			String url = inOption.getString("url");
			// The file goes into a downloads folder beside the app's external files directory,
			// under its parent: if getExternalFilesDir returns /sdcard/Android/data/pkg/files,
			// FileName a.mp4 is saved as /sdcard/Android/data/pkg/downloads/a.mp4.
			final String savePath = pWebview.getContext().getExternalFilesDir("").getParent()+"/downloads/"+inOption.getString("FileName");
			FileDownloaderManager.getInstance().startDownLoadFileSingle(url, savePath, new FileDownloaderManager.FileDownLoaderCallBack() {
				// Builds the one result shape every event shares: status, byte counts, the save
				// path and an optional message. A JSONException while filling it is only logged,
				// and the possibly partial object is still sent.
				private void report(String status, int soFar, int total, String msg, int code, boolean keep) {
					JSONObject ret = new JSONObject();
					try {
						ret.put("status", status);
						ret.put("soFarBytes", soFar);
						ret.put("totalBytes", total);
						ret.put("savePath", savePath);
						if (msg != null) ret.put("msg", msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSUtil.execCallback(pWebview, CallBackID, ret, code, keep);
				}
				@Override
				public void completed(BaseDownloadTask task, String flagId) {
					// Uses the task's small-file counters, which are ints like the byte counts the
					// other events receive.
					report("success", task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes(), null, JSUtil.OK, false);
				}
				@Override
				public void pause(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagId) {
					report("pause", soFarBytes, totalBytes, null, JSUtil.OK, false);
				}
				@Override
				public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagId) {
					report("progress", soFarBytes, totalBytes, null, JSUtil.OK, true);
				}
				@Override
				public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagId, String progress) {
					report("pending", soFarBytes, totalBytes, null, JSUtil.OK, true);
				}
				@Override
				public void error(BaseDownloadTask task, Throwable e, String flagId) {
					// Errors and the already-downloading warning both report status failure with
					// zero byte counts and JSUtil.ERROR, and differ only in msg.
					report("failure", 0, 0, e.getMessage(), JSUtil.ERROR, false);
				}
				@Override
				public void warn(BaseDownloadTask task, String flagId) {
					report("failure", 0, 0, "already downloading", JSUtil.ERROR, false);
				}
			}, url, null);
		} catch (Exception e) {
			// Covers missing options or fields and anything startDownLoadFileSingle throws; this
			// reply is a plain message string, not the status object.
			JSUtil.execCallback(pWebview, CallBackID, e.getMessage(), JSUtil.ERROR, false);
		}
	}
	/**
	 * Async echo: slot 1 must be a JSON array text of at least four elements, so ["a","b","c","d"]
	 * sends a-b-c-d to the callback in slot 0.
	 */
	public void PluginTestFunctionArrayArgu( IWebview pWebview, JSONArray array ){
		String CallBackID = array.optString(0);
		String ReturnString = null;
		try {
			// optString yields the element as text, so a real array in slot 1 also works through
			// its string form; a missing slot gives an empty string, and parsing that throws.
			JSONArray inArray   = new JSONArray( array.optString(1));
			String    inValue1  = inArray.getString(0);
			String    inValue2  = inArray.getString(1);
			String    inValue3  = inArray.getString(2);
			String    inValue4  = inArray.getString(3);
			ReturnString        = inValue1 +"-"+ inValue2+"-"+ inValue3+"-"+ inValue4;
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse or index failure replies with JSUtil.ERROR and returns, so the success
			// callback below does not also fire.
			JSUtil.execCallback(pWebview, CallBackID, e.getMessage(), JSUtil.ERROR, false );
			return;
		}
		JSUtil.execCallback(pWebview, CallBackID, ReturnString, JSUtil.OK, false );
	}
	//数组参数同步调用接口
	public String PluginTestFunctionSyncArrayArgu( IWebview pWebview, JSONArray array ){
		JSONObject retJSONObj = null;
		try {
			// Unlike the async variant, slot 0 holds the array itself, not a callback ID, and the
			// result is returned directly.
			JSONArray inArray   = array.optJSONArray(0);
			String    inValue1  = inArray.getString(0);
			String    inValue2  = inArray.getString(1);
			String    inValue3  = inArray.getString(2);
			String    inValue4  = inArray.getString(3);
			// The object is created only after all four strings are read, so a shorter array
			// leaves retJSONObj null when it is wrapped.
			retJSONObj	= new JSONObject();
			retJSONObj.putOpt("RetArgu1", inValue1 );
			retJSONObj.putOpt("RetArgu2", inValue2 );
			retJSONObj.putOpt("RetArgu3", inValue3 );
			retJSONObj.putOpt("RetArgu4", inValue4 );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JSUtil.wrapJsVar(retJSONObj);
	}


	//通用字符串参数同步调用接口
	public String PluginTestFunctionSync( IWebview pWebview, JSONArray array ){
		String    RetValue  = null;

		// optString turns missing slots into empty strings, so fewer than four arguments still
		// succeed: (x, y) returns x-y--.
		String    inValue1  = array.optString(0);
		String    inValue2  = array.optString(1);
		String    inValue3  = array.optString(2);
		String    inValue4  = array.optString(3);
		RetValue        = inValue1 +"-"+ inValue2+"-"+ inValue3+"-"+ inValue4;

		return JSUtil.wrapJsVar(RetValue,true );
	}

	/**
	 * 获取ClientId
	 * @param pWebview
	 * @param array
	 * @return
	 */
	public String GetClientId(IWebview pWebview, JSONArray array)
	{
		// The device ID is read from the saveDeviceId preferences; when none is stored, ClientId
		// and token both hold the default empty string.
		SPUtil saveId = new SPUtil(pWebview.getContext(),"saveDeviceId");
		String deviceid = saveId.getString("deviceId","");
		JSONObject retJSONObj = new JSONObject();
		try {
			//clientId是推送的设备ID，增加字段phoneStyle判断 iOS还是android.
			retJSONObj.putOpt("ClientId" , deviceid  );
			retJSONObj.putOpt("token" , deviceid  );//这里没有token ，就直接传输一个clientId
			retJSONObj.putOpt("PhoneStyle",Util.getSystem());//塞入一个标识， ios 还是android
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JSUtil.wrapJsVar(retJSONObj);
	}

	/**
	 * 打开直播
	 * @param pWebview
	 * @param array
	 */
	public void PluginPlayLiveFunction(IWebview pWebview, JSONArray array){
		try {
			JSONObject inOption = array.getJSONObject(1);//传入的js参数
			// All six fields are required; a missing one throws before the Intent is built, and
			// the catch only logs, so nothing opens and JavaScript gets no reply.
			String userId = inOption.getString("uId");
			String userName = inOption.getString("uName");
			String rtmp = inOption.getString("rtmp");
			String ChatId = inOption.getString("ChatId");
			String liveId = inOption.getString("liveId");
			String accessToken = inOption.getString("accessToken");
			Intent intent = new Intent(pWebview.getActivity(), LiveActivity.class);
			intent.putExtra("userId",userId);
			intent.putExtra("userName",userName);
			intent.putExtra("rtmp",rtmp);
			intent.putExtra("ChatId",ChatId);
			intent.putExtra("liveId",liveId);
			intent.putExtra("accessToken",accessToken);
			pWebview.getActivity().startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据 isDone 获取推送列表
	 * @param pWebview
	 * @param array
	 */
	public String GetPushList(IWebview pWebview, JSONArray array){
		JSONArray jsonArray = null;
		try {
			PushDB pushDB = new PushDB(pWebview.getContext());
			JSONObject inOption = array.getJSONObject(1);
			String isDone = inOption.getString("isDone");
			// isDone is passed through as text to PushDB.getNotDonePush.
			jsonArray = pushDB.getNotDonePush(isDone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failure or a null result yields the text [], so the caller gets an array string in
		// every case.
		return JSUtil.wrapJsVar(jsonArray == null ? "[]" : jsonArray.toString());
	}

	/**
	 * 原生 QQ分享
	 * @param pWebview
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	synchronized public String ShareToQQ(IWebview pWebview, JSONArray array) throws JSONException {
		// qq 分享 SDK 必须在 Activity中，所以新建一个 Activity
		// handler 是单独的接口，因此需要等待
		// 因此先弹起一个 Activity，然后等待 Activity 返回
		QQShareActivity.result = null;
		// Because the method is synchronized, a second call on this object waits until the first
		// returns before clearing the shared static result again; slot 0 is sent whole as the msg
		// extra.
		Intent intent = new Intent(pWebview.getActivity(), QQShareActivity.class);
		intent.putExtra("msg",array.getJSONObject(0).toString());
		pWebview.getActivity().startActivity(intent);
		//20s 超时错误
		long startTs = System.currentTimeMillis();
		// Polls the static result once a second on the calling thread, checking elapsed time
		// before each sleep, so with no result it gives up at about 20 seconds; a result set 3.5 s
		// in is seen at the 4 s check.
		while(QQShareActivity.result == null){
			if((System.currentTimeMillis() - startTs) >= 20000L){
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

  		// On timeout the caller receives QQShareActivity.FAIL rather than null.
  		return JSUtil.wrapJsVar(QQShareActivity.result == null ?QQShareActivity.FAIL:QQShareActivity.result);
	}

	/**
	 * 设置推送状态
	 * @param pWebview
	 * @param array
	 * @return
	 */
	public String SetPushState(IWebview pWebview, JSONArray array){
		JSONObject resobj = new JSONObject();
		String res = null;
		try {
			// Slot 1 needs an int id and a boolean fulfill; fulfill becomes isexec "1" or "0" for
			// the row with that id, and upcount carries updateById's return value.
			JSONObject inOption = array.getJSONObject(1);
			int id = inOption.getInt("id");
			boolean fulfill = inOption.getBoolean("fulfill");
			PushDB pushDB = new PushDB(pWebview.getContext());
			ContentValues cv = new ContentValues();
			if(fulfill){
				cv.put("isexec","1");
			}else{
				cv.put("isexec","0");
			}

			int result = pushDB.updateById(cv,String.valueOf(id));
			resobj.put("upcount",result);
			resobj.put("state","succeed");
			res = JSUtil.wrapJsVar(resobj);
		} catch (JSONException e) {
			// Only JSONException is caught here: missing or mistyped fields give state failure
			// with upcount 0, while other exceptions from PushDB reach the caller.
			e.printStackTrace();
			try {
				resobj.put("upcount",0);
				resobj.put("state","failure");
				res = JSUtil.wrapJsVar(resobj);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * 注册推送事件回调
	 * @param pWebview
	 * @param array
	 * @throws JSONException
	 */
	public void RegPushCallback(IWebview pWebview, JSONArray array) throws JSONException {
		// The webview and the whole argument array are stored so pushCallBack can later reply to
		// the callback ID in slot 0; a later call replaces them.
		MainApplication.setiWebview(pWebview);
		MainApplication.setJsonArray(array);
		SPUtil saveId = new SPUtil(pWebview.getContext(),"saveDeviceId");
		final String deviceid = saveId.getString("deviceId","");
		// Slot 1 is the user ID; if it is missing, getString throws JSONException out of this
		// method before the HTTP request and EventBus registration.
		String userId = array.getString(1);
		HttpUtil.youzanLoginGetToCookie(userId, deviceid, new HttpUtil.HttpCallbackListener() {
			@Override
			public void Finish(String response) {
				com.alibaba.fastjson.JSONObject tokens = JSON.parseObject(response);
				tokens.getJSONObject("data");
			}

			@Override
			public void Error(Exception e) {

			}
		});
		// The isRegistered check keeps repeated calls, here or from buySuccess, from registering
		// this object twice, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
	}


	public void presentAVController(IWebview pWebview, JSONArray array){
		try {
			JSONObject inOption = array.getJSONObject(1);//传入的js参数
			// uid and vid must be ints and accessToken present, otherwise the catch only logs and
			// nothing opens; vid is passed under the extra name gid.
			int uid = inOption.getInt("uid");
			int vid = inOption.getInt("vid");
			String accessToken = inOption.getString("accessToken");
			Intent intent = new Intent(pWebview.getActivity(), LessonActity.class);
			intent.putExtra("gid", vid);
			intent.putExtra("uid", uid);
			intent.putExtra("accessToken", accessToken);
			pWebview.getActivity().startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转小程序
	 * @param pWebview
	 * @param array
	 */
	public void jumpToMini(IWebview pWebview, JSONArray array){
		try {
			IWXAPI api = WXAPIFactory.createWXAPI(pWebview.getActivity(), AppEnum.WX_AUTH_APP_ID.getMsg(),true);
			JSONObject miniObj = array.getJSONObject(1);
			// Slot 1 supplies url as the mini program path; a missing key throws before the
			// request is sent, and an empty url leaves req.path unset.
			String path = miniObj.getString("url");
			Log.e(TAG, " ============= 直播跳转小程序URL: " + path);
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = AppEnum.WX_MINI_USERNAME.getMsg(); // 填小程序原始id
			if(!TextUtils.isEmpty(path)) req.path = path;
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
			api.sendReq(req);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转微信APP授权登录
	 * @param pWebview
	 * @param array
	 * @return
	 */
	public String toWxLogin(IWebview pWebview, JSONArray array){
		String res = null;
		try {
			JSONObject inOption = array.getJSONObject(0);//传入的js参数
			inOption.getString("access_token");
			// 调用微信接口去授权登录
			IWXAPI api = WXAPIFactory.createWXAPI(pWebview.getActivity(), AppEnum.WX_AUTH_APP_ID.getMsg(),true);

			final SendAuth.Req authReq = new SendAuth.Req();
			authReq.scope = "snsapi_userinfo";
			authReq.state = "yatiku_wx_login";
			api.sendReq(authReq);

			// 阻塞获取数据
			WXEntryActivity.WXCallback callback = new WXEntryActivity.WXCallback();
			WXEntryActivity.setWxCallback(callback);
			// Blocks the calling thread in getSyncBaseResp(60) until WXEntryActivity hands a
			// response to the callback registered just above.
			BaseResp baseResp = callback.getSyncBaseResp(60);
			// Only a SendAuth.Resp counts as success; it is serialized with fastjson and re-parsed
			// into org.json so wrapJsVar gets a JSONObject. A null or other response gives errCode
			// -1.
			if(baseResp != null && baseResp instanceof com.tencent.mm.sdk.modelmsg.SendAuth.Resp){
				com.tencent.mm.sdk.modelmsg.SendAuth.Resp resp = (com.tencent.mm.sdk.modelmsg.SendAuth.Resp)baseResp;
				res = JSUtil.wrapJsVar(new JSONObject(com.alibaba.fastjson.JSONObject.toJSONString(resp)));
			}else{
				JSONObject failJson = new JSONObject();
				failJson.put("errCode", -1);
				failJson.put("errStr", "授权失败");
				res = JSUtil.wrapJsVar(failJson);
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Exceptions return the same errCode -1 shape, written as a literal JSON string.
			res = JSUtil.wrapJsVar("{\"errCode\":-1,\"errStr\":\"授权失败\"}", false);
		}

		return res;
	}


	/**
	 * 判断是否安装微信，true：以安装；  false：未安装
	 * @param pWebview
	 *
	 */
	public boolean isWXAppInstalled(IWebview pWebview){
		// Takes no JSON arguments and returns the SDK's installed check directly.
		IWXAPI api = WXAPIFactory.createWXAPI(pWebview.getActivity(), AppEnum.WX_AUTH_APP_ID.getMsg(),true);
		return api.isWXAppInstalled();
	}


	/**
	 * 允许截屏
	 * @param pWebview
	 * @param array
	 */
	public void allowScreenShot(IWebview pWebview , JSONArray array){
		final Activity activity = pWebview.getActivity();
		final Window window = activity.getWindow();
		// Window flags are changed on the UI thread via runOnUiThread; clearing FLAG_SECURE lets
		// this activity's window be captured again.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		});
	}

	/**
	 * 不允许截屏
	 * @param pWebview
	 * @param array
	 */
	public void banScreenShot(IWebview pWebview , JSONArray array){
		final Activity activity = pWebview.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Window window = activity.getWindow();
				// Passing FLAG_SECURE as both value and mask sets only that flag and leaves the
				// others unchanged; it stays on until allowScreenShot clears it.
				window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
			}
		});
	}


	/**
	 * 购买成功
	 * @param webview
	 * @param array
	 */
	public void buySuccess(IWebview webview , JSONArray array){
		try {
			// As in RegPushCallback, the webview and arguments are stored, here in separate youzan
			// slots, so youzanCallBack can answer the callback in slot 0 when a YouzanEvent
			// arrives.
			MainApplication.setYouzanWebview(webview);
			MainApplication.setYouzanJsonArray(array);
			JSONObject obj = array.getJSONObject(1);
			String url = obj.getString("url");
			Intent intent = new Intent(webview.getActivity(), YouzanPageActivity.class).putExtra("url", url);
			webview.getActivity().startActivity(intent);
			// Registration runs only after the page has started; a missing url throws first and
			// skips both.
			if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ============================   推送回调       ========================
	 *  和用户id 绑定
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void pushCallBack(PushEvent event) {
		try {
			String str = event.getStr();
			// ThreadMode.MAIN delivers this on the main thread; the event string goes to the
			// callback ID in slot 0 of the array RegPushCallback stored.
			JSUtil.execCallback(MainApplication.getiWebview(), MainApplication.getJsonArray().getString(0), str, JSUtil.OK,false,false);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * ============================   有赞car page刷新后  回调       ========================
	 * @param e
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void youzanCallBack(YouzanEvent e) {
		// The whole event is serialized with fastjson, so JavaScript receives its bean properties
		// as one JSON string.
		String jsonStr = JSON.toJSONString(e);
		try {
			JSUtil.execCallback(MainApplication.getYouzanWebview(), MainApplication.getYouzanJsonArray().getString(0), jsonStr, JSUtil.OK,false,false);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
