// Small replacement for Firebase JobDispatcher (com.firebase.jobdispatcher), a library no registry serves; written from its callers.
package com.firebase.jobdispatcher;

/** How long to wait before running a job again that asked for a reschedule. */
public final class RetryStrategy {
    public static final int RETRY_POLICY_EXPONENTIAL = 1;
    public static final int RETRY_POLICY_LINEAR = 2;
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR, 30, 3600);

    private final int policy, initialBackoff, maximumBackoff;

    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    /** Seconds to wait before the given retry (1 = first). */
    int backoffSeconds(int attempt) {
        long seconds = policy == RETRY_POLICY_EXPONENTIAL
                ? (long) initialBackoff << Math.min(attempt - 1, 20)
                : (long) initialBackoff * attempt;
        return (int) Math.min(seconds, maximumBackoff);
    }
}
