/*
 * Paints a one-line information strip onto the chart's shared offscreen buffer. For the selected
 * bar it shows date, open/high/low/close, range, note and query, and it writes volume and
 * indicator values into label boxes at the plot's right edge. Callers store state through
 * setSelection, setMessage and setRecord, then call drawInfo, which chooses what to show: the
 * message if one is set, then a bar, then a plain date. drawPair lays out name/value pairs left to
 * right by advancing cursorX, which drawInfo resets to 2 on each pass.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Rectangle;
import java.util.Date;

public class InfoCanvas extends Canvas {
  /**
   * Shown as the "Q:" pair; when null, drawPair skips that pair entirely.
   */
  public String query;

  /**
   * When non-null, this text is the only thing drawn in the strip, with an empty label.
   */
  private String message;
  private Date date;
  /**
   * Bar index into chart.priceData; -1 means no bar is selected, so drawInfo falls back to the
   * date field.
   */
  private int index;
  /**
   * When non-null, the strip shows a span from the selected bar's time to this bar's time instead
   * of prices.
   */
  private PriceBar2 record;
  private String note;
  /**
   * Horizontal pen position shared by successive drawPair calls.
   */
  private int cursorX;

  private final ChartPanel2 chart;

  public InfoCanvas(ChartPanel2 chart) {
    this.chart = chart;
  }

  public final void drawInfo() {
    PriceBar2 bar;
    int ind, x, y, year, dayOfMonth;

    final ChartController controller = ChartPanel2.getController(chart);

    // Nothing is drawn until the adapter has started and an offscreen buffer exists, nor after
    // the chart's controller was disposed (a repaint still pending at destroy).
    if (controller.app == null || !controller.app.adapter.started || ChartPanel2.offscreenGraphics(chart) == null) return;

    if (ChartPanel2.offscreenGraphics(chart) == null) return;

    ChartPanel2.offscreenGraphics(chart).setColor(Colors.background);
    ChartPanel2.offscreenGraphics(chart).setFont(Fonts.normalFont);
    // Clears the strip inset by one pixel on every side so the area's border is left intact.
    ChartPanel2.offscreenGraphics(chart).fillRect(chart.plotArea.left+1, chart.infoArea.top+1, chart.plotArea.width-2, chart.infoArea.height-2);

    cursorX = 2;

    if (message != null) {
      drawPair("", message);
    } else {
      if (chart.showVolume) {
        ChartPanel2.offscreenGraphics(chart).setColor(Colors.background);
        // Blanks the volume label box; new volume text is written only when a bar is selected and
        // no record is set, so otherwise the box stays empty.
        ChartPanel2.offscreenGraphics(chart).fillRect(chart.plotArea.right-chart.priceLabelArea.width-1, chart.priceLabelArea.top+1, chart.priceLabelArea.width, chart.priceLabelArea.height-2);
      }

      if (chart.showIndicators && ChartPanel2.getController(chart).app != null) {
        for (ind=0; ind<ChartPanel2.indicators(chart).size(); ind++) {
          Indicator indicator = (Indicator)ChartPanel2.indicators(chart).elementAt(ind);
          if (indicator.visible && indicator.labelArea != null) {
            x = chart.plotArea.right - indicator.labelArea.width - 10;
            y = indicator.labelArea.baseline - 3;
            ChartPanel2.offscreenGraphics(chart).setColor(Colors.background);
            // Clears each visible indicator's label box so a stale value disappears when no new
            // one is drawn below.
            ChartPanel2.offscreenGraphics(chart).fillRect(chart.plotArea.right-indicator.labelArea.width-1, indicator.labelArea.top+1, indicator.labelArea.width, indicator.labelArea.height-2);
          }
        }
      }

      if (index != -1 && chart.priceData != null) {
        bar = chart.priceData.getBar(index);

        year = bar.time.getYear();
        int month = bar.time.getMonth();
        dayOfMonth = bar.time.getDate();
        Date day = new Date(year, month, dayOfMonth);

        // Milliseconds past midnight; for a bar at 14:30 this is 52,200,000, so the time is
        // appended, while a bar stamped at midnight shows its date only.
        long timeOfDay = bar.time.getTime() - day.getTime();

        if (record == null) {
          String value = DateUtil.formatDate(month, dayOfMonth, year);

          if (timeOfDay != 0)
            value += " " + DateUtil.formatTime(bar.time, ":");

          drawPair("D:", value);
          drawPair("O:", Fonts.priceFormat.format(bar.open));
          drawPair("H:", Fonts.priceFormat.format(bar.high));
          drawPair("L:", Fonts.priceFormat.format(bar.low));
          drawPair("C:", Fonts.priceFormat.format(bar.close));
          // Range of the bar; for example, a high of 105.5 and a low of 102 give 3.5.
          drawPair("R:", Fonts.priceFormat.format(bar.high - bar.low));

          if (note != null)
            drawPair("Y:", note);

          drawPair("Q:", query);

          value = DateUtil.formatVolume(bar.volume);
          // Turnover is added in parentheses only for markets that have it.
          if (Flags.hasTurnover(chart.priceData.market))
            value += " (" + DateUtil.formatVolume(bar.turnover) + ")";

          if (chart.showVolume) {
            // The box is sized to the text plus 10 px, and x is set to right minus that width, so
            // the text ends 10 px before the plot's right edge.
            chart.priceLabelArea.width = ChartPanel2.fontMetrics(chart).stringWidth(value) + 10;
            x = chart.plotArea.right - chart.priceLabelArea.width;
            y = chart.priceLabelArea.baseline - 3;
            ChartPanel2.offscreenGraphics(chart).setColor(Colors.text);
            ChartPanel2.offscreenGraphics(chart).drawString(value, x, y);
          }

          if (chart.showIndicators && ChartPanel2.getController(chart).app != null) {
            for (ind=0; ind<ChartPanel2.indicators(chart).size(); ind++) {
              Indicator indicator = (Indicator)ChartPanel2.indicators(chart).elementAt(ind);

              if (indicator.visible) {
                try {
                  ChartPanel2.offscreenGraphics(chart).setColor(indicator.getColor(0));
                  // hideValues hides the values of all indicators.
                  if (!chart.hideValues) {
                    value = null;

                    TimeSeries series = indicator.series;
                    if (series != null) {
                      // y is reused here as an index into the series; it is -1 when the series has
                      // no point at this bar's time.
                      y = series.indexOfDate(bar.time);

                      if (y != -1 && series.getCount() > 0) {
                        double yvalue = series.getDouble(y, 0);
                        value = indicator.formatValue(yvalue);
                      }
                    }

                    // comparison overlay shows the compared bar's OHLC instead
                    if (indicator.kind == null && indicator.source != null) {
                      y = indicator.source.indexOfDate(bar.time);

                      if (y != -1) {
                        // The casts to int truncate, so an open of 101.9 shows as 101; this text
                        // replaces any series value found above.
                        PriceBar2 compare = indicator.source.getBar(y);
                        if (compare != null) {
                          value = "";
                          value += "O:";
                          value += (int)compare.open;
                          value += " H:";
                          value += (int)compare.high;
                          value += " L:";
                          value += (int)compare.low;
                          value += " C:";
                          value += (int)compare.close;
                        }
                      }
                    }

                    if (value != null) {
                      indicator.labelArea.width = ChartPanel2.fontMetrics(chart).stringWidth(value) + 10;
                      x = chart.plotArea.right - indicator.labelArea.width;
                      y = indicator.labelArea.baseline - 3;
                      ChartPanel2.offscreenGraphics(chart).setColor(Colors.text);
                      ChartPanel2.offscreenGraphics(chart).drawString(value, x, y);
                    }
                  }

                } catch (Exception error) {
                  // A failing indicator is logged with its position in the list, and the loop goes
                  // on to the next indicator.
                  Log.error("CC.32: " + ind + " " + indicator, error);
                }
              }
            }
          }
        } else {
          String value = DateUtil.formatDate(bar.time);

          if (timeOfDay != 0)
            value += " " + DateUtil.formatTimeOfDay(bar.time);

          String start = value;

          value = DateUtil.formatDate(record.time);

          // timeOfDay comes from the selected bar, so the record's time is shown only when the
          // selected bar has a time of day.
          if (timeOfDay != 0)
            value += " " + DateUtil.formatTimeOfDay(record.time);

          String stop = value;

          drawPair("Date:", start);
          // Drawn with an empty value, so the cursor moves past the word plus 3 px and then 5 px
          // more.
          drawPair("to", "");
          drawPair("Date:", stop);
        }
      } else {

        if (chart.priceData != null) {
          if (date != null) {
            // No bar index applies here, so the stored date is formatted directly, with its time
            // only when it is not midnight.
            Date day = DateUtil.startOfDay(date);
            long timeOfDay = date.getTime() - day.getTime();

            String value = DateUtil.formatDate(day);

            if (timeOfDay != 0) value += " " + DateUtil.formatTime(date, ":");

            drawPair("D:", value);
          }

          if (note != null) {
            drawPair("Y:", note);
          }
        }
      }
    }
  }
  /**
   * Draws a bold name and then a normal-weight value on a baseline 3 px above the strip's bottom,
   * clipped to the strip. The name is measured with fontMetrics and the value with labelMetrics.
   * Exceptions are swallowed, and the previous clip is restored afterwards in either case.
   */
  private final void drawPair(String name, String value) {
    if (name == null || value == null) return;

    int y = chart.infoArea.bottom - 3;
    Rectangle saveClip = ChartPanel2.offscreenGraphics(chart).getClipBounds();

    try {
      ChartPanel2.offscreenGraphics(chart).setClip(chart.plotArea.left, chart.infoArea.top, chart.plotArea.width, Math.abs(chart.infoArea.bottom-chart.infoArea.top));

      ChartPanel2.offscreenGraphics(chart).setColor(Colors.text);

      ChartPanel2.offscreenGraphics(chart).setFont(Fonts.boldFont);
      ChartPanel2.offscreenGraphics(chart).drawString(name, cursorX, y);
      // The value starts 3 px after the name, and the next pair starts 5 px after the value; a 12
      // px name at cursorX 2 puts its value at 17.
      cursorX += ChartPanel2.fontMetrics(chart).stringWidth(name) + 3;

      ChartPanel2.offscreenGraphics(chart).setFont(Fonts.normalFont);
      ChartPanel2.offscreenGraphics(chart).drawString(value, cursorX, y);
      cursorX += ChartPanel2.labelMetrics(chart).stringWidth(value) + 5;
    }

    catch (Exception e) {}

    ChartPanel2.offscreenGraphics(chart).setClip(saveClip);

  }
  /**
   * Only stores the selection; the strip changes on the next drawInfo call.
   */
  public final void setSelection(Date date, int index, String note) {
    this.index = index;
    this.date = date;
    this.note = note;
  }
  /**
   * Static setter that returns the value it stored, so a call can be used inside an expression.
   */
  public static final String setMessage(InfoCanvas canvas, String m) {
    canvas.message = m;
    return m;
  }
  /**
   * Like setMessage, it stores the value and returns it; passing null brings back the price view
   * on the next draw.
   */
  public static final PriceBar2 setRecord(InfoCanvas canvas, PriceBar2 r) {
    canvas.record = r;
    return r;
  }
}
