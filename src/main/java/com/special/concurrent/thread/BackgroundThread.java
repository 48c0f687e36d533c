package com.special.concurrent.thread;

import com.special.concurrent.background.BackgroundThread2;

/**
 * The shared background thread under its short name.
 */
public class BackgroundThread extends BackgroundThread2 {
}
