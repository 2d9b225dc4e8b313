/*
 * Streaming worker for one chart window. On each refresh interval it asks the server for the
 * latest quote and, for intraday charts, for recent bars since the chart's last date. Each request
 * runs as a RequestTask under its own backoff policy, and run waits for it a bounded time, closing
 * it on timeout. The bar request has its own field so that close and getError can reach it
 * alongside the base class's quote request.
 */
package unnamed;

import java.util.Date;

public class QuoteStreamer extends StreamSucker {
  private Request barRequest = null;

  public QuoteStreamer(boolean localOnly) {
    super(localOnly);
  }

  /**
   * The base class stops the thread and closes the quote request; the bar request is then closed
   * and dropped here.
   */
  public final void close() {
    super.close();
    if (barRequest != null) {
      barRequest.close();
    }
    barRequest = null;
  }

  /**
   * Reads quoteRequest as set by run. The quote request's error takes precedence over the bar
   * request's.
   */
  public final Throwable getError() {
    Throwable err = quoteRequest.getError();
    if ((err == null) && (barRequest != null)) {
      err = barRequest.getError();
    }
    return err;
  }

  /**
   * Polls bar data for intraday charts and the streaming quotes
   * until stopped or the window stops streaming.
   */
  public final void run() {
    // Bar and quote successes and timeouts are counted; the counts appear only in timeout logs.
    int barsOk = 0;
    int barTimeouts = 0;
    int quotesOk = 0;
    int quoteTimeouts = 0;
    // Numbers every LoaderParams, shared by bar and quote requests.
    int barInc = 1;
    int sleepWait = 0;
    while (!stopped && settings.window.isStreaming()) {
      ChartController chart = (settings != null) ? (settings.window) : (null);
      if (chart == null) {
        break;
      }
      ChartPanel2 chartPanel = (chart != null) ? (chart.chart) : (null);
      if (chartPanel == null) {
        break;
      }

      try {
        boolean connected = SocketChecker.connected;
        String result = null;
        try {
          if (chartPanel.isIntraday()) {
            // sleepWait counts down by one refresh interval per intraday pass. For example, with
            // 15000 ms the first pass requests bars and resets it to 60000, and the fifth pass
            // requests again after 45000, 30000, 15000 and 0.
            sleepWait -= chart.app.refreshInterval;
          }
          /* bar data is requested at most once a minute */
          if (chartPanel.isIntraday() && (sleepWait <= 0)) {
            sleepWait = 60000;
            Date chartDate = chartPanel.getLastDate();
            // The last bar time is packed as HHMM and moved back one minute: 14:30 gives 1430 then
            // 1429, and 14:00 gives 1400 minus 41, which is 1359. A date at 00:00 packs to 0, and
            // no bar request is made.
            int startBar = (chartDate != null) ? (chartDate.getHours() * 100 + chartDate.getMinutes()) : (0);
            if (startBar != 0) {
              if ((startBar % 100) == 0) {
                startBar -= 41;
              } else {
                startBar -= 1;
              }

              String url = "/servlet/QuoteStreamServer2?symbol=";
              String symbol = settings.title;
              String extraSymbols = chartPanel.getExtraSymbols();
              if (extraSymbols != null) {
                // Extra symbols are appended to the chart's own symbol, separated by commas.
                symbol += "," + extraSymbols;
              }
              url += symbol
              + "&authkey=" + chart.app.authKey
              + "&bar.start=" + DateUtil.formatHour(startBar)
              + "&bar.interval=" + chart.getIntervalMinutes();
              url += "&content=bar,info";

              LoaderParams req = new LoaderParams(barInc++, "streamdata", url, null, handler);
              barRequest = new RequestTask(BackoffPolicy.FAST).execute(req);
              // On timeout the bar request is closed; the fast policy's delay grows only when the
              // streamdata.timeout setting parses as true.
              if (!barRequest.waitFor(BackoffPolicy.FAST.getDelay())) {
                barTimeouts++;
                if (DateUtil.parseBoolean(chart.app.getSetting("streamdata.timeout"), false)) {
                  Log.warn("SP.01.timeout: g="+barsOk+" b="+barTimeouts+" t="+BackoffPolicy.FAST.getDelay());
                  Log.error("SP.01.timeout: g="+barsOk+" b="+barTimeouts+" t="+BackoffPolicy.FAST.getDelay());
                  BackoffPolicy.FAST.increase();
                }
                barRequest.close();
              } else {
                barsOk++;
              }
            }
          }
        } catch (InterruptedException ex) {
          // expected if exiting
          break;
        } catch (Exception ex) {
        } catch (Throwable ex) {
        }

        try {
          String url = "/servlet/com.prophetfinance.quote.StreamingQuoteServlet?symbol="
          + settings.title
          + "&authkey=" + chart.app.authKey;
          // The pass is timed to end one refresh interval after this point, however long the quote
          // request takes.
          long nextEnd = System.currentTimeMillis() + chart.app.refreshInterval;

          LoaderParams req = new LoaderParams(barInc++, "streamdata", url, null, handler);
          quoteRequest = new RequestTask(BackoffPolicy.SLOW).execute(req);
          // Unlike the bar path, a quote timeout always grows the slow delay, and it closes both
          // requests.
          if (!quoteRequest.waitFor(BackoffPolicy.SLOW.getDelay())) {
            quoteTimeouts++;
            if (DateUtil.parseBoolean(chart.app.getSetting("streamdata.timeout"), false)) {
              Log.error("SP.05.timeout: g="+quotesOk+" b="+quoteTimeouts+" t="+BackoffPolicy.SLOW.getDelay());
              Log.warn("SP.05.timeout: g="+quotesOk+" b="+quoteTimeouts+" t="+BackoffPolicy.SLOW.getDelay());
            }
            BackoffPolicy.SLOW.increase();
            quoteRequest.close();
            if (barRequest != null) barRequest.close();
          } else {
            quotesOk++;
          }
          Request current = quoteRequest;

          try {
            long nextWait = nextEnd - System.currentTimeMillis();
            if (current != null) {
              // A request that reports an error replaces the remaining wait with the patient
              // policy's delay and then grows that delay; a clean request shrinks it.
              if (current.getError() != null) {
                nextWait = BackoffPolicy.PATIENT.getDelay();
                BackoffPolicy.PATIENT.increase();
              } else {
                BackoffPolicy.PATIENT.decrease();
              }
            }
            // If the request already used up the interval, no wait is made; a stop also skips the
            // sleep.
            if (nextWait > 0) {
              if (!stopped) {
                Thread.sleep(nextWait);
              }
            }
          } catch (Exception ex) {
          }

          // A fixed 100 ms pause follows every pass, so passes never run back to back, even when
          // nextWait was zero or less.
          Thread.sleep(100);
        } catch (InterruptedException ex) {
          // expected if exiting
          break;
        } catch (Exception ex) {
        } catch (Throwable ex) {
        }
      } catch (Exception ex) {
        // Only errors that escape the inner blocks reach here; they are logged and the loop
        // carries on.
        Log.warn("SP.09 stream error "+chart+" "+ex.toString());
        Log.error("SP.09 stream error "+chart+" ", ex);
      } catch (Throwable ex) {
        Log.error("SP.10 stream error");
      }
    }
  }
}
