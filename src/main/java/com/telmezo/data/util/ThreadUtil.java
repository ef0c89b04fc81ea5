/*
 * Supplies a ThreadFactory that names threads from a tag and gives each one normal, non-daemon
 * settings.
 */
package com.telmezo.data.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {
    public static class DefaultThreadFactory implements ThreadFactory {
        private final ThreadGroup _threadGroup;
        /**
         * Shared by all calls on one factory, so threads built at the same time still get distinct
         * numbers: tag-1, tag-2, and so on.
         */
        private final AtomicInteger _threadNumber = new AtomicInteger(1);
        private final String _namePrefix;

        public DefaultThreadFactory(String tag) {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, otherwise the group
            // of the thread that built the factory.
            _threadGroup = (s != null)? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            _namePrefix = tag + "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the stack at the platform default.
            Thread t = new Thread(_threadGroup,
                r,
                _namePrefix + _threadNumber.getAndIncrement(),
                0
            );

            // We've to switch to a standard thread of normal priority which, unlike the daemon,
            // can prevent the application to shutdown
            if (t.isDaemon()) t.setDaemon(false);
            // A new thread takes its priority from the thread that creates it, so it is reset here
            // to normal.
            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);

            return t;
        }
    }
}
