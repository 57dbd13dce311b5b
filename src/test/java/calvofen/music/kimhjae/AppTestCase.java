/*
 * Base class for the app's Robolectric tests. A process-wide security manager turns System.exit
 * into an Exit exception while a test runs, @Before resets the static state a new process starts
 * with, and @After destroys the image loader and lets exits through again. The helpers drive the
 * main looper until a condition holds and read private fields by reflection. They also walk the
 * launch path: grant storage, let the intro start MainAC, build MainAC from that same intent, and
 * wait for its rank list.
 */
package calvofen.music.kimhjae;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import calvofen.music.kimhjae.activity.IntroAC;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.fragment.MainFR;
import calvofen.music.kimhjae.network.HttpRequestHelper;
import calvofen.music.kimhjae.provider.ActivityManager;
import calvofen.music.kimhjae.provider.AlwaysOnTopService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test is a fresh start of the app's process on a phone (Robolectric), with the stand-in
 * servers behind the network. Robolectric keeps the app's static fields from one test to the
 * next, so they are set back to what a new process holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTestCase {

    /** The app called System.exit: the test JVM goes on. */
    public static class Exit extends SecurityException {
    }

    /**
     * volatile because checkExit runs on whichever thread calls System.exit, which need not be the
     * test thread.
     */
    private static volatile boolean catchExit;

    static {
        // checkPermission is empty, so every other permission check passes and only exits are
        // intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                if (catchExit) {
                    // Throwing from checkExit stops System.exit from halting the JVM; the Exit
                    // unwinds the caller, for example the quit button's click handler.
                    throw new Exit();
                }
            }
        });
    }

    @Before
    public void newProcess() throws Exception {
        catchExit = true;
        // The static field would otherwise still point at the application of the previous test.
        PrefHelper.application = TrotMusicApp.getInstance();
        GlobalValues.gAdverType.clear();
        GlobalValues.gAdverImageList1.clear();
        GlobalValues.gAdverImageList2.clear();
        GlobalValues.gAdverImageList3.clear();
        GlobalValues.gAdverImageList4.clear();
        GlobalValues.gAdverImageList5.clear();
        GlobalValues.gAdverImageList6.clear();
        GlobalValues.gAdverImageList8.clear();
        GlobalValues.f_admob_native_id = "";
        GlobalValues.f_iron_app_key = "";
        GlobalValues.gVideoList = null;
        GlobalValues.gVideoIndex = -1;
        GlobalValues.gIsPlay = false;
        GlobalValues.gIsMini = false;
        GlobalValues.gIsBatterySave = false;
        GlobalValues.gIsEndDialog = false;
        GlobalValues.gIsRepeatAll = true;
        MainAC.wvVideo = null;
        AlwaysOnTopService.isServiceOn = false;
        AlwaysOnTopService.miniPlayService = null;
        ActivityManager.actList.clear();
        // Clearing the private singleton by reflection means the helper's client, request handle
        // and listener from an earlier test are not reused.
        setStatic(HttpRequestHelper.class, "m_singleton", null);
    }

    @After
    public void endProcess() {
        // Destroying the loader's singleton keeps its configuration and cached images out of the
        // next test, whose AdverImageTest-style checks read that cache.
        ImageLoader.getInstance().destroy();
        catchExit = false;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        // Walks from the owner's class up through each superclass, so inherited private fields are
        // found; NoSuchFieldException is rethrown only after the top of the hierarchy.
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** Runs the main looper (its clock too) while the network threads work, until done. */
    protected static void waitUntil(Callable<Boolean> done) throws Exception {
        // The 30-second limit is wall-clock time, not the looper clock that idleFor moves forward
        // by 100 ms on each pass.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor runs due main-thread tasks and advances the paused looper's clock, so
            // postDelayed work such as WaitDlg's one-second timer fires. The short sleep gives the
            // background HTTP threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The activity of that type that this one starts, as the phone would start it. */
    protected static <T extends Activity> ActivityController<T> nextActivity(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, startedIntent(from, type)).setup();
    }

    private static Intent startedIntent(Activity from, Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        // Each call pops one started intent, so starts of other activities are dropped until one
        // names the wanted class.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /** A user who has already allowed storage opens the app: the intent the intro starts home with. */
    protected static Intent mainIntent() throws Exception {
        return mainIntent(Robolectric.buildActivity(IntroAC.class));
    }

    private static Intent mainIntent(ActivityController<IntroAC> intro) throws Exception {
        // app_perm set together with granted storage is the returning user: the intro asks for
        // nothing and goes on to start MainAC.
        PrefHelper.setPrefValue("app_perm", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return startedIntent(intro.setup().get(), MainAC.class);
    }

    /** The same user's home, with the rank list loaded. */
    protected static ActivityController<MainAC> home() throws Exception {
        return home(Robolectric.buildActivity(IntroAC.class));
    }

    protected static ActivityController<MainAC> home(ActivityController<IntroAC> intro) throws Exception {
        ActivityController<MainAC> main = Robolectric.buildActivity(MainAC.class, mainIntent(intro)).setup();
        // Home counts as ready once MainFR has its rank fragment and that fragment's adapter holds
        // at least one row.
        waitUntil(() -> homeFR(main.get()).rankFR != null && homeFR(main.get()).rankFR.m_adapter.getCount() > 0);
        return main;
    }

    protected static MainFR homeFR(MainAC main) {
        return (MainFR) main.getSupportFragmentManager().findFragmentByTag(MainAC.FR_HOME);
    }
}
