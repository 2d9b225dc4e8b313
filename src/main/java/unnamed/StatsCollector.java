package unnamed;

/**
 * Running count, total, minimum and maximum of recorded samples. Readers lock the collector to
 * read the fields together.
 */
public class StatsCollector {
    public String name;
    public int sampleCount = 0;
    public double total = 0;
    public double minValue = 0;
    public double maxValue = 0;

    public StatsCollector(String name) {
        this.name = name;
    }

    /**
     * Adds one sample. The first sample after a reset sets both the minimum and the maximum.
     */
    public final synchronized void record(double value) {
        if (sampleCount == 0 || value < minValue) minValue = value;
        if (sampleCount == 0 || value > maxValue) maxValue = value;
        total += value;
        sampleCount++;
    }

    /**
     * Forgets all samples.
     */
    public final synchronized void reset() {
        sampleCount = 0;
        total = 0;
        minValue = 0;
        maxValue = 0;
    }
}
