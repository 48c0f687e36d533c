package com.cm.content.onews.network.http.retry;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Default retry policy for requests.
 */
public class NewsRetryPolicy implements RetryPolicy {
    /**
     * The current timeout in milliseconds.
     */
    private int currentTimeoutMs;

    /**
     * The current retry count.
     */
    private int currentRetryCount;

    /**
     * The maximum number of attempts.
     */
    private final int maxNumRetries;

    /**
     * The backoff multiplier for for the policy.
     */
    private final float backoffMultiplier;

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public NewsRetryPolicy() {
        this(5000, 1, 1.0f);
    }

    /**
     * Constructs a new retry policy.
     *
     * @param initialTimeoutMs  The initial timeout for the policy.
     * @param maxNumRetries     The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public NewsRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        // No argument is validated. A negative or zero multiplier stops the timeout from growing.
        currentTimeoutMs = initialTimeoutMs;
        currentRetryCount = 0;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /**
     * Returns the current timeout.
     */
    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /**
     * Returns the current retry count.
     */
    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param error The error code of the last attempt.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        // Adds timeout × multiplier; compound assignment narrows the float result back to int.
        // With 5000 and 1.0, the timeout goes 5000, then 10000, then 20000.
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
        // The check runs after the increment, so the request is tried maxNumRetries + 1 times.
        // With 1, the first retry passes (count 1) and the second throws (count 2).
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    /**
     * Returns true if the policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        return currentRetryCount <= maxNumRetries;
    }
}
