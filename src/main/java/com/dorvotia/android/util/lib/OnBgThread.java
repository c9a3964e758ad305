/*
 * Background-side helpers. runTimeoutThreadForText runs a Runnable on its own named thread, waits
 * up to a timeout and appends status or error text to a caller's StringBuffer. Calls are
 * serialized by TIMEOUT_THREAD_LOCK and share an exception list and a last-exception field, which
 * the thread's handler fills. The class also reads raw resources into byte arrays, posts an abend
 * to the UI thread and writes a status string to a private file.
 */
package com.dorvotia.android.util.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Vector;

public final class OnBgThread {

    static final boolean SHOW_TIMEOUT_THREAD_DURATION = false;
    public static final OnBgThread ONE = new OnBgThread();
    private static final Object TIMEOUT_THREAD_LOCK = new Object();
    /**
     * Cleared before each run and set by the handler for any exception other than
     * InterruptedException; while set, the time-out message is not appended.
     */
    static volatile Throwable timeoutThreadException = null;
    /**
     * Holds every exception from every timeout thread, interrupts included, until
     * resetTimeoutThreadService clears it; access is guarded by synchronizing on the list itself.
     */
    static final LinkedList<Throwable> timeoutThreadExceptions = new LinkedList<Throwable>();

    private OnBgThread() {
    }

    static void resetTimeoutThreadService() {
        synchronized (timeoutThreadExceptions) {
            timeoutThreadExceptions.clear();
        }
    }

    static void runTimeoutThreadForTextWithException(long timeoutMillis, String name, String email, final StringBuffer buf, Runnable ru) throws Exception {
        // The false result, which only an interrupted wait produces, becomes a checked Exception.
        if (!runTimeoutThreadForText(timeoutMillis, name, email, buf, ru)) {
            throw new Exception("stop asap");
        }
    }

    static boolean runTimeoutThreadForText(long timeoutMillis, String name0, String email, final StringBuffer buf, Runnable ru) {
        final String name = "TimeoutThread_" + name0;
        // The lock is held through the join, so only one timeout thread is started at a time
        // through this method.
        synchronized (TIMEOUT_THREAD_LOCK) {
            boolean running = true;
            final Thread timeoutThread;
            final long startMillis, durationMillis;
            timeoutThread = new Thread(ru, name);
            timeoutThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread t, Throwable ex) {
                    synchronized (timeoutThreadExceptions) {
                        timeoutThreadExceptions.add(ex);
                    }
                    final String e = "Exception in " + t + ": " + ex + "\n" + OnAnyThread.IT.getStack(ex);
                    // An uncaught InterruptedException goes only into the list; any other
                    // exception also sets timeoutThreadException and appends a support message
                    // naming email.
                    if (!(ex instanceof InterruptedException)) {
                        timeoutThreadException = ex;
                        buf.append("\n\nPlease contact support at " + email + ": " + e + "\n");
                    }
                }
            });
            timeoutThreadException = null;
            startMillis = System.currentTimeMillis();
            timeoutThread.start();
            try {
                // join waits at most timeoutMillis; 0 means wait without limit, as with
                // Thread.join.
                timeoutThread.join(timeoutMillis);
            } catch (InterruptedException e1) {
                // Only an interrupt of the waiting thread lands here, and it is the one path that
                // returns false.
                durationMillis = System.currentTimeMillis() - startMillis;
                buf.append("\n\nThis operation {" + name + "} was interrupted after " + OnAnyThread.IT.millisForDisplay(durationMillis) + "; the timeout had been set at " + OnAnyThread.IT.millisForDisplay(
                        timeoutMillis) + "; the sq should stop shortly, not continuing with next task.");
                return false;
            }
            // A thread still alive after the wait is interrupted but not waited for again, so it
            // may keep running after this returns.
            if (timeoutThread.isAlive()) {
                timeoutThread.interrupt();
            } else {
                running = false;
            }
            // E.g. with a 5000 ms timeout, a Runnable done in 2000 ms adds nothing; one still
            // running at 5000 ms is interrupted and, if it has not thrown, gets the timed-out
            // message. The return is true in both cases.
            if (timeoutThreadException == null && running) {
                buf.append(
                        "\n\nThis operation {" + name0 + "} timed-out at " + OnAnyThread.IT.millisForDisplay(timeoutMillis) + "; continuing with next task...");
            }
            return true;
        }
    }

    public InputStream getInputStream(int id, Activity activity) {
        InputStream in = null;
        try {
            in = activity.getResources().openRawResource(id);
        } catch (Resources.NotFoundException e) {
        }
        return in;
    }

    /**
     * Same byte loop as C.readAllBytes: a missing resource gives an empty array, and a read error
     * keeps the bytes read so far.
     */
    public byte[] bf(int id, Activity activity) {
        InputStream in = getInputStream(id, activity);
        int le = 0;
        Vector<Byte> v = new Vector<Byte>();
        if (in != null) {
            try {
                while (true) {
                    int by = in.read();
                    if (by == -1) {
                        le = v.size();
                        break;
                    }
                    v.add((byte) by);
                }
            } catch (IOException e) {
                le = v.size();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        byte[] b;
        if (le == 0) {
            b = new byte[0];
        } else {
            b = new byte[v.size()];
            int i = 0;
            for (Byte o : v) {
                b[i++] = (byte) o;
            }
        }
        return b;
    }

    public static void abendOnBg(final String s, final Activity activity) {
        // activity must be non-null; the abend runs later on the UI thread, not before this
        // returns.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                OnUiThread.abendOnUi(s, activity);
            }
        });
    }

    /**
     * Replaces the file INSTALLATION2 with status in the default charset; true only when write and
     * close both succeed, and any failure, including a null status, gives false.
     */
    public static boolean writeLicenseCheckResult(Context context, String status) {
        boolean ok = false;
        FileOutputStream out = null;
        try {
            out = context.openFileOutput("INSTALLATION2", Context.MODE_PRIVATE);
            out.write(status.getBytes());
            out.close();
            ok = true;
        } catch (Throwable e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e1) {
                }
            }
        }
        return ok;
    }
}
