/*
 * Unit checks of the Indicators arithmetic: each test feeds small price arrays with hand-checkable
 * answers into a static method and compares within E. Most methods take an end index and a period,
 * so their window reaches back from that index, clipped at the start. fitLine's result is checked
 * directly and is also used to recompute standardError.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The study arithmetic that the chart's indicators are computed with. */
public class IndicatorsTest {
    private static final double E = 1e-9;

    @Test
    public void movingAveragesClipAtTheStartAndRollForward() {
        double[] p = {2, 4, 6, 8, 10};
        // At index 1 only two prices exist, so the window clips to (2 + 4) / 2 = 3.
        assertEquals(3.0, Indicators.simpleMovingAverage(p, 1, 3), E);
        assertEquals(6.0, Indicators.simpleMovingAverage(p, 3, 3), E);
        double old = Indicators.simpleMovingAverage(p, 3, 3);
        // Rolling the index-3 average forward one bar must equal a fresh average of 6, 8 and 10,
        // which is 8.
        assertEquals(Indicators.simpleMovingAverage(p, 4, 3), Indicators.updateMovingAverage(p, old, 4, 3), E);
        // The newest price weighs most: (10*3 + 8*2 + 6) / 6.
        assertEquals(52.0 / 6, Indicators.linearWeightedAverage(p, 4, 3), E);
        // With period 9 the new value 10 weighs 0.2 and the previous 5 the remaining 0.8.
        assertEquals(0.2 * 10 + 0.8 * 5, Indicators.emaStep(10, 5, 9), E);
    }

    @Test
    public void lineFitSkipsZeroPricesAndNeedsTwoPoints() {
        LinearFit fit = Indicators.fitLine(new double[] {1, 3, 0, 7, 9});
        // The zero at x = 2 is dropped, and the points (0,1), (1,3), (3,7), (4,9) lie exactly on 1
        // + 2x.
        assertEquals(2.0, fit.slope, E);
        assertEquals(1.0, fit.intercept, E);
        // Once the zero is dropped, one point is left, too few for a line.
        assertNull(Indicators.fitLine(new double[] {0, 5}));
    }

    @Test
    public void standardErrorIsTheResidualDeviationOfTheFit() {
        double[] p = {1, 3, 2, 5, 4};
        LinearFit fit = Indicators.fitLine(p);
        double sse = 0;
        for (int x = 0; x < p.length; x++) {
            double r = p[x] - (fit.intercept + fit.slope * x);
            sse += r * r;
        }
        // The squared residuals are divided by n - 2 because the line used two fitted values.
        assertEquals(Math.sqrt(sse / (p.length - 2)), Indicators.standardError(p), E);
    }

    @Test
    public void deviationAndCorrelation() {
        double[] p = {2, 4, 4, 4, 5, 5, 7, 9};
        // The mean is 5 and the squared deviations sum to 32; 32 / 8 = 4, whose root is 2.
        assertEquals(2.0, Indicators.standardDeviation(p, 7, 8), E);
        double[] up = {1, 2, 3, 4};
        double[] down = {8, 6, 4, 2};
        assertEquals(1.0, Indicators.correlation(up, up, 3, 4), E);
        assertEquals(-1.0, Indicators.correlation(up, down, 3, 4), E);
        assertEquals(1.0, Indicators.rSquared(down, 3, 4), E);
    }

    @Test
    public void momentumOscillatorRunsFromMinus100To100() {
        double[] osc = Indicators.momentumOscillator(new double[] {1, 2, 3, 2, 2, 2}, 2);
        assertEquals(0.0, osc[1], E);
        assertEquals(100.0, osc[2], E);
        assertEquals(0.0, osc[3], E);
        assertEquals(-100.0, osc[4], E);
        assertEquals(Double.MIN_VALUE, osc[5], 0);
        // From 100 two bars back to 110 is a change of 10 / 100, that is 10 percent.
        assertEquals(10.0, Indicators.percentChange(new double[] {100, 105, 110}, 2, 2), E);
    }
}
