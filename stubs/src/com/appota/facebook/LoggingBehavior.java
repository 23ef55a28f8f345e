package com.appota.facebook;

/**
 * Stand-in for the Facebook SDK's LoggingBehavior.
 */
public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
