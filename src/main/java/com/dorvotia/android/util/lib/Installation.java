/*
 * Hands out one per-installation ID: a random UUID stored in the app-private file INSTALLATION,
 * created on first use and read back afterwards, along with whether this run created it and when.
 * The first getInstance call builds the singleton under LOCK and does the file work, and later
 * calls return it and ignore their context. The static fields are filled by that first call, so
 * isFirstRunOnDevice and getInstallationDateMillis report its results.
 */
package com.dorvotia.android.util.lib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.UUID;

public final class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    public static final String NOID = "noid";
    /**
     * Cached once read or written, so the file is touched at most once per process.
     */
    private static volatile String sID = null;
    private static boolean isFirstSessionOnThisDevice = false;
    private static long installationDateMillis = 0l;
    private static final Object LOCK = new Object();
    private static Installation INSTANCE = null;
    private String ID = NOID;

    private Installation(Context context) {
        if (context != null) {
            ID = getInstallationIdSafely(context);
        }
    }

    /**
     * A null context on the first call, as forDisplay passes, leaves the instance holding NOID for
     * the rest of the process.
     */
    public static Installation getInstance(Context context) {
        synchronized (LOCK) {
            if (INSTANCE == null) {
                INSTANCE = new Installation(context);
            }
            return INSTANCE;
        }
    }

    public static String getID(Context context) {
        return getInstance(context).ID;
    }

    private static String readInstallationId(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        try {
            // The whole file becomes the ID, decoded with the platform default charset.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } finally {
            f.close();
        }
    }

    private static String writeInstallationId(FileOutputStream out) throws IOException {
        String id = UUID.randomUUID().toString();
        try {
            out.write(id.getBytes());
            out.flush();
        } finally {
            out.close();
        }
        return id;
    }

    public static boolean isFirstRunOnDevice(Context context) {
        getInstance(context);
        return isFirstSessionOnThisDevice;
    }

    public static long getInstallationDateMillis(Context context) {
        getInstance(context);
        return installationDateMillis;
    }

    public static String forDisplay() {
        return "installation ID {" + getInstance(null).ID + "} sID {" + sID + "} isFirst {" + isFirstSessionOnThisDevice + "} installationDateMillis {" + installationDateMillis + "} = " + new Date(
                installationDateMillis);
    }

    private static String getInstallationIdWithException(Context context) throws IOException {
        synchronized (LOCK) {
            if (sID == null) {
                File installationFile = new File(context.getFilesDir(), INSTALLATION);
                // A missing file marks the first session and takes the current time as
                // installation date; otherwise the file's last-modified time is used.
                if (!installationFile.exists()) {
                    isFirstSessionOnThisDevice = true;
                    FileOutputStream fos = context.openFileOutput(INSTALLATION, Context.MODE_PRIVATE);
                    sID = writeInstallationId(fos);
                    installationDateMillis = System.currentTimeMillis();
                } else {
                    isFirstSessionOnThisDevice = false;
                    installationDateMillis = installationFile.lastModified();
                    sID = readInstallationId(installationFile);
                }
            }
            return sID;
        }
    }

    private static String getInstallationIdSafely(Context context) {
        String s;
        try {
            s = getInstallationIdWithException(context);
        } catch (final Throwable e) {
            installationDateMillis = 0l;
            s = NOID;
        }
        return s;
    }
}
