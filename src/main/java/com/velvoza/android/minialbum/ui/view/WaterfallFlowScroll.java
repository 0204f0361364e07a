/*
 * A ScrollView that reports, after each finger release, whether its content is scrolled to the
 * bottom, the top or in between. init must run once the single child is in place; it records that
 * child and installs a touch listener. On ACTION_UP the listener posts a message that mHandler
 * handles 150 ms later, comparing the scroll position with the child's height and calling the
 * matching Callback method. setEventState(false) makes the listener consume touches so the view
 * does not scroll.
 */
package com.velvoza.android.minialbum.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class WaterfallFlowScroll extends ScrollView
{
	public interface Callback
	{
		public void onTop();

		public void onBottom();

		public void onScroll();
	}

	private final static String TAG = WaterfallFlowScroll.class.getSimpleName();

	private static final int MSG_TOUCH_DOWN = 1;
	private static final int MSG_TOUCH_UP = 2;
	private static final int MSG_DELAY = 150;   // milliseconds

	private View mView = null;
	private Callback mCallback = null;
	private boolean mEventState = true;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the view.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				case MSG_TOUCH_DOWN:
				{
					break;
				}

				case MSG_TOUCH_UP:
				{
					if (mCallback != null)
					{
						// Bottom is tested first. Example: child height 2000, view height 800,
						// scrollY 1200 gives 2000 <= 2000, so onBottom; content shorter than the
						// view also reports onBottom at scrollY 0.
						if (mView.getMeasuredHeight() <= getScrollY() + getHeight())
						{
							mCallback.onBottom();
						}
						else if (getScrollY() == 0)
						{
							mCallback.onTop();
						}
						else
						{
							mCallback.onScroll();
						}
					}
					else
					{
						Log.e(TAG, "handleMessage(): mCallback is null!");
					}

					break;
				}

				default:
				{
					break;
				}
			}
		}
	};

	public WaterfallFlowScroll(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Log.d(TAG, "WaterfallFlowScroll() start");
		Log.d(TAG, "WaterfallFlowScroll() end");
	}

	public WaterfallFlowScroll(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Log.d(TAG, "WaterfallFlowScroll() start");
		Log.d(TAG, "WaterfallFlowScroll() end");
	}

	public WaterfallFlowScroll(Context context)
	{
		super(context);
		Log.d(TAG, "WaterfallFlowScroll() start");
		Log.d(TAG, "WaterfallFlowScroll() end");
	}

	public void init()
	{
		Log.d(TAG, "init() start");

		// Without a first child no touch listener is installed and no callback ever fires.
		mView = this.getChildAt(0);

		if (mView != null)
		{
			_init();
		}

		Log.d(TAG, "init() end");
	}

	public boolean setCallback(Callback callback)
	{
		Log.d(TAG, "setCallback() start");

		boolean result = false;

		if (callback != null)
		{
			mCallback = callback;
			result = true;
		}
		else
		{
			Log.e(TAG, "setCallback(): callback is null!");
		}
		Log.d(TAG, "setCallback() end");

		return result;
	}

	public void setEventState(boolean eventState)
	{
		Log.d(TAG, "setEventState() start");

		mEventState = eventState;

		Log.d(TAG, "setEventState() end");
	}

	public boolean getEventState()
	{
		Log.d(TAG, "getEventState() start");
		Log.d(TAG, "getEventState() end");
		
		return mEventState;
	}

	private void _init()
	{
		Log.d(TAG, "_init() start");

		// setOnTouchListener for being aware of Scrolling event.
		setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				boolean result = false;
				
				// Returning false leaves the event to ScrollView so normal scrolling happens;
				// returning true when disabled consumes it and blocks scrolling.
				if (mEventState == true)
				{
					switch (ev.getAction())
					{
						case MotionEvent.ACTION_UP:
						{
							// User Leaves Screen, Scrolling Up / Down
							if (mView != null && mCallback != null)
							{
								Message message = Message.obtain();
								message.what = MSG_TOUCH_UP;
	
								// The position is read 150 ms after the finger lifts, so movement
								// continuing after release, such as a fling, can be reflected.
								mHandler.sendMessageDelayed(message, MSG_DELAY);
	
								result = false;
							}
	
							break;
						}
	
						case MotionEvent.ACTION_MOVE:
						{
							// User Holding Screen
							result = false;
	
							break;
						}
	
						default:
						{
							result = false;
	
							break;
						}
					}
				}
				else
				{
					result = true;
				}
				
				return result;
			}
		});

		Log.d(TAG, "_init() end");
	}
}
