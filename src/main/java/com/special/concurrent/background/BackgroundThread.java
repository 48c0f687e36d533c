package com.special.concurrent.background;

/**
 * The shared background thread under its short name.
 */
public class BackgroundThread extends BackgroundThread2 {
}
