package unnamed;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Static application log. Each line is printed with a time and level prefix and the most recent
 * lines are kept for the error report: all of them in messages, warnings and errors also in
 * history, notices and reports in events.
 */
public class Log {
    public static boolean debugEnabled = false;
    /** Bit mask of the debug categories shown by the leveled calls (1, 2, 4, 8, ...). */
    public static int debugLevel = 0;
    public static int errorCount = 0;
    public static int warnCount = 0;

    /** Taken before the lock of any of the lists below. */
    public static final Object lock = new Object();
    public static final Vector messages = new Vector();
    public static final Vector history = new Vector();
    public static final Vector events = new Vector();

    /** Each list keeps at most this many lines; the oldest is dropped first. */
    private static final int MAX_LINES = 100;
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * Starts the log of a new chart: records the running environment as the first event.
     */
    public static final void open() {
        add("OPEN", "java=" + System.getProperty("java.vendor") + "|" + System.getProperty("java.version")
                + " os=" + System.getProperty("os.name") + "|" + System.getProperty("os.version"), events, System.out);
    }

    public static final void log(String text) {
        add("LOG", text, null, System.out);
    }

    /**
     * Logged only when the level shares a bit with debugLevel.
     */
    public static final void log(String text, int level) {
        if ((debugLevel & level) != 0) log(text);
    }

    public static final void debug(String text) {
        if (debugEnabled) add("DEBUG", text, null, System.out);
    }

    /**
     * Logged only when debugging is on and the level shares a bit with debugLevel.
     */
    public static final void debug(String text, int level) {
        if ((debugLevel & level) != 0) debug(text);
    }

    public static final void info(String text) {
        add("INFO", text, null, System.out);
    }

    public static final void notice(String text) {
        add("NOTICE", text, events, System.out);
    }

    public static final void warn(String text) {
        synchronized (lock) {
            warnCount++;
            add("WARN", text, history, System.out);
        }
    }

    public static final void error(String text) {
        synchronized (lock) {
            errorCount++;
            add("ERROR", text, history, System.err);
        }
    }

    /**
     * The exception may be null; otherwise its short description follows the text.
     */
    public static final void error(String text, Exception e) {
        error(e == null ? text : text + " " + describe(e));
    }

    /**
     * Logs the error and builds the (non-verbose) error report with the given details.
     */
    public static final void error(String text, Exception e, String details) {
        error(text + details, e);
        ErrorReporter.report(text, e, details, false);
    }

    public static final void logError(String text) { error(text); }

    public static final void logError(String text, Exception e) { error(text, e); }

    public static final void logException(String text, Exception e) { error(text, e); }

    public static final void logDebug(String text) { debug(text); }

    public static final void print(String text) { log(text); }

    public static final void trace(String text) { debug(text); }

    public static final void detail(String text) { debug(text); }

    /**
     * Prints the line as it is, without prefix, and does not keep it.
     */
    public static final void write(String text) {
        System.out.println(text);
    }

    /**
     * Prints the line and the exception's short description on the error stream, without
     * prefix, and does not keep it.
     */
    public static final void writeError(String text, Exception e) {
        System.err.println(text + " " + describe(e));
    }

    /**
     * Short one-line text: the exception's class name without package, and its message if any.
     */
    public static final String describe(Exception e) {
        if (e == null) return "null";
        String name = e.getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        return e.getMessage() == null ? name : name + ": " + e.getMessage();
    }

    /**
     * Full text of the exception with its stack trace.
     */
    public static final String formatException(Exception e) {
        StringWriter buffer = new StringWriter();
        PrintWriter writer = new PrintWriter(buffer);
        e.printStackTrace(writer);
        writer.flush();
        return buffer.toString();
    }

    /**
     * Queues the line for the statistics sender, which delivers it to the log server, and keeps
     * it as an event.
     */
    public static final void report(String text) {
        add("REPORT", text, events, System.out);
        Vector queue = ErrorReporter.backgroundThread.queue;
        synchronized (queue) {
            queue.addElement(new Message("LogServer", "stat", GlobalContext.sessionId, text));
        }
    }

    /**
     * Prints the prefixed line and appends it to messages and, if given, to the extra list.
     */
    private static final void add(String level, String text, Vector extra, PrintStream out) {
        synchronized (lock) {
            String line = timeFormat.format(new Date()) + " " + level + " " + text;
            out.println(line);
            keep(messages, line);
            if (extra != null) keep(extra, line);
        }
    }

    private static final void keep(Vector list, String line) {
        synchronized (list) {
            list.addElement(line);
            if (list.size() > MAX_LINES) list.removeElementAt(0);
        }
    }
}
