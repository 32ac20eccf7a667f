/*
 * Runs a floating icon over the screen as a started service. The first start command builds the
 * views and the overlay window. Operation 100 starts a once-per-second check that shows the icon
 * only while this app's own package is the top task, and operation 101 removes the icon and stops
 * the service. Dragging moves the window, tucks the icon against a side edge and swaps its image,
 * while taps call ActionHelper and hide the window through XYPaySDK. A background thread drives a
 * short image carousel on the icon and timers dim it, with every view change sent to the main
 * thread through mHandler; window state lives in the static wm, params, initX and initY.
 */
package com.ralvinex.service;

import app.sign.AccountApi;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvinex.utils.ActionHelper;
import com.ralvinex.utils.DisplayUtils;
import com.ralvinex.utils.FloatWindowPermissionUtils;
import com.ralvinex.utils.Logger;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.Rotate3dAnimation;
import com.ralvinex.utils.SizeUtils;
import com.ralvinex.utils.ViewAnimUtils;
import com.xy.xypay.utils.XYPaySDK;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowService extends Service {

	String TAG = FloatWindowService.class.getName();

	private static boolean IS_CREATE_FLOAT_WINDOW;
	/**
	 * The view currently attached to wm; createFloatView and the home button set it to
	 * homeContainer, and addView and removeView act on it.
	 */
	private View floatView;// 悬浮按钮
	/**
	 * Static, like params, so the drag listeners and the handler change the same window layout
	 * that createFloatView set up.
	 */
	private static WindowManager wm;
	private static WindowManager.LayoutParams params; // 窗口的参数
	private ImageView floatViewHome;
	private LinearLayout floatViewItem, homeContainer;
	private List<String> homeList; // 设备上所有桌面应用的包名
	private ActivityManager mActivityManager;
	private IBinder binder = new ServiceBinder();

	/**
	 * Kept in step with wm by addView and removeView; the activity check and onDestroy read it so
	 * the view is neither added twice nor removed while detached.
	 */
	private boolean isAdded = false; // 是否已增加悬浮按钮
	/**
	 * Two instances, one per view, but both read and write the shared params, isMoved and
	 * switching.
	 */
	private DragTouchListener touchListener = new DragTouchListener();// 悬浮窗touch事件
	private DragTouchListener homeListener = new DragTouchListener();// 悬浮窗touch事件
	/**
	 * -1 after tucking at the left edge, 1 at the right, 0 when free; the carousel flips only at
	 * 0.
	 */
	int hiddenSide = 0;// 标记是否在左右隐藏
	ImageView home;// 首页按钮

	/**
	 * Filled in createFloatView with the screen width in px and 40 dp and 10 dp in px; space_10 is
	 * both the drag threshold and the edge margin.
	 */
	int screenWidth = 0, space = 0, space_10 = 0;

	// 切换浮标图片的handler
	private static final int HANDLE_SWITCH_PIC = 900;
	/**
	 * Message codes for mHandler; background threads and touch handling post them so view changes
	 * run on the main thread.
	 */
	private static final int HANDLE_CHECK_ACTIVITY = 200;
	// 切换浮标图片的handler
	private static final int HANDLE_SWITCH_PIC_HALF = 100;
	private static final int HANDLE_SWITCH_PIC_HALF_LEFT = 50;
	private static final int HANDLE_SWITCH_PIC_HALF_RIGHT = 150;
	private static final int HANDLE_ALPHA = 500;// 透明度


	/**
	 * Created while the service is constructed on the main thread, so the no-argument Handler
	 * binds to that looper and its messages run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case HANDLE_CHECK_ACTIVITY:// 检测当前活动页面
					// The icon is attached only while this app's own package is on top; the
					// message re-posts itself every 1000 ms until removed.
					if (isAppOnTop()) {
						if (!isAdded) {
							addView(floatView, params);
						}

					} else if (isAdded) {
						removeView(floatView);
					}
					mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
					break;
				case HANDLE_SWITCH_PIC:
					// Carousel flips wait while the icon is tucked at an edge.
					if (hiddenSide == 0) {
						// When this flip ends, SwitchAnimationListener puts the image from next()
						// on the icon and turns it back into view.
						ViewAnimUtils.startFlipAnimation(floatViewHome, 0, 90, new SwitchAnimationListener(), 1000);
					}
					break;
				// The three edge cases only choose queuedPicture; ResetAnimationListener applies
				// it when the 200 ms flip ends and then rotates the icon back in.
				case HANDLE_SWITCH_PIC_HALF:
					queuedPicture = tfloat;
					ViewAnimUtils.startFlipAnimation(floatViewHome, 0, 0, new ResetAnimationListener(), 200);
					break;
				case HANDLE_SWITCH_PIC_HALF_LEFT:
					// A tuck at the left edge shows the tfloat_right image, and a tuck at the
					// right shows tfloat_left.
					queuedPicture = drawable_right;
					ViewAnimUtils.startFlipAnimation(floatViewHome, 0, 0, new ResetAnimationListener(), 200);

					break;
				case HANDLE_SWITCH_PIC_HALF_RIGHT:
					queuedPicture = drawable_left;
					ViewAnimUtils.startFlipAnimation(floatViewHome, 0, 0, new ResetAnimationListener(), 200);
					break;
				case HANDLE_ALPHA:
					// ImageView.setAlpha(int) takes 0 to 255, so 80 leaves the icon about 31%
					// opaque.
					floatViewHome.setAlpha(80);
					break;
			}
		}
	};
	/**
	 * Dims the icon 3 s after the home button is tapped; a new tap interrupts the old thread so
	 * only the newest one posts.
	 */
	Thread dimTimer;

	/**
	 * Builds every view and the overlay window, then attaches homeContainer at the saved or
	 * default position and starts the carousel thread. initPics must run first, since the home
	 * button reads switchPics.get(0).
	 */
	private void createFloatView() {
		// One square size from SizeUtils.getPadding45, shared by the floating icon and every menu
		// item.
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(SizeUtils.getPadding45(this), SizeUtils.getPadding45(this));
		// 首页
		homeContainer = new LinearLayout(this);
		homeContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		floatViewHome = new ImageView(this);
		floatViewHome.setImageDrawable(getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "tfloat")));
		floatViewHome.setOnTouchListener(homeListener);
		floatViewHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes 0 to openUserCenter; a drag never reaches this click, because onTouch
				// then returns true and consumes the gesture.
				ActionHelper.openUserCenter(FloatWindowService.this.getApplicationContext(), 0);
				XYPaySDK.hideFloatWindow(FloatWindowService.this.getApplicationContext());
			}
		});
		floatViewHome.setLayoutParams(slp);
		homeContainer.addView(floatViewHome);

		floatViewItem = new LinearLayout(this);
		floatViewItem.setOnTouchListener(touchListener);
		floatViewItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		home = new ImageView(this);
		// Kept as the image the HALF message restores when the icon leaves an edge.
		tfloat = getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "tfloat"));
		home.setImageDrawable(getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "tfloat1")));
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-attaches homeContainer as floatView at full alpha; clearing switching also
				// ends the carousel.
				removeView(floatView);
				floatViewHome.setImageDrawable(switchPics.get(0));
				floatView = homeContainer;
				addView(floatView, params);
				switching = false;
				floatViewHome.setAlpha(255);

				// Interrupting the old timer lands it in its catch, so it never posts
				// HANDLE_ALPHA; only the new 3 s timer dims.
				if (dimTimer != null && dimTimer.isAlive()) {
					dimTimer.interrupt();
				}
				dimTimer = new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(3000);
							mHandler.sendEmptyMessage(HANDLE_ALPHA);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				dimTimer.start();
			}
		});

		home.setLayoutParams(slp);
		floatViewItem.addView(home);


		// First dim, 3 s after the window is built.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				FloatWindowService.this.mHandler.sendEmptyMessage(HANDLE_ALPHA);
			}
		}, 3000);

		ImageView gift_item = new ImageView(this);
		Drawable gift_drawable = getResources().getDrawable(ResourceUtils.getResourceId(this,
				"drawable", "tfloat_front_gift"));
		// The cast needs a bitmap resource, or it throws ClassCastException; the later
		// setLayoutParams(slp) decides the item's final size.
		gift_item.setLayoutParams(new LinearLayout.LayoutParams(((BitmapDrawable) gift_drawable).getBitmap().getWidth(),
				((BitmapDrawable) gift_drawable).getBitmap().getHeight()));

		gift_item.setImageDrawable(getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "gift_selector")));
		gift_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu item passes its own number to openUserCenter: 2 here, 1 for bbs, 0 for
				// account.
				ActionHelper.openUserCenter(FloatWindowService.this.getApplicationContext(), 2);
				XYPaySDK.hideFloatWindow(FloatWindowService.this.getApplicationContext());
			}
		});
		gift_item.setLayoutParams(slp);
		floatViewItem.addView(gift_item);

		ImageView bbs_item = new ImageView(this);
		Drawable bbs_drawable = getResources().getDrawable(
				ResourceUtils.getResourceId(this, "drawable", "tfloat_bbs"));
		bbs_item.setLayoutParams(new LinearLayout.LayoutParams(((BitmapDrawable) bbs_drawable).getBitmap().getWidth(),
				((BitmapDrawable) bbs_drawable).getBitmap().getHeight()));
		bbs_item.setImageDrawable(getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "bbs_selector")));
		bbs_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionHelper.openUserCenter(FloatWindowService.this.getApplicationContext(), 1);
				XYPaySDK.hideFloatWindow(FloatWindowService.this.getApplicationContext());

			}
		});
		bbs_item.setLayoutParams(slp);
		floatViewItem.addView(bbs_item);

		ImageView item = new ImageView(this);
		Drawable account_drawable = getResources().getDrawable(
				ResourceUtils.getResourceId(this, "drawable", "tfloat_account"));
		item.setLayoutParams(new LinearLayout.LayoutParams(
				((BitmapDrawable) account_drawable).getBitmap().getWidth(), ((BitmapDrawable) account_drawable).getBitmap().getHeight()));
		item.setImageDrawable(getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "account_selector")));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionHelper.openUserCenter(FloatWindowService.this.getApplicationContext(), 0);
				XYPaySDK.hideFloatWindow(FloatWindowService.this.getApplicationContext());
			}
		});
		item.setLayoutParams(slp);
		floatViewItem.addView(item);

		ImageView help_item = new ImageView(this);
		Drawable help_drawable = getResources().getDrawable(
				ResourceUtils.getResourceId(this, "drawable", "tfloat_help"));
		help_item.setLayoutParams(new LinearLayout.LayoutParams(
				((BitmapDrawable) help_drawable).getBitmap().getWidth(),
				((BitmapDrawable) help_drawable).getBitmap().getHeight()));
		help_item.setImageDrawable(getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "help_selector")));
		help_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionHelper.openHelp(FloatWindowService.this.getApplicationContext());
				XYPaySDK.hideFloatWindow(FloatWindowService.this.getApplicationContext());
			}
		});
		help_item.setLayoutParams(slp);
		floatViewItem.addView(help_item);


		// Edge images for the tuck messages; loaded before the window is added, since a drag can
		// post those messages at once.
		drawable_right = getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "tfloat_right"));
		drawable_left = getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "tfloat_left"));
		// The overlay permission decides the window type before API 26: TYPE_PHONE when granted,
		// TYPE_TOAST otherwise; from API 26 only TYPE_APPLICATION_OVERLAY is allowed. A change from
		// the stored state is reported to the server and then saved, so it is sent once per change.
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		params = new LayoutParams();
		boolean isFloat = FloatWindowPermissionUtils.hasFloatPermission(getApplicationContext());
		if (PreferenceUtils.isFloat(getApplicationContext()) != isFloat) {
			AccountApi.getInstance().sendFloatBallState(getApplicationContext(), isFloat);
			PreferenceUtils.setFloat(getApplicationContext(), isFloat);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else if (isFloat) {
			params.type = LayoutParams.TYPE_PHONE;
		} else {
			params.type = LayoutParams.TYPE_TOAST;
		}
		params.format = PixelFormat.RGBA_8888;
		params.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;

		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		// Example: with initX and initY both 0 on a 1080 x 1920 screen, the window starts at x
		// 360, y -240.
		int[] xy = getInitFloatLocation();
		screenWidth = DisplayUtils.getScreenWidth(this);
		space = DisplayUtils.dpToPx(this, 40);
		space_10 = DisplayUtils.dpToPx(this, 10);
		params.x = xy[0];// 设置悬浮按钮打开时的位置
		params.y = xy[1];
		floatView = homeContainer;
		addView(floatView, params);// 将悬浮窗控件添加到WindowManager窗口中

		// Starts the carousel loop, which ends once switching is false or switchEnd is true.
		new Thread(new IdleSwitchRunnable()).start();
	}

	/**
	 * Package names of every activity that answers a HOME intent; a package with several such
	 * activities appears once for each.
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * A saved coordinate of exactly 0 counts as unset and takes the default, so a window left at x
	 * 0 reopens at a third of the width.
	 */
	private int[] getInitFloatLocation() {
		int x = initX;
		if (initX == 0) {
			x = DisplayUtils.getScreenWidth(this) / 3;
		}

		int y = initY;
		if (initY == 0) {
			y = -(DisplayUtils.getScreenHeight(this) / 8);
		}

		return new int[]{x, y};
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		// ServiceBinder adds no methods, so a bound client gets a plain Binder.
		return binder;
	}

	// 记录上一次位置
	private static int initX;
	private static int initY;

	class DragTouchListener implements OnTouchListener {
		/**
		 * Raw touch point and window origin taken at ACTION_DOWN; each move is applied as an
		 * offset from them.
		 */
		int startX, startY, originX, originY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Any touch ends the carousel, since nothing shown sets switching back to
					// true.
					switching = false;
					startX = (int) event.getRawX();
					startY = (int) event.getRawY();
					originX = params.x;
					originY = params.y;
					// isMoved is a service field, so each new gesture starts it false here.
					isMoved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int endX = (int) event.getRawX();
					int endY = (int) event.getRawY();
					int disX = endX - startX;
					int disY = endY - startY;
					// 移动因子
					int factor = 10;
					// Example: a 6 px vertical wobble becomes 0, so a sideways drag stays level;
					// this 10 is raw pixels, not dp.
					if (Math.abs(disY) < factor) {
						disY = 0;
					}

					params.x = originX + disX;
					params.y = originY + disY;
					// isMoved decides the return value of onTouch: true consumes the gesture and
					// suppresses the click. An offset above 10 dp in any direction counts.
					if (Math.abs(disX) > space_10 || Math.abs(disY) > space_10) {
						isMoved = true;
					}
					// 这里修改动画
					if (endX <= DisplayUtils.getRealScreenWidth(wm) - screenWidth + space_10 && disX < 0) {
						mHandler.sendEmptyMessage(HANDLE_SWITCH_PIC_HALF_LEFT);
						hiddenSide = -1;
					} else if (endX >= screenWidth - space_10 && disX > 0) { // 往右边移动了一定距离 执行动画
						mHandler.sendEmptyMessage(HANDLE_SWITCH_PIC_HALF_RIGHT);
						hiddenSide = 1;
						// Only the right tuck pins x, to the full real width.
						params.x = DisplayUtils.getRealScreenWidth(wm);
					} else {
						// Leaving an edge zone restores tfloat once, on the first move after the
						// tuck.
						if (hiddenSide != 0) {
							hiddenSide = 0;
							mHandler.sendEmptyMessage(HANDLE_SWITCH_PIC_HALF);
						}

					}

					wm.updateViewLayout(floatView, params);
					break;
				case MotionEvent.ACTION_UP:
					switching = false;
					break;

				case MotionEvent.ACTION_OUTSIDE:
					// FLAG_WATCH_OUTSIDE_TOUCH delivers taps outside the window here; they run the
					// home button's handler, which re-attaches homeContainer and restarts the dim
					// timer.
					home.performClick();
					break;
			}
			// Saved after every event, DOWN and UP included; being static, they survive a new
			// service instance in the same process, and getInitFloatLocation reads them.
			initX = params.x;
			initY = params.y;
			return isMoved;
		}
	}

	boolean switching = true;
	/**
	 * Last direction set by RotateRunnable.
	 */
	boolean which = false;
	boolean sleepOver = false;

	/**
	 * Background loop: it waits 10 s once (sleepOver keeps later passes from repeating it), then
	 * every 4 s asks the main thread for a flip while switching is true and switchEnd is false, and
	 * ends when either no longer holds. Touching or tapping sets switching to false, which stops
	 * the carousel for good, since nothing here sets it back to true; onDestroy sets switchEnd.
	 */
	private class IdleSwitchRunnable implements Runnable {

		@Override
		public void run() {
			while (switching && !switchEnd) {
				try {
					if (!sleepOver) {
						Thread.sleep(10000);
						sleepOver = true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (switching && !switchEnd) {
					mHandler.sendEmptyMessage(HANDLE_SWITCH_PIC);
				}
				try {
					Thread.sleep(4 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Carousel images in order: tfloat, tfloat_front_gift, tfloat_front_bbs; filled by initPics
	 * before createFloatView.
	 */
	private List<Drawable> switchPics = new ArrayList<Drawable>(0);

	private void initPics() {
		Drawable d1 = getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "tfloat"));
		Drawable d2 = getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "tfloat_front_gift"));
		Drawable d3 = getResources().getDrawable(ResourceUtils.getResourceId(this, "drawable", "tfloat_front_bbs"));
		switchPics.add(d1);
		switchPics.add(d2);
		switchPics.add(d3);
	}

	private int index;

	/**
	 * Returns the image after the current one. Example with three images: index 1 gives the gift
	 * image and 2 the bbs image; 3 maps to position 0, tfloat, resets index to 0, sets switchEnd
	 * and dims the icon.
	 */
	private Drawable next() {
		// 如果下一张是最后一张，重置停止递归
		int position = ++index % switchPics.size();
		Drawable pic = switchPics.get(position);
		floatViewHome.setAlpha(255);
		if (index == switchPics.size()) {
			index = 0;
			switchEnd = true;
			if (floatViewHome != null) {
				floatViewHome.setAlpha(80);
			}
		}
		return pic;
	}

	/**
	 * Set by next(), operation 101 and onDestroy; the carousel thread checks it before each flip
	 * and each pass.
	 */
	boolean switchEnd = false;
	boolean isMoved = false;
	/**
	 * Image that ResetAnimationListener shows after the short flip; the tuck messages set it just
	 * before starting that flip.
	 */
	Drawable queuedPicture;
	Drawable drawable_left;
	Drawable drawable_right;
	Drawable tfloat;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent; the service then does nothing until a real
		// start command arrives.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// The window is built at most once per service instance, and not when the preference says
		// a window is already showing. onCreate and onDestroy reset the flag; onCreate also clears
		// the preference.
		if (!IS_CREATE_FLOAT_WINDOW && !PreferenceUtils.isFloatWindowShowing(getApplicationContext())) {
			homeList = getHomes();
			initPics();
			createFloatView();
			IS_CREATE_FLOAT_WINDOW = true;
		}

		// A missing extra counts as 100, which starts the top-task check.
		int operation = intent.getIntExtra("operation", 100);
		switch (operation) {
			case 100:
				// Drop any queued check first, so repeated starts keep a single 1000 ms loop.
				mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
				mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);

				break;
			case 101:
				Log.e("======", "111111111111111111111111");
				// The check loop is stopped before the view is removed, so no later check can
				// re-attach it.
				mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
				removeView(floatView);
				stopSelf();
				switchEnd = true;
				break;

		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 当前界面是否为桌面
	 */
	public boolean isHome() {
		if (mActivityManager == null) {
			mActivityManager = ((ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE));
		}
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager
				.getRunningTasks(1);
		Log.d(FloatWindowService.class.getName(), rti.get(0).topActivity
				.getPackageName());
		return homeList.contains(rti.get(0).topActivity.getPackageName());
	}

	/**
	 * Reads the top activity of the newest running task and compares its package with this app's.
	 */
	public boolean isAppOnTop() {
		if (mActivityManager == null) {
			mActivityManager = ((ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE));
		}
		ActivityManager.RunningTaskInfo taskInfo = mActivityManager
				.getRunningTasks(1).get(0);
		String topPackage = taskInfo.topActivity.getPackageName();

		return topPackage.equals(FloatWindowService.this.getPackageName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.d("FloatWindowService   onCreate");
		IS_CREATE_FLOAT_WINDOW = false;
		// A new service has no window yet, whatever a switch of account left in the preference.
		PreferenceUtils.setFloatWindowShowing(getApplicationContext(), false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets a later instance build the window again, and switchEnd ends this
		// carousel thread at its next check.
		IS_CREATE_FLOAT_WINDOW = false;
		mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
		switchEnd = true;
		// Only an attached view is removed; removeView answers any exception with stopSelf.
		if (isAdded) {
			removeView(floatView);
		}
	}

	/**
	 * Attaches the view and marks isAdded; any exception instead stops the service and leaves
	 * isAdded unchanged.
	 */
	public void addView(View view, LayoutParams params) {
		try {
			wm.addView(view, params);
			isAdded = true;
		} catch (Exception e) {
			FloatWindowService.this.stopSelf();
		}
	}

	/**
	 * Detaches the view and clears isAdded; any exception instead stops the service and leaves
	 * isAdded unchanged.
	 */
	public void removeView(View view) {
		try {
			wm.removeView(view);
			isAdded = false;
		} catch (Exception e) {
			FloatWindowService.this.stopSelf();
		}
	}

	/**
	 * Runs when the carousel flip ends: shows the next carousel image at the shared square size
	 * and rotates it back in.
	 */
	private final class SwitchAnimationListener implements AnimationListener {

		/**
		 * Same square size as slp, reapplied on every swap.
		 */
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SizeUtils.getPadding45(getApplicationContext()), SizeUtils.getPadding45(getApplicationContext()));

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			floatViewHome.setImageDrawable(next());
			floatViewHome.setLayoutParams(layoutParams);
			// 重置相反的动画
			if (!which) {
				// Posting to homeContainer starts the rotation on a later main-thread pass, after
				// the new image is set.
				homeContainer.post(new RotateRunnable(1));
			} else {
				homeContainer.post(new RotateRunnable(1));
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Runs when the short edge flip ends: shows queuedPicture and rotates it back in.
	 */
	private final class ResetAnimationListener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			floatViewHome.setImageDrawable(queuedPicture);

			// 重置相反的动画
			if (!which) {
				homeContainer.post(new RotateRunnable(1));
			} else {
				homeContainer.post(new RotateRunnable(1));
			}


		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}


	public class ServiceBinder extends Binder {
	}

	/**
	 * 根据方向参数设置不同的旋转方向
	 */
	private final class RotateRunnable implements Runnable {
		private final int direction;

		public RotateRunnable(int direction) {
			this.direction = direction;
		}

		@Override
		public void run() {
			Animation rotateAction;
			// The rotation pivots on the icon's middle; a 135 px icon gives 67.5 and 67.5.
			final float centerX = floatViewHome.getWidth() / 2.0f;
			final float centerY = floatViewHome.getHeight() / 2.0f;
			final float zDepth = 310.0f;

			// 0 turns the icon in from 90 degrees and sets which to true; any other value turns it
			// in from -90 and sets which to false.
			if (this.direction == 0) {
				rotateAction = new Rotate3dAnimation(90, 0, centerX, centerY,
						zDepth, false);
				which = true;
			} else {
				rotateAction = new Rotate3dAnimation(-90, 0, centerX, centerY,
						zDepth, false);
				which = false;

			}
			rotateAction.setDuration(1000);
			// fillAfter keeps the end state, the icon facing front, once the animation finishes.
			rotateAction.setFillAfter(true);
			rotateAction.setInterpolator(new DecelerateInterpolator());

			floatViewHome.startAnimation(rotateAction);
		}
	}


}
