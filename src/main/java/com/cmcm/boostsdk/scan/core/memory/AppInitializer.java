package com.cmcm.boostsdk.scan.core.memory;

/**
 * Prepares the memory figures a new scanner starts from.
 */
public class AppInitializer {
    public static void initialize() {
        com.cmcm.boostsdk.memory.AppInitializer.getInstance().takeSnapshot();
    }
}
