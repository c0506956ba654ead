package testsupport;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

/** Starts the JavaFX toolkit once (under xvfb-run) and runs code on its thread. */
public final class TestFx {

    /**
     * Read and written only inside the synchronized start(). Platform.startup throws
     * IllegalStateException when the toolkit is already running, so it may run only once per JVM.
     */
    private static boolean started;

    private TestFx() {
    }

    public static synchronized void start() {
        if (!started) {
            Platform.startup(() -> { });
            // Otherwise closing a test's last window would end the FX platform, and later runLater
            // work would never run.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    public static <T> T call(Callable<T> work) throws Exception {
        start();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        // The work's own exception arrives wrapped in an ExecutionException. Calling this from the
        // FX thread blocks that thread, so the queued work cannot run and the call fails after 60
        // seconds.
        return result.get(60, TimeUnit.SECONDS);
    }

    /** Loads /pellavex/NAME with its real controller on the FX thread; returns the loader. */
    public static FXMLLoader load(String name) throws Exception {
        return call(() -> {
            // A name without a leading slash resolves in pellavex.AppUtils' package. A name that
            // matches no resource gives a null location, and load() then fails.
            FXMLLoader loader = new FXMLLoader(pellavex.AppUtils.class.getResource(name));
            loader.load();
            return loader;
        });
    }
}
