// Stand-in for a build-tool synthetic class that no library ships: m(ExecutorService) does what
// ExecutorService.close() does on newer Java versions.
package androidx.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class Predicate$$ExternalSyntheticBackport0 {
    private Predicate$$ExternalSyntheticBackport0() {
    }

    /** Shuts the executor down and waits for its tasks; an interrupt cancels them, then the flag is restored. */
    public static void m(ExecutorService executor) {
        if (executor.isTerminated())
            return;
        boolean interrupted = false;
        executor.shutdown();
        while (!executor.isTerminated()) {
            try {
                executor.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                if (!interrupted) {
                    executor.shutdownNow();
                    interrupted = true;
                }
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
    }
}
