/*
 * An applet that also serves as its own AppletContext, so the same chart runs inside a browser
 * page or as a standalone program started through main. Almost every public method hands its work
 * to one ChartController2 made in the constructor, and most of them take or return strings. When
 * isApplication is set, parameters come from "key=value" command-line arguments, and the document
 * and code bases come from the "docbase" and "codebase" parameters. In that mode this object also
 * answers the context calls itself. The controller is initialized in init, after the logging
 * switches have been read.
 */
package prophet.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

import unnamed.BrowserLauncher;
import unnamed.ChartController2;
import unnamed.DateUtil;
import unnamed.Log;

public class JavaChart extends Applet implements AppletContext {
	/**
	 * When true, each traced method writes an Enter and a Leave line to Log; it starts false and
	 * nothing in this class changes it.
	 */
	private static boolean TRACE_JAVACHART_API=false;
	/**
	 * Made in the constructor, so it exists before init or any forwarding call reaches it.
	 */
	private ChartController2 chartManager;
	/**
	 * Set only by main, before the instance is built; every override below that has two modes
	 * checks it.
	 */
	private static boolean isApplication = false;
	/**
	 * The raw arguments given to main, scanned by getParameter in application mode.
	 */
	private static String[] cmdArgs;
	private static String hostName;
	/**
	 * Returned by getAuthKey; it starts as null.
	 */
	private static String authKey = null;
	private boolean liveForever = false;

    public JavaChart() {
		chartManager = new ChartController2();
    }

	public final void init() {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.init() Enter");
		// In application mode these parameters are read from the command-line arguments through
		// the getParameter override below.
		Log.debugEnabled = DateUtil.parseBoolean(getParameter("debug"), false);
		Log.debugLevel = DateUtil.parseInt(getParameter("debuglevel"), 0);
		// A nonzero level turns debugging on even when "debug" is absent or false; for example,
		// debuglevel=2 with no debug argument gives debugEnabled true.
		if (Log.debugLevel != 0) Log.debugEnabled = true;
		// Passing this lets the controller read parameters, bases and the context through the
		// overrides in this class, which choose between applet and application behaviour.
		chartManager.initialize(this);
		if (TRACE_JAVACHART_API) Log.log("JavaChart.init() Leave");
	}

	public final void start() {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.start() Enter");
		chartManager.start();
		if (TRACE_JAVACHART_API) Log.log("JavaChart.start() Leave");
	}

	public final void stop() {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.stop() Enter");
		chartManager.stop();
		if (TRACE_JAVACHART_API) Log.log("JavaChart.stop() Leave");
	}

    public final void destroy() {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.destroy() Enter");
		chartManager.destroy();
		if (TRACE_JAVACHART_API) Log.log("JavaChart.destroy() Leave");
	}

	/**
	 * The return value, which comes from the controller, tells AWT whether the event was handled.
	 */
	public final boolean handleEvent(Event event) {
		return chartManager.handleEvent(event);
	}

	public final String getSymbol() {
		return chartManager.getCurrentSymbols();
	}

	public final void loadSymbol(String symbol) {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.loadSymbol("+symbol+") Enter");
		chartManager.loadSymbol(symbol);
		if (TRACE_JAVACHART_API) Log.log("JavaChart.loadSymbol("+symbol+") Leave");
	}

	public final String getLoadedSymbol() {
		return chartManager.getChartSymbol();
	}

	public final void startStreaming() {
		chartManager.startStreaming();
	}

	public final void stopStreaming() {
		chartManager.stopStreaming();
	}

	public final String isStreaming() {
		return chartManager.isStreaming();
	}

	public final void setDuration(String duration) {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.setDuration("+duration+") Enter");
		chartManager.setDuration(duration);
		if (TRACE_JAVACHART_API) Log.log("JavaChart.setDuration("+duration+") Leave");
	}

	public final String getDuration() {
		return chartManager.getDuration();
	}

	public final String getDurationList() {
		return chartManager.getDurationList();
	}

	public final void setFrequency(String frequency) {
		chartManager.setFrequency(frequency);
	}

	public final String getFrequency() {
		return chartManager.getFrequency();
	}

	public final void setInterval(String interval) {
		chartManager.setInterval(interval);
	}

	public final String getInterval() {
		return chartManager.getInterval();
	}

	public final String getFrequencyList() {
		return chartManager.getFrequencyList();
	}

	/**
	 * Has the same effect as setChartType below, because both call the controller's setChartType.
	 */
	public final void setChartStyle(String style) {
		chartManager.setChartType(style);
	}

	public final String getChartStyle() {
		return chartManager.getChartType();
	}

	/**
	 * Three overloads share this name: this one leaves parsing of the text to the controller, and
	 * the other two pass a boolean.
	 */
	public final void showDetachlet(String value) {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.showDetachlet("+value+") Enter");
		chartManager.showDetachletFromString(value);
		if (TRACE_JAVACHART_API) Log.log("JavaChart.showDetachlet("+value+") Leave");
	}

	public final void showDetachlet(boolean visible) {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.showDetachlet("+visible+") Enter");
		chartManager.showDetachlet(visible);
		if (TRACE_JAVACHART_API) Log.log("JavaChart.showDetachlet("+visible+") Enter");
	}

	/**
	 * These call the controller and not super, so the applet component's own bounds are not
	 * changed here.
	 */
	public final void setLocation(int x, int y){
		chartManager.setLocation(x,y);
	}
	public final void setSize(int width, int height){
		chartManager.setSize(width,height);
	}

	public final void showDetachlet(Boolean visible) {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.showDetachlet("+visible+") Enter");
		// Unboxing a null Boolean throws NullPointerException before the controller is reached.
		chartManager.showDetachlet(visible.booleanValue());
		if (TRACE_JAVACHART_API) Log.log("JavaChart.showDetachlet("+visible+") Leave");
	}

	public final void setChartType(String type) {
		chartManager.setChartType(type);
	}

	public final String getChartType() {
		return chartManager.getChartType();
	}

	public final void setQuoteType(String quoteType) {
		// TODO: not implemented
	}

	public final String getQuoteType() {
		// TODO: not implemented
		return "0";
	}

	/**
	 * The scale type is passed to the controller's log-scale setting.
	 */
	public final void setScaleType(String scaleType) {
		chartManager.setLogScale(scaleType);
	}

	public final String getScaleType() {
		return chartManager.getLogScale();
	}

	public final void setShowVolume(String show){
		chartManager.setVolumeVisible(show);
	}

	public final String getShowVolume(){
		return chartManager.getVolumeVisible();
	}

	public final void setColorType(String colorType) {
		chartManager.setColorBars(colorType);
	}

	public final String getColorType() {
		return chartManager.getColorBars();
	}

	public final void setCursorType(String cursorType) {
		chartManager.setCursorType(cursorType);
	}

	public final String getCursorType() {
		return chartManager.getCursorType();
	}

	public final void setIndicator(String indicator) {
		chartManager.setIndicator(indicator);
	}

	public final void setStyle(String style) {
		chartManager.setStyle(style);
	}

	public final String getStyle() {
		return chartManager.getStyle();
	}

	/**
	 * The name is passed to the controller's login.
	 */
	public final void loadExternalStudySets(String name) {
		if (TRACE_JAVACHART_API) Log.log("loadExternalStudySets:"+name);
		chartManager.login(name);
	}

	public final String getExternalStudySetList() {
		return chartManager.getStudySetNames();
	}

	public final void setExternalStudySet(String name) {
		chartManager.selectStudySet(name);
	}

	public final void setShowStudies(String show) {
		chartManager.setShowStudies(show);
	}

	public final String getShowStudies() {
		return chartManager.getShowStudies();
	}

	public final void setShowDrawings(String show) {
		chartManager.setShowDrawings(show);
	}

	public final String getShowDrawings() {
		return chartManager.getShowDrawings();
	}

	public final void setExpandedMode(String mode) {
		chartManager.setExpandChart(mode);
	}

	public final String getExpandedMode() {
		return chartManager.getExpandChart();
	}

	public final void setShowControls(String show) {
		chartManager.setShowControls(show);
	}

	public final String getShowControls() {
		return chartManager.getShowControls();
	}

	public final void setShowOptions(String show) {
		chartManager.setShowOptions(show);
	}

	public final String getShowOptions() {
		return chartManager.getShowOptions();
	}

	public final void setShowLeftPanel(String show) {
		chartManager.setLeftPanelVisible(show);
	}

	public final String getShowLeftPanel() {
		return chartManager.getShowLeftPanel();
	}

	public final String isReady() {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.isReady() Enter");
		String ready = chartManager.isReady();
		if (TRACE_JAVACHART_API) Log.log("JavaChart.isReady()="+ready+" Leave");
		return ready;
	}

	/**
	 * Shows the detachlet by calling the boolean overload with true.
	 */
	public final void go() {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.go() Enter");
		showDetachlet(true);
		if (TRACE_JAVACHART_API) Log.log("JavaChart.go() Leave");
	}

	public final void closeAllClones() {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.closeAllClones() Enter");
		chartManager.closeAllClones();
		if (TRACE_JAVACHART_API) Log.log("JavaChart.closeAllClones() Leave");
	}

	/**
	 * Always answers "true", without asking the controller.
	 */
	public final String isClonable() {
		return "true";
	}

	public final String getCloneCount() {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.getCloneCount() Enter");
		String count = chartManager.countOpenCharts();
		if (TRACE_JAVACHART_API) Log.log("JavaChart.getCloneCount()="+count+" Leave");
		return count;
	}

	public final void setSymbolToAllClones(String symbol) {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.setSymbolToAllClones("+symbol+") Enter");
		chartManager.loadSymbolAll(symbol);
		if (TRACE_JAVACHART_API) Log.log("JavaChart.setSymbolToAllClones() Leave");
	}

	public final void requestFocusAllClones() {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.requestFocusAllClones() Enter");
		chartManager.bringAllToFront();
		if (TRACE_JAVACHART_API) Log.log("JavaChart.requestFocusAllClones() Leave");
	}

	/**
	 * Returns the controller's clone HTML text.
	 */
	public final String getLocationSize() {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.getLocationSize() Enter");
		String size = chartManager.getAllCloneHtml();
		if (TRACE_JAVACHART_API) Log.log("JavaChart.getLocationSize()="+size+" Leave");
		return size;
	}

	/**
	 * All six values are passed on as strings, and the controller does any parsing.
	 */
	public final void showWindow(String win, String style, String width, String height, String xpos, String ypos) {
		if (TRACE_JAVACHART_API) Log.log("JavaChart.showWindow("+win+","+style+","+width+","+height+","+xpos+","+ypos+") Enter");
		chartManager.updateWindowBounds(win, style, width, height, xpos, ypos);
		if (TRACE_JAVACHART_API) Log.log("JavaChart.showWindow() Leave");
	}

	/*
	 * Application Methods
	 */
	public static final boolean isApplication() {
		return isApplication;
	}


	/**
	 * In application mode the arguments are scanned in order and each is split at its first '='.
	 * The part before the '=' is compared with the key, ignoring case, and the first match wins.
	 * For example, with arguments {"Debug=true","debug=false"}, getParameter("debug") gives
	 * "true", and "a=b=c" gives "b=c" for key "a". Arguments without '=' are skipped, and no match
	 * gives null.
	 */
	public final String getParameter(String key) {
		if (isApplication) {
			for (int i = 0; i < cmdArgs.length; i++) {
				String arg = cmdArgs[i];

				int index = arg.indexOf('=');
				if (index != -1 && arg.substring(0, index).equalsIgnoreCase(key)) {
					return arg.substring(index + 1);
				}
			}
			return null;
		} else {
			return super.getParameter(key);
		}
	}

	/**
	 * In application mode a missing or malformed docbase makes this return null.
	 */
	public final URL getDocumentBase() {
		if (isApplication) {
			try {
				return new URL(getParameter("docbase"));
			} catch (MalformedURLException e) {
				return null;
			}
		} else {
			return super.getDocumentBase();
		}
	}

	/**
	 * As with the document base, the code base comes from the "codebase" argument, and a malformed
	 * value gives null.
	 */
	public final URL getCodeBase() {
		if (isApplication) {
			try {
				return new URL(getParameter("codebase"));
			} catch (MalformedURLException e) {
				return null;
			}
		} else {
			return super.getCodeBase();
		}
	}

	public final AppletContext getAppletContext() {
		// Standalone, no browser context exists, so context calls land on the AppletContext
		// methods of this class.
		return isApplication ? this : super.getAppletContext();
	}

	public final String getHost() {
		// If getCodeBase returned null, this throws NullPointerException.
		return getCodeBase().getHost().toLowerCase();
	}
	
	public static final String getAuthKey() {
		return authKey;
	}
	/**
	 * The mode and arguments are set before construction, so init already reads command-line
	 * parameters. After that, only init and start run, in the order a browser would call them.
	 */
	public static final void main(String [] args) {
		isApplication = true;
		cmdArgs = args;

		JavaChart applet = new JavaChart();
		applet.init();
		applet.start();
	}

    /**
     * A standalone run holds no other applets, so lookups give null.
     */
    public final Applet getApplet(String name) {
		return null;
    }

    public final Enumeration getApplets() {
		return null;
    }

    /**
     * Opens the URL in an external browser through BrowserLauncher; an IOException is only
     * printed.
     */
    public final void showDocument(URL url) {
		try {
			BrowserLauncher.openUrl(url.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * The target frame name is ignored.
     */
    public final void showDocument(URL url, String str) {
		showDocument(url);
	}

    /**
     * The inherited applet methods ask the context, which in application mode is this object, so
     * here that mode answers itself: a standalone run has no status line and drops the message.
     */
    public final void showStatus(String status) {
		if (!isApplication) super.showStatus(status);
	}

    public final Image getImage(URL url) {
		// Standalone images are loaded through the default Toolkit.
		return isApplication ? Toolkit.getDefaultToolkit().getImage(url) : super.getImage(url);
	}

    public final AudioClip getAudioClip(URL url) {
		// Applet.newAudioClip needs no context, so it works in application mode.
		return isApplication ? newAudioClip(url) : super.getAudioClip(url);
	}

    /**
     * The stream store keeps nothing: setStream discards, getStream and getStreamKeys return null.
     */
    public final void setStream(String key, InputStream stream) throws IOException {
	}

    public final InputStream getStream(String key) {
		return null;
    }

    public final Iterator getStreamKeys() {
		return null;
    }
}
