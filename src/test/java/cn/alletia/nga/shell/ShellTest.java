/*
 * Runs under Robolectric against the real application. It checks that the version read from the
 * SDK's asset is 1.0.0 and agrees with BuildConfig. It also checks how PrefStore's plain and
 * random stores clear and count, separately from the package's own preferences.
 */
package cn.alletia.nga.shell;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.alletia.nga.shell.config.VersionInfo;
import cn.alletia.nga.shell.storage.PrefStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The ad SDK's version and its storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PrefStore's put, get and increment calls take no context, so the application is handed
        // over before each test.
        PrefStore.setContext(app);
    }

    @Test
    public void versionComesFromTheAssetAndBuildConfig() {
        // The asset's version must match the hard-coded VERSION_NAME, 1.0.0.
        assertEquals("1.0.0", VersionInfo.getVersion(app));
        assertEquals(BuildConfig.VERSION_NAME, VersionInfo.getBuildVersionName());
    }

    @Test
    public void clearAllEmptiesBothFilesAndLeavesThePackagesOwn() {
        // The same key k goes into all three stores so clearAll's reach is visible: PrefStore's
        // two stores lose it, and the package preferences keep "game".
        PrefStore.putString("k", "v");
        PrefStore.putRandomLong("k", 7L);
        PrefStore.getPackagePrefs(app).edit().putString("k", "game").commit();
        assertEquals("v", PrefStore.getString("k", null));
        assertEquals(7L, PrefStore.getRandomLong("k", 0L));
        PrefStore.clearAll();
        assertFalse(PrefStore.contains("k"));
        assertFalse(PrefStore.containsRandom("k"));
        assertEquals("game", PrefStore.getPackagePrefs(app).getString("k", null));
    }

    @Test
    public void incrementsCreateOnlyWhereTheirNameSays() {
        // increment and incrementRandomIfPresent leave a missing key missing. incrementOrCreate
        // and incrementRandom create it at 1, and the next increment and incrementRandomIfPresent
        // take both to 2.
        PrefStore.increment("a");
        PrefStore.incrementRandomIfPresent("a");
        assertFalse(PrefStore.contains("a") || PrefStore.containsRandom("a"));
        PrefStore.incrementOrCreate("a");
        PrefStore.incrementRandom("a");
        assertEquals(1, PrefStore.getInt("a", 0));
        assertEquals(1, PrefStore.getRandomInt("a", 0));
        PrefStore.increment("a");
        PrefStore.incrementRandomIfPresent("a");
        assertEquals(2, PrefStore.getInt("a", 0));
        assertEquals(2, PrefStore.getRandomInt("a", 0));
    }
}
