/*
 * Turns a touch sequence on a list row into a swipe direction and reports horizontal swipes to an
 * ISwipeLister. ACTION_DOWN records the start point and time and resets the result; each later
 * move, up or outside event compares the current point with that start. The last result stays
 * readable through swipeDetected and getAction, which the row's click listener checks to tell a
 * swipe from a tap.
 */
package org.rennodex.listviewlazy;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

	private static final String logTag = "SwipeDetector";
	private static final int MIN_DISTANCE = 100;
	private float downX, downY, upX, upY;    
	

	public enum Action {
		LR, // Left to Right
		RL, // Right to Left
		TB, // Top to bottom
		BT, // Bottom to Top
		None // when no action was detected
	}	
	
	/**
	 * Uptime in milliseconds of the last ACTION_DOWN and of the latest event after it.
	 */
	long timeDown=0;
	long timemove=0;
	private static final int VERTICAL_MIN_DISTANCE = 80;
	private static final int HORIZONTAL_MIN_DISTANCE = 14;

	/**
	 * Events arriving within this many milliseconds of ACTION_DOWN are skipped.
	 */
	long timespanSwipe = 10;
	
	private ISwipeLister swipeLister;
	public SwipeDetector(ISwipeLister activity){
			super();
			
			swipeLister = activity;
	}
	public boolean swipeDetected(){
		return mSwipeDetected != Action.None;
	}

	public Action getAction() {
		return mSwipeDetected;
	}
	private Action mSwipeDetected = Action.None;
	
	
	
	public boolean onTouch(View v, MotionEvent event) {

		 try
		    {
		        switch (event.getAction())
		        {
		            case MotionEvent.ACTION_DOWN:
		                timeDown = SystemClock.uptimeMillis();
		                downX = event.getX();
		                downY = event.getY();
		                upX = event.getX();
		                upY = event.getY();
		                mSwipeDetected = Action.None;
		                break;
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_MOVE:
		            case MotionEvent.ACTION_OUTSIDE:
		            	timemove = SystemClock.uptimeMillis();
		            	long timeframe = Math.abs(timeDown - timemove);
		            	// Returning false before touching upX/upY lets such early events reach the
		            	// view unchanged.
		            	if(timeframe < timespanSwipe)
		            		return false;
		            	
		            	upX = event.getX();
		                upY = event.getY();

		                // Positive deltas mean the finger moved left or up from where it went
		                // down.
		                float deltaX = downX - upX;
		                float deltaY = downY - upY;

		                // horizontal swipe detection
		                if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE) {
		                    // left or right
		                    if (deltaX < 0) {
		                        Log.i(logTag, "Swipe Left to Right");
		                        // The view's tag is passed as the row position; the listener is
		                        // called again on every qualifying move event, not once per
		                        // gesture, and returning true consumes the event.
		                        swipeLister.SwipeRight((Integer) v.getTag(), v);
		                        mSwipeDetected = Action.LR;
		                        return true;
		                    }
		                    else if (deltaX > 0) {
		                        Log.i(logTag, "Swipe Right to Left");
		                        mSwipeDetected = Action.RL;
		                        swipeLister.SwipeLeft((Integer) v.getTag(), v);
		                        return true;
		                    }
		                }
		                //vertical swipe detection
		                else if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE) {
		                    // top or down
		                    if (deltaY < 0) {
		                        Log.i(logTag, "Swipe Top to Bottom");
		                        mSwipeDetected = Action.TB;
		                    }
		                    if (deltaY > 0) {
		                        Log.i(logTag, "Swipe Bottom to Top");
		                        mSwipeDetected = Action.BT;
		                    }
		                }
		                break;
			    
		        }
		        return false;
		    }
		    catch (Exception e)
		    {
		    	
		        // Any exception while handling, such as from casting the tag, consumes the event.
		        return true;
		    }		    
		
	}
	}
