/*
 * Animates a pair of RGB colors, a center and an edge, toward the pair set for one of seven
 * numbered states, and pushes each step to a ColorListener as packed opaque ARGB ints. The
 * constructor loads the color table from resources, or a built-in table when there is no context,
 * and snaps the current pair to the initial state. setState works out per-channel step sizes and
 * starts a java.util.Timer. On each tick the timer moves every channel one step without passing
 * its target. Once the speed's step count has run, it copies the exact targets and stops. The
 * timer thread and callers share the fields under the instance lock.
 */
package com.special.wifi.antivirus.compat;

import android.content.Context;
import android.content.res.Resources;

import com.alterel.wifi.R;
import com.special.utils.BrandUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Animator of a two-color gradient.
 */
public class GradientAnimator {

    /**
     * setState accepts only values from WIFI_SAFE through PRIVACY_BROWSER_DANGER, so these ids
     * must stay consecutive and the range check must follow any new state.
     */
    public final static int WIFI_SAFE  = 1;
    public final static int WIFI_RISK   = 2;
    public final static int WIFI_DANGER = 3;
    public final static int WIFI_DARK   = 4;
    public final static int WIFI_GREEN  = 5;
    public final static int PRIVACY_BROWSER_SAFE  = 6;
    public final static int PRIVACY_BROWSER_DANGER  = 7;

    private final Context context;

    /**
     * The current colors are changed in place and never reassigned, so the initial state is copied
     * into these arrays rather than replacing them.
     */
    private final int [] currentCenter = {106, 192,  79}; // RGB
    private final int [] currentEdge  = {106, 192,  79};
    /**
     * These point straight at the table arrays chosen in setState, not at copies; the timer only
     * reads them.
     */
    private       int [] targetCenter = null;
    private       int [] targetEdge   = null;

    /**
     * At most one timer is kept; setState cancels the old one before creating the next, so only
     * one task changes the current colors.
     */
    private       Timer  timer = null;

    /**
     * Holds the target state as soon as setState accepts it, not the color currently on screen.
     */
    private       int    state     = WIFI_SAFE;
    private       int    stepIndex = 0;

    private ColorListener listener = null;

    /**
     * These start as zeros. The no-context branch of initColors assigns neither of the two privacy
     * pairs, so they keep these values there.
     */
    private int[] safeCenter = new int[3];
    private int[] safeEdge   = new int[3];
    private int[] riskCenter = new int[3];
    private int[] riskEdge   = new int[3];
    private int[] dangerCenter = new int[3];
    private int[] dangerEdge   = new int[3];
    private int[] darkCenter = new int[3];
    private int[] darkEdge   = new int[3];
    private int[] greenCenter = new int[3];
    private int[] greenEdge   = new int[3];
    private int[] privacySafeCenter = new int[3];
    private int[] privacySafeEdge   = new int[3];
    private int[] privacyDangerCenter = new int[3];
    private int[] privacyDangerEdge   = new int[3];

    /**
     * Per-channel step sizes set by setState and read by the timer task on every tick.
     */
    private int centerStepR = 0;
    private int edgeStepR = 0;
    private int centerStepG = 0;
    private int edgeStepG = 0;
    private int centerStepB = 0;
    private int edgeStepB = 0;
    private int reservedA = 0;
    private int reservedB = 0;

    private Speed speed ;

    /**
     * Every array in the table ends up with exactly three channels, in the range 0..255, because
     * splitColor masks each channel to one byte.
     */
    private void initColors(int initState) {
        final Resources res = (context != null) ? context.getResources() : null;

        if (context == null || res == null) {
            safeCenter = new int[]{106, 192, 79};
            safeEdge = new int[]{106, 192, 79};
            riskCenter = new int[]{255, 150, 10};
            riskEdge = new int[]{255, 150, 10};
            dangerCenter = new int[]{190, 55, 55};
            dangerEdge = new int[]{190, 55, 55};
            darkCenter = new int[]{42, 116, 214};
            darkEdge = new int[]{7, 46, 122};
            greenCenter = new int[]{137, 194, 61};
            greenEdge = new int[]{103, 158, 27};
        } 
        else {
	    // On Samsung devices only the safe, risk and danger pairs come from different color
	    // resources; the dark, green and privacy pairs are the same in both branches.
	    if(BrandUtils.isSamsungDevice()){
                safeCenter = splitColor(res.getColor(R.color.intl_backgroud_color_safe_grad_center_samsung));
		safeEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_safe_grad_edge_samsung));
    	        riskCenter = splitColor(res.getColor(R.color.intl_backgroud_color_risk_grad_center_samsung));
		riskEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_risk_grad_edge_samsung));
    		dangerCenter = splitColor(res.getColor(R.color.intl_backgroud_color_danger_grad_center_samsung));
    		dangerEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_danger_grad_edge_samsung));
    		
    		darkCenter = splitColor(res.getColor(R.color.intl_backgroud_color_dark_grad_center));
                darkEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_dark_grad_edge));
                greenCenter = splitColor(res.getColor(R.color.intl_backgroud_color_green_grad_center));
                greenEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_green_grad_edge));
                
                privacySafeCenter = splitColor(res.getColor(R.color.intl_backgroud_color_privacy_browser_safe_grad_center));
                privacySafeEdge = splitColor(res.getColor(R.color.intl_backgroud_color_privacy_browser_safe_grad_edge));
                privacyDangerCenter = splitColor(res.getColor(R.color.intl_backgroud_color_privacy_browser_danger_grad_center));
                privacyDangerEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_privacy_browser_danger_grad_edge));
            }else{
                safeCenter = splitColor(res.getColor(R.color.intl_backgroud_color_safe_grad_center));
    		safeEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_safe_grad_edge));
    	        riskCenter = splitColor(res.getColor(R.color.intl_backgroud_color_risk_grad_center));
    		riskEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_risk_grad_edge));
    		dangerCenter = splitColor(res.getColor(R.color.intl_backgroud_color_danger_grad_center));
    		dangerEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_danger_grad_edge));
    		
    		darkCenter = splitColor(res.getColor(R.color.intl_backgroud_color_dark_grad_center));
                darkEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_dark_grad_edge));
                greenCenter = splitColor(res.getColor(R.color.intl_backgroud_color_green_grad_center));
                greenEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_green_grad_edge));

                privacySafeCenter = splitColor(res.getColor(R.color.intl_backgroud_color_privacy_browser_safe_grad_center));
                privacySafeEdge = splitColor(res.getColor(R.color.intl_backgroud_color_privacy_browser_safe_grad_edge));
                privacyDangerCenter = splitColor(res.getColor(R.color.intl_backgroud_color_privacy_browser_danger_grad_center));
                privacyDangerEdge   = splitColor(res.getColor(R.color.intl_backgroud_color_privacy_browser_danger_grad_edge));
            }
            
        }

        // The first state is shown at once, with no animation. For an id outside the seven states,
        // the current colors keep their initial values, but state still records that id.
        state = initState;
        if (state == WIFI_SAFE) {
            copyColor(currentCenter, safeCenter);
            copyColor(currentEdge, safeEdge);
        } else if (state == WIFI_RISK) {
            copyColor(currentCenter, riskCenter);
            copyColor(currentEdge, riskEdge);
        } else if (state == WIFI_DANGER) {
            copyColor(currentCenter, dangerCenter);
            copyColor(currentEdge, dangerEdge);
        } else if (state == WIFI_DARK) {
            copyColor(currentCenter, darkCenter);
            copyColor(currentEdge, darkEdge);
        } else if (state == WIFI_GREEN) {
            copyColor(currentCenter, greenCenter);
            copyColor(currentEdge, greenEdge);
        } else if (state == PRIVACY_BROWSER_SAFE) {
            copyColor(currentCenter, privacySafeCenter);
            copyColor(currentEdge, privacySafeEdge);
        }else if (state == PRIVACY_BROWSER_DANGER) {
            copyColor(currentCenter, privacyDangerCenter);
            copyColor(currentEdge, privacyDangerEdge);
        }
        // Every construction starts at Normal speed; setSpeed changes it for later transitions.
        speed = Speed.Normal;
    }

    /**
     * Construct the gradient animator.
     */
    public GradientAnimator(Context context, int initState) {
        this.context = context;
        initColors(initState);
    }

    /**
     * Sets listener to receive gradient colors as they are changed.
     *
     * @param l The listener; null to clear
     */
    public void setListener(ColorListener l) {
        listener = l;
    }

    /**
     * Split color into RGB array.
     */
    private int [] splitColor(int color) {
        // The alpha byte is dropped; for example, 0xFF6AC04F splits into {106, 192, 79}.
        return new int[]{(color >> 16) & 0x000000FF, (color >> 8) & 0x000000FF, color & 0x000000FF};
    }

    private void copyColor(int[] dest, int[] src) {
        if (dest == null || src == null) {
            return;
        }

        // Exactly three channels are copied, matching the RGB layout of every array here.
        System.arraycopy(src, 0, dest, 0, 3);
    }

    /**
     * Set the target state. The interpolated color will be adjusted to the target color for the new state.
     *
     * @param s
     *            New target state, one of the state constants.
     */
    public void setState(int s) {
        synchronized (this) {
            // Asking for the current target again is ignored, so a transition that is already
            // running goes on untouched.
            if (s == state) {
                return;
            }
            // Values outside 1..7 are ignored, and the current animation keeps running.
            if (s > PRIVACY_BROWSER_DANGER || s < WIFI_SAFE) {
                return;
            }

            targetCenter = null;
            targetEdge = null;
            switch (s) {
                case WIFI_SAFE:
                    targetCenter = safeCenter;
                    targetEdge = safeEdge;
                    break;

                case WIFI_RISK:
                    targetCenter = riskCenter;
                    targetEdge = riskEdge;
                    break;

                case WIFI_DANGER:
                    targetCenter = dangerCenter;
                    targetEdge = dangerEdge;
                    break;
                    
                case WIFI_DARK:
                    targetCenter = darkCenter;
                    targetEdge = darkEdge;
                    break;
                case WIFI_GREEN:
                    targetCenter = greenCenter;
                    targetEdge = greenEdge;
                    break;
                case PRIVACY_BROWSER_SAFE:
                    targetCenter = privacySafeCenter;
                    targetEdge = privacySafeEdge;
                    break;

                case PRIVACY_BROWSER_DANGER:
                    targetCenter = privacyDangerCenter;
                    targetEdge = privacyDangerEdge;
                    break;

                default:
                    break;
                    
            }

            if (targetCenter == null || targetEdge == null) {
                return;
            }

            // Each new transition restarts the tick count and starts from wherever the colors are
            // now, even in the middle of a previous animation.
            stepIndex = 0;
            state = s;

            // per-channel integer step, a twentieth of the distance to the target
            centerStepR = (targetCenter[0] - currentCenter[0]) / 20;
            // The divisor stays 20 whatever the speed, and integer division truncates toward zero.
            // For example, a red channel going from 106 to 190 gets a step of 84 / 20 = 4. After
            // 20 Normal ticks it has reached 186, and the final tick snaps it to 190. A difference
            // under 20 gives a step of 0.
            centerStepG = (targetCenter[1] - currentCenter[1]) / 20;
            centerStepB = (targetCenter[2] - currentCenter[2]) / 20;
            edgeStepR = (targetEdge[0] - currentEdge[0]) / 20;
            edgeStepG = (targetEdge[1] - currentEdge[1]) / 20;
            edgeStepB = (targetEdge[2] - currentEdge[2]) / 20;

            // The previous timer must be stopped first, or two tasks would move the same arrays
            // toward different targets.
            cancelTimer();
            timer = new Timer("T-" + getClass().getSimpleName() + '-' + 'l');
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Takes the same lock as setState, so a new target cannot be installed halfway
                    // through a tick.
                    synchronized (GradientAnimator.this) {
                        stepIndex++;
                        // Ticks 1 through the step count move the colors, and the next tick snaps
                        // and stops. The count is read on every tick, so setSpeed during an
                        // animation moves the end. With Immediate, the first tick already snaps.
                        if (stepIndex > speed.getStepCount()) {
                            if (targetCenter != null && targetEdge != null) {
                                currentCenter[0] = targetCenter[0];
                                currentCenter[1] = targetCenter[1];
                                currentCenter[2] = targetCenter[2];
                                currentEdge[0] = targetEdge[0];
                                currentEdge[1] = targetEdge[1];
                                currentEdge[2] = targetEdge[2];
                                dispatchColors();
                            }
                            // Cancelling from inside the task lets this run finish and stops any
                            // later runs.
                            cancelTimer();
                        } else {
                            // Each channel is clamped at its target, so a larger step count, as
                            // with Slow, only holds the colors at the target until the snap.
                            currentCenter[0] =
                                    stepTowards(
                                            targetCenter[0], currentCenter[0], centerStepR
                                    );
                            currentCenter[1] =
                                    stepTowards(
                                            targetCenter[1], currentCenter[1], centerStepG
                                    );
                            currentCenter[2] =
                                    stepTowards(
                                            targetCenter[2], currentCenter[2], centerStepB
                                    );
                            currentEdge[0] =
                                    stepTowards(targetEdge[0], currentEdge[0], edgeStepR);
                            currentEdge[1] =
                                    stepTowards(targetEdge[1], currentEdge[1], edgeStepG);
                            currentEdge[2] =
                                    stepTowards(targetEdge[2], currentEdge[2], edgeStepB);
                            dispatchColors();
                        }
                    }
                }
            }, 0, speed.getPeriodMs());
        } // end synchronized
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Dispatches currently calculated colors to listener
     */
    public void dispatchColors() {
        int cr, er;
        // The channels are summed into one int with alpha 0xFF; for example {106, 192, 79} becomes
        // 0xFF6AC04F. Summing works because each channel stays within 0..255 and the shifts do not
        // overlap.
        cr = (currentCenter[0] << 16) + 0xFF000000 + (currentCenter[1] << 8)
                + currentCenter[2];
        er = (currentEdge[0] << 16) + 0xFF000000 + (currentEdge[1] << 8)
                + currentEdge[2];

        // During an animation this runs on the timer thread, so a listener that updates views must
        // hand the work to the main thread itself.
        if (listener != null) {
            listener.onColorsChanged(cr, er);
        }
    }

    /**
     * Sets the animator speed.
     */
    public void setSpeed(Speed speed) {
        this.speed = speed;
    }

    /**
     * Allows to choose an animation speed.
     */
    public enum Speed {
        /**
         * Approximate durations from step count times period: Normal 20 × 50 ms, about 1 s; Fast
         * about 0.5 s; Slow 30 × 75 ms, about 2.25 s. Immediate snaps on its first tick.
         */
        Normal(20, 50),
        Fast(20, 25),
        Slow(30, 75),
        Immediate(0, 1);

        private int stepCount;
        private int periodMs;

        Speed(final int stepCount, final int periodMs) {
            this.stepCount = stepCount;
            this.periodMs = periodMs;
        }

        public int getStepCount() {
            return stepCount;
        }

        public int getPeriodMs() {
            return periodMs;
        }
    }

    /**
     * Interpolates a step from source value towards target value.
     * Returns integer value by linearly interpolating between the source value and target value.
     * Does not allow for overshoot.
     *
     * @param target Target value for the interpolation chain
     * @param cur    Current position along the interpolation chain
     * @param step   The step direction/size in which to go towards target along the interpolation chain
     * @return Current position, after applying the step of interpolation
     */
    private int stepTowards(int target, int cur, int step) {
        // Worked cases: with target 190, cur 186 and step 4, the sum 190 is kept; on the next call
        // 194 passes the target, so 190 is returned. With step 0 the negative branch is used: cur
        // 100 below target 110 jumps straight to 110, while cur 110 above target 100 stays until
        // the final snap.
        int tmpCenter = cur + step;

        // within step range on the left?
        if (step > 0) {
            if (tmpCenter <= target) {
                return tmpCenter;
            }
        } // within step range on the right?
        else if (tmpCenter >= target) {
            return tmpCenter;
        }

        // out of step range, go direct to target
        return target;
    }

    /**
     * Receive notifications of gradient value changes.
     */
    public interface ColorListener {
        /**
         * Notifies the listener that the colors of the gradient have changed.
         *
         * @param centerColor Center color
         * @param edgeColor Edge color
         */
        void onColorsChanged(final int centerColor, final int edgeColor);
    }
}
