/*
 * A single shared uncaught-exception handler; each call formats the thread, the throwable and its
 * stack from OnAnyThread.IT into a local string.
 */
package com.dorvotia.android.util.lib;

public final class ExceptionHandlerForAndroid implements Thread.UncaughtExceptionHandler {

    public static final ExceptionHandlerForAndroid IT = new ExceptionHandlerForAndroid();

    private ExceptionHandlerForAndroid() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        String s = thread + ": " + e + "\n" + OnAnyThread.IT.getStack(e);
    }
}
