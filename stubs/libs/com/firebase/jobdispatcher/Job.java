// Small replacement for Firebase JobDispatcher (com.firebase.jobdispatcher), a library no registry serves; written from its callers.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** A job description: which JobService to run, under which tag, when, and how to retry. */
public final class Job implements JobParameters {
    private final String service, tag;
    private final JobTrigger trigger;
    private final RetryStrategy retryStrategy;
    private final Bundle extras;
    private final int[] constraints;
    private final int lifetime;
    private final boolean replaceCurrent;

    private Job(Builder b) {
        service = b.service; tag = b.tag; trigger = b.trigger; retryStrategy = b.retryStrategy;
        extras = b.extras; constraints = b.constraints; lifetime = b.lifetime; replaceCurrent = b.replaceCurrent;
    }

    @Override public String getService() { return service; }
    @Override public String getTag() { return tag; }
    @Override public Bundle getExtras() { return extras; }
    public JobTrigger getTrigger() { return trigger; }
    public RetryStrategy getRetryStrategy() { return retryStrategy; }
    public int[] getConstraints() { return constraints; }
    public int getLifetime() { return lifetime; }
    public boolean shouldReplaceCurrent() { return replaceCurrent; }

    public static final class Builder {
        private String service;
        private String tag;
        /**
         * The default trigger is an execution window of 0 to 0 seconds, where the library's
         * Builder starts with Trigger.NOW.
         */
        private JobTrigger trigger = Trigger.executionWindow(0, 0);
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private Bundle extras;
        private int[] constraints = new int[0];
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean replaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) { service = serviceClass.getName(); return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setTrigger(JobTrigger trigger) { this.trigger = trigger; return this; }
        public Builder setRetryStrategy(RetryStrategy retryStrategy) { this.retryStrategy = retryStrategy; return this; }
        public Builder setExtras(Bundle extras) { this.extras = extras; return this; }
        public Builder setConstraints(int... constraints) { this.constraints = constraints; return this; }
        public Builder setLifetime(int lifetime) { this.lifetime = lifetime; return this; }
        public Builder setReplaceCurrent(boolean replaceCurrent) { this.replaceCurrent = replaceCurrent; return this; }

        /**
         * build checks nothing, so a missing service or tag stays null; the library validates the
         * job first and throws on such input.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
