/*
 * Drives one chart instance from start-up to teardown and answers scripted calls from the page.
 * initialize builds the GlobalContext and ChartController, sends a privilege request tagged
 * "preconfig", and waits for onDone to pass the reply through parseConfig and preconfigure before
 * it builds the panel. start launches a thread whose run sends a single "config" request; onDone
 * sends that reply through parseConfig and processConfig and, when processing succeeds, sets
 * configured so that isReady can answer "true". The other public methods turn string arguments
 * into calls on chartView, its frame or every view in context.charts; login fills studySets, which
 * the study-set methods read under the same lock.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import prophet.chart.JavaChart;

/**
 * Acts as the ParentApplet callback target: passing this to LoaderParams makes request results
 * arrive in onDone or onError. Runnable is implemented so that start can run the profile request
 * on its own thread.
 */
public class ChartController2 implements Runnable, ParentApplet {
        // sub objects
        private GlobalContext context;
        /**
         * Controller of the main chart, created in initialize and set to null near the end of
         * destroy. Most public methods below use it and its frame directly, so they rely on
         * initialize having run and destroy not having cleared it.
         */
        private ChartController chartView;
        
        /**
         * Set true by start, and set false by stop unless the chart stays detached; isReady needs
         * both this and configured.
         */
        public boolean started = false;
        /**
         * Set only in onDone, after processConfig returns true for the "config" reply; nothing in
         * this class clears it again.
         */
        public boolean configured = false;

        /**
         * Thread that start creates to execute run. start creates one only while this is null, and
         * stop clears it so that a later start can create another.
         */
        private Thread repainter = null;

        /**
         * Written by onDone once preconfigure has finished, and polled by the wait loop in
         * initialize to decide when the GUI may be built.
         */
        private boolean preconfigured = false;
        /**
         * Lets run send the profile request only once per instance, even when start runs it again
         * on a new thread after a stop.
         */
        private boolean configRequested = false;


        /**
         * Maps a study-set name to its formula text. login rebuilds it and getStudySetNames and
         * selectStudySet read it; every access synchronizes on this table.
         */
        private Hashtable studySets = new Hashtable();

        /**
         * Holds the size passed to setSize while chartView.frame is still null; setSize writes it
         * only in that case.
         */
        private Dimension pendingSize;

        /**
         * Clears the ContractChooser cache each time a controller is constructed, before
         * initialize can run.
         */
        public ChartController2() {
                ContractChooser.clearCache();
        }

        /**
         * Runs once per instance. It reads page parameters, shows the login dialog when running as
         * an application, requests the privilege list, waits for it, and only then lays out the
         * chart panel. Any exception is logged as CM.01 and the method still logs init.end, so a
         * failure part-way leaves the fields set before it in place and the panel possibly
         * missing.
         */
        public final void initialize(JavaChart applet) {
                String partnerHost = null;
                String partnerId = null;
                String protoKey = null;
                try {
                        // Logging is opened first so that the creation of the context and
                        // controller, and everything after it, can be logged.
                        Log.open();
                        // create model/state objects
                        context = new GlobalContext(this, applet);
                        // create controller
                        chartView = new ChartController(context);
                        // The shared instances list is logged here; destroy logs the same list
                        // again after removing this context from it.
                        Log.log("New context " + context + " [size=" + context.instances.size() + " " + context.instances + " ]", 4);
                        // A null default means that a missing parameter adds nothing to the
                        // privilege query built below.
                        partnerHost = context.getParameterOr("partnerhost", null);
                        protoKey = context.getParameterOr("protokey", null);
                        // The login dialog is shown only when running as an application; as an
                        // applet this block is skipped and the page parameters alone identify the
                        // user.
                        if ( JavaChart.isApplication() ) {
                                Frame holder = new Frame();
                                LoginDialog dialog = new LoginDialog(holder);
                                // Loops until a login succeeds. Cancelling the dialog ends the
                                // whole process with status 0, and a rejected login shows an error
                                // box and then reopens the dialog, with no limit on retries.
                                for (;;) {
                                        dialog.show();
                                        if ( !dialog.confirmed ) {
                                                System.exit(0);
                                        } else if ( UserConfigService.login(context, dialog.userField.getText(), dialog.passwordField.getText()) ) {
                                                // After an interactive login the protokey parameter
                                                // is dropped, so the request below sends the auth
                                                // key instead.
                                                protoKey = null;
                                                break;
                                        } else {
                                                MessageDialog boks = new MessageDialog(holder, "Login Error", "Authorization Declined");
                                                boks.show();
                                        }
                                }
                        }
                        // Read after the login step; when the parameter is absent, no partnerid is
                        // added to the query.
                        partnerId = context.getParameterOr("partnerid", null);

                        // Both properties fall back to "unknown" because getProperty can throw,
                        // for instance a SecurityException under a restrictive security manager,
                        // and the empty catches let start-up continue.
                        String version = "unknown";
                        try {
                                version = System.getProperty("java.version");
                        } catch (Exception e) {
                        }
                        String vendor = "unknown";
                        try {
                                vendor = System.getProperty("java.vendor");
                        } catch (Exception e) {
                        }

                        // ",authkey" is added to the requested content only while no auth key is
                        // known. protokey, when present, is sent in place of authkey, never
                        // together with it. The key ends the request and is left out of the log.
                        String query = "/servlet/UserConfigServer?realm=JC&version=1&action=config.get&content=user.privileges"
                                        + (context.authKey == null ? ",authkey" : "")
                                        + "&hostname=" + URLEncoder.encode(context.host)
                                        + (partnerHost == null ? "" : "&partnerhost=" + partnerHost)
                                        + (partnerId == null ? "" : "&partnerid=" + partnerId)
                                        + (context.userName == null ? "" : "&username=" + URLEncoder.encode(context.userName))
                                        + "&app.version=" + "1.9.9" + "&javavendor=" + URLEncoder.encode(vendor) + "&javaversion=" + URLEncoder.encode(version);
                        // Kept apart from query so that the three log calls below print the query
                        // without the key; only the request itself gets query + key. With protokey
                        // "p" the suffix is "&protokey=p", and with neither a protokey nor an auth
                        // key it is empty.
                        String key = (protoKey != null ? "&protokey=" + protoKey
                                                        : context.authKey == null ? "" : "&authkey=" + context.authKey);
                        // The same line is written at the default level, to the debug channel and
                        // at level 1.
                        Log.log("Start " + query);
                        Log.debug("Start " + query);
                        Log.log("Start " + query, 1);
                        // The "preconfig" tag routes the reply to the preconfigure branch of
                        // onDone, and passing this as the callback makes this object receive
                        // onDone or onError.
                        Request request = new RequestTask().execute(new LoaderParams(0, "preconfig", query + key, null, this));
                        // Waits up to 30000 ms for the request to finish. If it does not finish,
                        // the GUI is still built below with whatever privilege values the context
                        // already holds.
                        boolean ready = request.waitFor(30000L);
                        if (ready) {
                                // preconfigured is set by onDone only after preconfigure has
                                // run. This loop waits at most 15 s more for the privilege flags
                                // before the GUI is built, because the GUI and the style handling
                                // in processConfig depend on them.
                                long start = System.currentTimeMillis();
                                // Exits as soon as preconfigured is true or more than 15000 ms
                                // have passed. For example, if onDone sets the flag after 2 s the
                                // loop ends then; a timeout only logs a warning and start-up goes
                                // on.
                                for (;;) {
                                        if (preconfigured) {
                                                break;
                                        } else if (System.currentTimeMillis() - start > 15000) {
                                                Log.warn("Preconfiguration timeout: " + query);
                                                break;
                                        }
                                }
                        } else {
                                // Logs the request's done state and its error, so the log shows
                                // whether the request failed or was simply slow.
                                Log.warn("Authorization timeout: " + query + " " + request.isDone() + " " + request.getError());
                        }

                        Log.log("GUI init", 4);
                        // Studies are loaded into the context before ChartPanel3 is created from
                        // chartView below.
                        context.loadStudies();
                        // actually create view (chart)
                        chartView.frame = new ChartPanel3(chartView, true);
                        // layout the applet
                        applet.setLayout(new GridLayout(1, 1));
                        // The 1x1 GridLayout set above makes this single panel fill the whole
                        // applet area.
                        applet.add(chartView.frame, "main");
                        // getParentFrame can return null; in that case the panel is not registered
                        // for window events of an enclosing frame.
                        Window frame = Utils.getParentFrame(applet);
                        if (frame != null) {
                                frame.addWindowListener(chartView.frame);
                        }
                        Log.log("gui created.", 4);
                        // The detachlet parameter is ignored for an application; there the window
                        // is detached in onDone when the "config" reply arrives.
                        if (context.getBooleanParameter("detachlet", false) && !JavaChart.isApplication()) {
                                // start the detachlet
                                chartView.frame.detachWindow();
                        }
                } catch (Exception e) {
                        // A failure anywhere above is only logged; later calls then run on a
                        // partly built instance.
                        Log.error("CM.01", e);
                }
                Log.log("init.end", 4);
        }

        /**
         * Receives finished requests and dispatches on the tag given in LoaderParams: "preconfig"
         * comes from initialize and "config" from run. For both, response.data must be a Vector of
         * "key|value" lines, which parseConfig turns into a StudyRegistry.
         */
        public final void onDone(LoaderParams response) {
                Vector v = (Vector) response.data;
                // The two tags are checked separately, and a reply with any other tag is ignored.
                if (response.type.equals("preconfig")) {
                        Log.log("config arrived", 1);
                        StudyRegistry config = parseConfig(v);
                        preconfigure(config);
                        // Set only after preconfigure returns, so the wait loop in initialize does
                        // not go on while privileges are only half applied.
                        preconfigured = true;
                }
                if (response.type.equals("config")) {
                        Log.log("config arrived", 1);
                        StudyRegistry config = parseConfig(v);
                        // When processConfig returns false, after an exception or because the
                        // adapter has stopped, the style, window and symbol steps are skipped and
                        // configured stays false, so isReady keeps answering "false".
                        if (processConfig(config)) {
                                // The default style is applied only here, after processConfig has
                                // added the style.* entries it received.
                                String style = context.getUserStyle(context.defaultStyleName);
                                chartView.applyStyle(style, true);
                                // If the chart is not yet detached, an application detaches into
                                // its own window and shows it while an applet stays embedded. If
                                // it is already detached, only the saved window bounds are
                                // applied.
                                if (chartView.frame.detachedFrame == null) {
                                        if (JavaChart.isApplication()) {
                                                // detachletHidden is set before detachWindow; run
                                                // reads it to decide whether to hide and re-show the
                                                // detached window.
                                                context.detachletHidden = true;
                                                chartView.frame.detachWindow();
                                                chartView.applyWindowBounds(true);
                                                // Shows the detached window when detachWindow
                                                // created one, otherwise the frame that encloses the
                                                // panel.
                                                Window holder = chartView.frame.detachedFrame == null ? Utils.getParentFrame(chartView.frame) :
                                                                chartView.frame.detachedFrame;
                                                holder.show();
                                                chartView.chart.refresh();
                                        }
                                } else {
                                        chartView.applyWindowBounds(true);
                                }
                                // The symbol parameter is a one-time start-up load. "##" followed
                                // by text runs that text as a chart command, so "##xyz" executes
                                // "xyz"; any other non-blank value, such as "IBM", is loaded with
                                // the frame's current duration settings.
                                String initSymbol = context.getParameterOr("symbol", null);
                                if (!DateUtil.isBlank(initSymbol)) {
                                        // process one-time load
                                        if (initSymbol.startsWith("##")) {
                                                String layout = initSymbol.substring(2);
                                                chartView.frame.chart.executeCommand(layout);
                                        } else {
                                                chartView.quoteCache.loadSymbol(initSymbol, chartView.frame.buildDurationParams());
                                        }
                                }
                                // Both flags are set last, after the style has been applied and
                                // the first symbol load has started.
                                configured = true;
                                chartView.frame.ready = true;
                        }
                }
        }

        /**
         * Only logs under CM.02 and changes no flag, so a failed "preconfig" request leaves
         * preconfigured false and a failed "config" request leaves configured false.
         */
        public final void onError(LoaderParams p, Exception error) {
                Log.error("CM.02", error);
        }

        /**
         * Marks the instance started and launches the Repainter thread that executes run. Because
         * repainter is checked for null, repeated calls without a stop in between create no extra
         * threads.
         */
        public final void start() {
                Log.log("start.start " + started, 4);
                started = true;
                if (repainter == null) {
                        repainter = new Thread(this, "Repainter");
                        repainter.start();
                }
                // applet.start is a setting read through the context; when it parses as true a
                // warning is logged, and otherwise nothing happens.
                boolean looping = DateUtil.parseBoolean(context.getSetting("applet.start"), false);
                if (looping) {
                        Log.warn("Applet started");
                }
                Log.log("start.end " + started, 4);
        }

        /**
         * Executes on the Repainter thread. On the first call only, it re-shows a detached window
         * and sends the "config" request, whose reply reaches processConfig through onDone; later
         * calls only log.
         */
        public final void run() {
                Log.log("run.start " + started, 4);
                // The guard is set before the request is built, so a later run on a new thread
                // finds it already true and skips the request.
                if (!configRequested) {
                        configRequested = true;
                        // The hide-and-show pair runs only when a detached window exists and
                        // detachletHidden is false.
                        if (chartView.frame.detachedFrame != null && !context.detachletHidden) {
                                chartView.frame.detachedFrame.hide();
                                chartView.frame.detachedFrame.show();
                        }
                        Log.log("Loading of config information...", 4);
                        // Market info needs the wizard.yes flag. Stock info also needs dataReady,
                        // and future info also needs showTdc. With everything set the content is
                        // "user.profile,stock.marketinfo,future.marketinfo". The reply arrives in
                        // onDone under the "config" tag.
                        String query = "/servlet/UserConfigServer?realm=JC&version=1&action=config.get&authkey=" + context.authKey + "&content=user.profile"
                                        + (context.dataReady && context.hasOption("wizard.yes") ? ",stock.marketinfo" : "")
                                        + (context.showTdc && context.hasOption("wizard.yes") ? ",future.marketinfo" : "");
                        // the auth key is not written to the log
                        String shown = query.replace("&authkey=" + context.authKey, "&authkey=***");
                        Log.log("Start " + shown);
                        Log.log("Start " + shown, 1);
                        // Unlike initialize, this method does not wait for the request; the reply
                        // is handled entirely in onDone.
                        new RequestTask().execute(new LoaderParams(0, "config", query, null, this));
                }
                Log.log("run.end " + started, 4);
        }

        /**
         * @return true if the chart holds the preference to remain detached and is currently detached.
         */
        private final boolean canDetach() {
                // Returns false when context is null. remainDetachedYes comes from the
                // javacharts.remainDetached privilege, isDetached is asked only when that flag is
                // set, and the sidebar is refreshed only when the result is true.
                boolean rv = (context != null && context.remainDetachedYes && chartView.frame.isDetached());
                if (rv) {
                        chartView.frame.refreshSidebar();
                }
                return rv;
        }

        /**
         * When the chart should stay detached and is detached, stopping only saves the style and
         * leaves started and repainter as they are; otherwise both are cleared.
         */
        public final void stop() {
                if (canDetach()) {
                        chartView.saveStyle(null, true, true);
                } else {
                        Log.log("stop.start " + started, 4);
                        started = false;
                        // Clearing the reference does not interrupt the thread; it only lets the
                        // next start create a new one.
                        repainter = null;
                        Log.log("start.end " + started, 4);
                }
        }

        /**
         * Tears the instance down unless the chart stays detached, in which case, as in stop, only
         * the style is saved. The teardown runs in this order: managed threads are stopped and the
         * style saved while chartView is still set, then caches and clone windows are closed, a
         * detached frame is attached back before the frame is destroyed, and only then is
         * chartView dropped and the context removed from the shared list.
         */
        public final void destroy() {
                if (canDetach()) {
                        chartView.saveStyle(null, true, true);
                } else {
                        // The applet.destroy setting, when it parses as true, writes an error
                        // entry named destroy.end at the start of teardown.
                        boolean looping = DateUtil.parseBoolean(context.getSetting("applet.destroy"), false);
                        if (looping) {
                                Log.error("destroy.end");
                        }
                        Log.log("destroy.start", 4);
                        // Stops all ManagedThread instances before any cache or window is closed.
                        ManagedThread.stopAll();
                        chartView.saveStyle(null, true, true);
                        // close the quote caches of all chart views
                        for (int i = 0; i < context.charts.size(); i++) {
                                // Each entry of context.charts is a ChartController; views without
                                // a quote cache are skipped.
                                ChartController view = (ChartController) context.charts.elementAt(i);
                                if (view.quoteCache != null) {
                                        view.quoteCache.close();
                                }
                        }
                        boolean hasWork = false;
                        try {
                                // make sure it's worth storing the statistics
                                hasWork = context.loadedSymbolCount >= 100;
                                // For example, 150 loaded symbols produce the report and the 1 s
                                // pause further down, while 99 produce neither. Any exception
                                // while formatting the report is swallowed.
                                if (hasWork) {
                                        Log.report(Utils.formatElapsed("Twork", context.startTime) + "Nsyms=" + context.loadedSymbolCount + "/" + context.totalSymbolCount
                                                        + " Warns=" + Log.warnCount + " Errs=" + Log.errorCount);
                                }
                        } catch (Exception e) {
                        }
                        ChartWindow window;
                        // Each clone window is hidden and its panel destroyed before the
                        // list is emptied.
                        for (int i = 0; i < context.cloneWindows.size(); i++) {
                                window = (ChartWindow) context.cloneWindows.elementAt(i);
                                window.hide();
                                window.chartPanel.destroy();
                        }
                        // The list is emptied once, after the loop, so no index shifts while the
                        // windows are being visited.
                        context.cloneWindows.removeAllElements();
                        // A detached panel is attached back first, and only then is the panel
                        // destroyed.
                        if (chartView.frame.isDetached()) {
                                chartView.frame.attachWindow();
                        }
                        // destroy the frame
                        chartView.frame.destroy();
                        // destroy container object
                        chartView = null;
                        // destroy the context object
                        context.instances.removeElement(context);
                        // Logged after the removal, so the size shown no longer includes this
                        // context.
                        Log.log("Remove context " + context + " [size=" + context.instances.size() + " " + context.instances + " ]", 4);
                        // Static counter kept on MessageQueueThread, lowered once for each
                        // instance that is torn down.
                        MessageQueueThread.instanceCount--;

                        // wait 1000ms after reporting statistics
                        if (hasWork) {
                                // Pauses 1000 ms only when statistics were reported above.
                                Utils.sleep(1000);
                        }
                        // context is still read here even though chartView is already null.
                        if (DateUtil.parseBoolean(context.getSetting("applet.end"), false)) {
                                Log.warn("Applet ended.");
                        }

                        Log.log("destroy.end", 4);
                        // Finalization and garbage collection are requested as the last step of
                        // teardown.
                        System.runFinalization();
                        System.gc();
                }
        }

        public final boolean handleEvent(Event evt) {
                // Returns false, meaning the event was not handled, when chartView or its frame is
                // null, as is the case after destroy or before initialize has created the panel.
                return (chartView != null && chartView.frame != null) ? chartView.frame.handleEvent(evt) : false;
        }

        /**
         * This method takes in the config vector and parses it out into a hashtable to be used by the processConfig method.
         * 
         * @param configInfo The config information.
         * @return StudyRegistry containing the config entries to be processed.
         */
        public final StudyRegistry parseConfig(Vector configInfo) {
                // StudyRegistry is used as a pair: entries keeps the keys in arrival order, and
                // formulas maps each key to its value.
                StudyRegistry rv = new StudyRegistry(null);
                try {
                        for (int i = 0; i < configInfo.size(); i++) {
                                String s = (String) configInfo.elementAt(i);
                                // Splits at the first "|" only, so "watchlist.1|Tech|IBM|IBM
                                // Corp|true" gives the key "watchlist.1" and the value
                                // "Tech|IBM|IBM Corp|true". Lines with no "|" are dropped. A
                                // repeated key appears twice in entries, while formulas keeps the
                                // later value.
                                int index = s.indexOf("|"); // find position of entry
                                if (index != -1) {
                                        String key = s.substring(0, index); // key
                                        String value = s.substring(index + 1); // value
                                        rv.entries.addElement(key);
                                        rv.formulas.put(key, value);
                                }
                        }
                } catch (Exception e) {
                        // A null vector or a non-String element ends parsing here. Whatever was
                        // parsed before is still returned, so callers never receive null.
                        Log.error("CM.03: " + rv.formulas + " " + rv.entries, e);
                }
                return rv;
        }

        /**
         * Applies the privileges reply to context flags. Every pair is also stored with setValue,
         * whether recognised or not. Each entry has its own try, so a failing entry is logged and
         * the rest are still applied. Always returns true.
         */
        public final boolean preconfigure(StudyRegistry config) {
                // Walks the entries in arrival order; a key that arrived twice is handled twice,
                // both times with the value stored last.
                for (int s = 0; s < config.entries.size(); s++) {
                        try {
                                String key = (String) config.entries.elementAt(s);
                                String value = (String) config.formulas.get(key);

                                // The auth key is masked in the log, and every other value is
                                // printed as received.
                                Log.log("preconfig: " + key + "|" + (key.equals("user.authkey") ? "***" : value), 1);
                                // save value in the refresher hash
                                context.setValue(key, value);

                                if (key.equals("user.authkey")) {
                                        // authKey is static on GlobalContext, so the key becomes
                                        // visible to every context in the process; processConfig
                                        // sets it the same way.
                                        GlobalContext.authKey = (String) config.formulas.get(key);
                                        Log.log("    authkey => " + (GlobalContext.authKey == null ? "null" : "***"), 2);
                                }
                                // ident origin
                                if (key.equals("site.partnername")) {
                                        context.partnerName = DateUtil.clean(value);
                                        Log.log("    partner=" + context.partnerName, 1);
                                }
                                if (key.equals("user.screenname")) {
                                        context.screenName = value;
                                        Log.debug("    screenName => " + context.screenName);
                                }
                                if (key.startsWith("privilege.")) {
                                        // Drops the 10-character "privilege." prefix:
                                        // "privilege.javacharts.bidAskData" becomes
                                        // "javacharts.bidAskData", the form the checks below
                                        // compare against. Keys without the prefix go no further
                                        // than the checks above.
                                        key = key.substring(10);

                                        // privileges
                                        if (key.equals("javacharts.intradayCharts")) {
                                                // The checks are separate ifs that compare with
                                                // equals, so each stripped key is matched exactly
                                                // and an unknown key falls through all of them. The
                                                // boolean privileges pass false as the fallback, so
                                                // a missing or unparseable value leaves the feature
                                                // off.
                                                context.intradayEnabled = DateUtil.parseBoolean(value, false);
                                                Log.log("    intradayYes => " + context.intradayEnabled, 1);
                                        }
                                        if (key.equals("javacharts.bidAskData")) {
                                                context.bidAskDataEnabled = DateUtil.parseBoolean(value, false);
                                                Log.log("    bidAskDataYes => " + context.bidAskDataEnabled, 1);
                                        }
                                        if (key.equals("javacharts.premiumStudies")) {
                                                context.allStudiesEnabled = DateUtil.parseBoolean(value, false);
                                                Log.log("    allStudiesYes => " + context.allStudiesEnabled, 1);
                                                Log.warn("allStudiesYes => " + context.allStudiesEnabled);
                                        }
                                        if (key.equals("javacharts.flipCharts")) {
                                                context.flipChartsEnabled = DateUtil.parseBoolean(value, false);
                                                Log.log("    flipChartYes => " + context.flipChartsEnabled, 1);
                                        }
                                        if (key.equals("javacharts.streamingCharts")) {
                                                context.streamingEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    streaming => " + context.streamingEnabled);
                                                Log.log("    streaming => " + context.streamingEnabled, 1);
                                        }
                                        if (key.equals("javacharts.spreadFormulas")) {
                                                context.spreadFormulasEnabled = DateUtil.parseBoolean(value, false);
                                                Log.log("    spreadFormulasYes => " + context.spreadFormulasEnabled, 1);
                                        }
                                        if (key.equals("javacharts.showBanner")) {
                                                context.adsEnabled = DateUtil.parseBoolean(value, false);
                                                Log.log("    bannerYes => " + context.adsEnabled, 1);
                                        }
                                        if (key.equals("watchlist.taggable")) {
                                                context.allowSymbolReuse = DateUtil.parseBoolean(value, false);
                                                Log.log("    tagYes => " + context.allowSymbolReuse, 1);
                                        }
                                        if (key.equals("quote.intradayDuration")) {
                                                // This integer privilege, and streamingInterval
                                                // below, fall back to 0 when the value can't be
                                                // parsed.
                                                context.maxIntradayDuration = DateUtil.parseInt(value, 0);
                                                Log.log("    maxIntradayDuration => " + context.maxIntradayDuration, 1);
                                        }
                                        if (key.equals("javacharts.streamingInterval")) {
                                                context.refreshInterval = DateUtil.parseInt(value, 0);
                                                Log.log("    streamingInterval => " + context.refreshInterval, 1);
                                        }
                                        if (key.equals("javacharts.relegence.heatIndex")) {
                                                context.relegenceEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    relegenceYes => " + context.relegenceEnabled);
                                        }
                                        if (key.equals("javacharts.indicators.otacats")) {
                                                context.otacatsEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    otacatsYes => " + context.otacatsEnabled);
                                        }
                                        if (key.equals("javacharts.indicators.heikinAshiYes")) {
                                                context.heikinAshiEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    heikinAshiYesYes => " + context.heikinAshiEnabled);
                                        }
                                        if (key.equals("javacharts.indicators.investTools")) {
                                                context.investToolsEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    investTools => " + context.investToolsEnabled);
                                        }
                                        if (key.equals("javacharts.drawingtools")) {
                                                context.drawingToolsEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    drawingToolsYes => " + context.drawingToolsEnabled);
                                        }
                                        if (key.equals("javacharts.drawingtools.fibonacci")) {
                                                context.fibDrawingsEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    fibDrawingsYes => " + context.fibDrawingsEnabled);
                                        }
                                        if (key.equals("javacharts.remainDetached")) {
                                                context.remainDetachedYes = DateUtil.parseBoolean(value, false);
                                                Log.debug("    remainDetachedYes => " + context.remainDetachedYes);
                                        }
                                        if (key.equals("javacharts.patterns")) {
                                                context.patternsEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    autoChartistPatternsYes => " + context.patternsEnabled);
                                        }
                                        if (key.equals("patterns.intraday.allow")) {
                                                context.shortTermPatterns = DateUtil.parseBoolean(value, false);
                                                Log.debug("    autoChartistIntradayPatternsYes => " + context.shortTermPatterns);
                                        }
                                        if (key.equals("patterns.eod.allow")) {
                                                context.longTermPatterns = DateUtil.parseBoolean(value, false);
                                                Log.debug("    autoChartistEODPatternsYes => " + context.longTermPatterns);
                                        }
                                        if (key.equals("javacharts.savedStyles")) {
                                                context.styleEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    savedStylesYes => " + context.styleEnabled);
                                        }
                                        if (key.equals("javacharts.savedStyles")) {
                                                context.styleEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    savedStylesYes => " + context.styleEnabled);
                                        }
                                        if (key.equals("javacharts.forceStandardStreaming")) {
                                                context.fastStreamingDisabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    forceStandardStreamingYes => " + context.fastStreamingDisabled);
                                        }
                                        // trading
                                        if (key.equals("javacharts.showTrades.enabled")) {
                                                context.showTradesEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    tradingYes => " + context.showTradesEnabled);
                                        }
                                        if (key.equals("javacharts.placeTrades.enabled")) {
                                                context.tradingEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    placeTradesYes => " + context.tradingEnabled);
                                        }
                                        if (key.equals("trade.applet.url")) {
                                                context.tradingLink = value;
                                                Log.debug("    tradingLink => " + context.tradingLink);
                                        }
                                        if (key.equals("javacharts.watchlistLinks")) {
                                                // Unlike the other flags, watchlistLinks falls back
                                                // to true.
                                                context.watchListLinksEnabled = DateUtil.parseBoolean(value, true);
                                                Log.debug("    watchListLinksYes => " + context.watchListLinksEnabled);
                                        }
                                        if (key.equals("javacharts.feedbackMailAddress")) {
                                                context.supportEmail = value;
                                                Log.log("    feedbackMailAddress => " + context.supportEmail, 2);
                                        }

                                        // save as
                                        if (key.equals("javacharts.savethischart")) {
                                                context.saveChartEnabled = DateUtil.parseBoolean(value, false);
                                                Log.debug("    saveChartYes => " + context.saveChartEnabled);
                                        }
                                        if (key.equals("savethischart.maxWidth")) {
                                                // The fallbacks are 468 for the maximum width and
                                                // 450 for the maximum height of a saved chart.
                                                context.chartWidth = DateUtil.parseInt(value, 468);
                                                Log.debug("    maxWidth => " + context.chartWidth);
                                        }
                                        if (key.equals("savethischart.maxHeight")) {
                                                context.chartHeight = DateUtil.parseInt(value, 450);
                                                Log.debug("    maxHeight => " + context.chartHeight);
                                        }
                                        if (key.equals("javacharts.saveChartUrl")) {
                                                context.chartUrl = value;
                                                Log.debug("    saveChartUrl => " + context.chartUrl);
                                        }
                                }
                        } catch (Exception e) {
                                Log.error("CM.04. Error in preconfig", e);
                        }
                }
                return true;
        }

        /**
         * Applies the profile reply in two passes over the same entries and returns true, or false
         * when an exception escapes or the adapter has stopped. The first pass handles styles,
         * preferences and watch lists. The second handles top lists, future lists, study sets,
         * spread formulas and the auth key, so these run only after every watch list item has been
         * added. It depends on preconfigure having already set styleEnabled and allowSymbolReuse.
         */
        public final boolean processConfig(StudyRegistry config) {
                // Tree updates stay suspended for the whole method; the finally block resumes them
                // on every exit, the early returns included.
                context.treeModel.setSuspended(true);
                // Ends up holding the tag of the last watch list added in the first pass, or null
                // if none was added, and is passed to showMessage in the finally block.
                String firstWatchlist = null;
                try {
                        Log.log("config.process.start", 8);
                        // agreement
                        String agreement = DateUtil.clean((String) config.formulas.get("site.agreement"));
                        // The site.* keys are read by name before the loops; the loops still meet
                        // them in entries but do nothing with them.
                        if (agreement != null) {
                                context.setValue("agreement.script", agreement);
                        }
                        String tdc = DateUtil.clean((String) config.formulas.get("site.tdc"));
                        // Only the exact value "off" disables TDC, both as a context flag and on
                        // the chart of each open view.
                        if (tdc != null && tdc.equals("off")) {
                                context.setBoolean("tdc", false);
                                for (int i = 0; i < context.charts.size(); i++) {
                                        ChartController view = (ChartController) context.charts.elementAt(i);
                                        view.chart.disableTdc();
                                }
                        }
                        // Print script url
                        String printScript = DateUtil.clean((String) config.formulas.get("site.print.script"));
                        if (printScript != null) {
                                context.setValue("print.script", printScript);
                        }
                        for (int s = 0; s < config.entries.size(); s++) {
                                try {
                                        String key = (String) config.entries.elementAt(s);
                                        // formulas.get(key) is not null here, because parseConfig
                                        // stores a value for every key it puts in entries.
                                        Log.log("config: " + key + "|" + config.formulas.get(key).toString(), 1);
                                        // style.* entries are ignored unless the savedStyles
                                        // privilege set styleEnabled. The style name is the text
                                        // after the first dot, so "style.Dark" adds "Dark", and a
                                        // style that is already known keeps its earlier
                                        // definition.
                                        if (key.startsWith("style.") && context.styleEnabled) {
                                                String style = DateUtil.clean((String) config.formulas.get(key));
                                                key = key.substring(key.indexOf(".") + 1);
                                                context.addUserStyleIfAbsent(key, style);
                                        } else if (key.startsWith("userprefs")) {
                                                String prefs = DateUtil.clean((String) config.formulas.get(key));
                                                // userprefs holds "|"-separated pairs, and only
                                                // those starting with "jcpref." are used, with the
                                                // 7-character prefix removed. For
                                                // "jcpref.draw.color=red" the key is "draw.color",
                                                // which goes to FibonacciDefaults; "jcpref.grid=1"
                                                // stores "grid" with "1" through putStorage.
                                                String[] prefArray = DateUtil.split(prefs, '|');
                                                int j = 0;
                                                for (j = 0; j < prefArray.length; j++) {
                                                        if (prefArray[j].startsWith("jcpref.")) {
                                                                String k = prefArray[j].substring(7, prefArray[j].indexOf('='));
                                                                String v = prefArray[j].substring(prefArray[j].indexOf('=') + 1);
                                                                if (k.startsWith("draw.")) {
                                                                        // drawing preferences are kept separately
                                                                        FibonacciDefaults.putDefault(k, v);
                                                                } else {
                                                                        // generic storage
                                                                        context.putStorage(k, v, false);
                                                                }
                                                        }
                                                }
                                        } else if (key.startsWith("watchlist.")) {
                                                // For "watchlist.3", tags[1] is "3", the list
                                                // priority. A value of "Tech|IBM|IBM Corp|true"
                                                // gives the tag "Tech" and the data "IBM|IBM
                                                // Corp|true"; a value without "|" becomes a tag with
                                                // empty data.
                                                String[] tags = DateUtil.split(key, '.');
                                                String watchlist = DateUtil.clean((String) config.formulas.get(key));
                                                Log.log("    userlist: " + watchlist, 1);
                                                if (watchlist != null) {
                                                        ChartNode folder = null;
                                                        String tag = null;
                                                        String data = null;
                                                        int index = watchlist.indexOf('|');
                                                        if (index != -1) {
                                                                tag = watchlist.substring(0, index);
                                                                data = watchlist.substring(index + 1);
                                                        } else {
                                                                tag = watchlist;
                                                                data = "";
                                                        }
                                                        // locate or create the holder for the favorite
                                                        int priority = DateUtil.parseInt(tags[1], 0);
                                                        // A priority of 0, which includes one that fails to
                                                        // parse, or a blank tag skips the whole list.
                                                        if (priority != 0 && !DateUtil.isBlank(tag)) {
                                                                folder = (this.context.addFavoriteList(tag, priority, false)).node;
                                                                firstWatchlist = tag;
                                                                // populate the holder
                                                                TokenReader tokenizer = new TokenReader(data, '|');
                                                                // Items are read three tokens at a time, in the
                                                                // order tag, data, active flag. For the data above,
                                                                // one item is added with tag "IBM", data "IBM Corp"
                                                                // and active true.
                                                                while (tokenizer.hasMoreTokens()) {
                                                                        // bail before sending out any more requests
                                                                        if (this.context.adapter != null && !this.context.adapter.started) {
                                                                                // Returning here still runs the finally block, so
                                                                                // the tree is resumed with whatever items were added
                                                                                // so far.
                                                                                return false;
                                                                        }
                                                                        addWatchListItem(folder, tokenizer.nextToken(), tokenizer.nextToken(),
                                                                                        DateUtil.parseBoolean(tokenizer.nextToken(), false));
                                                                }
                                                        }
                                                }
                                        }
                                } catch (Throwable t) {
                                        // Any Throwable from one entry, such as a jcpref pair
                                        // without "=", is printed, and the loop continues with the
                                        // next key.
                                        t.printStackTrace();
                                }
                        }
                        // True only when exactly one favorite list exists after the first pass.
                        context.onlyOneWatchList = (context.favorites.size() == 1);
                        Log.log("    onlyOneWatchList=" + context.onlyOneWatchList, 1);
                        Log.log("config.process.4", 8);
                        // second pass: toplists, futures, study sets and formulas after the watchlist items
                        for (int s = 0; s < config.entries.size(); s++) {
                                try {
                                        String key = (String) config.entries.elementAt(s);
                                        Log.log("   step2|" + key + "|", 8);
                                        // bail before sending out any more requests
                                        if (context.adapter != null && !context.adapter.started) {
                                                // The same stop check as in the first pass, made
                                                // again before each key of the second pass.
                                                return false;
                                        }
                                        // topList.* entries also need the toplist.yes option. At
                                        // most 10 pairs are copied: "A|a|B|b" stays "A|a|B|b",
                                        // while a list of 12 pairs keeps only the first 10.
                                        // parseSymbols then receives the title, for example
                                        // "Gainers" from "topList.Gainers".
                                        if (key.startsWith("topList.") && context.hasOption("toplist.yes")) {
                                                String title = key.substring(8);
                                                String list = DateUtil.clean((String) config.formulas.get(key));
                                                Log.log("    toplist: " + s + " " + title + " " + list, 1);
                                                if (!DateUtil.isBlank(list)) {
                                                        // dotTag records how far this block got, so the
                                                        // CM.05 log shows the step that threw.
                                                        String dotTag = "0";
                                                        try {
                                                                TokenReader tokenizer = new TokenReader(list, '|');
                                                                dotTag = "1";
                                                                StringBuffer buffer = new StringBuffer(100);
                                                                dotTag = "2";
                                                                for (int i = 0; tokenizer.hasMoreTokens() && i < 10; i++) {
                                                                        dotTag = "3";
                                                                        if (i > 0) {
                                                                                buffer.append('|');
                                                                        }
                                                                        buffer.append(tokenizer.nextToken());
                                                                        dotTag = "4";
                                                                        buffer.append('|');
                                                                        buffer.append(tokenizer.nextToken());
                                                                        dotTag = "5";
                                                                }
                                                                dotTag = "6";
                                                                if (context != null) {
                                                                        dotTag = "7";
                                                                        context.parseSymbols(title, buffer.toString());
                                                                        dotTag = "8";
                                                                }
                                                        } catch (Exception e) {
                                                                Log.error("CM.05: " + dotTag + " hash=" + config.formulas + " config.keys=" + config.entries + " title=" + title
                                                                                + " list=" + list + " " + chartView.frame, e);
                                                        }
                                                }
                                        }
                                        // futureList.* entries are passed on only when the feature
                                        // panel exists. 11 characters are cut, so
                                        // "futureList.Energy" gives the title "Energy".
                                        if (key.startsWith("futureList.")) {
                                                String title = key.substring(11);
                                                String list = DateUtil.clean((String) config.formulas.get(key));
                                                if (list != null) {
                                                        Log.log("    futureList: " + title + "|-" + ">" + list, 1);
                                                        try {
                                                                if (chartView.frame.featurePanel != null) chartView.frame.featurePanel.addFutureList(title, list);
                                                        } catch (Exception e) {
                                                                Log.error("CM.06: hash=" + config.formulas + " keys=" + config.entries + " title=" + title + " list=" + list, e);
                                                        }
                                                }
                                        }
                                        Log.log("config.process.4d " + s + " " + key, 8);
                                        // studyset
                                        if (key.startsWith("studyset.")) {
                                                // The 9 characters of "studyset." are cut, so
                                                // "studyset.Basic" adds a set named "Basic"; a
                                                // failure is logged for that set alone as CM.07.
                                                String name = key.substring(9);
                                                String set = DateUtil.clean((String) config.formulas.get(key));

                                                Log.debug("    S/S " + name + "|" + set);
                                                try {
                                                        chartView.addStudySet(name, set, false);
                                                } catch (Exception e) {
                                                        Log.error("CM.07:|" + name + "|" + set + "|" + chartView.chart, e);
                                                }
                                        }
                                        Log.log("config.process.4e " + s + " " + key, 8);
                                        // studyformula
                                        if (key.startsWith("spread.formula.")) {
                                                // The 15 characters of "spread.formula." are cut
                                                // before addStudy receives the name.
                                                String name = key.substring(15);
                                                String set = DateUtil.clean((String) config.formulas.get(key));
                                                Log.debug("    S/F " + name + "|" + set);
                                                try {
                                                        chartView.addStudy(name, set);
                                                } catch (Exception e) {
                                                        Log.error("CM.08:|" + name + "|" + set + "|" + chartView.chart, e);
                                                }
                                        }
                                        // global repository for authkey
                                        if (key.equals("user.authkey")) {
                                                // Sets the static key again, this time from the
                                                // profile reply, as preconfigure does from the
                                                // privilege reply.
                                                GlobalContext.authKey = (String) config.formulas.get(key);
                                                Log.log("globalContext.authkey=" + (GlobalContext.authKey == null ? "null" : "***"), 2);
                                        }
                                } catch (Exception e) {
                                        // An exception for one key is printed, and the rest of the
                                        // second pass still runs.
                                        e.printStackTrace();
                                }
                        }
                        Log.log("config.process.5", 8);
                        Log.log("config.process.end", 8);
                        return true;
                } catch (Exception e) {
                        Log.error("CM.09: " + config.formulas + " " + config.entries, e);
                        // Reached when code outside the per-key try blocks throws, such as the
                        // site.* lookups at the top.
                        return false;
                } finally {
                        // Runs on every exit: the tree is resumed and, when the frame has
                        // chartExtras, showMessage receives firstWatchlist, which may be null.
                        context.treeModel.setSuspended(false);
                        if (chartView.frame.chartExtras != null) {
                                chartView.frame.chartExtras.showMessage(firstWatchlist);
                        }
                }
        }

        /*
         * External calls for applet
         */

        public final String getCurrentSymbols() {
                // Returns the same value as getChartSymbol.
                return chartView.chart.getSymbol();
        }

        /**
         * Loads a symbol into the main view only, using the frame's current duration parameters;
         * errors are printed and swallowed.
         */
        public final void loadSymbol(String symbol) {
                Log.log("loadSymbol=" + symbol, 8);
                try {
                        chartView.quoteCache.loadSymbol(symbol, chartView.frame.buildDurationParams());
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        public final String getChartSymbol() {
                return chartView.chart.getSymbol();
        }

        /**
         * When streaming is enabled, waits up to 30 seconds for the quote cache to finish loading and then enables streaming.
         */
        public final void startStreaming() {
                // Does nothing without the streaming privilege (streamingEnabled, set from
                // javacharts.streamingCharts). Polls every 50 ms for at most 30 s, and enables
                // streaming after the timeout even if the cache is still busy.
                if (!context.streamingEnabled) {
                        return;
                }
                Utils.sleep(50);
                // guard against bad response
                long b = System.currentTimeMillis();
                while (chartView.quoteCache.loading && System.currentTimeMillis() - b < 30000) {
                        Utils.sleep(50);
                }
                chartView.enableStreaming();
        }

        /**
         * Turns streaming off on the main view; unlike startStreaming, it does not check the
         * streaming privilege.
         */
        public final void stopStreaming() {
                chartView.disableStreaming();
        }

        public final String isStreaming() {
                // Reports the streaming state as "1" or "0".
                return chartView.isStreaming() ? "1" : "0";
        }

        /**
         * The value is stored inverted in the hideVolume style: "1" stores "0", and any other
         * string stores "1", so "true" hides the volume.
         */
        public final void setVolumeVisible(String mode) {
                chartView.applyStyleOverride("hideVolume", mode.equals("1") ? "0" : "1");
        }

        /**
         * Inverse of setVolumeVisible: a hideVolume of "1" reports "0", and any other value
         * reports "1".
         */
        public final String getVolumeVisible() {
                return chartView.getStyleValue("hideVolume").equals("1") ? "0" : "1";
        }

        /**
         * Only a mode that parses to 1 shows the toolbar; "0", "true" or an unparseable string
         * hides it.
         */
        public final void setShowControls(String mode) {
                try {
                        boolean v = DateUtil.parseInt(mode, 0) == 1;
                        chartView.frame.setToolbarVisible(v);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        public final String getShowControls() {
                return chartView.frame.isToolbarVisible() ? "1" : "0";
        }

        /**
         * Uses the same parsing rule as setShowControls, applied to the side panel.
         */
        public final void setShowOptions(String mode) {
                try {
                        boolean v = DateUtil.parseInt(mode, 0) == 1;
                        chartView.frame.sidePanel.setPanelVisible(v);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        public final String getShowOptions() {
                return chartView.frame.sidePanel.isPanelVisible() ? "1" : "0";
        }

        /**
         * Uses the same parsing rule, applied to the left panel; the matching getter is
         * getShowLeftPanel.
         */
        public final void setLeftPanelVisible(String mode) {
                try {
                        boolean v = DateUtil.parseInt(mode, 0) == 1;
                        chartView.frame.setLeftPanelVisible(v);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        public final String getShowLeftPanel() {
                return chartView.frame.isLeftPanelVisible() ? "1" : "0";
        }

        /**
         * Stored inverted in hideStudies, as the volume setting is.
         */
        public final void setShowStudies(String show) {
                chartView.applyStyleOverride("hideStudies", show.equals("1") ? "0" : "1");
        }

        public final String getShowStudies() {
                return chartView.getStyleValue("hideStudies").equals("1") ? "0" : "1";
        }

        /**
         * Drawings map to the hideTrendlines style, stored inverted, so "1" shows them.
         */
        public final void setShowDrawings(String show) {
                chartView.applyStyleOverride("hideTrendlines", show.equals("1") ? "0" : "1");
        }

        public final String getShowDrawings() {
                return chartView.getStyleValue("hideTrendlines").equals("1") ? "0" : "1";
        }

        /**
         * The mode is stored unchanged as the expandChart style, and getExpandChart reads it back.
         */
        public final void setExpandChart(String mode) {
                chartView.applyStyleOverride("expandChart", mode);
        }

        public final String getExpandChart() {
                return chartView.getStyleValue("expandChart");
        }

        public final void setChartType(String index) {
                try {
                        int i = DateUtil.parseInt(index, 0);
                        // Callers count from 0 while the frame counts from 1, so "2" selects price
                        // style 3; getChartType subtracts the 1 again.
                        chartView.frame.selectPriceStyleIndex(i + 1, false);
                        // After the selection, the frame's controls and the detached toolbar are
                        // brought in line with it.
                        chartView.frame.syncControls();
                        chartView.frame.updateDetachedToolbar();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        public final String getChartType() {
                return String.valueOf(chartView.frame.getPriceStyleIndex() - 1);
        }

        /**
         * The argument is stored as the logScale style without conversion.
         */
        public final void setLogScale(String hidden) {
                chartView.applyStyleOverride("logScale", hidden);
        }

        public final String getLogScale() {
                return chartView.getStyleValue("logScale");
        }

        /**
         * The argument is stored as the colorBars style without conversion.
         */
        public final void setColorBars(String hidden) {
                chartView.applyStyleOverride("colorBars", hidden);
        }

        public final String getColorBars() {
                return chartView.getStyleValue("colorBars");
        }

        /**
         * The argument is stored as the cursorType style without conversion.
         */
        public final void setCursorType(String type) {
                chartView.applyStyleOverride("cursorType", type);
        }

        public final String getCursorType() {
                return chartView.getStyleValue("cursorType");
        }

        /**
         * The study editor is cleared before the tag is applied, and the detached toolbar is then
         * refreshed to match.
         */
        public final void setIndicator(String tag) {
                try {
                        chartView.getStudyEditor().clear();
                        chartView.getStudyEditor().apply(tag);
                        chartView.frame.updateDetachedToolbar();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Returns an empty string when the frame throws.
         */
        public final String getDuration() {
                try {
                        return chartView.frame.getDurationCode();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return "";
        }

        public final String getDurationList() {
                return chartView.frame.getDurationList();
        }

        public final void setDuration(String period) {
                chartView.frame.selectPeriodByCode(period, false);
        }

        /**
         * Applies a whole style string to the main view with false as the second argument; onDone
         * passes true when it applies the default style.
         */
        public final void setStyle(String data) {
                chartView.applyStyle(data, false);
        }

        public final String getStyle() {
                return chartView.buildStyleString(true, true);
        }

        /**
         * Asks the auth servlet for a key for accountId, then fetches that account's profile and
         * rebuilds studySets from its studyset.* lines. The key is used only for that fetch and is
         * not stored in the context.
         */
        public final void login(String accountId) {
                Vector response = RequestTask.fetch("/AuthServlet?action=login&partnerId=" + "1" + "&appId=" + "2" + "&license=" + "YOUR_LICENSE_KEY" + "&accountId="
                                + accountId);
                for (int i = 0; i < response.size(); i++) {
                        String xml = (String) response.elementAt(i);
                        // Uses the first response line that contains both tags. The 9 added to b
                        // skips "<authkey>", so "<r><authkey>K1</authkey></r>" gives "K1", and the
                        // break means later lines are not examined.
                        int b = xml.indexOf("<authkey>");
                        int e = xml.indexOf("</authkey>");
                        if (b != -1 && e != -1) {
                                String authKey = xml.substring(b + 9, e);
                                Vector settings = RequestTask.fetch("/servlet/UserConfigServer"
                                                + "?realm=JC&version=1&action=config.get&authkey=" + authKey + "&content=user.profile");
                                // The table is cleared and refilled under one lock, so the readers
                                // below never see a partly rebuilt table.
                                synchronized (studySets) {
                                        studySets.clear();
                                        for (int j = 0; j < settings.size(); j++) {
                                                String line = (String) settings.elementAt(j);
                                                if (line.startsWith("studyset.")) {
                                                        // For "studyset.Basic|sma|ema" the name is "Basic"
                                                        // and the value is "sma|ema", split at the first
                                                        // "|".
                                                        String key = line.substring(9, line.indexOf('|'));
                                                        String value = line.substring(line.indexOf('|') + 1);
                                                        studySets.put(key, value);
                                                }
                                        }
                                }
                                break;
                        }
                }
        }

        /**
         * Joins the names with "|", for example "Basic|Trend", in Hashtable enumeration order
         * rather than arrival order; returns an empty string when login has not filled the table.
         */
        public final String getStudySetNames() {
                String rv = "";
                synchronized (studySets) {
                        Enumeration keys = studySets.keys();
                        while (keys.hasMoreElements()) {
                                String name = (String) keys.nextElement();
                                if (rv.length() != 0) {
                                        rv = rv + '|';
                                } 
                                rv = rv + name;
                        }
                }
                return rv;
        }

        /**
         * Unknown names are ignored. The formulas are stored with ":" in place of "|", so
         * "sma|ema" becomes the studySet style "sma:ema".
         */
        public final void selectStudySet(String studyset) {
                synchronized (studySets) {
                        if (studySets.containsKey(studyset)) {
                                String formulas = (String) studySets.get(studyset);
                                formulas=formulas.replace('|',':');

                                chartView.applyStyleOverride("studySet", formulas);
                        }
                }
        }

        public final String getFrequency() {
                return chartView.frame.getFrequencyCode();
        }

        public final String getFrequencyList() {
                return chartView.frame.getFrequencyList();
        }

        public final void setFrequency(String name) {
                chartView.frame.selectFrequencyByCode(name);
        }

        public final void setInterval(String name) {
                // setInterval is an alias of setFrequency, and getInterval of getFrequency.
                setFrequency(name);
        }

        public final String getInterval() {
                return getFrequency();
        }

        /**
         * Shows or hides the detached window of the main chart.
         */
        public final void showDetachlet(boolean down) {
                Log.log("CA.showDetachlet=" + down, 8);
                chartView.frame.setDetachedVisible(down);
        }

        /**
         * String form of showDetachlet; the text goes through DateUtil.parseBoolean with false as
         * the fallback.
         */
        public final void showDetachletFromString(String down) {
                Log.log("CA.showDetachlet=" + down, 8);
                boolean d = DateUtil.parseBoolean(down, false);
                chartView.frame.setDetachedVisible(d);
        }

        /**
         * The position is always stored in the frame, and the window on screen is moved only if a
         * detached window exists.
         */
        public final void setLocation(int xpos, int ypos) {
                chartView.frame.frameX = xpos;
                chartView.frame.frameY = ypos;
                if (chartView.frame.detachedFrame != null) {
                        chartView.frame.detachedFrame.setLocation(xpos, ypos);
                }
        }

        public final void setSize(int width, int height) {
                // the frame may not exist yet
                if (chartView.frame != null) {
                        chartView.frame.frameWidth = width;
                        chartView.frame.frameHeight = height;
                } else {
                        pendingSize = new Dimension(width, height);
                }
                // The detached window is resized only when both the frame and that window exist.
                if (chartView.frame != null && chartView.frame.detachedFrame != null) {
                        chartView.frame.detachedFrame.setSize(width, height);
                }
        }

        /**
         * Returns "true" once start has run and the config reply has been processed successfully;
         * stop can turn it back to "false".
         */
        public final String isReady() {
                return this.started && this.configured ? "true" : "false";
        }

        // JAVASCRIPT for portfolio buttons ---------------------------------------------

        public final void closeAllClones() {
                @SuppressWarnings("unchecked")
                Vector ViewList = context.charts;
                ChartController thisView;

                // Calls reset on the side panel of every view in context.charts, starting with the
                // last, and skips null entries.
                for (int i = ViewList.size() - 1; i >= 0; i--) {
                        thisView = (ChartController) ViewList.elementAt(i);
                        if (thisView != null) {
                                thisView.frame.sidePanel.reset();
                        }
                }
        }

        /**
         * Counts the views whose getAppletCloneHtml is not null and returns the count as text, for
         * example "2".
         */
        public final String countOpenCharts() {
                @SuppressWarnings("unchecked")
                Vector ViewList = context.charts;
                int count = 0;
                for (int i = 0; i < ViewList.size(); i++) {
                        if (((ChartController) ViewList.elementAt(i)).getAppletCloneHtml() != null) {
                                count++;
                        }
                }
                return String.valueOf(count);
        }

        /**
         * Loads the same symbol in every view, each with its own frame's duration parameters.
         */
        public final void loadSymbolAll(String symbol) {
                @SuppressWarnings("unchecked")
                Vector ViewList = context.charts;
                ChartController thisView;
                for (int i = ViewList.size() - 1; i >= 0; i--) {
                        thisView = (ChartController) ViewList.elementAt(i);
                        if (thisView != null) {
                                thisView.quoteCache.loadSymbol(symbol, thisView.frame.buildDurationParams());
                        }
                }
        }

        /**
         * Raises each view's detached window, or its enclosing frame when it is not detached;
         * views with neither are skipped.
         */
        public final void bringAllToFront() {
                @SuppressWarnings("unchecked")
                Vector ViewList = context.charts;
                ChartController thisView;
                Window frame;
                for (int i = ViewList.size() - 1; i >= 0; i--) {
                        thisView = (ChartController) ViewList.elementAt(i);
                        if (thisView != null) {
                                frame = thisView.frame.detachedFrame == null ? Utils.getParentFrame(thisView.frame) : thisView.frame.detachedFrame;
                                if (frame != null) {
                                        frame.toFront();
                                }
                        }
                }
        }

        /**
         * Concatenates the clone HTML of all views in list order, skipping nulls; an empty string
         * means none.
         */
        public final String getAllCloneHtml() {
                String rv = "";
                String str;
                @SuppressWarnings("unchecked")
                Vector ViewList = (Vector) context.charts;
                for (int i = 0; i < ViewList.size(); i++) {
                        str = ((ChartController) ViewList.elementAt(i)).getAppletCloneHtml();
                        if (str != null) {
                                rv += str;
                        }
                }
                return rv;
        }

        /**
         * Applies the bounds to the view whose cloneId equals name, or opens a new chart under
         * that name when no view matches.
         */
        public final void updateWindowBounds(String name, String style, String width, String height, String x, String y) {
                String key = style + "|windowBounds";
                // With style "2", width "640", height "480", x "10" and y "20", the tag is
                // "2|windowBounds=10,20,640,480": x and y come before width and height.
                String tag = key + "=" + x + "," + y + "," + width + "," + height;
                @SuppressWarnings("unchecked")
                Vector ViewList = context.charts;
                ChartController thisView;
                for (int i = 0; i < ViewList.size(); i++) {
                        thisView = (ChartController) ViewList.elementAt(i);
                        if (thisView.cloneId != null && thisView.cloneId.equals(name)) {
                                // extract symbol for immediate load
                                String prefix = "symbol=";
                                String symbol = null;
                                int b = 0;
                                int e = 0;
                                if (tag.indexOf(prefix) != -1) {
                                        b = tag.indexOf(prefix) + prefix.length();
                                        e = tag.indexOf("|", b);
                                        symbol = (e != -1) ? tag.substring(b, e) : tag.substring(b);
                                }
                                // apply style first
                                thisView.applyStyle(tag, false);
                                if (thisView == chartView) {
                                        thisView.frame.detachWindow();
                                }
                                // then apply symbol
                                if (symbol != null) {
                                        thisView.quoteCache.loadSymbol(symbol, thisView.frame.buildDurationParams());
                                }
                                // Only the first matching view is updated.
                                return;
                        }
                }
                // With no matching view, a new chart window named name is opened with the tag
                // as its style.
                chartView.frame.sidePanel.openChart(name, tag, false);
        }

        /**
         * Adds a watch list item below the given parent node, unless a child with the same tag already exists.
         * 
         * @param parent The parent node to which the item will be added.
         * @param tag    The tag of the item.
         * @param data   The data of the item.
         * @param active Whether the item is active.
         */
        private final void addWatchListItem(ChartNode parent, String tag, String data, boolean active) {
                try {
                        // locate an existing node
                        ChartNode existent = parent.firstChild;
                        // Duplicates are found by comparing the tag with the labels of direct
                        // children only; an existing item keeps its data and tagged flag.
                        while (existent != null) {
                                if (existent.label != null && existent.label.equals(tag)) {
                                        return;
                                }
                                existent = existent.nextSibling;
                        }
                        ChartNode node = new ChartNode(data, tag);
                        // symbolItem marks the node as a symbol entry, and tagged takes the active
                        // flag read from the watch list data.
                        node.symbolItem = true;
                        // taggable follows the watchlist.taggable privilege.
                        node.taggable = context.allowSymbolReuse;
                        node.tagged = active;
                        // Called while processConfig keeps the tree model suspended; that method
                        // resumes it in its finally block.
                        context.treeModel.addChild(node, parent);
                } catch (Exception e) {
                        // A failure is logged as CM.11 with the parent name and tag, and the
                        // caller goes on to the next item.
                        Log.error("CM.11: " + parent.name + " " + tag, e);
                }
        }

}
