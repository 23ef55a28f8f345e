package com.appota.facebook;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's Settings: the set of enabled logging behaviours.
 */
public final class Settings {

    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private Settings() {
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
