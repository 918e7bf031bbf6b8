package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' ExceptionReporter (no analytics service here): an uncaught
 * throwable is sent to the tracker as a fatal exception hit, then handed on to the handler before
 * this one.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previousHandler;
    private StandardExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previousHandler, Context context) {
        this.tracker = tracker;
        this.previousHandler = previousHandler;
        this.exceptionParser = new StandardExceptionParser(context, null);
    }

    public void setExceptionParser(StandardExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "exception");
        hit.put("&exd", exceptionParser.getDescription(thread.getName(), throwable));
        hit.put("&exf", "1");
        tracker.send(hit);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
