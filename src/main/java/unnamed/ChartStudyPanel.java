/*
 * Draws and manages one chart panel made of a main study pane, a volume study and a table of named
 * lower study views, all sharing one DateAxis. Each ChartAxis is wrapped with the shared DateAxis
 * in a new StudyDataView whenever it must be painted, invalidated, measured or used as the scale
 * of a drawn shape. Tool availability depends on GlobalContext switches and on whether the scale
 * belongs to the main study. The context menu for an interactive trendline offers copying that
 * line onto price fields or onto lower study views. Layout, tool and pattern changes are handed to
 * the controller to save chart state.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class ChartStudyPanel extends ChartPanel {

	/**
	 * Supplies the symbol, frame, current quote, study editor and refresh and save calls used
	 * throughout the panel.
	 */
	public ChartController controller;
	public GlobalContext settings;
	public DateAxis dateAxis;
	/**
	 * The main study; isCommandEnabled only enables some tools on scales built from this exact
	 * instance, and price copies are drawn on it.
	 */
	public ChartAxis study;
	public ChartAxis volumeStudy;
	public Hashtable studyViews; // <String,<ChartAxis>

	public ChartStudyPanel(GlobalContext settings, ChartController controller,
			Hashtable views, DateAxis dateAxis, ChartAxis study,
			ChartAxis volumeStudy, Component component, Color colors[]) {
		// Each panel gets its own ToolFactory over a fresh ChartOptions; addCopiedValue later
		// takes the owner of new trendlines from this factory.
		super(component, colors, new ToolFactory(new ChartOptions()));
		this.settings = settings;
		this.controller = controller;
		this.studyViews = views;
		this.dateAxis = dateAxis;
		this.study = study;
		this.volumeStudy = volumeStudy;
	}

	/**
	 * A blank symbol is ignored; otherwise the records are reloaded, the drawn items are emptied
	 * and the frame is refreshed.
	 */
	public final void loadRecords(String symbol) {
		if (DateUtil.isBlank(symbol)) {
			return;
		} else {
			records = settings.getTradeRecords(symbol);
			items.removeAllElements();
			// Items were just emptied, so the frame is laid out again to drop shapes that belonged
			// to the previous symbol.
			controller.frame.revalidateAll();
			return;
		}
	}

	public final ActionPanel createMenu() {
		// The helper takes this panel, and its menu component must be added to the panel before it
		// can be shown there.
		PopupMenuHelper panel = new PopupMenuHelper(this);
		getPanel().add(panel.menu);
		return panel;
	}

	public final void paintStudies(Graphics g, boolean flag) {
		// The main study is painted first, then each lower view in the Hashtable's enumeration
		// order, which the table does not keep fixed.
		paintView(new StudyDataView(dateAxis, study), g, flag, study.points);
		ChartAxis chartpane;
		// The update clause paints after the body has fetched the next ChartAxis, so each view is
		// painted once with the value just read.
		for (Enumeration enumeration = studyViews.keys(); enumeration
				.hasMoreElements(); paintView(new StudyDataView(dateAxis,
				chartpane), g, flag, chartpane.points))
			chartpane = (ChartAxis) studyViews.get(enumeration
					.nextElement()); // studyViews.get(key) -> 返回 key 所映射的值

	}

	/**
	 * chartscale must be a StudyDataView or null, or the cast throws ClassCastException.
	 */
	public final boolean isCommandEnabled(int tool, ChartScale chartscale) {
		StudyDataView studydataview = (StudyDataView) chartscale;// 强制类型转换
		// flag is true only when the scale wraps the very same main-study object, compared by
		// reference.
		boolean flag = ((studydataview != null) && (studydataview.study == study));
		switch (tool) {
		default:
			return false;

		case 4:
		case 6:
		case 11:
			return settings.drawingToolsEnabled;

		case 0:
			return true;

		case 5:
			// A null scale counts like the main study, so this tool is offered before any pane is
			// picked.
			return settings.drawingToolsEnabled && (flag || (chartscale == null));

		case 12:
			return false;

		case 9:
			return settings.patternsEnabled && flag;

		case 2:
		case 3:
		case 7:
		case 8:
			return settings.fibDrawingsEnabled && settings.drawingToolsEnabled
					&& (flag || (chartscale == null));

		case 13:
			return settings.showTradesEnabled && flag;
		}
	}

	public final void refresh() {
		controller.refreshChart();
	}

	/**
	 * Trendlines are saved for the controller's current symbol from the loaded records, then this
	 * chart and every chart in the settings are refreshed to show them.
	 */
	public final void saveDrawings() {
		String s = controller.getSymbol();
		UserConfigService.saveTrendlines(settings, s, records);
		controller.refreshChart();
		settings.refreshCharts();
	}

	public final void onDrawingToolChanged(int tool) {
		controller.saveChartState();
	}

	public final void onFeaturePatternChanged(String id) {
		controller.saveChartState();
	}

	public final void onLayoutChanged() {
		controller.saveChartState();
	}

	/**
	 * Uses the detached window as the dialog owner when the chart has one, and otherwise the frame
	 * holding the chart.
	 */
	public final String promptNote(String s) {
		Frame frame;
		if (controller.frame.detachedFrame == null)
			frame = Utils.getParentFrame(controller.frame);
		else
			frame = controller.frame.detachedFrame;
		TextInputDialog textinputdialog = new TextInputDialog(frame,
				"Enter Text Note", "Note:", 50);
		textinputdialog.input.setText(s);
		textinputdialog.show();
		// Cancelling gives null, so callers can tell it from an empty note the user confirmed.
		if (textinputdialog.confirmed)
			return textinputdialog.getText();
		else
			return null;
	}

	public final void showNote(String s) {
		controller.chart.setNote(s);
	}

	public final void invalidateViews() {
		invalidateView(new StudyDataView(dateAxis, study));
		ChartAxis chartpane;
		for (Enumeration enumeration = studyViews.keys(); enumeration
				.hasMoreElements(); invalidateView(new StudyDataView(dateAxis,
				chartpane)))
			chartpane = (ChartAxis) studyViews.get(enumeration
					.nextElement());

	}

	/**
	 * Copy commands carry their target after "COPY_": substring(5) turns "COPY_HIGH" into "HIGH".
	 * Those commands are only added for TrendlineTool items, which the cast below relies on.
	 */
	public final void actionPerformed(ActionEvent actionevent) {
		if (actionevent.getActionCommand().startsWith("COPY_")) {
			String s = actionevent.getActionCommand().substring(5);
			TrendlineTool trendlinetool = (TrendlineTool) selectedItem;
			// Price targets read the current quote, passing field index 1 for high, 2 for low, 3
			// for close and 4 for volume, the last drawn on the volume study.
			if (s.equals("HIGH")) {
				addCopiedValue(trendlinetool,
						new StudyDataView(dateAxis, study), controller
								.getCurrentQuote(), 1);
			} else if (s.equals("LOW")) {
				addCopiedValue(trendlinetool,
						new StudyDataView(dateAxis, study), controller
								.getCurrentQuote(), 2);
			} else if (s.equals("CLOSE")) {
				addCopiedValue(trendlinetool,
						new StudyDataView(dateAxis, study), controller
								.getCurrentQuote(), 3);
			} else if (s.equals("VOLUME")) {
				addCopiedValue(trendlinetool, new StudyDataView(dateAxis,
						volumeStudy), controller.getCurrentQuote(), 4);
			} else {

				// Any other target is taken as a lower study series name or "ALL"; values come
				// from field 0 of that view's own series.
				for (Enumeration enumeration = studyViews.elements(); enumeration
						.hasMoreElements();) {
					ChartAxis chartpane = (ChartAxis) enumeration
							.nextElement();
					if (chartpane.series != null
							&& (chartpane.series.getName().equals(s) || s
									.equals("ALL"))) {
						addCopiedValue(trendlinetool, new StudyDataView(
								dateAxis, chartpane), chartpane.series.series,
								0);
						// "ALL" copies to every study view; otherwise stop at the first match
						if (!s.equals("ALL")) {
							// A single named match runs the base handler here and returns, so it
							// is not run again below.
							super.actionPerformed(actionevent);
							return;
						}
					}
				}

			}
		} else if (actionevent.getActionCommand().equals("EDIT_STUDY")) {
			AbstractLabeledItem abstractlabeleditem = (AbstractLabeledItem) selectedItem;
			controller.getStudyEditor().selectStudy(
					abstractlabeleditem.getStudyLabel());
			controller.getStudyEditor().show();
		}
		super.actionPerformed(actionevent);
	}

	/**
	 * Builds a copy of the trendline on another scale by reading field i of pricereader at both of
	 * its end dates. Double.MIN_VALUE marks a date that was not found; a new line is added only
	 * when both ends were found, and nothing is added when pricereader is null. The copy keeps the
	 * original style and is named after the target view through getViewName.
	 */
	private final void addCopiedValue(TrendlineTool trendlinetool,
			ChartScale chartscale, PriceReader pricereader, int i) {
		Date date = trendlinetool.getRange().getStart().getDate();
		Date date2 = trendlinetool.getRange().getEnd().getDate();
		double d = Double.MIN_VALUE;
		double d1 = Double.MIN_VALUE;
		if (pricereader != null) {
			int j = pricereader.indexOfDate(date);
			if (j != -1)
				d = pricereader.getDouble(j, i);
			j = pricereader.indexOfDate(date2);
			if (j != -1)
				d1 = pricereader.getDouble(j, i);
		}
		if (d != Double.MIN_VALUE && d1 != Double.MIN_VALUE) {
			ChartShape chartshape = new TrendlineTool(
					getViewName(chartscale), trendlinetool.getStyle(),
					new ChartPoint(date, d), new ChartPoint(date2, d1), false,
					factory.getOwner());
			chartshape.setScale(chartscale);
			chartshape.setStyle(trendlinetool.getStyle());
			addShape(chartshape);
		}
	}

	/**
	 * The base items are added first. For an interactive trendline the "Copy To" submenu first
	 * gets the four price buttons; the first lower view with a series clears them and each such
	 * view adds its own button. With more than one such view the submenu is cleared again and
	 * keeps one "COPY_ALL" button. Example: no series leaves four price buttons, one series leaves
	 * one button for it, three series leave only "All Lower Study Views".
	 */
	public final void addMenuItems(DrawingObject drawingobject) {
		super.addMenuItems(drawingobject);
		if (drawingobject instanceof TrendlineTool) {
			if (((TrendlineTool) drawingobject).isInteractive()) {
				ActionPanel actionpanel = menu.getSubmenu("Copy To");
				int i = 0;
				actionpanel.addButton("Close Price", "COPY_CLOSE", this);
				actionpanel.addButton("High Price", "COPY_HIGH", this);
				actionpanel.addButton("Low Price", "COPY_LOW", this);
				actionpanel.addButton("Volume", "COPY_VOLUME", this);
				Enumeration enumeration = studyViews.elements();
				while (enumeration.hasMoreElements()) {
					ChartAxis chartpane = (ChartAxis) enumeration
							.nextElement();
					if (chartpane.series != null) {
						if (i == 0)
							actionpanel.clear();
						actionpanel.addButton(chartpane.series.toString(),
								(new StringBuffer("COPY_")).append(
										chartpane.series.getName()).toString(),
								this);
						i++;
					}
				}
				if (i > 1) {
					actionpanel.clear();
					actionpanel.addButton("All Lower Study Views", "COPY_ALL",
							this);
				}
			}
		} else if (drawingobject instanceof AbstractLabeledItem)
			menu.addButton("Edit Study...", "EDIT_STUDY", this);
	}

	/**
	 * Reverse lookup of studyViews by reference: gives the key whose ChartAxis is the scale's
	 * study, or null when no key maps to that instance. The scale must be a StudyDataView.
	 */
	public final String getViewName(ChartScale chartscale) {
		ChartAxis chartpane = ((StudyDataView) chartscale).study;
		String s;
		for (Enumeration enumeration = studyViews.keys(); enumeration
				.hasMoreElements();)
			if (studyViews.get(s = (String) enumeration.nextElement()) == chartpane)
				return s;

		return null;
	}

}
