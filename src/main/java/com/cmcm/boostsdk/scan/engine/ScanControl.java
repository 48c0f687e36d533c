/*
 * Shared cancel flag that ScanTask reads through isCancelled.
 */
package com.cmcm.boostsdk.scan.engine;

public class ScanControl {
    public boolean cancelled = false;
}
