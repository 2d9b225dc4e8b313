package unnamed;

/**
 * The span a series covers: the times of its first and last bars and its lowest and highest
 * values. The series keeps it up to date as bars are set.
 */
public class SpanRange {
    public long minTime;
    public long maxTime;
    public double minValue;
    public double maxValue;
}
