/*
 * Animates an RGB color from its current value toward one of four preset colors in 20 equal
 * integer steps driven by a java.util.Timer, and reports each intermediate color to a listener as
 * an opaque ARGB int. startTransition picks the preset for the requested state, computes
 * per-channel steps, replaces any running timer and schedules a repeating task. On each tick the
 * task adds the steps; on the 21st tick it snaps to the exact target and cancels its own timer.
 * currentColor is mutated in place and is shared between the caller's thread and the timer thread.
 */
package com.special.privacysecurity.anim;

import java.util.Timer;
import java.util.TimerTask;

public class ColorTransition {
	public interface ColorListener{
		void onColorChanged(int currentColor);
	}
	
	private int[] currentColor = {9, 176, 118};
	private int[] targetColor = null;
	
	private java.util.Timer timer = null;
	/**
	 * Starts at 2 to match the initial currentColor, which equals preset two; a request for the
	 * state already current is ignored.
	 */
	private int currentState = 2;
	private int stepCount = 0;
	private ColorTransition.ColorListener listener = null;
	
	private final int[] colorPresetOne = {39, 108, 225}; //276CE1
	private final int[] colorPresetTwo = {9, 176, 118}; //09B076
	private final int[] colorPresetThree = {247, 146, 24}; //F79218
	private final int[] colorPresetFour = {234, 82, 56}; //EA5238
	
	private int stepR = 0;
	private int stepG = 0;
	private int stepB = 0;
	
	public void setListener(ColorListener listener){
		this.listener = listener;
	}
	
	public void transitionTo(int state){
		startTransition(state, 100);
	}
	
	/**
	 * duration is the timer period in milliseconds between steps, not the total time, and the
	 * first step runs with no delay, so a full transition spans about 21 periods.
	 */
	public void startTransition(int targetState, int duration){
		if(targetState == currentState){
			return;
		}
		if(targetState > 4 || targetState < 1){
			return;
		}
		
		targetColor = null;
		switch(targetState){
		case 1:
			targetColor = colorPresetOne;
			break;
		case 2:
			targetColor = colorPresetTwo;
			break;
		case 3:
			targetColor = colorPresetThree;
			break;
		case 4:
			targetColor = colorPresetFour;
			break;
		}
		
		if(targetColor == null){
			return;
		}
		
		stepCount = 0;
		currentState = targetState;
		
		// Integer division truncates toward zero, so steps stop short of the target: from preset
		// two to preset one, the steps are 1, -3 and 5, giving 29, 116, 218 after 20 steps before
		// the final snap to 39, 108, 225.
		stepR = (targetColor[0] - currentColor[0]) / 20;
		stepG = (targetColor[1] - currentColor[1]) / 20;
		stepB = (targetColor[2] - currentColor[2]) / 20;
		
		// Cancelling first means only one timer drives currentColor at a time.
		cancelTimer();
		timer = new java.util.Timer("T-" + this.getClass().getSimpleName() + "-l");
		// Captured so the task cancels the timer that runs it, even after a later transition has
		// replaced the field.
		final java.util.Timer taskTimer = timer;
		try{
			timer.schedule(new java.util.TimerTask() {
				@Override
				public void run() {
					if(currentColor == null || targetColor == null){
						cancelTimer(taskTimer);
						return;
					}
					
					// 20步之后直接设为目标颜色
					if(++stepCount > 20){
						if(targetColor != null){
							currentColor[0] = targetColor[0];
							currentColor[1] = targetColor[1];
							currentColor[2] = targetColor[2];
						
							notifyListener();
						}
						
						cancelTimer(taskTimer);
					}else{
						currentColor[0] += stepR;
						currentColor[1] += stepG;
						currentColor[2] += stepB;
						
						notifyListener();
					}
				}
			}, 0, duration);
		}catch(Exception ex){
			ex.printStackTrace();;
		}
	}
	
	/**
	 * The field is cleared only if it still holds this timer, so a newer timer started meanwhile
	 * is not lost.
	 */
	private synchronized void cancelTimer(java.util.Timer ownTimer){
		ownTimer.cancel();
		if(timer == ownTimer){
			timer = null;
		}
	}
	
	private synchronized void cancelTimer(){
		if(timer != null){
			try{
				timer.cancel();
			}catch(NullPointerException ex){
				ex.printStackTrace();
			}finally{
				timer = null;
			}
		}
	}
	
	public void notifyListener(){
		if(currentColor == null){
			return;
		}
		
		// Packs full alpha with the three channels, each expected to be in 0..255; for example, 9,
		// 176, 118 becomes 0xFF09B076.
		int currentColorValue = 0xFF000000 + (currentColor[0] << 16) + (currentColor[1] << 8) + currentColor[2];
		if(listener != null){
			listener.onColorChanged(currentColorValue);
		}
	}
}
