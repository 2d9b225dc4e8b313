package unnamed;

/**
 * A straight line y = slope * x + intercept, as fitted by Indicators.fitLine.
 */
public class LinearFit {
    public double slope;
    public double intercept;
}
