/*
 * Drives the background check through WorkManager under Robolectric. A boot broadcast must
 * schedule one hourly periodic work, app5PWR, whose input names App5Service, and
 * startNotificationService must send the STARTED broadcast without replacing that schedule. A
 * STARTED broadcast with mode onetime must run app5OTWR, which binds App5Service, calls the native
 * checkNotification and stays RUNNING until checkNotificationFinished is called. WorkManager's
 * instance and NativeSide.calls are static and shared by all tests, so calls are cleared before
 * each test and WorkManager is reset after it.
 */
package number5.project5.app5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearNativeCalls() {
        NativeSide.calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Without this reset, a later test would get the WorkManager instance built for this
        // test's application.
        resetWorkManager();
    }

    /**
     * WorkManager keeps its instance in static fields that outlive each test's application. Its
     * threads are stopped too, so a worker left waiting can't take a later test's finish signal.
     */
    static void resetWorkManager() throws Exception {
        // The no-argument getInstance gives null when no WorkManager was set up, and then there
        // are no threads to stop.
        WorkManagerImpl last = WorkManagerImpl.getInstance();
        if (last != null) {
            ((ExecutorService) last.getConfiguration().getTaskExecutor()).shutdownNow();
            ((ExecutorService) last.getConfiguration().getExecutor()).shutdownNow();
        }
        // Both static fields are cleared, because leaving either one set would let a later
        // getInstance return this test's instance.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void awaitWork(String name, WorkInfo.State state) throws Exception {
        // Polls up to 200 times with a 50 ms sleep between tries, so a state has about ten seconds
        // plus query time to appear before the test fails.
        for (int i = 0; i < 200; i++) {
            // Robolectric's main looper runs posted work only when idled, so each round idles it
            // to let main-thread callbacks, such as the worker's onServiceConnected, run.
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
            if (!infos.isEmpty() && infos.get(0).getState() == state) {
                return;
            }
            Thread.sleep(50);
        }
        fail(name + " never reached " + state);
    }

    @Test
    public void bootAndStartScheduleOneHourlyCheckInApp5Service() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Lets the boot receiver run before WorkManager is queried.
        shadowOf(Looper.getMainLooper()).idle();
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("app5PWR").get();
        assertEquals(1, infos.size());
        // The repeat interval must be exactly one hour, 3,600,000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(1), infos.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
        // The work spec is read from WorkManager's database on a pool thread, to check that its
        // input names this package and App5Service under RemoteListenableWorker's argument keys.
        Data input = CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().getWorkSpec(infos.get(0).getId().toString()).input).get();
        assertEquals(app.getPackageName(),
                input.getString("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME"));
        assertEquals(App5Service.class.getName(),
                input.getString("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME"));

        App5Android.startNotificationService(Robolectric.buildActivity(App5Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1, because the boot broadcast above is entry 0 in the recorded broadcasts.
        Intent started = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("number5.project5.app5.STARTED", started.getAction());
        assertEquals(App5WorkRequestStarter.class.getName(), started.getComponent().getClassName());
        // KEEP: the schedule that stands is kept.
        assertEquals(List.of(infos.get(0).getId()), WorkManager.getInstance(app).getWorkInfosForUniqueWork("app5PWR")
                .get().stream().map(WorkInfo::getId).collect(Collectors.toList()));
    }

    @Test
    public void workerRunsTheCheckInApp5ServiceUntilNativeFinishes() throws Exception {
        // Robolectric doesn't create a service on bindService, so the service is built here and
        // its binder is registered below for the worker's bind to receive.
        App5Service service = Robolectric.buildService(App5Service.class).create().get();
        // The host's part: Android would create App5Service and call onBind for the worker's bind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, App5Service.class), service.onBind(new Intent(app, App5Service.class)));
        Intent oneTime = new Intent(app, App5WorkRequestStarter.class)
                .setAction("number5.project5.app5.STARTED").putExtra("mode", "onetime");
        app.sendBroadcast(oneTime);

        awaitWork("app5OTWR", WorkInfo.State.RUNNING);
        // The pause gives the worker time to end on its own; if it is still RUNNING afterward, it
        // is waiting for the native signal and not ending when checkNotification returns.
        Thread.sleep(300);
        awaitWork("app5OTWR", WorkInfo.State.RUNNING); // still waiting for the C++ side
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // One bound connection and exactly one native call show that the check ran once, inside
        // the bound App5Service.
        assertEquals(List.of("checkNotification"), NativeSide.calls);

        // The C++ side shows what it found, then says it is done.
        App5Android.showNotification("Neues Lied", "Lied 12", "msg", "lied-12", 0);
        App5Android.checkNotificationFinished();

        awaitWork("app5OTWR", WorkInfo.State.SUCCEEDED);
        // After finishing, the run must leave the shown notification in place, stop App5Service
        // and unbind its one connection.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals(App5Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // The next run waits for its own finish signal.
        app.sendBroadcast(oneTime);
        awaitWork("app5OTWR", WorkInfo.State.RUNNING);
        Thread.sleep(300);
        awaitWork("app5OTWR", WorkInfo.State.RUNNING);
        App5Android.checkNotificationFinished();
        awaitWork("app5OTWR", WorkInfo.State.SUCCEEDED);
    }

    @Test
    public void startApp5ServiceCreatesTheServiceThatGivesTheContext() {
        App5Activity activity = Robolectric.buildActivity(App5Activity.class).setup().get();
        App5Android.startApp5Service(activity);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(App5Service.class.getName(), started.getComponent().getClassName());
        // getContext must return the very instance created from the started intent; Robolectric
        // records the start but doesn't create the service itself.
        assertSame(Robolectric.buildService(App5Service.class, started).create().get(), App5Service.getContext());
    }
}
