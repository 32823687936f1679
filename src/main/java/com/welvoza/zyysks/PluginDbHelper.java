/*
 * Exposes DbHelper database operations to the hybrid web page: each method reads the callback ID
 * from slot 0 and its arguments from the slots after it. Each call builds a new DbHelper from the
 * webview context, runs one operation, and replies once through JSUtil.execCallback with status
 * success plus any data, or status failure with the exception message. Only JSONException is
 * caught, so exceptions of other types from DbHelper produce no reply. The first four methods send
 * failures with JSUtil.OK, so only the status field tells them apart from successes, while the
 * download-list methods send failures with JSUtil.ERROR.
 */
package com.welvoza.zyysks;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//继承自StandardFeature
public class PluginDbHelper extends StandardFeature {

	/**
	 * 查询并返回 JSON 数组
	 * @param pWebview
	 * @param array
	 */
	public void SyncGetJsonArray(IWebview pWebview, JSONArray array) {
		String CallBackID = null;
		try {
			// CallBackID is read before anything else, so a failure while reading later slots
			// still replies to the caller's ID.
			CallBackID    =array.optString(0);//获取回调方法名
			DbHelper dbHelper = new DbHelper(pWebview.getContext());

			// Slot 1 is the SQL text and slot 2 must be a JSONArray, both handed to GetJsonArray;
			// a missing or non-array slot 2 throws and becomes a failure reply.
			JSONArray newarray = dbHelper.GetJsonArray(array.getString(1), array.getJSONArray(2));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status","success");
			jsonObject.put("data",newarray);

			//执行回调
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );

		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status","failure");
				jsonObject.put("msg",e.getMessage());
			} catch (JSONException e1) {
			}
			// Failure still uses JSUtil.OK, so the callback's success handler receives it and has
			// to check status.
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );
		}
	}
	/**
	 * 执行SQL
	 * @param pWebview
	 * @param array
	 */
	public void SyncExecSQL(IWebview pWebview, JSONArray array) {
		String CallBackID = null;
		try {
			CallBackID    = array.optString(0);//获取回调方法名
			DbHelper dbHelper = new DbHelper(pWebview.getContext());

			// ExecSQL returns nothing, so the success reply carries only the status.
			dbHelper.ExecSQL(array.getString(1), array.getJSONArray(2));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status","success");
			//执行回调
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );

		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status","failure");
				jsonObject.put("msg",e.getMessage());
			} catch (JSONException e1) {
			}
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );
		}
	}

	/**
	 * 执行SQL插入
	 * @param pWebview
	 * @param array
	 */
	public void SyncExecInsert(IWebview pWebview, JSONArray array) {
		String CallBackID = null;
		try {
			CallBackID    = array.optString(0);//获取回调方法名
			DbHelper dbHelper = new DbHelper(pWebview.getContext());

			// Here slot 2 is a single JSONObject, not an array; passing an array throws and
			// becomes a failure reply.
			dbHelper.ExecInsert(array.getString(1), array.getJSONObject(2));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status","success");
			//执行回调
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );

		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status","failure");
				jsonObject.put("msg",e.getMessage());
			} catch (JSONException e1) {
			}
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );
		}
	}

	/**
	 * 执行SQL插入(事务)
	 * @param pWebview
	 * @param array
	 */
	public void SyncExecInsertTransaction(IWebview pWebview, JSONArray array) {
		String CallBackID = null;
		try {
			CallBackID    = array.optString(0);//获取回调方法名
			DbHelper dbHelper = new DbHelper(pWebview.getContext());

			// Slot 2 is an array handed whole to ExecInsertTransaction, unlike SyncExecInsert's
			// single object.
			dbHelper.ExecInsertTransaction(array.getString(1), array.getJSONArray(2));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status","success");
			//执行回调
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );

		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status","failure");
				jsonObject.put("msg",e.getMessage());
			} catch (JSONException e1) {
			}
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );
		}
	}

	/**
	 * 添加下载任务
	 * @param pWebview
	 * @param array
	 */
	public void SyncAddDownList(IWebview pWebview, JSONArray array) {
		String CallBackID = null;
		try {
			CallBackID    = array.optString(0);//获取回调方法名
			DbHelper dbHelper = new DbHelper(pWebview.getContext());

			// Slot 1 must be a JSONArray and slot 2 an int; getInt also accepts numeric strings
			// such as "3".
			dbHelper.AddDownList(array.getJSONArray(1),  array.getInt(2));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status","success");
			//执行回调
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );

		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status","failure");
				jsonObject.put("msg",e.getMessage());
			} catch (JSONException e1) {
			}
			// From this method on, failures use JSUtil.ERROR and so reach the callback's error
			// handler, unlike the SQL methods above.
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.ERROR,false );
		}
	}
	/**
	 * 更新下载状态
	 * @param pWebview
	 * @param array
	 */
	public void SyncUpdateDownStatic(IWebview pWebview, JSONArray array) {
		String CallBackID = null;
		try {
			CallBackID    = array.optString(0);//获取回调方法名
			DbHelper dbHelper = new DbHelper(pWebview.getContext());

			// Both slots 1 and 2 must be ints and are passed to UpdateDownStatic in that order.
			dbHelper.UpdateDownStatic(array.getInt(1),  array.getInt(2));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status","success");
			//执行回调
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );

		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status","failure");
				jsonObject.put("msg",e.getMessage());
			} catch (JSONException e1) {
			}
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.ERROR,false );
		}
	}
	/**
	 * 获取下载ID列表
	 * @param pWebview
	 * @param array
	 */
	public void SyncGetDownIdStr(IWebview pWebview, JSONArray array) {
		String CallBackID = null;
		try {
			CallBackID    = array.optString(0);//获取回调方法名
			DbHelper dbHelper = new DbHelper(pWebview.getContext());

			// The int in slot 1 selects which IDs are returned, and they are sent under the key
			// Ids.
			JSONArray jsonArray  = dbHelper.GetDownIdStr(array.getInt(1));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status","success");
			jsonObject.put("Ids",jsonArray);
			//执行回调
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );

		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status","failure");
				jsonObject.put("msg",e.getMessage());
			} catch (JSONException e1) {
			}
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.ERROR,false );
		}
	}
	/**
	 * 获取下载ID列表
	 * @param pWebview
	 * @param array
	 */
	public void SyncGetDownLidList(IWebview pWebview, JSONArray array) {
		String CallBackID = null;
		try {
			CallBackID    = array.optString(0);//获取回调方法名
			DbHelper dbHelper = new DbHelper(pWebview.getContext());

			// Nothing beyond the callback ID is read; the result is sent under list.
			JSONArray list  = dbHelper.GetDownLidList();

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status","success");
			jsonObject.put("list",list);
			//执行回调
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );

		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status","failure");
				jsonObject.put("msg",e.getMessage());
			} catch (JSONException e1) {
			}
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.ERROR,false );
		}
	}
	/**
	 * 获取下载列表
	 * @param pWebview
	 * @param array
	 */
	public void SyncGetDownList(IWebview pWebview, JSONArray array) {
		String CallBackID = null;
		try {
			CallBackID    = array.optString(0);//获取回调方法名
			DbHelper dbHelper = new DbHelper(pWebview.getContext());

			// Uses the same list key as SyncGetDownLidList, filtered by the int in slot 1.
			JSONArray list = dbHelper.GetDownList(array.getInt(1));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status","success");
			jsonObject.put("list",list);
			//执行回调
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );

		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status","failure");
				jsonObject.put("msg",e.getMessage());
			} catch (JSONException e1) {
			}
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.ERROR,false );
		}
	}
	/**
	 * 更新本地下载信息（大小和文件名）
	 * @param pWebview
	 * @param array
	 */
	public void SyncUpdateDownloadedSize(IWebview pWebview, JSONArray array) {
		String CallBackID = null;
		try {
			CallBackID    = array.optString(0);//获取回调方法名
			DbHelper dbHelper = new DbHelper(pWebview.getContext());

			// Slots 1 to 3 must all be ints and go to UpdateDownloadedSize in order; a non-numeric
			// value in any of them throws and becomes a failure reply.
			dbHelper.UpdateDownloadedSize(array.getInt(1), array.getInt(2), array.getInt(3));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status","success");
			//执行回调
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.OK,false );

		} catch (JSONException e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status","failure");
				jsonObject.put("msg",e.getMessage());
			} catch (JSONException e1) {
			}
			JSUtil.execCallback(pWebview, CallBackID, jsonObject, JSUtil.ERROR,false );
		}
	}
}
