package as.asac.aytomajadahonda.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import as.asac.aytomajadahonda.MainActivity;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * STAND-IN for the phone, the part of the host that Robolectric leaves to its caller: it starts
 * the web-services stand-in, creates Picasso's content provider as a phone creates the providers
 * that the manifest declares, launches MainActivity, and runs the main looper while answers come
 * in from the network.
 */
public final class Phone {

    private Phone() {
    }

    public static ActivityController<MainActivity> start() throws IOException {
        WebServicesStandIn.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs the main looper, and lets its clock move on for delayed messages such as Picasso's
     * batches, until the condition holds or ten seconds have passed.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
