package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/**
 * Stand-in for Google Analytics' StandardExceptionParser (no analytics service here): it describes
 * an uncaught throwable for the crash hit.
 */
public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /**
     * Unlike the library's, this text has no class or line of the throw.
     */
    public String getDescription(String threadName, Throwable throwable) {
        return throwable + " (@" + threadName + ")";
    }
}
