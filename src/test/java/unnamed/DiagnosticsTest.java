package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import prophet.chart.HostPage;

/** K1: debug logging from the page's parameters, and the usage statistics line sent at destroy. */
public class DiagnosticsTest {
    /**
     * debuglevel turns on the leveled log; a chart that loaded at least 100 symbols reports its
     * statistics at destroy to the statistics server (www.stats.example, reached here through a
     * proxy setting that points it at the stand-in).
     */
    @Test
    public void debugLevelLogsAndDestroyReportsUsageStatistics() throws Exception {
        File log = new File(StandIn.OUT, "log/LogServer.log");
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return "www.stats.example".equals(uri.getHost()) ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 80)))
                    : system.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        HostPage page = StandIn.open("symbol=IBM", "debuglevel=4");
        boolean stopped = false;
        try {
            assertTrue(Log.debugEnabled);
            assertTrue(Log.messages.toString().contains(" LOG gui created."));
            GlobalContext gc = StandIn.context(page);
            assertTrue(StandIn.waitFor(() -> gc.loadedSymbolCount == 1, 10000));
            gc.loadedSymbolCount = 99; // as after a long session
            page.chart.loadSymbol("MSFT");
            assertTrue(StandIn.waitFor(() -> gc.loadedSymbolCount == 100, 10000));
            page.stop();
            stopped = true;
            assertTrue("statistics sender alive: " + ErrorReporter.backgroundThread.isAlive(), StandIn.waitFor(() -> read(log).contains("|JC|log|Twork=<"), 10000));
            assertTrue(read(log), read(log).contains(" Nsyms=100/" + gc.totalSymbolCount + " Warns="));
        } finally {
            if (!stopped) page.stop();
            ProxySelector.setDefault(system);
            Log.debugLevel = 0;
            Log.debugEnabled = false;
        }
    }

    private static String read(File f) {
        try {
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
