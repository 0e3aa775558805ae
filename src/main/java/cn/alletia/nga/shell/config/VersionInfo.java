/*
 * Reads and caches two version strings in static fields: an SDK version loaded from a properties
 * file in the app's assets, and a build version name read by reflection from the VERSION_NAME
 * field of a BuildConfig class. Once a non-empty value is cached, later calls return it at once
 * without reading the asset or reflecting again.
 */
package cn.alletia.nga.shell.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import cn.alletia.nga.shell.log.Logger;
import cn.alletia.nga.shell.util.IoUtils;

public class VersionInfo {
    private static String version;
    private static String buildVersionName;

    public static String getVersion(Context context) {
        if(!TextUtils.isEmpty(version))
            return version;
        InputStream inputStream = null;

        try {
            // With Android's "/" separator this opens adpsdk/config/adp_sdk.dat from the assets
            // folder.
            String fileName = String.format("adpsdk%sconfig%sadp_sdk.dat", File.separator, File.separator);
            inputStream = context.getAssets().open(fileName);
            Properties properties = new Properties();
            properties.load(inputStream);
            if(properties.size() > 0) {
                version = properties.getProperty("version");
                if(!TextUtils.isEmpty(version)) {
                    // Stray CR/LF and surrounding spaces are removed, so a value written as
                    // "1.2.3\r\n" is stored as "1.2.3".
                    version = version.replace("\n", "").replace("\r", "").trim();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        if(TextUtils.isEmpty(version)) {
            // The fallback is cached too, so a failed or empty read is not retried on later calls.
            version = "unknown";
        }

        return version;
    }

    public static final String getBuildVersionName() {
        if(!TextUtils.isEmpty(buildVersionName))
            return buildVersionName;

        Class<?> clazz = null;

        try {
            // The shell package's BuildConfig is tried first; the base package's is used only when
            // that class is absent.
            clazz = Class.forName("cn.alletia.nga.shell.BuildConfig");
        } catch (ClassNotFoundException e) {
            try {
                clazz = Class.forName("cn.alletia.nga.BuildConfig");
            } catch (ClassNotFoundException e1) {
                // no BuildConfig available
            }
        }

        if(clazz != null) {
            try {
                Field versionField = clazz.getDeclaredField("VERSION_NAME");
                versionField.setAccessible(true);
                buildVersionName = (String)versionField.get(null);
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }

        // Null when neither class or the field is found; since null is not cached, each such call
        // repeats the lookup.
        return buildVersionName;
    }
}
