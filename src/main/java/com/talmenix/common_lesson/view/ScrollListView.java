/*
 * Turns off dragging for the list until setScrollEnable(true) is called, by not forwarding
 * ACTION_MOVE events to ListView. A press is forwarded and its row is recorded. A lift or cancel
 * reaches ListView only when it happens over that same row, so sliding off an item never fires its
 * click.
 */
package com.talmenix.common_lesson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollListView extends ListView {

	private int mPosition;  //点击位置
	private boolean mIsScroll = false;  //默认不允许滑动

	public ScrollListView(Context context) {
		super(context);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setScrollEnable(boolean isScroll) {
		this.mIsScroll = isScroll;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Starts true, so a move that is swallowed, or an up that is dropped, is still reported to
		// the parent as consumed. A matching up also returns true, whatever ListView's own result
		// is.
		boolean consume = true;
		switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:  // 这里是触摸屏幕移动的时候
				// 将ACTION_MOVE事件交给系统处理
				if (mIsScroll) {
					consume = super.dispatchTouchEvent(ev);
				}
				break;
			case MotionEvent.ACTION_DOWN:  //这里是触摸点下时，拿到触摸位置，因为有时候不是每次点击都选中了Item，或者编辑的时候点击到了其他区域
				// 拿到触摸的位置，根据坐标获取当前position
				mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				consume = super.dispatchTouchEvent(ev);
				break;
			case MotionEvent.ACTION_CANCEL:   //这里和MotionEvent.ACTION_UP是一样的操作
			case MotionEvent.ACTION_UP:
				//只有抬起位置与按下位置相同时才交给系统处理
				if (pointToPosition((int) ev.getX(), (int) ev.getY()) == mPosition) {
					//将ACTION_UP事件交给系统处理
					super.dispatchTouchEvent(ev);
				} else {
					// ListView never sees the lift here, so it never clears the pressed highlight
					// left by ACTION_DOWN; this clears it and redraws.
					setPressed(false);
					invalidate();
					return consume;
				}
				break;
			default:
				consume = super.dispatchTouchEvent(ev);
				break;
		}
		return consume;
	}
}
