package com.belrilio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrilio.backend.Backend;
import com.belrilio.utils.PreferenceManager;
import com.facebook.internal.FacebookInitProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;

import butterknife.internal.DebouncingOnClickListener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the app's tests: the backend replacement on loopback, and nothing else reachable. */
public abstract class AppTest {
    protected static Backend backend;

    @BeforeClass
    public static void keepTrafficOnLoopback() {
        // Mixpanel ends the JVM on an uncaught exception unless a default handler was installed first.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /**
     * What one test posts (users, contacts, shortlists, leads) is not seen by the next. The server itself stays up:
     * replies still on their way to an ended test's screens must not hang the app's shared HTTP client.
     */
    @Before
    public void resetBackend() {
        if (backend == null) {
            backend = Backend.start(0);
        }
        backend.reset();
        System.setProperty("backend.url", backend.url());
    }

    /** Robolectric does not create the manifest's content providers; Facebook's initialises its SDK, as on a device. */
    @Before
    public void startFacebookSdk() {
        // No ad-id service answers here: a bind that never connects would block Facebook's tasks for good, and
        // with them the AsyncTask pool the app's own tasks run on.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /**
     * The app keeps its preferences in a singleton, and ButterKnife enables debounced clicks again by a post
     * that an ended test may leave unrun: each test starts from scratch.
     */
    @Before
    public void resetStatics() throws ReflectiveOperationException {
        setStatic(PreferenceManager.class, "mInstance", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, its clock going on as on a device, until the condition holds (at most 30 s): replies arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("condition not reached in 30 s");
    }
}
