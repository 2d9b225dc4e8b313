package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import prophet.chart.HostPage;
import stubs.StubServer;

/**
 * Test helper: one server stand-in for the whole test run, on port 80 of this machine (the client
 * drops the code base's port) and the streaming port 1127, over a copy of stubs/data; and host
 * pages that start the chart against it.
 */
public class StandIn {
    public static final File DATA;
    public static final File OUT;
    private static StubServer server;

    static {
        try {
            Path copy = Files.createTempDirectory("stubdata");
            Path from = new File("stubs/data").toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : (Iterable<Path>) files::iterator)
                    Files.copy(p, copy.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
            DATA = copy.toFile();
            OUT = new File(DATA, "out");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the stand-in once; later calls find it running. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(80, DATA, 1127, OUT, new File("src/main/resources/unnamed"), 1000);
            server.start();
        }
        return server;
    }

    /** A host page with the given applet parameters, started and ready. */
    public static HostPage open(String... params) throws Exception {
        server();
        HostPage page = new HostPage(params);
        page.start();
        if (!page.waitReady(30000)) throw new AssertionError("chart not ready");
        return page;
    }

    /** The chart controller behind a host page. */
    public static ChartController controller(HostPage page) {
        return (ChartController) context(page).charts.elementAt(0);
    }

    /** The global context of a host page's chart. */
    public static GlobalContext context(HostPage page) {
        for (int i = 0; i < GlobalContext.instances.size(); i++) {
            GlobalContext gc = (GlobalContext) GlobalContext.instances.elementAt(i);
            if (gc.applet == page.chart) return gc;
        }
        throw new AssertionError("no context");
    }

    /** Waits until the condition holds, up to ms milliseconds. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
        }
        return true;
    }
}
