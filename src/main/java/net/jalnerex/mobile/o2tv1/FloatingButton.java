/*
 * Places a 48x48 dp translucent button, centred, over an activity's content and lets the user drag
 * it. Touch state lives in the listener's fields. DOWN records the grab point, MOVE follows the
 * finger while the button stays on screen, and UP either treats the gesture as a tap or animates
 * the button to the nearest screen edge. Taps go to the Event callback. offsetX/offsetY hold the
 * last computed position in pixels.
 */
package net.jalnerex.mobile.o2tv1;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Arrays;

public class FloatingButton {
	public Activity activity;
	public Button button;
	/**
	 * Sizes are in dp; every use multiplies by display density to get pixels.
	 */
	public int buttonWidth = 48;
	public int buttonHeight = 48;
	public int offsetX;
	public int offsetY;
	public Event event;
	
	public interface Event {
		void onTap(Activity activity);
	}
	
	public FloatingButton(Activity _activity, Event _event) {
		activity = _activity;
		event = _event;
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		final float density = activity.getResources().getDisplayMetrics().density;
		
		button = new Button(activity);
		// For example, 1080 px wide at density 3 gives a 144 px button and x = (1080 - 144) / 2 =
		// 468.
		button.setX((displaymetrics.widthPixels-buttonWidth*density)/2);
		button.setY((displaymetrics.heightPixels-buttonHeight*density)/2);
		button.setAlpha(0.3f);
		button.setBackgroundResource(R.drawable.image1);
		
		button.setOnTouchListener(new View.OnTouchListener() {
			// orgX/orgY are the finger's position inside the button, which keeps the grab point
			// fixed while dragging. oldX/oldY are the raw screen position at press, used for tap
			// detection.
			int orgX, orgY;
			int oldX, oldY;
			// Set by each MOVE event according to whether the last position was in bounds, and
			// read on UP.
			boolean moveable;
			final int width = displaymetrics.widthPixels;
			final int height = displaymetrics.heightPixels;
	
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
	
					orgX = (int) event.getX();
					orgY = (int) event.getY();
					oldX = (int) event.getRawX();
					oldY = (int) event.getRawY();
					button.setAlpha(1f);
					break;
	
				case MotionEvent.ACTION_UP:
					
					if(moveable) {
						Log.d("YWDebug", "getX: " + event.getX() + ", getY: " + event.getY() + ", getRawX: " + event.getRawX() + ", getRawY: " + event.getRawY());
			            int x_cord = (int) event.getRawX();
			            int y_cord = (int) event.getRawY();
	
						Log.d("YWDebug", "getWidth: " + width + ", getHeight: " + height);
			            
						int toX1 = x_cord;
						int toX2 = width - x_cord;
						int toY1 = y_cord;
						int toY2 = height - y_cord;
						Log.d("YWDebug", "toX1: " + toX1 + ", toX2: " + toX2 + ", toY1: " + toY1 + ", toY2: " + toY2);
						
						// Snap to the nearest screen edge
						int[] toBorder = {toX1, toX2, toY1, toY2};
						// After sorting, the smallest distance identifies the nearest edge. At
						// (100, 900) on 1080x1920 the distances are 100, 980, 900 and 1020, so the
						// left edge (toX1) wins.
						Arrays.sort(toBorder);
						int choice = toBorder[0];
						
						// Under 5 px of travel on both axes counts as a tap even after MOVE
						// events.
						if (Math.round(Math.abs(oldX - ((int) event.getRawX()))) < 5
								&& Math
										.round(Math
												.abs(oldY - ((int) event.getRawY()))) < 5) {
							button.setAlpha(0.3f);
							FloatingButton.this.event.onTap(activity);
						} else {
							// The checks are separate ifs, so on a tie the last matching edge
							// wins; equally near the left and top edges ends on the top.
							if(choice == toX1) {
								offsetX = 0;
								// Centres the button on the finger along the edge: buttonWidth / 2
								// is integer 24, so at density 3 y becomes y_cord - 72.
								offsetY = Math.round(y_cord - ((buttonWidth / 2) * density));
							}
							if(choice == toX2) {
								offsetX = Math.round(width - (buttonWidth * density));
								offsetY = Math.round(y_cord - ((buttonWidth / 2) * density));
							}
							if(choice == toY1) {
								offsetX = Math.round(x_cord - ((buttonHeight / 2) * density));
								offsetY = 0;
							}
							if(choice == toY2) {
								offsetX = Math.round(x_cord - ((buttonHeight / 2) * density));
								offsetY = Math.round(height - (buttonHeight * density));
							}
							// Slides to the edge over 200 ms and drops back to the idle 0.3 alpha
							// when the animation ends.
							button.animate().translationX(offsetX)
										.translationY(offsetY).setDuration(200)
										.setListener(new Animator.AnimatorListener() {
	
											@Override
											public void onAnimationStart(
													Animator animation) {
	
											}
	
											@Override
											public void onAnimationEnd(
													Animator animation) {
												button.setAlpha(0.3f);
	
											}
	
											@Override
											public void onAnimationCancel(
													Animator animation) {
	
											}
	
											@Override
											public void onAnimationRepeat(
													Animator animation) {
	
											}
										}).start();
						}
					} else if (Math.round(Math.abs(oldX - ((int) event.getRawX()))) < 5
							&& Math.round(Math.abs(oldY - ((int) event.getRawY()))) < 5) {
						FloatingButton.this.event.onTap(activity);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Raw finger position minus the grab offset gives the button's top-left corner
					// on screen.
					offsetX = (int) event.getRawX() - orgX;
					offsetY = (int) event.getRawY() - orgY;
					Log.d("YWDebug", "offsetX: " + offsetX + ", offsetY: " + offsetY);
					
					moveable = true;
					// Allowed range is 0 to width minus the button's pixel width, for example 0 to
					// 936 on a 1080 px screen with a 144 px button; outside it the button stays
					// where it was.
					if(offsetX < 0)
						moveable = false;
					if(offsetX > width-Math.round(buttonWidth*density))
						moveable = false;
					if(offsetY < 0)
						moveable = false;
					if(offsetY > height-Math.round(buttonHeight*density))
						moveable = false;
					
					// Only move once the finger has travelled at least 5 px
					if(moveable && ( (Math.round(Math.abs(oldX - ((int) event.getRawX()))) >= 5) || (Math.round(Math.abs(oldY - ((int) event.getRawY()))) >= 5) ) ) {
						button.setX(offsetX);
						button.setY(offsetY); 
					}
					break;
				default:
					break;
				}
				// Consuming every event keeps the button from running its own click handling.
				return true;
			}
		});
		
		// Attached to the activity's window with its size converted to pixels, so it lives and
		// dies with that activity.
		activity.getWindow().addContentView(button, new ViewGroup.LayoutParams((int) (buttonWidth*density), (int) (buttonHeight*density)));
	}
	
	public void show() {
		button.setVisibility(View.VISIBLE);
		// Fades up to full opacity over one second to draw attention, then snaps back to the idle
		// 0.3.
		button.animate().alpha(1f)
					.setDuration(1000).setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(
								Animator animation) {

						}

						@Override
						public void onAnimationEnd(
								Animator animation) {
							button.setAlpha(0.3f);

						}

						@Override
						public void onAnimationCancel(
								Animator animation) {

						}

						@Override
						public void onAnimationRepeat(
								Animator animation) {

						}
					}).start();
	}
	
	public void hide() {
		button.setVisibility(View.INVISIBLE);
	}
}
