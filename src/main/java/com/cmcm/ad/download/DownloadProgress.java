/*
 * Adapts a DownloadState for display. setTask copies the task's state code into state, and for
 * codes 1 and 2 it feeds the loaded and total byte counts into updateSpeed. updateSpeed measures
 * the bytes gained since the previous sample and formats them as a speed string. getProgress turns
 * the task's counts into a whole-number percent.
 */
package com.cmcm.ad.download;

import java.text.DecimalFormat;

public class DownloadProgress {
    /**
     * Two fixed decimals, used for the M/s branch.
     */
    public static DecimalFormat speedFormat = new DecimalFormat("#.00");

    private String title;
    private DownloadState task;

    /**
     * lastTime of 0 means no sample has been taken yet.
     */
    private long lastTime;
    private long lastBytes;

    private int state;
    private String speed;

    public DownloadState getTask() {
        return task;
    }

    public void setTask(DownloadState task) {
        this.task = task;

        updateState();
    }

    public int getState() {
        return state;
    }

    private void updateState() {
        if (task == null) {
            return;
        }
        // Codes 0 and 6 both map to 0; the other listed codes are copied unchanged; an unlisted
        // code leaves the previous state.
        switch (task.getState()) {
            case 0:
            case 6:
                state = 0;
                break;
            case 1:
                state = 1;
                updateSpeed(task.getLoad(), task.getTotal());
                break;
            case 2:
                state = 2;
                updateSpeed(task.getLoad(), task.getTotal());
                break;
            case 3:
                state = 3;
                break;
            case 4:
                state = 4;
                break;
            case 5:
                state = 5;
                break;
            case 7:
                state = 7;
                break;
            case 8:
                state = 8;
                break;
        }
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void updateSpeed(long downloaded, long total) {
        long cur = System.currentTimeMillis();
        // The first sample only sets the baseline and reports "0K/s".
        if (this.lastTime == 0) {
            this.lastBytes = downloaded;
            this.lastTime = cur;
            this.speed = "0K/s";
            return;
        }
        // Skips a sample when the clock has not moved or the byte count went down, so the old
        // speed and baseline are kept.
        if (cur - this.lastTime <= 0 || downloaded < this.lastBytes) {
            return;
        }
        // Example: 4,096,000 new bytes in 2000 ms gives 4000 KB over 2 s, which is 2000 K/s, so
        // the M branch prints "2.00M/s".
        double speed = (downloaded - this.lastBytes) / 1024D / ((cur - this.lastTime) / 1000D);
        this.lastTime = cur;
        this.lastBytes = downloaded;
        StringBuffer sb = new StringBuffer();
        // Any speed below 1 K/s is shown as "<1K/s" instead of 0.
        if (speed < 1) {
            sb.append("<1K/s");
        } else if (speed > 1000) {
            sb.append(speedFormat.format(speed / 1000));
            sb.append("M/s");
        } else {
            sb.append((int) speed);
            sb.append("K/s");
        }
        this.speed = sb.toString();
    }

    public String getProgress() {
        // Needs a task to be set; a zero or negative total gives "0%" and avoids dividing by zero.
        if (task.getTotal() <= 0) {
            return "0%";
        }

        // Long integer division truncates: load 512 of 2048 gives 51200 / 2048 = 25, so "25%".
        return task.getLoad() * 100 / task.getTotal() + "%";
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
