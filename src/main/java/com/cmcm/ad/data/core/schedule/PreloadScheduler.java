/*
 * A lazily created singleton keeps an ordered set of placement names. preload only adds names,
 * while preloadAll sets the factory and interval and starts a repeating task on the main-thread
 * Handler. Each run copies the names under the set's lock, asks the factory for a provider for
 * each name, calls its preload, and then reposts itself. Nothing runs until preloadAll has set a
 * factory.
 */
package com.cmcm.ad.data.core.schedule;

import android.os.Handler;
import android.os.Looper;

import com.cmcm.ad.data.contract.AdPreloader;
import com.cmcm.ad.data.contract.AdProvider;
import com.cmcm.ad.data.contract.AdProviderFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Preloads every placement it has been given, first after initialDelay and then every interval
 * (both in minutes), through the providers of the factory.
 */
public class PreloadScheduler implements AdPreloader {
    private static volatile PreloadScheduler instance;
    private final Set<String> scenarios = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdProviderFactory factory;
    private long intervalMillis;

    private final Runnable preloadTask = new Runnable() {
        @Override
        public void run() {
            preloadNow();
            handler.postDelayed(this, intervalMillis);
        }
    };

    public static PreloadScheduler getInstance() {
        if (instance == null) {
            synchronized (PreloadScheduler.class) {
                if (instance == null) {
                    instance = new PreloadScheduler();
                }
            }
        }
        return instance;
    }

    @Override
    public void preloadAll(long interval, long initialDelay, AdProviderFactory factory) {
        this.factory = factory;
        // Converts minutes to milliseconds with a floor of one minute: an interval of 0 gives
        // 60000 ms and 5 gives 300000 ms.
        this.intervalMillis = Math.max(1, interval) * 60 * 1000;
        // Removing the task first keeps a second preloadAll call from leaving two repeating tasks.
        handler.removeCallbacks(preloadTask);
        handler.postDelayed(preloadTask, Math.max(0, initialDelay) * 60 * 1000);
    }

    /** Adds the placements to the schedule. */
    @Override
    public void preload(List<String> scenarios) {
        synchronized (this.scenarios) {
            this.scenarios.addAll(scenarios);
        }
    }

    void preloadNow() {
        if (factory == null) {
            return;
        }
        List<String> names;
        synchronized (scenarios) {
            // The names are copied under the lock so the providers are called without holding it.
            // Names added meanwhile wait for the next run.
            names = new ArrayList<>(scenarios);
        }
        for (String name : names) {
            AdProvider provider = factory.create(name);
            if (provider != null) {
                provider.preload(name);
            }
        }
    }
}
