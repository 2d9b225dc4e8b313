/*
 * Holds a chart series together with its index and drawing color.
 */
package unnamed;

import java.awt.Color;

class SeriesStyle {
  ChartPoint series;
  int index;
  Color color;

  SeriesStyle(ChartPoint series, int index, Color color) {
    this.series = series;
    this.index = index;
    this.color = color;
  }
}
