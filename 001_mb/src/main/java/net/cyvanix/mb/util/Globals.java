/*
 * Holds shared directory and file paths plus two lazily built singletons, an id generator restored
 * from disk and a language bundle. getUidGen and getResourceBundle create their object on first
 * call and cache it. shutdown saves the generator back so ids carry on across runs, and
 * updateLocale drops the cached bundle so the next call reloads it.
 */
package net.cyvanix.mb.util;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

public class Globals {
    public static final String SKINS_PATH = "./skins/";
    
    public static String GROUP_PATH = "./groups/";
    public static String OUTBOX_PATH = "./outbox/";
    public static String DRAFTS_PATH = "./drafts/";
    public static String SENT_PATH = "./sent/";
    public static String LOG_PATH = "./logs/";     
    public static String LOG_FILE = "./mailpal-log.html";
    public static String UPGRADE_PATH = "./upgrades/";
    
    private static String UID_GEN_FILENAME = "./lib/uidgen";
    private static UIDGenerator uid = null;
    
    // Loaded on first use.
    private static ResourceBundle resource = null;
    
    public static synchronized UIDGenerator getUidGen() {
        if (uid == null) {
            try {
                // Any failure, such as a missing file or a stored object of another class, starts
                // a new generator at 0.
                uid = (UIDGenerator) MbUtils.deserialize(UID_GEN_FILENAME);
            }
            catch (Exception e) {
                // First time system run. Deserialize fails.
                uid = new UIDGenerator();
            }
        }
        return uid;
    }

    public static synchronized ResourceBundle getResourceBundle() {
        if (resource == null) {
            Locale locale = Settings.getInstance().getLocale();
            if (locale == null) resource = ResourceBundle.getBundle("net.cyvanix.mb.lang.mb");
            else resource = ResourceBundle.getBundle("net.cyvanix.mb.lang.mb", locale);
        }
        return resource;
    }
    
    public static void shutdown() {
        // Writes only if the generator was created this run; a write failure is printed, not
        // thrown.
        if (uid != null) {
            try {
                MbUtils.serialize(UID_GEN_FILENAME, uid);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void updateLocale() {
        resource = null;
    }
}
