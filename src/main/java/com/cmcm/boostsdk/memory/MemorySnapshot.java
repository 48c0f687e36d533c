/*
 * Read-only view of a memory reading: a state code, a total amount and an available amount.
 */
package com.cmcm.boostsdk.memory;

public interface MemorySnapshot {
    int getState();
    long getTotal();
    long getAvailable();
}
