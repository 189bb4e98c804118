/*
 * Runs as a started service that draws two overlay windows through WindowManager. One is a
 * full-screen menu layout that starts hidden; the other is a small draggable button at the
 * top-left. Tapping the button hides it and shows the menu. The menu handlers hide the menu,
 * restore the button, and forward profile and sign-out choices to the callbacks stored under
 * "game2t_service". The button and menu are static so other code can toggle them, which requires
 * onCreate to have run first.
 */
package net.jalnerex.mobile.o2tv1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

@SuppressLint({ "ClickableViewAccessibility", "RtlHardcoded", "InflateParams" })

public class Game2tService extends Service {
	private WindowManager windowManager;
	// Shared with the touch listener: it changes x, y and alpha here and then calls
	// updateViewLayout to move or redraw the button window.
	WindowManager.LayoutParams params;
	// Static and assigned only in onCreate; it stays null until the service has been created.
	public static Button floatingButton;
	public static RelativeLayout menus;
	public int floatingButtonWidth = 48;
	public int floatingButtonHeight = 48;

	@Override
	public void onCreate() {
		super.onCreate();
		
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		final float density = metrics.density;
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
		        .getSystemService(LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent because the window it is added to supplies its layout.
		menus = (RelativeLayout) inflater.inflate(R.layout.menus, null);
		menus.setVisibility(View.INVISIBLE);
		
		// TYPE_PHONE overlays need the draw-over-other-apps permission. FLAG_NOT_FOCUSABLE leaves
		// key input to whatever is underneath.
		final WindowManager.LayoutParams menusLayoutParams = new WindowManager.LayoutParams(
			    WindowManager.LayoutParams.MATCH_PARENT,
			    WindowManager.LayoutParams.MATCH_PARENT,
			    WindowManager.LayoutParams.TYPE_PHONE,
			    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
			    PixelFormat.TRANSLUCENT);
		
		windowManager.addView(menus, menusLayoutParams);

		params = new WindowManager.LayoutParams(
			    (int) (floatingButtonWidth*density),
			    (int) (floatingButtonHeight*density),
			    WindowManager.LayoutParams.TYPE_PHONE,
			    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
			    PixelFormat.TRANSLUCENT);
		// With top-left gravity, x and y are plain offsets from the screen corner, so drag deltas
		// can be added directly.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;
		// Window-wide alpha: 0.3 when idle and 1 while pressed. A change takes effect only at the
		// next updateViewLayout call.
		params.alpha = 0.3f;
		
		floatingButton = new Button(this);
		floatingButton.setBackgroundResource(R.drawable.image1);
		floatingButton.setVisibility(View.INVISIBLE);
		floatingButton.setOnTouchListener(new View.OnTouchListener() {
		    private int initialX;
		    private int initialY;
		    private float initialTouchX;
		    private float initialTouchY;

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	params.alpha = 1f;
		                // Snapshots the window origin and raw touch point so MOVE can apply the
		                // total delta instead of accumulating steps.
		                initialX = params.x;
		                initialY = params.y;
		                initialTouchX = event.getRawX();
		                initialTouchY = event.getRawY();
		                return true;

		            case MotionEvent.ACTION_UP:
		                params.alpha = 0.3f;
		                windowManager.updateViewLayout(floatingButton, params);
		                
		                // Tap if both axes moved less than 5 px. For example, a press at 200.4
		                // released at 203.9 gives |200.4 - 203| = 2.6, which rounds to 3, so it
		                // counts as a tap.
		                if(Math.round(Math.abs(initialTouchX - ((int) event.getRawX()))) < 5
		        				&& Math.round(Math.abs(initialTouchY - ((int) event.getRawY()))) < 5) {
		                	floatingButton.setVisibility(View.INVISIBLE);
		        			menus.setVisibility(View.VISIBLE);
		        		}
		                return true;

		            case MotionEvent.ACTION_MOVE:
		                // For example, starting at x = 0 with the finger going from 100 to 160
		                // puts the window at x = 60.
		                params.x = initialX + (int) (event.getRawX() - initialTouchX);
		                params.y = initialY + (int) (event.getRawY() - initialTouchY);
		                windowManager.updateViewLayout(floatingButton, params);
		                return true;
		        }
		        // Other actions, such as cancel, are not consumed.
		        return false;
		    }
		});

		windowManager.addView(floatingButton, params);
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (floatingButton != null) windowManager.removeView(floatingButton);
		if (menus != null) {
			// Removal throws IllegalArgumentException if the view is not attached to the window
			// manager; that case is logged and ignored.
			try {
				windowManager.removeView(menus);
			} catch(IllegalArgumentException e) {
				Log.d("YWDebug", "IllegalArgumentException Game2tService:onDestroy");
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	
	// Requires the service's onCreate to have assigned floatingButton.
	public static void showFloatingButton() {
		floatingButton.setVisibility(View.VISIBLE);
	}
	
	public static void hideFloatingButton() {
		floatingButton.setVisibility(View.INVISIBLE);
	}
	
	public void overlayTapped(View view) {
		menus.setVisibility(View.INVISIBLE);
		floatingButton.setVisibility(View.VISIBLE);
	}
	
	public void profileTapped(View view) {
		menus.setVisibility(View.INVISIBLE);
		floatingButton.setVisibility(View.VISIBLE);
		// Callbacks and activity come from the subscription that started this service.
		Game2tServiceSubscription.Game2tServiceReactivity reactivity = O2t.subscriptionManager.get("game2t_service").getReactivity();
		Activity activity = O2t.subscriptionManager.get("game2t_service").getActivity();
		reactivity.onProfileSelected(activity, floatingButton);
	}
	
	public void signoutTapped(View view) {
		menus.setVisibility(View.INVISIBLE);
        // An empty id2t gets a confirmation dialog before signing out; any other id signs out at
        // once.
        if(Storage.getInstance().getUser().id2t.equals("")) {
			Activity activity = O2t.subscriptionManager.get("game2t_service").getActivity();
			// A dialog needs a live activity window, so a finishing activity skips the prompt and
			// signs out directly.
			if(activity.isFinishing()) {
				Game2tServiceSubscription.Game2tServiceReactivity reactivity = O2t.subscriptionManager.get("game2t_service").getReactivity();
				reactivity.onSignoutSelected(activity);
				return;
			}
        	// Not cancelable, so one button must be chosen. The negative button proceeds with
        	// sign-out; the positive one keeps the session and brings the floating button back.
        	new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setMessage("Tài khoản chơi thử sẽ bị mất khi đăng xuất. Bạn vẫn muốn đăng xuất?")
			.setCancelable(false)
			.setNegativeButton("Uhm", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Game2tServiceSubscription.Game2tServiceReactivity reactivity = O2t.subscriptionManager.get("game2t_service").getReactivity();
					Activity activity = O2t.subscriptionManager.get("game2t_service").getActivity();
					reactivity.onSignoutSelected(activity);
				}
			})
			.setPositiveButton("Ở lại!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					floatingButton.setVisibility(View.VISIBLE);
				}
			})
			.show();	
        } else {
			Game2tServiceSubscription.Game2tServiceReactivity reactivity = O2t.subscriptionManager.get("game2t_service").getReactivity();
			Activity activity = O2t.subscriptionManager.get("game2t_service").getActivity();
			reactivity.onSignoutSelected(activity);
		}
	}
}
