package com.special.concurrent.thread;

/**
 * The shared background thread under its short name.
 */
public class BackgroundThread extends com.special.concurrent.background.BackgroundThread {
}
