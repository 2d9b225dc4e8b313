/*
 * Lets the user choose a chart's start and end dates with two DatePickers and hands the range to
 * the chart controller. The constructor seeds the pickers from the controller's stored dates,
 * falling back to the loaded data or today. adjustDates keeps the start no later than the end
 * whenever either picker changes, and apply stores the range and reloads the chart.
 */
package unnamed;

import java.awt.Label;
import java.util.Date;

public class DateRangePanel extends ViewHolder
{
  public static int minYear = 1959;
  public static int maxYear = 2029;
  public DatePicker startPicker;
  public DatePicker endPicker;

  public DateRangePanel(ChartController chartController)
  {
    super(chartController);

    Date endDate = chartController.getEndDate();
    // Without a stored end date, the range ends at today as normalised by DateUtil.toDayStart.
    if (endDate == null)
      endDate = DateUtil.toDayStart(new Date());
    Date startDate = chartController.getStartDate();
    if (startDate == null)
    {
      // The date of the first bar loaded, when the chart holds any.
      HistoricalSeries series = chartController.getCurrentQuote();
      if ((series != null) && (series.getCount() > 0))
        startDate = series.getBar(series.getFirstIndex()).time;
      // With no bars, or a first bar after the end date, the range collapses to the single end
      // date.
      if ((startDate == null) || (startDate.after(endDate)))
        startDate = endDate;
    }
    this.startPicker = new DatePicker(this, "Start Date: ", startDate, true);
    this.endPicker = new DatePicker(this, "End Date: ", endDate, false);

    add("West", this.startPicker);
    add("East", this.endPicker);
    add("Center", new Label(" "));
  }

  /**
   * If the start picker moved past the end, the end takes the start's value. If the end moved
   * before the start, the start is set to today when the end lies after today, and otherwise to
   * the end itself.
   */
  public final void adjustDates(DatePicker picker)
  {
    if (picker == this.startPicker)
    {
      if (this.startPicker.date.after(this.endPicker.date))
      {
        this.endPicker.value = this.startPicker.value;
        this.endPicker.refresh();
      }
    }
    else if (this.endPicker.date.before(this.startPicker.date))
    {
      Date today = DateUtil.toDayStart(new Date());
      if (this.endPicker.value.after(today))
        this.startPicker.value.setTime(today.getTime());
      else
        this.startPicker.value.setTime(this.endPicker.value.getTime());
      this.startPicker.refresh();
    }
  }

  /**
   * WizardDialog's OK: stores the range, selects the custom period and reloads the chart for it.
   */
  public final void apply()
  {
    this.controller.setDateRange(this.startPicker.date, this.endPicker.date);
    this.controller.frame.selectPeriodByCode("custom", false);
    // Before the first chart there is nothing to reload.
    if (!DateUtil.isEmpty(this.controller.getSymbol()))
      this.controller.quoteCache.loadChart(this.controller.frame.resolveSymbol(this.controller.getSymbol()), this.controller.frame.buildDurationParams());
  }
}
