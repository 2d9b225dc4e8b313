package unnamed;

import java.awt.Color;
import java.util.Vector;

/**
 * Value axis of a chart panel; converts between values and panel coordinates.
 **/
public class ChartAxis implements Fonts
{
    public boolean visible = false;
    public int labelStyle;
    public int xPos, yPos;
    public int labelWidth, labelHeight;
    public int topOffset, bottomOffset;
    public int pixelLength;
    public double minValue, maxValue, valueRange, percentOffset, scaleFactor, valueSpan, percentBase;
    public boolean logScale, percentScale, inverted;
    public boolean gridVisible;
    public boolean labelsVisible;

    // reference to the panel which contains this axis
    private ChartPanel2 chart;

    // indicator that this axis represents, if any
    public Indicator series;

    // hit regions of the items drawn against this axis, which the drawing layer picks from
    public Vector points;

    public int markerIndex = 0;

    // position in the chart's color cycle
    public int colorIndex = 0;

    // the constructor stores the chart panel that this axis belongs to
	public ChartAxis(ChartPanel2 parent) {
		this.chart = parent;
	}

    // convert a percentage to a panel coordinate
    public final double percentToY(double percent) {
        // Y grows downward. percentOffset maps to the bottom pixel and percentOffset + valueSpan
        // maps near the top: with topOffset 10, pixelLength 200 and nothing reserved, the bottom
        // is 209 and the top is 11.
        return topOffset + pixelLength - 1 - (plotHeight() - 2) * ( percent - percentOffset) / valueSpan;
    }

	public final int percentToPixel(double percent) {
        return (int)(percentToY(percent));
	}

    // convert a value within the given range to a panel coordinate
    public final double rangeToY(double value, double min, double max) {
        return topOffset + pixelLength - 1 - (plotHeight() - 2) * ( value - min) / (max - min);
    }

    public final int rangeToPixel(double value, double min, double max) {
        return (int)(rangeToY(value, min, max));
    }

    // convert a value to a panel coordinate, honoring percent and log scales
    public final double valueToY(double value) {
        // Percent scale plots the change from percentBase; for example, base 50 and value 55 give
        // 10%. On a log scale, negative values are drawn at minValue.
        if(percentScale)
            return (percentToY(100.0 * ( value/percentBase - 1.0)));
        else
			if(logScale && minValue >= 0)
                return (topOffset + pixelLength - 1 - (plotHeight() - 2) * (Math.log(value < 0? minValue:value) - Math.log(minValue)) / (Math.log(maxValue) - Math.log(minValue)));
            else
                return (topOffset + pixelLength - 1 - (plotHeight() - 2) * (value - minValue) / valueRange);
    }

	public final int valueToPixel(double value) {
		return (int)(valueToY(value));
	}

	// convert a panel coordinate back to a value
    public final double yToValue(double y) {
        if(percentScale)
			return (percentBase * (1.0 + (percentOffset + (topOffset + pixelLength - y) * valueSpan / plotHeight()) / 100.0));
		else
			if(logScale && minValue >= 0)
                return (Math.pow(Math.E, Math.log(minValue) + (topOffset + pixelLength - y) / plotHeight() * (Math.log(maxValue) - Math.log(minValue))));
            else
                return (minValue + (topOffset + pixelLength - y) * valueRange / plotHeight());
	}

	public final double pixelToValue(int xOrY) {
		return (yToValue(xOrY));
	}

    // usable height of the axis, less the space reserved on the primary axis when requested
    public final int plotHeight() {
        // Reserves 30 pixels only on the primary axis, and only when the chart asks for it.
        return pixelLength - (chart.reserveSpace && this == chart.mainPane? 30: 0);
    }

    // cycles through the chart's colors, skipping the skip color on the secondary axis
    public final Color nextColor() {
        // Wraps back to the first color after the last one. On the secondary axis, skipColor is
        // skipped by taking the next color.
        Color color = chart.colors[colorIndex ++];
        if(colorIndex >= chart.colors.length)
            colorIndex = 0;
        if(this == chart.secondaryAxis && color.equals(Colors.skipColor))
			return (nextColor());
		else
			return (color);
    }

    // formats a value for display on this axis
    public final String formatValue(double value) {
        if(series != null) {
            if(series.series != null) {
                TimeSeries ts = series.series;
                // Values at or below -1e300 count as missing and format as null, as does an
                // indicator axis without a time series. Scale index 0 formats the value as is.
                // Indexes 1 to 3 scale it and format it as a whole number, and indexes above 3
                // format the value as is plus a suffix.
                if(value > -1e300) {
                    String result = ts.scaleIndex == 0? DateUtil.formatDouble(value): DateUtil.formatLong((long)(value * DateUtil.scales[ts.scaleIndex]));
                    if(ts.scaleIndex > 3)
                        result = new StringBuffer().append(DateUtil.formatDouble(value)).append(DateUtil.suffixes[ts.scaleIndex]).toString();
                    return (result);
                }
            }
            return null;
        }
        // The primary axis uses the chart's price format when precision is in range, and the
        // default format otherwise.
        if(chart.mainPane == this && chart.priceData != null)
			if(chart.priceData.precision < 0 || chart.priceData.precision >= priceFormats.length)
				return defaultFormat.format(value);
			else
                return priceFormats[chart.priceData.precision].format(value);
        return defaultFormat.format(value);
    }
}
