package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import prophet.chart.HostPage;

/** A2, A3, B1: the host page starts the chart; privileges and profile arrive; a symbol is drawn; the auth key is not logged. */
public class StartTest {
    @Test
    public void startsWithPrivilegesAndProfileAndDrawsTheSymbol() throws Exception {
        HostPage page = StandIn.open("symbol=IBM");
        try {
            GlobalContext gc = StandIn.context(page);
            ChartController cc = StandIn.controller(page);
            // the profile request is logged without the auth key it sends
            String log = String.valueOf(Log.messages);
            assertTrue(log.contains("Start /servlet/UserConfigServer?realm=JC&version=1&action=config.get&authkey="));
            assertFalse(log.contains(GlobalContext.authKey));
            assertTrue(gc.drawingToolsEnabled);
            assertNotNull(gc.treeModel.findByName("Tech"));
            assertTrue(StandIn.waitFor(() -> cc.chart.priceData != null && cc.chart.priceData.getCount() > 200, 10000));
            assertEquals("IBM", page.chart.getLoadedSymbol());
        } finally {
            page.stop();
        }
    }
}
