/*
 * Runs a set of network probe tasks against one shared NetworkCheck and waits until all of them
 * are done. The level given at construction picks the tasks. Each task gets the same latch, status
 * object and callback. runChecks returns the shared status once the latch reaches zero.
 */
package com.special.wifi.lib.antivirus.scan.network.probe;

import com.special.wifi.lib.antivirus.scan.network.ping.ConnectivityTask;
import com.special.wifi.lib.antivirus.scan.network.ping.EncryptionTask;
import com.special.wifi.lib.antivirus.scan.network.ping.NetworkTask;
import com.special.wifi.lib.antivirus.scan.network.ping.PingTest;
import com.special.wifi.lib.antivirus.scan.network.ping.SignalStrengthTask;
import com.special.wifi.lib.antivirus.scan.network.ping.SslTask;

import java.util.concurrent.CountDownLatch;

public class CheckRunner {

    private int level;

    public CheckRunner(int level) {
        this.level = level;
    }

    private NetworkTask[] buildChecks(int level) {
        // Only levels 2 and 3 get the four-task set, with SignalStrengthTask receiving the level.
        // Any other value, such as 0, runs only the encryption and SSL tasks.
        if (level != 2 && level != 3) {
            return new NetworkTask[] { new EncryptionTask(), new SslTask(), };
        }
        return new NetworkTask[] { new ConnectivityTask(), new SslTask(),
                new SignalStrengthTask(level), new PingTest(), };
    }

    public NetworkCheck runChecks(CheckCallback callback) throws InterruptedException {
        NetworkCheck masterStatus = new NetworkCheck();

        NetworkTask[] checks = buildChecks(level);
        // await blocks until the latch is counted down once per task. If a task never counts down,
        // this thread waits until it is interrupted, and the InterruptedException passes to the
        // caller.
        CountDownLatch lock = new CountDownLatch(checks.length);
        for (NetworkTask check : checks) {
            check.execute(lock, masterStatus, callback);
        }

        lock.await();
        return masterStatus;
    }

}
