/*
 * Checks that a ServiceStarter, here a lambda, starts the given service class and hands the result
 * to the callback on the given executor. Passing Runnable::run as the executor runs the task
 * inline, so the flag is already set when start returns and can be asserted at once.
 */
package app.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ServiceStarterTest {
  @Test
  public void starterStartsTheServiceClassAndReportsOnTheExecutor() {
    Application app = RuntimeEnvironment.getApplication();
    ServiceStarter starter = (serviceClass, executor, callback) -> executor.execute(
        () -> callback.onResult(app.startService(new Intent(app, serviceClass)) != null));
    AtomicBoolean started = new AtomicBoolean();
    starter.start(Service.class, Runnable::run, started::set);
    assertTrue(started.get());
    assertEquals(Service.class.getName(),
        Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
  }
}
