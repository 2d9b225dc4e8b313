/*
 * Prints an error's stack trace and assembles a plain-text diagnostic report from the shared Log
 * buffers, every GlobalContext and each context's chart controllers. The whole assembly runs while
 * holding Log.lock, so two reports are never built at once, and each Log collection is also locked
 * while it is read. Loading the class starts its two static threads before report can first run.
 * Exceptions raised during assembly are printed and swallowed.
 */
package unnamed;

public class ErrorReporter extends Thread
{
  public static final MessageQueueThread eventThread = new MessageQueueThread();
  static final StatSender backgroundThread = new StatSender();

  static
  {
    eventThread.start();
    backgroundThread.start();
  }

  /**
   * The report holds, in order: a summary with error and warning counts, plus symbol and context
   * counts when a current context exists; the optional details; the formatted exception; numbered
   * Log.messages; and per-chart header and user blocks. When verbose is set, it also adds each
   * chart's quote data and the numbered history and event entries.
   */
  public static final void report(String message, Exception exception, String details, boolean verbose)
  {
    if (exception != null)
      exception.printStackTrace();
    synchronized (Log.lock)
    {
      try
      {
        String summary = message + "\r\n" + 
          " Errors=" + Log.errorCount + " Warns=" + Log.warnCount;
        GlobalContext context = GlobalContext.getInstance();
        if (context != null)
          summary = summary + " Nsyms=" + context.loadedSymbolCount + "/" + context.totalSymbolCount + " Contexts=" + GlobalContext.instances.size() + "\r\n";
        String text = "";
        text = text + summary;
        text = text + "\r\n";
        if (details != null)
        {
          text = text + details;
          text = text + "\r\n";
        }
        if (exception != null)
        {
          text = text + Log.formatException(exception);
          text = text + "\r\n";
        }
        int i;
        synchronized (Log.messages)
        {
          for (i = 0; i < Log.messages.size(); i++)
            text = text + DateUtil.formatIndex(i) + ": " + (String)Log.messages.elementAt(i) + "\r\n";
        }
        text = text + "\r\n";
        ChartController chartController;
        String line;
        for (i = 0; i < GlobalContext.instances.size(); i++)
        {
          context = (GlobalContext)GlobalContext.instances.elementAt(i);
          for (int j = 0; j < context.charts.size(); j++)
          {
            // Each chart is wrapped separately, so a failing entry is printed and skipped while
            // the rest of the report is still built. Its "Context" label uses the chart's index
            // within its own context, so numbering restarts at 0 for every context.
            try
            {
              chartController = (ChartController)context.charts.elementAt(j);
              text = text + "Context " + j + ": " + "\r\n";
              text = text + buildHeader(context) + "\r\n" + "\r\n";
              text = text + buildUserInfo(context) + "\r\n" + "\r\n" + "\r\n";
              text = text + "\r\n";
              // Quote data is best effort: a failure here drops only that one line.
              if (verbose)
                try
                {
                  HistoricalSeries series = chartController.getCurrentQuote();
                  line = "quotedata<" + series + ">";
                  text = text + line + "\r\n";
                }
                catch (Exception ignored)
                {
                }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
        text = text + "\r\n";
        if (verbose)
        {
          synchronized (Log.history)
          {
            for (i = 0; i < Log.history.size(); i++)
            {
              line = "History." + DateUtil.formatIndex(i) + ": " + (String)Log.history.elementAt(i);
              text = text + line + "\r\n";
            }
          }
          text = text + "\r\n";
          synchronized (Log.events)
          {
            for (i = 0; i < Log.events.size(); i++)
              text = text + "Event." + DateUtil.formatIndex(i) + ": " + (String)Log.events.elementAt(i) + "\r\n";
          }
          text = text + "\r\n";
        }
        // Looked up again because the loop above reused the context variable for each listed
        // instance.
        context = GlobalContext.getInstance();
        if (context != null)
        {
          // these values are assembled but not used any further
          String sender = (context.userName != null ? context.userName : GlobalContext.sessionId) + "@app.example";
          message = message.length() > 50 ? message.substring(0, 50) : message;
          line = "1.9.9.4343f " + message;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each System.getProperty group sits in its own try because a security manager may refuse the
   * read with a SecurityException. A refused group drops only its os= or jvm= part of the header.
   */
  private static final String buildHeader(GlobalContext context)
  {
    String header = "";
    header = header + "<General version=1.9.9.4343f";
    try
    {
      String osInfo = System.getProperty("os.name");
      osInfo = osInfo + "|" + System.getProperty("os.arch");
      osInfo = osInfo + "|" + System.getProperty("os.version");
      header = header + " os=" + osInfo;
    }
    catch (Exception ignored)
    {
    }
    try
    {
      String jvmInfo = System.getProperty("java.vendor");
      jvmInfo = jvmInfo + "|" + System.getProperty("java.version");
      header = header + " jvm=" + jvmInfo;
    }
    catch (Exception ignored)
    {
    }
    header = header + " id=" + GlobalContext.sessionId + "\r\n";
    header = header + " host=" + context.host + "/" + context.partnerName + "\r\n";
    header = header + " baseURL= " + context.codeBase + "\r\n";
    header = header + " pageURL= " + context.documentBase + ">";
    return header;
  }

  /**
   * Builds the user line from the user name, key, client IP and quote server, followed by the
   * page's symbol parameter.
   */
  private static final String buildUserInfo(GlobalContext context)
  {
    String info = "";
    info = info + "<User user=" + context.userName + " key=" + GlobalContext.authKey + (GlobalContext.authKey == "811437263384289152" ? "/INITKEY" : "") + " IP=" + context.clientIp + " server=" + context.quoteServer + "\r\n";
    info = info + "    param.symbol=" + context.getParameter("symbol") + ">";
    return info;
  }
}
