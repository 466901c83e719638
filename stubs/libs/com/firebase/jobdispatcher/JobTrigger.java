// Small replacement for Firebase JobDispatcher (com.firebase.jobdispatcher), a library no registry serves; written from its callers.
package com.firebase.jobdispatcher;

/** When a job may run; made by Trigger. */
public class JobTrigger {
    JobTrigger() {
    }

    /** Run between windowStart and windowEnd seconds after scheduling (this driver starts it at windowStart). */
    public static final class ExecutionWindowTrigger extends JobTrigger {
        private final int windowStart, windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() { return windowStart; }
        public int getWindowEnd() { return windowEnd; }
    }
}
