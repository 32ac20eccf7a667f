/*
 * Floating overlay attached straight to the window manager: a draggable icon that snaps to the
 * left or right screen edge and changes its image with a flip animation, plus a row of buttons
 * that open the user center or help. One Handler turns dock, undock, dim and flip message codes
 * into animations on the view's thread. A background IdleWatcher thread sends flip messages until
 * a touch, a finished frame cycle or saveAndRemove stops it. Touch listeners move the window by
 * rewriting layoutParams, and the last position is kept in static fields so the next instance
 * opens where the previous one was removed.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatView extends LinearLayout{
	/**
	 * Set in init to 40 dp in pixels; the drag listener adds 10 to it to get the width of each
	 * dock zone.
	 */
	int edgeMargin=0;
	/**
	 * Static, so the position outlives this view: saveAndRemove writes it and getInitFloatLocation
	 * in the next instance reads it, with 0 meaning nothing saved.
	 */
	private static int savedX;
	private static int savedY;
	/**
	 * Holds one of the three DOCK_STATE values; MSG_FLIP only animates while it is
	 * DOCK_STATE_RIGHT_NORMAL, the value the drag listener sets when the finger is away from both
	 * edges.
	 */
	int dockState=DOCK_STATE_RIGHT_NORMAL;

	/**
	 * The right dock test compares the raw touch X against this width.
	 */
	int screenWidth=0;
	private ImageView collapseButton;
	private LinearLayout menuLayout;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private Context context;
	/**
	 * Milliseconds before MSG_AUTO_HIDE dims the icon, used after setup and after each collapse.
	 */
	private static final int AUTO_HIDE_DELAY = 3000;

	/**
	 * Sent by the drag listener on every move event inside the right or left dock zone.
	 */
	private static final int MSG_DOCK_RIGHT = 150;
	private static final int MSG_DOCK_LEFT = 50;


	/**
	 * Sent once when a drag leaves a dock zone, to flip the icon back to normalDrawable.
	 */
	private static final int MSG_UNDOCK = 100;
	/**
	 * The dock message codes above share handler with these, so every code used there must
	 * stay distinct from these two.
	 */
	private static final int MSG_AUTO_HIDE = 500;
	private static final int MSG_FLIP = 900;
	
	
	/**
	 * Edge images loaded at the end of setupViews; the handler copies one into currentDrawable
	 * before starting a flip.
	 */
	Drawable rightDrawable;
	Drawable leftDrawable;
	Drawable normalDrawable;
	/**
	 * Image IconSwapListener puts on the icon when the flip ends, so it must be set before the
	 * flip starts.
	 */
	Drawable currentDrawable;
	/**
	 * -1 and 1 mark the left and right edges, 0 marks away from both.
	 */
	private static final int DOCK_STATE_LEFT = -1;
	private static final int DOCK_STATE_RIGHT = 1;
	private static final int DOCK_STATE_RIGHT_NORMAL = 0;
	/**
	 * Finishes a dock or undock flip: when the handler's flip animation ends, the icon gets
	 * currentDrawable and a RotateRunnable turns it back in from -90 degrees.
	 */
	private final class IconSwapListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			floatIcon.setImageDrawable(currentDrawable);
			// Both branches build a direction-1 runnable, so the icon turns in from -90 degrees
			// whatever rotated holds; post runs it on the view's thread after the current frame.
			post(!rotated?new RotateRunnable(1):new RotateRunnable(1));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
	
	/**
	 * The collapse button interrupts this thread when it is set and alive, before queuing the next
	 * dim.
	 */
	Thread autoHideThread;

	/**
	 * Creating an instance puts it on screen, because init ends by adding this view to the window
	 * manager.
	 */
	public FloatView(Context context) {
		super(context);
		init(context);
	}

    /**
     * Takes the same path as the single-argument constructor.
     */
    public FloatView(Context context, AttributeSet attrs) {
        super(context);
        init(context);
    }

    /**
     * Builds the icon and a separate menu row holding a collapse button and gift, bbs, account and
     * help buttons, then queues the first dim and loads the two edge images. The collapse handler
     * removes the row from this layout and puts the icon back.
     */
    private void setupViews(final Context ctx) {

        // Square size that ends up on the icon and on every menu button, since each button's
        // bitmap-sized params are replaced by these afterwards.
        LayoutParams iconParams = new LayoutParams(SizeUtils.getPadding45(context),
                SizeUtils.getPadding45(context));

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        floatIcon = new ImageView(ctx);

        floatIcon.setImageDrawable(getResources().getDrawable(
                ResourceUtils.getResourceId(ctx, "drawable",
                        "tfloat")));

        // The drag listener sees each touch first and returns moved, so a drag consumes the events
        // and this click fires only for a tap.
        floatIcon.setOnTouchListener(iconTouchListener);
        floatIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionHelper.openUserCenter(ctx, 0);
            }
        });

        floatIcon.setLayoutParams(iconParams);
        this.addView(floatIcon);

        menuLayout = new LinearLayout(ctx);
        // The row gets its own DragTouchListener instance, so its start coordinates stay apart
        // from the icon's.
        menuLayout.setOnTouchListener(menuTouchListener);
        // Setting a click listener makes the row clickable, so it takes the down event even when
        // the drag listener returns false, and later move events keep reaching it.
        menuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        collapseButton = new ImageView(ctx);
        // Same resource as the icon's starting image; MSG_UNDOCK flips back to it.
        normalDrawable=getResources().getDrawable(ResourceUtils.getResourceId(ctx,"drawable","tfloat"));
        collapseButton.setImageDrawable(ctx.getResources().getDrawable(
                ResourceUtils.getResourceId(ctx, "drawable",
                        "tfloat1")));
        // Collapse swaps the menu row for the icon showing the first frame, stops idle flipping,
        // restores full opacity and pushes the layout, then schedules a dim after AUTO_HIDE_DELAY;
        // any failure is caught and ignored.
        collapseButton.setOnClickListener(new OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  try {
	                                                  
	                                                  // If any of these is null, only the delayed dim
	                                                  // below is queued.
	                                                  if(windowManager!=null && layoutParams!=null && menuLayout!=null && floatIcon!=null){
	                                                  removeView(menuLayout);
	                                                  
	                                                  floatIcon.setImageDrawable(frames.get(0));
	                                                  // addView throws when the child already has a
	                                                  // parent, hence the check.
	                                                  if(floatIcon.getParent()==null) addView(floatIcon);
	                                                  idleFlipEnabled = false;
	                                                  // The int form of setAlpha uses the 0 to 255 scale,
	                                                  // so 255 undoes the 80 used for dimming.
	                                                  floatIcon.setAlpha(255);
	                                                  windowManager.updateViewLayout(FloatView.this,
				                                                  layoutParams);
	                                                  }
                                                      if (autoHideThread != null && autoHideThread.isAlive()) {
                                                          autoHideThread.interrupt();
                                                      }
                                                      handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, AUTO_HIDE_DELAY);
                                                  } catch (Throwable e) {
                                                  }
                                              }
                                          }
        );
        collapseButton.setLayoutParams(iconParams);

        menuLayout.addView(collapseButton);
                            // The first dim fires about 3 s after setup; it is a posted runnable,
                            // so removeMessages for MSG_AUTO_HIDE does not drop it before it runs.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(MSG_AUTO_HIDE);

                                }
                            }, AUTO_HIDE_DELAY);
        

        ImageView giftImage = new ImageView(ctx);
        Drawable giftDrawable =
                getResources().getDrawable(
                        ResourceUtils.getResourceId(ctx, "drawable", "tfloat_front_gift"));

        // These bitmap-sized params are later replaced by iconParams; the cast throws
        // ClassCastException if the resource is not a BitmapDrawable.
        LinearLayout.LayoutParams giftParams = new LayoutParams(
                ((BitmapDrawable) giftDrawable).getBitmap().getWidth(),
                ((BitmapDrawable) giftDrawable).getBitmap().getHeight());
        giftImage.setLayoutParams(giftParams);
        // The shown image is the selector resource, not the drawable measured above.
        giftImage.setImageDrawable(getResources().getDrawable(
                ResourceUtils.getResourceId(ctx, "drawable",
                        "gift_selector")));
        giftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes 2 to the user center; bbs passes 1, and account and the icon pass 0.
                ActionHelper.openUserCenter(ctx, 2);
            }
        });
        giftImage.setLayoutParams(iconParams);

        menuLayout.addView(giftImage);


        ImageView bbsImage = new ImageView(ctx);
        Drawable bbsDrawable =
                getResources().getDrawable(
                        ResourceUtils.getResourceId(ctx, "drawable", "tfloat_bbs"));
        LayoutParams bbsParams = new LayoutParams(
                ((BitmapDrawable) bbsDrawable).getBitmap().getWidth(),
                ((BitmapDrawable) bbsDrawable).getBitmap().getHeight());
        bbsImage.setLayoutParams(bbsParams);
        bbsImage.setImageDrawable(getResources().getDrawable(
                ResourceUtils.getResourceId(ctx, "drawable",
                        "bbs_selector")));
        bbsImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ActionHelper.openUserCenter(ctx, 1);
            }
        });
        bbsImage.setLayoutParams(iconParams);

        menuLayout.addView(bbsImage);

        ImageView accountImage = new ImageView(ctx);
        Drawable accountDrawable =
                getResources().getDrawable(
                        ResourceUtils.getResourceId(ctx, "drawable", "tfloat_account"));
        LayoutParams accountParams = new LayoutParams(
                ((BitmapDrawable) accountDrawable).getBitmap().getWidth(),
                ((BitmapDrawable) accountDrawable).getBitmap().getHeight());
        accountImage.setLayoutParams(accountParams);
        accountImage.setImageDrawable(getResources().getDrawable(
                ResourceUtils.getResourceId(ctx, "drawable",
                        "account_selector")));
        accountImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ActionHelper.openUserCenter(ctx, 0);
            }
        });
        accountImage.setLayoutParams(iconParams);

        menuLayout.addView(accountImage);


        ImageView helpImage = new ImageView(ctx);
        Drawable helpDrawable =
                getResources().getDrawable(
                        ResourceUtils.getResourceId(ctx, "drawable", "tfloat_help"));
        LayoutParams helpParams = new LayoutParams(
                ((BitmapDrawable) helpDrawable).getBitmap().getWidth(),
                ((BitmapDrawable) helpDrawable).getBitmap().getHeight());
        helpImage.setLayoutParams(helpParams);
        helpImage.setImageDrawable(getResources().getDrawable(
                ResourceUtils.getResourceId(ctx, "drawable",
                        "help_selector")));
        helpImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Help is the only button that opens a different screen instead of the user
                // center.
                ActionHelper.openHelp(ctx);
            }
        });
        helpImage.setLayoutParams(iconParams);

        menuLayout.addView(helpImage);

        rightDrawable = getResources().getDrawable(
                ResourceUtils.getResourceId(ctx, "drawable",
                        "tfloat_right"));
        leftDrawable = getResources().getDrawable(
                ResourceUtils.getResourceId(ctx, "drawable",
                        "tfloat_left"));
    }
    private ImageView floatIcon;
	/**
	 * Counts flips within one cycle; nextFrame resets it to 0 when it reaches frames.size().
	 */
	private int frameIndex;
	/**
	 * Filled once by loadFrames with the base icon, gift front and bbs front images; nextFrame
	 * indexes it modulo its size, so it must not be empty.
	 */
	private List<Drawable> frames = new ArrayList<Drawable>(0);
	/**
	 * Called once from init; a second call would append a duplicate set and stretch a cycle to six
	 * flips.
	 */
	private void loadFrames(){
		Drawable one = getResources().getDrawable(
		        ResourceUtils.getResourceId(context, "drawable",
		                "tfloat"));
		Drawable giftDrawable =
                getResources().getDrawable(
                        ResourceUtils.getResourceId(context, "drawable", "tfloat_front_gift"));
		
		Drawable bbsDrawable =
                getResources().getDrawable(
                        ResourceUtils.getResourceId(context, "drawable", "tfloat_front_bbs"));
		
		frames.add(one);
		frames.add(giftDrawable);
		frames.add(bbsDrawable);

	}
	/**
	 * Order matters: context is set before loadFrames and getInitFloatLocation read it, the window
	 * params exist before setupViews, and addView comes last so the view joins the window with its
	 * children and position in place.
	 */
	private void init(Context ctx) {
		context = ctx;
		loadFrames();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		layoutParams = new WindowManager.LayoutParams();
		// TYPE_APPLICATION needs an activity window token, so the context passed in should be an
		// activity for addView to succeed.
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so keys stay with the window below; not touch modal, so outside touches
		// pass through; watch outside touch delivers ACTION_OUTSIDE, which the drag listener turns
		// into a collapse.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;

		int[] initFloatLocation=getInitFloatLocation();
		layoutParams.x=initFloatLocation[0];
		layoutParams.y = initFloatLocation[1];

		setupViews(ctx);

		// Both are set before addView, so no touch can read them while still 0.
		edgeMargin=DisplayUtils.dpToPx(ctx, 40.0f);
		screenWidth=DisplayUtils.getScreenWidth(ctx);
		
		windowManager.addView(this, layoutParams);


		// The watcher ends once no flip can follow: after a touch, a full cycle or saveAndRemove.
		new Thread(new IdleWatcher()).start();

	}
	
	// The counter keeps growing until it reaches the frame count; then the cycle is done and the icon fades.
	private Drawable nextFrame(){
		 frameIndex++;
		 // With three frames, calls give index 1, then 2, then 0 as frameIndex reaches 3; that
		 // third call resets the counter, ends the cycle and shows the base image dimmed to 80.
		 int index=frameIndex % frames.size();
		 Drawable frame=frames.get(index);
		 // Each step shows at full opacity; only the closing step of a cycle dims again below.
		 floatIcon.setAlpha(255);
		 if(frameIndex==frames.size()){
			 frameIndex=0;
			 // IdleWatcher reads this flag and leaves its loop at the next check.
			 cycleDone=true;
			 if(floatIcon!=null)
			 floatIcon.setAlpha(80);
		 }
		 
		 
		 return frame;
	}
	

	/**
	 * removeView throws when the view is not attached; that is ignored, so repeated calls do
	 * nothing more.
	 */
	private void removeFromWindow() {
		try {
			windowManager.removeView(this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 0 in either static field counts as unsaved, so a real saved 0 falls back to the default for
	 * that axis. Default on a 1080 by 1920 screen: x 360, a third of the width, and y -240, an
	 * eighth of the height as a negative offset.
	 */
	private int[] getInitFloatLocation(){
		int x,y;
		if (savedX == 0) {
			x = DisplayUtils.getScreenWidth(context) / 3;
		} else {
			x = savedX;
		}
		if (savedY == 0) {
			y = -(DisplayUtils.getScreenHeight(context) / 8);
		} else {
			y = savedY;
		}
		
		return new int[] { x, y };
	}
	/**
	 * The position is written first so the next instance opens at the same spot.
	 */
	public void saveAndRemove() {

		savedX = layoutParams.x;
		savedY = layoutParams.y;
		removeFromWindow();
		// Clears queued messages so none touch the removed view, and ends the idle watcher.
		cancelPendingMessages();
		cycleDone=true;
	}

	/**
	 * Acts only when not visible; the change is pushed through updateViewLayout, which needs the
	 * view still attached to the window manager.
	 */
	public void show() {

		if (getVisibility() != View.VISIBLE)
		{
			setVisibility(View.VISIBLE);
			layoutParams.alpha = 1;
			windowManager.updateViewLayout(this, layoutParams);
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the thread that created the view;
	 * IdleWatcher sends to it from its own thread, which moves the animation work onto the view's
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Dragging to the right edge sends MSG_DOCK_RIGHT and shows leftDrawable, and the
			// left edge shows rightDrawable.
			case MSG_DOCK_RIGHT:
				currentDrawable=leftDrawable;
				// 200 ms flip; IconSwapListener swaps in currentDrawable when it ends.
				ViewAnimUtils.startFlipAnimation(floatIcon, 0, 0, new IconSwapListener(), 200);
				
				break;
			case MSG_DOCK_LEFT:
				currentDrawable=rightDrawable;
				ViewAnimUtils.startFlipAnimation(floatIcon, 0, 0, new IconSwapListener(), 200);
				
				break;
			case MSG_UNDOCK:
				currentDrawable=normalDrawable;
				ViewAnimUtils.startFlipAnimation(floatIcon, 0, 0, new IconSwapListener(), 200);
				
				break;
			case MSG_AUTO_HIDE:
				
				
				floatIcon.setAlpha(80);
				break;
			case MSG_FLIP:
				// A docked icon keeps its edge image; otherwise a 1000 ms flip starts and
				// FrameCycleListener shows the next frame when it ends.
				if(dockState==DOCK_STATE_RIGHT_NORMAL)
				ViewAnimUtils.startFlipAnimation(floatIcon, 0, 90, new FrameCycleListener(), 1000);
				break;
			}
		}
	};
	/**
	 * Written by RotateRunnable; both ternaries that read it pick direction 1 either way.
	 */
	boolean rotated=false;
	
	/**
	 * Makes the 10 s first wait happen once per view; after it, flips are sent every 4 s.
	 */
	boolean idleWaited=false;
	boolean cycleDone=false;
	/**
	 * Waits 10 s, sends MSG_FLIP, then sends another every 4 s while the flags allow. Away from
	 * the edges with three frames, flips go out near 10, 14 and 18 s; the third flip's end sets
	 * cycleDone, and the loop exits at its next check.
	 */
	private class IdleWatcher implements Runnable {
		@Override
		public void run() {
            while(idleFlipEnabled && !cycleDone){
            	try {
            		if(!idleWaited){
            			Thread.sleep(10000);
            			idleWaited=true;
            		}
				} catch (InterruptedException e) {
				}
            	
            
            	// Checked again because a touch or saveAndRemove may have changed the flags during
            	// the sleep.
            	if(idleFlipEnabled && !cycleDone){
            		handler.sendEmptyMessage(MSG_FLIP);
            	}
            	try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
				}
            }
		}
	}
	
	/**
	 * Turns the icon in 3D about its center back to 0 degrees over 1000 ms with deceleration, from
	 * 90 degrees for direction 0 and from -90 otherwise; the size is read when run, after layout.
	 */
	private final class RotateRunnable implements Runnable {
		
		private final int direction;
		
		public RotateRunnable(int direction){
			this.direction=direction;
		}
		@Override
		public void run() {

			float centerX=floatIcon.getWidth()/2.0f;
			float centerY=floatIcon.getHeight()/2.0f;
			Rotate3dAnimation rotateAnimation=null;
			
			if(direction==0){
				 rotateAnimation = new Rotate3dAnimation(90,0,centerX,centerY,310.0f, false);
				 rotated=true;
			}else{
				rotateAnimation = new Rotate3dAnimation(-90,0,centerX, centerY, 310.0f, false);
				rotated=false;
			}
			
            rotateAnimation.setDuration(1000);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            floatIcon.startAnimation(rotateAnimation);
		}
	}

	/**
	 * Public, so callers outside can drop queued dock, undock, dim and flip messages without
	 * removing the view.
	 */
	public void cancelPendingMessages() {
		try {
			handler.removeMessages(MSG_AUTO_HIDE);
			handler.removeMessages(MSG_FLIP);
			handler.removeMessages(MSG_DOCK_RIGHT);
			handler.removeMessages(MSG_DOCK_LEFT);
			handler.removeMessages(MSG_UNDOCK);
		} catch (Exception e) {

		}
	}

	/**
	 * Shared by both listener instances and reset on each down; returning true consumes the event,
	 * which keeps a drag from also firing a click.
	 */
	boolean moved=false;
	private DragTouchListener menuTouchListener=new DragTouchListener();
	private DragTouchListener iconTouchListener=new DragTouchListener();
	
	/**
	 * On down it records the raw screen point and the window position; on each move it sets the
	 * window to that start plus the finger's offset. Near an edge X is snapped and a dock message
	 * is sent, and leaving the zone sends one undock.
	 */
	class DragTouchListener implements OnTouchListener{

		int startRawX;
		int startRawY;
		
		int startWindowX;
		int startWindowY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
            	// Any touch stops the idle flip for good until something sets idleFlipEnabled
            	// again.
            	idleFlipEnabled = false;

                // Raw screen coordinates are needed because the window moves under the finger,
                // which would shift view-relative coordinates.
                startRawX = (int) event.getRawX();
                startRawY = (int) event.getRawY();
                startWindowX = layoutParams.x;
                startWindowY = layoutParams.y;
                moved=false;
                break;
                
            case MotionEvent.ACTION_UP:
                idleFlipEnabled = false;
                
                break;
                
            // Delivered because of FLAG_WATCH_OUTSIDE_TOUCH; a tap outside the overlay collapses
            // the menu.
            case MotionEvent.ACTION_OUTSIDE:
            	
            	collapseButton.performClick();
            
            	break;
	            case MotionEvent.ACTION_MOVE:
	            	
	                int x = (int) event.getRawX();
	                int y = (int) event.getRawY();
	                
	                // Example: 40 dp at density 3 gives edgeMargin 120 and dockZone 130, so X up
	                // to 130 docks left and, on a 1080 px screen, X from 950 docks right.
	                int dockZone=edgeMargin+10;
	                if (x <= dockZone) {
	                	// Sent on every move event inside the zone, so each one queues another
	                	// flip.
	                	handler.sendEmptyMessage(MSG_DOCK_LEFT);
	                	dockState=DOCK_STATE_LEFT;
	                	// snap to the left edge
	                	x = 0;
	                	
	                } else if (screenWidth - x <= dockZone) {
	                	handler.sendEmptyMessage(MSG_DOCK_RIGHT);
	                	dockState=DOCK_STATE_RIGHT;
	                	if(
	                		    (x-startRawX > 5) ||
	                		    (y-startRawY > 5))
	                		    {
	                				moved=true;
	                		    }
	                	
	                	// X is replaced by the real screen width, so the offset below pushes the
	                	// window as far right as that point.
	                	x=DisplayUtils.getRealScreenWidth(windowManager);

	                } else {
	                	// Undock is sent only on the change from a docked state, not on every
	                	// move.
	                	if(dockState!=DOCK_STATE_RIGHT_NORMAL){
	                		dockState=DOCK_STATE_RIGHT_NORMAL;
	                		handler.sendEmptyMessage(MSG_UNDOCK);
	                		
	                	}
	                }

	                // Example: down at raw (300, 500) with the window at (360, -240), move to
	                // (340, 520): the window goes to (400, -220), and moved becomes true since the
	                // X offset is 40.
	                int moveX=x-startRawX;
                	int moveY=y-startRawY;
	                layoutParams.x = startWindowX+ moveX;
	                layoutParams.y = startWindowY+moveY;

	                windowManager.updateViewLayout(FloatView.this,
	                        layoutParams);
	                
	                // Movement past 5 px in any direction counts, so a drag does not fire a click.
	                if(
	                
	                (Math.abs(moveX) > 5) ||
	                (Math.abs(moveY) > 5))
	                {
	                	moved=true;
	                }
	                break;


			}
            // On ACTION_UP this returns the value left by the last move, so a drag of over 5 px
            // swallows the up and no click fires.
            return moved;
		}
    	
    }
	
	/**
	 * IdleWatcher reads this before each flip message; the touch listeners and the collapse button
	 * clear it.
	 */
	boolean idleFlipEnabled=true;
	
	
	/**
	 * Finishes an idle flip: the icon gets the next frame from nextFrame, its size is reset to the
	 * SizeUtils.getPadding45 square, and RotateRunnable turns it back in from -90 degrees.
	 */
	private final class FrameCycleListener implements Animation.AnimationListener {
		LayoutParams iconParams = new LayoutParams(SizeUtils.getPadding45(context),
        SizeUtils.getPadding45(context));
		@Override
		public void onAnimationEnd(Animation animation) {
			floatIcon.setImageDrawable(FloatView.this.nextFrame());
			floatIcon.setLayoutParams(iconParams);
			post(!rotated?new RotateRunnable(1):new RotateRunnable(1));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
