/*
 * Keeps an RGB color as three ints and reports it to a listener as an opaque ARGB int, either
 * jumping to one of four preset schemes or stepping toward one on a java.util.Timer.
 * animateToSchemeOver sets per-channel increments and schedules a task that adds them on each tick
 * and copies the exact target after twenty ticks. The timer field is used from both the caller's
 * thread and the timer thread and is cleared through the synchronized stopTimer methods. Listener
 * calls made during an animation arrive on the timer thread.
 */
package com.special.widgets.ripple;

import java.util.Timer;
import java.util.TimerTask;

public class ColorTransition {
    private int[] currentColor = new int[] {37, 170, 255};
    private int[] targetColor = null;
    private Timer timer = null;
    private int colorIndex = 1;
    private int step = 0;

    private ColorListener listener = null;

    public ColorTransition() {

    }
    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    private final int primaryColor[] = new int[] {37, 170, 255};
    private final int greenColor[] = new int[] {0, 185, 115};
    private final int orangeColor[] = new int[] {255, 155, 21};
    private final int redColor[] = new int[] {239, 75, 75};

    /**
     * Jumps to scheme 1–4 without animating; any other index returns without touching color, index
     * or listener. Values are copied into currentColor instead of pointing it at the final preset
     * arrays, so later animation ticks leave the presets unchanged.
     */
    public void setColorScheme(int colorIndex) {
        switch(colorIndex) {
            case 1: {
                targetColor = primaryColor;
                break;
            }
            case 2: {
                targetColor = greenColor;
                break;
            }
            case 3: {
                targetColor = orangeColor;
                break;
            }
            case 4: {
                targetColor = redColor;
                break;
            }
            default: {
                return;
            }
        }
        if (targetColor != null) {
            currentColor[0] = targetColor[0];
            currentColor[1] = targetColor[1];
            currentColor[2] = targetColor[2];
            this.colorIndex = colorIndex;
            notifyListener();
        }
    }

    public void animateToScheme(int colorIndex) {
        animateToSchemeOver(colorIndex, 100);
    }

    private int redStep = 0;
    private int greenStep = 0;
    private int blueStep = 0;
    /**
     * Only an index in 1–4 that differs from colorIndex starts a run. Each step is the channel
     * difference divided by 20, truncated toward zero, so twenty ticks can fall short. For
     * example, primary to green gives red (0-37)/20 = -1, green 0 and blue (115-255)/20 = -7;
     * after twenty ticks red is 17, and the 21st tick sets 0, 185, 115 exactly.
     */
    public void animateToSchemeOver(int colorIndex, int milliseconds) {
        if ((colorIndex != this.colorIndex) && (colorIndex <= 4) && (colorIndex >= 1)) {
            targetColor = null;
            switch(colorIndex) {
                case 1: {
                    targetColor = primaryColor;
                    break;
                }
                case 2: {
                    targetColor = greenColor;
                    break;
                }
                case 3: {
                    targetColor = orangeColor;
                    break;
                }
                case 4: {
                    targetColor = redColor;
                    break;
                }
            }
            if (targetColor == null) {
                return;
            }
            step = 0;
            this.colorIndex = colorIndex;
            redStep = (targetColor[0] - currentColor[0]) / 20;
            greenStep = (targetColor[1] - currentColor[1]) / 20;
            blueStep = (targetColor[2] - currentColor[2]) / 20;
            stopTimer();
            final Timer newTimer = new Timer();
            timer = newTimer;
            // The first tick runs at once and later ones run every milliseconds, so with the
            // default 100 ms the final copy lands about 2000 ms after the call.
            newTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if ((currentColor != null) && (targetColor != null)) {
                        step++;
                        if (step > 20) {
                            if (targetColor != null) {
                                currentColor[0] = targetColor[0];
                                currentColor[1] = targetColor[1];
                                currentColor[2] = targetColor[2];
                                notifyListener();
                            }
                            // Cancels this task's own timer and clears the field only if a newer
                            // run has not replaced it.
                            stopTimer(newTimer);
                            return;
                        }
                        currentColor[0] += redStep;
                        currentColor[1] += greenStep;
                        currentColor[2] += blueStep;
                        notifyListener();
                    } else {
                        stopTimer(newTimer);
                    }
                }
            }, 0, milliseconds);
        }
    }

    /**
     * Stops a running transition where it is; the caller then sets the scheme it wants.
     */
    public void reset() {
        // colorIndex already holds the interrupted target, so a following animateToScheme with
        // that same index is ignored.
        stopTimer();
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private synchronized void stopTimer(Timer t) {
        t.cancel();
        if (timer == t) {
            timer = null;
        }
    }

    public void notifyListener() {
        if (currentColor == null) return;
        // Subtracting 0x1000000 after shifting red sets the top byte to 0xFF in two's complement,
        // which gives an opaque ARGB int; the primary color {37, 170, 255} becomes 0xFF25AAFF.
        int currentHex = (currentColor[0] << 16) - 0x1000000 +
                (currentColor[1] << 8) + currentColor[2];
        if (listener != null) {
            listener.onColorChanged(currentHex);
        }
    }

    /**
     * Stops any run and shows a fixed color that belongs to none of the four schemes. colorIndex
     * keeps its value.
     */
    public void setDefaultColor() {
        stopTimer();
        if (currentColor == null) {
            currentColor = new int[] {39, 108, 225};
        } else {
            if (currentColor.length == 3) {
                currentColor[0] = 39;
                currentColor[1] = 108;
                currentColor[2] = 225;
            }
        }
        int currentHex = (currentColor[0] << 16) - 0x1000000 +
                (currentColor[1] << 8) + currentColor[2];
        if (listener != null) {
            listener.onColorChanged(currentHex);
        }
    }

    public interface ColorListener {
        void onColorChanged(int color);
    }
}
