/*
 * Gives static access to several SharedPreferences files: the main file, the "random" file, a
 * reddot file and a file named after the app package. setContext must run before any accessor
 * except getPackagePrefs, because those use the static context. The typed getters and putters wrap
 * only the main and random files, and each write is committed synchronously. The class also holds
 * static device identifier fields and numeric codes for identifier types.
 */
package cn.alletia.nga.shell.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class PrefStore {
    private static final String prefName = "cn.alletia.adpsdk.pref";
    private static final String randomPrefName = "cn.alletia.adpsdk.random.pref";
    public static final String reddotPrefName = "cn.alletia.adpsdk.reddot.pref";

    /**
     * Shared by every accessor except getPackagePrefs; it stays null until setContext is called.
     */
    public static Context context;

    private PrefStore() {

    }

    /**
     * Fields start as empty strings and location as null; nothing in this class assigns them.
     */
    public static class DeviceInfo {
        public static String imei = "";
        public static String imsi = "";
        public static String ipAddr = "";
        public static String ssid = "";
        public static String bssid = "";
        public static String wifiList = "";
        public static String macAddress = "";
        public static String androidId = "";
        public static String installId = "";
        public static String simSerialNumber = "";
        public static String ipAddrV4 = "";
        public static String utdid = "";

        public static Location location;
    }

    /**
     * Each identifier type carries a numeric code; 1007 is not assigned to any constant.
     */
    public enum IdType {
        BSSID(1000),
        SSID(1001),
        MAC_ADDRESS(1002),
        WIFI_LIST(1003),
        IMEI(1004),
        IMSI(1005),
        IP_ADDR(1006),
        SIM_SERIAL_NUMBER(1008),
        ANDROID_ID(1009),
        INSTALL_ID(1010),
        IP_ADDR_V4(1011),
        UTDID(1012);


        public int tid;

        private IdType(int tid) {
            this.tid = tid;
        }
    }

    private static class InstanceHolder {
        private static PrefStore instance = new PrefStore();
    }


    @SuppressLint("InlinedApi")
    public static SharedPreferences getPrefs() {
        int mode = Context.MODE_PRIVATE;
        // Multi-process mode makes the file reload on each open, so writes from other processes
        // become visible; the flag is added only from API 11 onward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mode |= Context.MODE_MULTI_PROCESS;
        }
        return context.getSharedPreferences(prefName, mode);
    }

    @SuppressLint("InlinedApi")
    public static SharedPreferences getRandomPrefs() {
        int mode = Context.MODE_PRIVATE;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mode |= Context.MODE_MULTI_PROCESS;
        }
        return context.getSharedPreferences(randomPrefName, mode);
    }

    @SuppressLint("InlinedApi")
    public static SharedPreferences getPackagePrefs(Context context) {
        int mode = Context.MODE_PRIVATE;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mode |= Context.MODE_MULTI_PROCESS;
        }
        return context.getSharedPreferences(context.getApplicationContext().getPackageName(), mode);
    }

    @SuppressLint("InlinedApi")
    public static SharedPreferences getReddotPrefs(){
        int mode = Context.MODE_PRIVATE;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mode |= Context.MODE_MULTI_PROCESS;
        }
        return context.getSharedPreferences(reddotPrefName, mode);
    }

    public static void setContext(Context context) {
        PrefStore.context = context;
    }

    /**
     * The methods without "Random" in their name use the prefName file; the "Random" ones use
     * randomPrefName.
     */
    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return getPrefs().getFloat(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static int getRandomInt(String key, int defaultValue) {
        return getRandomPrefs().getInt(key, defaultValue);
    }

    public static boolean getRandomBoolean(String key, boolean defaultValue) {
        return getRandomPrefs().getBoolean(key, defaultValue);
    }

    public static long getRandomLong(String key, long defaultValue) {
        return getRandomPrefs().getLong(key, defaultValue);
    }

    public static String getRandomString(String key, String defaultValue) {
        return getRandomPrefs().getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // commit writes to disk before returning, blocking the caller; its success flag is
        // discarded by every put method here.
        getPrefs().edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public static void putFloat(String key, float value) {
        getPrefs().edit().putFloat(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public static void putRandomInt(String key, int value) {
        getRandomPrefs().edit().putInt(key, value).commit();
    }

    public static void putRandomBoolean(String key, boolean value) {
        getRandomPrefs().edit().putBoolean(key, value).commit();
    }

    public static void putRandomLong(String key, long value) {
        getRandomPrefs().edit().putLong(key, value).commit();
    }

    public static void putRandomString(String key, String value) {
        getRandomPrefs().edit().putString(key, value).commit();
    }

    /**
     * 增长int类型的属性（仅当该属性已存在时）
     */
    public static void increment(String key) {
        // -1 marks an absent key: a stored 4 becomes 5, a missing key stays missing, and a stored
        // -1 is treated as absent and left unchanged.
        int count = getInt(key, -1);
        if (count != -1) {
            putInt(key, count + 1);
        }
    }

    public static void incrementOrCreate(String key) {
        // A missing key is read as 0, so the first call stores 1.
        putInt(key, getInt(key, 0) + 1);
    }

    public static void incrementRandom(String key) {
        // Same create-on-first-use rule, applied to the random file.
        int count = getRandomInt(key, 0);
        putRandomInt(key, count + 1);
    }

    public static void incrementRandomIfPresent(String key) {
        // Same -1 absence rule as increment, applied to the random file.
        int count = getRandomInt(key, -1);
        if (count != -1) {
            putRandomInt(key, count + 1);
        }
    }

    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    public static boolean containsRandom(String key) {
        return getRandomPrefs().contains(key);
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).commit();
    }

    public static void removeRandom(String key) {
        getRandomPrefs().edit().remove(key).commit();
    }

    //清除所有SP
    public static void clearAll() {
        // Only the main and random files are cleared; the reddot and package files keep their
        // contents.
        getPrefs().edit().clear().commit();
        getRandomPrefs().edit().clear().commit();
    }
}
