/*
 * Links one chart panel and its frame to the shared app context, and drives three jobs for that
 * chart: live quote updates, the owned dialogs, and chart styles saved as text. Streaming tries a
 * socket streamer while canStream allows it and drops to quoteCache polling when the streamer
 * fails. Dialogs and wizards are built on first request and rebuilt when the chart's owning window
 * changes. Styles go out through buildStyleString as "key=value" pairs joined by '|', and come
 * back through applyStyle. Most methods dereference frame and chart, so both must be set before
 * they run. The constructor adds the controller to app.charts and dispose removes it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements Resolver through getIntervalMinutes and resolve, which look up or load price series
 * for the chart.
 */
public class ChartController extends BaseContext implements Fonts, Resolver {

	// Private static data

	private static final String[] styleKeys = { "type", "durCode", "customDur", "customFreq", "freqCode", "studySet", "studySetTitle", "compareListStyle", "cursorType", "logScale", "expandChart", "expandWidth", "colorBars", "streaming", "hideStudies", "hideTrendlines", "hideVolume", "findPatterns", "patternMask", "windowBounds", "leftPanelWidth", "showTrades" };

	// Public instance data

	public GlobalContext app = null;

	/**
	 * Chart panel that draws the data; style reads and writes go straight to its properties.
	 */
	public ChartPanel2 chart = null;

	/**
	 * Monitor for the streamer fields. startStreaming and startStreamingSymbols hold it while
	 * startStreamer calls stopStreamers, which takes it again; Java monitors are reentrant, so the
	 * nested lock does not block.
	 */
	public Object lock = new Object();
	/**
	 * Frame holding the controls, side panel and detached window. It is still null while the
	 * constructor runs.
	 */
	public ChartPanel3 frame = null;
	/**
	 * Id for the clone markup, drawn at random on first use in getAppletCloneHtml and then reused,
	 * so repeated clones of this chart carry the same win value.
	 */
	public String cloneId = null;

	/**
	 * Quote cache created in the constructor and used for polling, loading and saving. dispose
	 * releases it and sets it to null.
	 */
	public Flags quoteCache = null;

	/**
	 * The dialogs below are created on first request and rebuilt when the owner frame changes.
	 * dispose hides and disposes each one.
	 */
	private SymbolChoice studyEditor = null;
	CompareDialog compareDialog = null;
	private SpreadDialog spreadDialog = null;
	private WizardDialog futuresWizard = null;
	private WizardDialog optionsWizard = null;
	private WizardDialog customDurationWizard = null;
	/**
	 * Date range panel given to the custom duration wizard. It is kept across wizard rebuilds.
	 */
	private DateRangePanel wizardCallback = null;
	/**
	 * Last captured window bounds as "x,y,width,height", or null. It comes from
	 * captureWindowBounds or a windowBounds style entry, and getWindowBounds reads it.
	 */
	private String windowBounds = null;

	// State

	private Date startDate;
	/**
	 * Custom range end. startDate and endDate are set together by setDateRange or by a valid
	 * customDur style entry.
	 */
	private Date endDate;
	/**
	 * Set by enableStreaming and cleared by disableStreaming and resetStreaming. It is what the
	 * streaming style value reports.
	 */
	private boolean streaming = false;
	/**
	 * Cleared only by switchToPolling. Restored by disableStreaming or the public resetStreaming.
	 * While false, canStream refuses the socket streamer.
	 */
	private boolean fastStreamingOk = true;
	/**
	 * Text of the failure that caused the fall back to polling. It stays set until
	 * clearStreamError.
	 */
	private String streamError = null;
	private QuoteListener quoteFeed = null;
	private QuoteListener2 streamer = null;
	/**
	 * This controller's own study set. getStudySetAt returns it for index 0, and applyStyle
	 * replaces it when no named set matches.
	 */
	public PaneEntry defaultStudySet = null;
	/**
	 * Study set the chart is using. getStyleValue reads it for studySet and studySetTitle.
	 */
	public PaneEntry currentStudySet = null;

	// Public static data

	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * Text written for true booleans in style strings. extractBooleanStyle also accepts "true" and
	 * "false" when reading.
	 */
	private static String TRUE_STR = "1";
	private static String FALSE_STR = "0";

	// Streaming

	public final boolean isStreaming() {
		return streaming;
	}

	/**
	 * Safe to call when nothing is running, because each field is null-checked. The feed is
	 * detached before the streamer is shut down, and both fields end up null.
	 */
	public final void stopStreamers() {
		synchronized (lock) {
			if (quoteFeed != null) {
				quoteFeed.detach();
				quoteFeed = null;
			}
			if (streamer != null) {
				streamer.shutdown();
				streamer = null;
				Log.log("Streamer closed");
			}
		}
	}

	/**
	 * Opens a streamer for a single symbol. No bar interval is passed.
	 */
	public final void startStreaming(String symbol) {
		synchronized (lock) {
			startStreamer(symbol, (Hashtable) null);
		}
	}

	/**
	 * Opens one streamer for every key in symbolMap, using the chart's current bar interval.
	 */
	public final void startStreamingSymbols(Hashtable symbolMap) {
		synchronized (lock) {
			startStreamer(null, symbolMap);
		}
	}

	private final void startStreamer(String symbol, Hashtable symbolMap) {
		// The side panel is expanded even when canStream then refuses and nothing is opened.
		frame.sidePanel.setExpanded(true);
		// Any earlier feed and streamer are closed first, so at most one streamer runs per
		// controller.
		stopStreamers();
		if (!canStream())
			return;
		Vector ports = new Vector();
		// Comma-separated port list, with "1127" used when the parameter is not set. For example,
		// "1127, 1130" gives the entries "1127" and "1130". An empty value leaves the list empty.
		String portParam = app.getParameterOr("streamingPorts", "1127");
		if (portParam != null && !portParam.trim().equals("")) {
			StringTokenizer st = new StringTokenizer(portParam, ",");
			while (st.hasMoreTokens())
				ports.addElement(st.nextToken().trim());
		}
		// The streamer connects to the host the applet code was loaded from.
		String host = app.applet.getCodeBase().getHost();
		try {
			quoteFeed = new QuoteListener(this);
			if (symbolMap != null) {
				// The interval goes only to the multi-symbol streamer, which also streams bars.
				Integer intervalMinutes = new Integer(getIntervalMinutes());
				String symbolList = null;
				// The keys are joined with commas only for the log line. Their order follows the
				// Hashtable enumeration.
				Enumeration keys = symbolMap.keys();
				while (keys.hasMoreElements())
					if (symbolList == null)
						symbolList = (String) keys.nextElement();
					else
						symbolList += "," + (String) keys.nextElement();
				Log.log("Opening quote & bar streamer for symbol(s): " + symbolList);
				streamer = new QuoteListener2(quoteFeed, symbolMap, intervalMinutes, host, ports, app.authKey);
			}
			else {
				Vector symbolVector = new Vector();
				symbolVector.addElement(symbol);
				Log.log("Opening quote streamer for " + symbol);
				streamer = new QuoteListener2(quoteFeed, symbolVector, host, ports, app.authKey);
			}
			// The chart is marked live and streaming only after start returns without a
			// StreamException.
			streamer.start();
			chart.live = true;
			chart.streamingMode = true;
			chart.refresh();
			frame.syncControls();
		}
		catch (StreamException e) {
			e.printStackTrace();
			// canStream held above. While fastStreamingOk is still true, the failure switches to
			// polling; otherwise streaming is reset without a streamer.
			if (fastStreamingOk)
				switchToPolling(e.toString());
			else
				resetStreaming();
		}
	}

	/**
	 * Marks the chart live and has quoteCache start live updates of the current symbol. It does
	 * not open a streamer itself.
	 */
	public final void enableStreaming() {
		streaming = true;
		// the polling requests pick their transport by the socket check, so keep it running
		SocketChecker.getInstance();
		// The symbol is resolved through the frame before the cache begins live updates with the
		// current duration parameters.
		String symbol = frame.resolveSymbol(chart.getSymbol());
		quoteCache.startLiveUpdates(symbol, frame.buildDurationParams(), false, false);
		chart.live = true;
		chart.streamingMode = true;
		frame.sidePanel.setExpanded(true);
		frame.syncControls();
	}

	/**
	 * Forgets an earlier fallback to polling, so streaming switched on again tries the socket.
	 */
	public final void disableStreaming() {
		// Stops the streamer, collapses the side panel and empties the quote cache.
		streaming = false;
		fastStreamingOk = true;
		stopStreamers();
		frame.sidePanel.setExpanded(false);
		// Clearing the cache here stops polling updates as well as socket data.
		quoteCache.clear();
		chart.refresh();
		frame.syncControls();
	}

	/**
	 * Clears the cache and then re-enables, so streaming ends up true again with the current
	 * symbol re-saved. It serves the user's pick of Standard or Turbo (refreshVisibleCharts), so
	 * an earlier fallback to polling is forgotten and Turbo tries the socket again.
	 */
	public final void resetStreaming() {
		resetStreaming(true);
	}

	// fast tells whether the socket may be tried: false after a fallback to polling
	private final void resetStreaming(boolean fast) {
		// The flag is cleared first so that enableStreaming runs from a known off state.
		streaming = false;
		fastStreamingOk = fast;
		stopStreamers();
		// Cached quotes are dropped before enableStreaming restarts live updates for the current
		// symbol.
		quoteCache.clear();
		enableStreaming();
	}

	public final boolean canStream() {
		// All three conditions must hold: no fallback has happened, the stored "fastStreaming"
		// preference is on (it defaults to true when absent), and the app has not disabled fast
		// streaming.
		boolean useFast = app.getStorageBoolean("fastStreaming", true);
		return (fastStreamingOk && useFast && !app.fastStreamingDisabled);
	}

	public final String getStreamError() {
		return this.streamError;
	}

	public final void clearStreamError() {
		this.streamError = null;
	}

	/**
	 * fastStreamingOk is cleared by the reset, so canStream stays false until streaming is
	 * switched off or Standard or Turbo is picked. The error is kept after the reset for display
	 * until clearStreamError.
	 */
	public final void switchToPolling(String errorMessage) {
		// Resetting with fast set to false brings live updates back through quoteCache and blocks
		// socket retries.
		resetStreaming(false);
		Log.log("Switched to polling mode");
		this.streamError = errorMessage;
		frame.repaint();
	}

	// Misc

	public final Date getStartDate() {
		return startDate;
	}

	public final Date getEndDate() {
		return endDate;
	}

	/**
	 * The given Date objects are stored as they are. Both may be null, and getStyleValue then
	 * returns null for customDur.
	 */
	public final void setDateRange(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public final String getSymbol() {
		return chart.getSymbol();
	}

	/**
	 * Index 0 maps to this controller's own default set, not to the app's first study set. The loop
	 * in applyStyle relies on this when it matches study sets by name.
	 */
	public final PaneEntry getStudySetAt(int index) {
		if (index == 0)
			return defaultStudySet;
		else
			return app.getStudySet(index);
	}

	// Mainline

	public ChartController(GlobalContext app) {
		// Field initializers run after super, so frame is null for the rest of the constructor.
		super("chart", app);
		this.app = app;
		// Registers the chart in the app list. dispose removes it.
		app.charts.addElement(this);
		quoteCache = new Flags(this);
		// Keeps at least one study set in the app list, so index 0 exists for getStudySetAt.
		if (app.getStudySetCount() == 0)
			app.addStudySet(new PaneEntry("Custom study sets..."));
		// Builds the controller's own empty base set and makes it current. frame is still null
		// here, so addStudySet does not add a profile symbol.
		addStudySet("Custom study sets...", null, true);
	}

	public final void dispose() {
		// Streamers are stopped before the cache is released, so no feed keeps writing into it.
		stopStreamers();
		if (quoteCache != null) {
			quoteCache.release();
			quoteCache = null;
		}
		if (optionsWizard != null) {
			optionsWizard.setVisible(false);
			optionsWizard.dispose();
			optionsWizard = null;
		}
		if (futuresWizard != null) {
			futuresWizard.setVisible(false);
			futuresWizard.dispose();
			futuresWizard = null;
		}
		if (customDurationWizard != null) {
			customDurationWizard.setVisible(false);
			customDurationWizard.dispose();
			customDurationWizard = null;
		}
		if (studyEditor != null) {
			studyEditor.setVisible(false);
			studyEditor.dispose();
			studyEditor = null;
		}
		if (compareDialog != null) {
			compareDialog.setVisible(false);
			compareDialog.dispose();
			compareDialog = null;
		}
		if (spreadDialog != null) {
			spreadDialog.setVisible(false);
			spreadDialog.dispose();
			spreadDialog = null;
		}
		// app is set to null afterwards, so a second dispose skips this step.
		if (app != null) {
			app.charts.removeElement(this);
			app = null;
		}
	}

	// Custom duration wizard

	public final synchronized WizardDialog getCustomDurationWizard() {
		// The date range panel is created once and reused by every wizard rebuilt below.
		if (wizardCallback == null)
			wizardCallback = new DateRangePanel(this);
		// The owner is the detached window when there is one, otherwise the frame that contains
		// the chart frame.
		Frame f = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
		if (customDurationWizard == null) {
			// With no owner frame available, a new bare Frame becomes the owner.
			customDurationWizard = new WizardDialog(f == null ? new Frame() : f, this, wizardCallback, "Custom Duration");
		}
		else if (customDurationWizard.getParent() != f && f != null) {
			hideCustomDurationWizard();
			customDurationWizard.dispose();
			customDurationWizard = new WizardDialog(f, this, wizardCallback, "Custom Duration");
		}
		return customDurationWizard;
	}

	public final void hideCustomDurationWizard() {
		if (customDurationWizard != null && customDurationWizard.isVisible())
			customDurationWizard.hide();
	}

	// Futures Wizard

	public final synchronized WizardDialog getFuturesWizard() {
		// Follows the same owner choice and rebuild rule as getCustomDurationWizard, with the
		// frame's feature panel as its content.
		Frame f = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
		if (futuresWizard == null) {
			futuresWizard = new WizardDialog(f == null ? new Frame() : f, this, frame.featurePanel, "Futures Wizard");
		}
		else if (futuresWizard.getParent() != f && f != null) {
			hideFuturesWizard();
			futuresWizard.dispose();
			futuresWizard = new WizardDialog(f, this, frame.featurePanel, "Futures Wizard");
		}
		return futuresWizard;
	}

	public final void hideFuturesWizard() {
		if (futuresWizard != null && futuresWizard.isVisible())
			futuresWizard.hide();
	}

	// Options Wizard

	public final synchronized WizardDialog getOptionsWizard() {
		// Follows the same owner choice and rebuild rule, with the frame's options panel as its
		// content.
		Frame f = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
		if (optionsWizard == null) {
			optionsWizard = new WizardDialog(f == null ? new Frame() : f, this, frame.optionsPanel, "Options Wizard");
		}
		else if (optionsWizard.getParent() != f && f != null) {
			hideOptionsWizard();
			optionsWizard.dispose();
			optionsWizard = new WizardDialog(f, this, frame.optionsPanel, "Options Wizard");
		}
		return optionsWizard;
	}

	public final void hideOptionsWizard() {
		if (optionsWizard != null && optionsWizard.isVisible())
			optionsWizard.hide();
	}

	// Study editor

	public final synchronized SymbolChoice getStudyEditor() {
		Frame f = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
		if (studyEditor == null) {
			// A new editor selects the current study set by name, if one is set.
			studyEditor = new SymbolChoice(f == null ? new Frame() : f, this);
			if (currentStudySet != null)
				studyEditor.select(currentStudySet.name, false);
		}
		else if (studyEditor.getParent() != f && f != null) {
			// The selection is read before dispose so that the rebuilt editor shows the same study
			// set.
			String selection = studyEditor.getSelectedStudySet();
			hideStudyEditor();
			studyEditor.dispose();
			studyEditor = new SymbolChoice(f, this);
			studyEditor.select(selection, false);
		}
		return studyEditor;
	}

	public final void hideStudyEditor() {
		if (studyEditor != null && studyEditor.isVisible())
			studyEditor.hide();
	}

	// Compare list

	public final synchronized CompareDialog getCompareDialog() {
		// Follows the same owner choice and rebuild rule as the wizards. A rebuilt compare dialog
		// does not copy any entries from the old one.
		Frame f = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
		if (compareDialog == null) {
			compareDialog = new CompareDialog(f == null ? new Frame() : f, this);
		}
		else if (compareDialog.getParent() != f && f != null) {
			hideCompareDialog();
			compareDialog.dispose();
			compareDialog = new CompareDialog(f, this);
		}
		return compareDialog;
	}

	public final void hideCompareDialog() {
		if (compareDialog != null && compareDialog.isVisible())
			compareDialog.hide();
	}

	// Study picker

	public final synchronized SpreadDialog getSpreadDialog() {
		// Follows the same owner choice and rebuild rule. addStudy also calls this method, so it
		// can create the picker.
		Frame f = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
		if (spreadDialog == null) {
			spreadDialog = new SpreadDialog(f == null ? new Frame() : f, this);
		}
		else if (spreadDialog.getParent() != f && f != null) {
			// The presets are read from the old picker so that the rebuilt one lists them too.
			SpreadDialog old = spreadDialog;
			hideSpreadDialog();
			spreadDialog.dispose();
			spreadDialog = new SpreadDialog(f, this);
			// Copying starts at index 1, so item 0 of the old preset list is not copied.
			for (int i = 1; i < old.presets.getItemCount(); i++)
				spreadDialog.presets.add(old.presets.getItem(i));
		}
		return spreadDialog;
	}

	public final void hideSpreadDialog() {
		if (spreadDialog != null && spreadDialog.isVisible())
			spreadDialog.hide();
	}

	// Study set configuration

	private final void parseStudies(PaneEntry studySet, String studyPrefList) {
		// The list holds '|'-separated entries of the form "label,param,level,duration;var;var".
		// For example, "SMA,20;a;b" gives vars "a,b", label "SMA" and param "20". A null list
		// leaves the set empty.
		if (studyPrefList == null)
			return;
		TokenReader pipeSt = new TokenReader(studyPrefList, '|');
		while (pipeSt.hasMore()) {
			String commandDesc = pipeSt.next();
			String vars = null;
			int semiPos = commandDesc.indexOf(';');
			// A ';' at position 0 is not treated as the start of the vars, because semiPos must be
			// greater than 0.
			if (semiPos > 0) {
				vars = commandDesc.substring(semiPos + 1).replace(';', ',');
				commandDesc = commandDesc.substring(0, semiPos);
			}
			TokenReader commaSt = new TokenReader(commandDesc, ',');
			String cmdLabel = null;
			String param = null;
			String level = null;
			String durationOverride = null;
			// An exception while reading the fields is swallowed. Fields read before it keep their
			// values, and the rest stay null.
			try {
				cmdLabel = commaSt.next();
				param = commaSt.next();
				level = commaSt.next();
				durationOverride = commaSt.next();
			}
			catch (Exception e) {
			}
			if (cmdLabel != null) {
				// A "PREFS=" entry sets flags by substring: any text containing "impose" or "last"
				// switches the matching flag on.
				if (cmdLabel.startsWith("PREFS=")) { // Preferences
					if (cmdLabel.indexOf("impose") >= 0) studySet.imposed = true;
					if (cmdLabel.indexOf("last") >= 0) studySet.lastUsed = true;
				}
				else { // Indicator
					// Labels that CommandKind does not recognize are skipped without error.
					CommandKind cd = CommandKind.findByName(cmdLabel);
					if (cd != null) {
						StudyEntry cmd = createStudy(cd, param, level, durationOverride, "", vars);
						studySet.entries.addElement(cmd);
					}
				}
			}
		}
	}

	public final void addStudySet(String name, String prefList, boolean isBase) {
		// A null name falls back to the "Custom study sets..." title.
		PaneEntry studySet = new PaneEntry(name == null ? "Custom study sets..." : name);
		parseStudies(studySet, prefList);
		// A base set replaces this controller's default and current set. Any other set is appended
		// to the study sets in app.
		if (isBase) {
			this.defaultStudySet = studySet;
			this.currentStudySet = defaultStudySet;
		}
		else {
			this.app.addStudySet(studySet);
		}
		// A profile symbol is added only when a name was given and the frame and its chartExtras
		// already exist.
		if (name != null && frame != null && frame.chartExtras != null)
			this.app.addProfileSymbol("My Studies", name, name);
	}

	public final void addStudy(String tag, String study) {
		// A null study adds nothing. Otherwise the tag goes into the picker presets and
		// app.symbolMap maps the tag to the study.
		if (study == null) return;
		getSpreadDialog().presets.add(tag);
		app.symbolMap.put(tag, study);
	}

	public final StudyEntry createStudy(CommandKind cd, String param, String level, String durationOverride, String color, String vars) {
		String nextParam = null, nextLevel = null, nextDurationOverride = null;
		// Defaults come from the CommandKind, and any non-blank argument overrides them. For
		// example, with period 14, a param of "" gives "14" and a param of "20" gives "20".
		if (cd.period != null)
			nextParam = String.valueOf(cd.period);
		if (cd.level != null)
			nextLevel = String.valueOf(cd.level);
		if (cd.durationOverride != null)
			nextDurationOverride = String.valueOf(cd.durationOverride);
		if (!DateUtil.isBlank(param))
			nextParam = param;
		if (!DateUtil.isBlank(level))
			nextLevel = level;
		if (!DateUtil.isBlank(durationOverride))
			nextDurationOverride = durationOverride;
		// Parameters are passed in the order period, level, duration override. A value stays null
		// when the kind has no default and the argument is blank.
		return new StudyEntry(cd, new String[] { nextParam, nextLevel, nextDurationOverride }, vars);
	}

	// Resolver implementation

	public final int getIntervalMinutes() {
		return frame.getIntervalMinutes();
	}

	public final ArrayBarSeries resolve(String symbol, String durationParams) {
		boolean memoryOk = true;
		// The cache key joins the symbol and duration, for example "symbol=" + symbol +
		// durationParams.
		String key = "symbol=" + symbol + durationParams;
		HistoricalSeries info = chart.findSeries(key);
		if (info != null) {
			String cachedDuration = (String) info.getAttribute("duration");
			if (cachedDuration != null && !cachedDuration.equals(durationParams)) {
			}
		}
		// On a miss, an empty series with this key is put into quoteCache.quoteMap before the load
		// is requested. The caller gets that same series object.
		if (info == null) {
			info = new HistoricalSeries(symbol, "");
			if (memoryOk)
				quoteCache.quoteMap.put(key, info);
			quoteCache.load(symbol, durationParams);
		}
		return info;
	}

	// Styling

	public final String getStyleValue(String key) {
		// Returns the current value of one style key as text. It returns null for keys it does not
		// know, and for customDur when no full date range is set.
		if (key.equals("type"))
			return frame.getPriceStyleLabel();
		else if (key.equals("durCode"))
			return frame.getDurationCode();
		else if (key.equals("customDur")) {
			String dates = null;
			// The range is written as "MM/dd/yyyy-MM/dd/yyyy", 21 characters. applyStyle splits it
			// at characters 0 to 10 and from 11.
			if (startDate != null && endDate != null) {
				String d1 = dateFormat.format(startDate);
				String d2 = dateFormat.format(endDate);
				dates = d1 + "-" + d2;
			}
			return dates;
		}
		else if (key.equals("customFreq"))
			return String.valueOf(frame.getCustomInterval());
		else if (key.equals("freqCode"))
			return frame.getFrequencyCode();
		else if (key.equals("studySet"))
			return (currentStudySet.getStudySet());
		else if (key.equals("studySetTitle"))
			return (currentStudySet.name);
		else if (key.equals("compareListStyle")) {
			// Joins the first symbol of each compare item with commas. With no items it returns an
			// empty string, not null.
			String s = "";
			for (int i = 0; i < chart.compareItems.size(); i++) {
				if (i > 0) s += ",";
				Indicator item = (Indicator) chart.compareItems.elementAt(i);
				s += item.symbols[0];
			}
			return s;
		}
		else if (key.equals("cursorType"))
			return String.valueOf(chart.getCursorMode());
		else if (key.equals("logScale"))
			return chart.isLogScale() ? TRUE_STR : FALSE_STR;
		else if (key.equals("expandChart"))
			return chart.isExpanded() ? TRUE_STR : FALSE_STR;
		else if (key.equals("expandWidth"))
			return String.valueOf(chart.getExpandedAreaSize());
		else if (key.equals("colorBars"))
			return chart.colorBars ? TRUE_STR : FALSE_STR;
		else if (key.equals("streaming"))
			return isStreaming() ? TRUE_STR : FALSE_STR;
		else if (key.equals("hideStudies"))
			return chart.hideStudies ? TRUE_STR : FALSE_STR;
		else if (key.equals("hideTrendlines"))
			return !chart.overlay.isTrendlinesShown() ? TRUE_STR : FALSE_STR;
		else if (key.equals("hideVolume"))
			return !hasOption("volume.yes") ? TRUE_STR : FALSE_STR;
		else if (key.equals("findPatterns"))
			return chart.overlay.getPatternFlags() != 0 ? TRUE_STR : FALSE_STR;
		else if (key.equals("patternMask"))
			return String.valueOf(chart.overlay.getPatternFlags());
		else if (key.equals("windowBounds"))
			return windowBounds;
		else if (key.equals("leftPanelWidth"))
			return String.valueOf(frame.sidePanel.isVisible() ? frame.sidePanel.panelWidth : 0);
		else if (key.equals("showTrades"))
			return chart.overlay.isShowTrades() ? TRUE_STR : FALSE_STR;
		return null;
	}

	public final String buildStyleString(boolean useStudies, boolean includeBounds) {
		// Walks styleKeys in order and skips keys whose value is null. For example,
		// "durCode=1y|freqCode=d" could be part of the result.
		String s = "";
		for (int i = 0; i < styleKeys.length; i++) {
			String val = getStyleValue(styleKeys[i]);
			if (val != null) {
				boolean ok = true;
				if (styleKeys[i].equals("studySet")) {
					// The '|' characters inside the study set become ':' so they don't split the
					// style string. applyStyle turns them back.
					if (useStudies)
						val = val.replace('|', ':');
					else
						ok = false;
				}
				else if (styleKeys[i].equals("compareListStyle")) {
					// The compare list goes in only with studies, and window bounds only when
					// includeBounds is set.
					ok = useStudies;
				}
				else if (styleKeys[i].equals("windowBounds")) {
					ok = includeBounds;
				}
				if (ok) {
					if (s.length() > 0) s += "|";
					s += styleKeys[i] + "=" + val;
				}
			}
		}
		return s;
	}

	private final String extractStyleValue(String style, String key, boolean fromUser) throws Exception {
		// For user styles, a "style.force.<key>" parameter takes precedence, even when style is
		// null.
		if (fromUser) {
			String val = app.getParameter("style.force." + key);
			if (val != null) return val;
		}
		// A missing style or key throws. applyStyle treats that as "no entry" and leaves the
		// setting unchanged.
		if (style == null) throw new Exception();
		// The search is a plain substring match, and "chartstyle.<key>=" is tried before "<key>=".
		// For example, in "durCode=1y|freqCode=d", key freqCode finds '=' at index 19 and returns
		// "d", running to the end because no '|' follows.
		int pos = style.indexOf("chartstyle." + key + "=");
		if (pos < 0) pos = style.indexOf(key + "=");
		if (pos < 0) throw new Exception();
		int startPos = style.indexOf('=', pos);
		int endPos = style.indexOf('|', startPos);
		if (endPos < 0) return style.substring(startPos + 1);
		return style.substring(startPos + 1, endPos);
	}

	private final boolean extractBooleanStyle(String style, String key, boolean fromUser) throws Exception {
		String val = extractStyleValue(style, key, fromUser);
		// Only "true", "1", "false" and "0" are accepted. Any other text throws, so the setting is
		// skipped.
		if (val.equals("true") || val.equals("1"))
			return true;
		else if (val.equals("false") || val.equals("0"))
			return false;
		else
			throw new Exception();
	}

	public final void applyStyleOverride(String key, String val) {
		// Passes apply as false, so forced parameters are ignored and only this key is read.
		applyStyle(key + "=" + val, false);
	}

	public final void applyStyle(String style, boolean apply) {
		// A null style with apply false has nothing to read. With apply true, only forced
		// parameters can supply values.
		if (style == null && !apply) return;
		// needsUpdate means data must be reloaded for a new frequency or range, and needsApply
		// means the layout must be rebuilt. They decide which redraw runs at the end.
		boolean needsUpdate = false, needsApply = false;
		// type
		try {
			String val = extractStyleValue(style, "type", apply);
			if (!frame.getPriceStyleLabel().equals(val))
				frame.selectPriceStyle(val, true);
		}
		catch (Exception e) {
		}
		// customDur
		try {
			String val = extractStyleValue(style, "customDur", apply);
			// Both dates must parse, the start must not be after the end, the end must be within
			// 100 years from now, and the start must not be before the lower bound set below.
			// Otherwise the range is ignored.
			Date s1 = dateFormat.parse(val.substring(0, 10));
			Date s2 = dateFormat.parse(val.substring(11));
			boolean ok = true;
			if (s1.after(s2))
				ok = false;
			else {
				Calendar today = Calendar.getInstance();
				today.add(Calendar.YEAR, 100);
				if (s2.after(today.getTime())) ok = false;
				today.set(1900, 1, 1);
				if (s1.before(today.getTime())) ok = false;
			}
			if (ok) {
				if (s1 != startDate || (startDate != null && !startDate.equals(s1))) {
					startDate = s1;
					needsUpdate = true;
				}
				if (s2 != endDate || (endDate != null && !endDate.equals(s2))) {
					endDate = s2;
					needsUpdate = true;
				}
			}
		}
		catch (Exception e) {
		}
		// durCode
		try {
			String val = extractStyleValue(style, "durCode", apply);
			if (!frame.getDurationCode().equals(val)) {
				frame.selectPeriodByCode(val, false);
				needsUpdate = true;
			}
		}
		catch (Exception e) {
		}
		// customFreq
		try {
			String val = extractStyleValue(style, "customFreq", apply);
			// The current custom interval is compared as text before it is parsed and set.
			if (!getStyleValue("customFreq").equals(val)) {
				frame.setCustomInterval(Integer.parseInt(val));
				needsUpdate = true;
			}
		}
		catch (Exception e) {
		}
		// freqCode
		try {
			String val = extractStyleValue(style, "freqCode", apply);
			if (!frame.getFrequencyCode().equals(val)) {
				frame.selectFrequencyByCode(val);
				needsUpdate = true;
			}
		}
		catch (Exception e) {
		}
		// studySet
		try {
			String val = extractStyleValue(style, "studySet", apply);
			// Restores the '|' separators that buildStyleString replaced with ':'.
			val = val.replace(':', '|');
			if (!val.equals(currentStudySet.getStudySet())) {
				boolean applied = false;
				try {
					String name = extractStyleValue(style, "studySetTitle", apply);
					// Index 0 maps to this controller's default set. The first title match ends
					// the search, even when its studies differ from val.
					for (int i = 0; i < app.getStudySetCount(); i++) {
						PaneEntry ss = getStudySetAt(i);
						if (ss.name.equals(name)) {
							if (val.equals(ss.getStudySet())) {
								currentStudySet = ss;
								try {
									getStudyEditor().select(name, false);
								}
								catch (Exception e) {
								}
								applied = true;
							}
							break;
						}
					}
				}
				catch (Exception e) {
				}
				// When no named set matches, val becomes the new base set and the editor selects
				// the custom title.
				if (!applied) {
					addStudySet(null, val, true);
					try {
						getStudyEditor().select("Custom study sets...", false);
					}
					catch (Exception e) {
					}
				}
				needsApply = true;
			}
		}
		catch (Exception e) {
		}
		// compareListStyle
		try {
			String val = extractStyleValue(style, "compareListStyle", apply);
			if (!val.equals(getStyleValue("compareListStyle"))) {
				String[] list = DateUtil.split(val, ',');
				// The compare list is replaced, not merged: it is cleared and each listed symbol
				// is added again.
				getCompareDialog().clearComparisons();
				for (int i = 0; i < list.length; i++)
					getCompareDialog().addSymbols(list[i]);
			}
		}
		catch (Exception e) {
		}
		// cursorType
		try {
			int cursorType = Integer.parseInt(extractStyleValue(style, "cursorType", apply));
			if (cursorType != chart.getCursorMode())
				chart.setCursorMode(cursorType);
		}
		catch (Exception e) {
		}
		// logScale
		try {
			boolean logScale = extractBooleanStyle(style, "logScale", apply);
			if (logScale != chart.isLogScale())
				chart.setLogScale(logScale);
		}
		catch (Exception e) {
		}
		// expandChart
		try {
			boolean expandChart = extractBooleanStyle(style, "expandChart", apply);
			if (expandChart != chart.isExpanded())
				chart.setExpanded(expandChart);
		}
		catch (Exception e) {
		}
		// expandWidth
		try {
			int width = Integer.parseInt(extractStyleValue(style, "expandWidth", apply));
			if (width != chart.getExpandedAreaSize())
				chart.setExpandedAreaSize(width);
		}
		catch (Exception e) {
		}
		// colorBars
		try {
			boolean colorBars = extractBooleanStyle(style, "colorBars", apply);
			if (colorBars != chart.colorBars)
				chart.setColorBars(colorBars);
		}
		catch (Exception e) {
		}
		// streaming
		try {
			boolean streaming = extractBooleanStyle(style, "streaming", apply);
			if (isStreaming() != streaming) {
				if (streaming)
					enableStreaming();
				else
					disableStreaming();
			}
			// The switch is set even when the streaming state did not change, so the control
			// matches the style.
			frame.sidePanel.streamingSwitch.setState(streaming);
		}
		catch (Exception e) {
		}
		// hideStudies
		try {
			boolean b = extractBooleanStyle(style, "hideStudies", apply);
			if (b != chart.hideStudies) {
				chart.hideStudies = b;
				needsApply = true;
			}
		}
		catch (Exception e) {
		}
		// hideTrendlines
		try {
			boolean b = extractBooleanStyle(style, "hideTrendlines", apply);
			if (!b != chart.overlay.isTrendlinesShown())
				chart.overlay.setTrendlinesShown(!b);
		}
		catch (Exception e) {
		}
		// hideVolume
		try {
			boolean b = extractBooleanStyle(style, "hideVolume", apply);
			if (!b != hasOption("volume.yes")) {
				setBoolean("volume.yes", !b);
				needsApply = true;
			}
		}
		catch (Exception e) {
		}
		// patternMask
		try {
			boolean findPatterns = extractBooleanStyle(style, "findPatterns", apply);
			// When findPatterns is false, the mask is 0 and patternMask is not read. When
			// findPatterns is true but patternMask is missing, the block throws and nothing
			// changes.
			int patternMask = findPatterns ? Integer.parseInt(extractStyleValue(style, "patternMask", apply)) : 0;
			if (patternMask != chart.overlay.getPatternFlags()) {
				chart.overlay.setPatternFlags(patternMask);
				needsUpdate = true;
			}
		}
		catch (Exception e) {
		}
		// windowBounds
		try {
			String val = extractStyleValue(style, "windowBounds", apply);
			// Only the stored string changes here. applyWindowBounds moves the window.
			if (getWindowBoundsString() == null || !getWindowBoundsString().equals(val))
				windowBounds = val;
		}
		catch (Exception e) {
		}
		// showTrades
		try {
			boolean showTrades = extractBooleanStyle(style, "showTrades", apply);
			if (showTrades != chart.overlay.isShowTrades()) {
				chart.overlay.setShowTrades(showTrades);
				needsUpdate = true;
			}
		}
		catch (Exception e) {
		}
		// leftPanelWidth
		try {
			int width = Integer.parseInt(extractStyleValue(style, "leftPanelWidth", apply));
			// A width of 0 hides the side panel.
			if (width == 0) {
				if (frame.sidePanel.isVisible() || frame.sidePanel.panelWidth != width) {
					frame.sidePanel.setVisible(false);
					frame.revalidateAll();
				}
			}
			else {
				if (!frame.sidePanel.isVisible() || frame.sidePanel.panelWidth != width) {
					// For any other width, the panel is hidden, given the new width, then shown
					// and revalidated.
					frame.sidePanel.setVisible(false);
					frame.sidePanel.panelWidth = width;
					frame.sidePanel.setVisible(true);
					frame.revalidateAll();
				}
			}
		}
		catch (Exception e) {
		}
		// Controls are synced before the redraw. A data update wins over a layout rebuild, which
		// wins over a plain refresh.
		frame.syncControls();
		if (needsUpdate) {
			frame.applyFrequencyChange();
			if (needsApply)
				chart.applyLayout();
		}
		else if (needsApply)
			chart.applyLayout();
		else
			chart.refresh();
	}

	public final void saveStyle(String style, boolean includeStudies, boolean includeBounds) {
		// A null style name saves under the app's default style name.
		boolean ok = app.saveUserStyle(style != null ? style : app.defaultStyleName, buildStyleString(includeStudies, includeBounds));
		// The error dialog appears only when a named style other than the default fails to save.
		// It shows the service's last error when there is one.
		if (!ok && style != null && !style.equals(app.defaultStyleName)) {
			Frame f = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
			String message = "Style has not been saved";
			if (UserConfigService.getLastError() != null) message = UserConfigService.getLastError();
			new MessageDialog(f, "Server Error", message).show();
		}
	}

	public final void applyDefaultStyle() {
		// Sets one year of daily bars and an empty study set. With no studySetTitle given,
		// applyStyle builds a new empty base set unless the current set is already empty.
		applyStyle("durCode=1y|freqCode=d|studySet=", false);
	}

	public final String getWindowBoundsString() {
		// Bounds are reported only for a ChartWindow owner.
		Component window = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
		if (window != null && window instanceof ChartWindow) {
			Rectangle r = window.getBounds();
			// The window must extend past the origin on both axes. For example, x = -900 with
			// width 800 gives null.
			if (r.x > -r.width && r.y > -r.height)
				return "" + r.x + "," + r.y + "," + r.width + "," + r.height;
		}
		return null;
	}

	public static final String escapeXml(String s) {
		// A null input gives an empty string. The characters <, >, ', " and & are replaced by
		// their entity references.
		if (s == null) return "";
		int z = s.length();
		StringBuffer sb = new StringBuffer(z);
		for (int i = 0; i < z; i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '&':
					sb.append("&amp;");
					break;
				default:
					sb.append(c);
					break;
			}
		}
		return sb.toString();
	}

	public final String getAppletCloneHtml() {
		// Math.random gives a value such as "0.123...", which is kept as the id for later calls.
		if (cloneId == null)
			cloneId = String.valueOf(Math.random());
		Component window = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
		if (window != null && window instanceof ChartWindow && window.isVisible()) {
			// With no stored bounds, the live window bounds are captured first.
			Rectangle r = getWindowBounds(false);
			if (r == null) {
				captureWindowBounds();
				r = getWindowBounds(false);
			}
			// The style includes studies but not window bounds, and the chart symbol is placed
			// before it.
			String style = buildStyleString(true, false);
			String multiPane = "symbol=" + chart.getSymbol() + "|" + style;
			return "<AppletClone applet=\"JavaChart\" win=\"" + cloneId + "\" style=\"" + escapeXml(multiPane) + "\" width=\"" + r.width + "\" height=\"" + r.height + "\" xpos=\"" + r.x + "\" ypos=\"" + r.y + "\" />";
		}
		else
			return null;
	}

	public final void captureWindowBounds() {
		// When the current bounds are not available, the earlier stored value is kept.
		if (getWindowBoundsString() != null)
			windowBounds = getWindowBoundsString();
	}

	/**
	 * x and y below 0 become 0. Height and y are always clamped to the screen, but width and x
	 * only when clampWidth is set. Both sizes have a floor of 20. For example, "-10,1200,800,600"
	 * on a 1920x1080 screen gives 0,480,800,600.
	 */
	public final Rectangle getWindowBounds(boolean clampWidth) {
		if (windowBounds == null) return null;
		// Fewer than four parts, or a part that is not a number, throws inside the try and gives
		// null.
		String[] bounds = DateUtil.split(windowBounds, ',');
		Component window = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
		if (window != null && window instanceof ChartWindow) {
			try {
				int x = Integer.parseInt(bounds[0]);
				int y = Integer.parseInt(bounds[1]);
				int width = Integer.parseInt(bounds[2]);
				int height = Integer.parseInt(bounds[3]);
				Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
				if (x < 0) x = 0;
				if (y < 0) y = 0;
				if (clampWidth && width > size.width)
					width = size.width;
				if (height > size.height)
					height = size.height;
				// An x beyond the screen width, with clampWidth set, is moved so that the window's
				// right edge meets the screen edge.
				if (clampWidth && x > size.width)
					x = size.width - width;
				if (y > size.height)
					y = size.height - height;
				// The floor of 20 is applied last, so it holds even after clamping.
				if (width < 20) width = 20;
				if (height < 20) height = 20;
				return new Rectangle(x, y, width, height);
			}
			catch (Exception e) {
			}
		}
		return null;
	}

	public final void applyWindowBounds(boolean clampWidth) {
		Rectangle r = getWindowBounds(clampWidth);
		Component window = frame.detachedFrame == null ? Utils.getParentFrame(frame) : frame.detachedFrame;
		// Nothing happens without stored bounds or a ChartWindow owner.
		if (r != null && window != null && window instanceof ChartWindow) {
			window.setBounds(r);
			// A hidden window is only moved. A visible one is also validated and repainted.
			if (window.isVisible()) {
				window.validate();
				window.repaint();
			}
		}
	}

	public final void refreshChart() {
		chart.refresh();
	}

	public final void saveChartState() {
		// The chart state is saved only when the side panel exists, under the resolved symbol and
		// the current duration parameters.
		if (frame.sidePanel != null)
			quoteCache.saveChart(frame.resolveSymbol(getSymbol()), frame.buildDurationParams());
	}

	public final HistoricalSeries getCurrentQuote() {
		// Returns the chart's price data series itself.
		return chart.priceData;
	}
}
