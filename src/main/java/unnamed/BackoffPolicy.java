/*
 * Holds a mutable delay that increase raises by a fixed step up to a ceiling, and that decrease
 * lowers by its own step down to a floor. The four presets are shared static instances, so calling
 * increase or decrease on one of them changes it for every caller. For example, DEFAULT starts at
 * 60000. Each increase adds 10000, capped at 90000, and each decrease subtracts 1000, floored at
 * 30000.
 */
package unnamed;

public class BackoffPolicy {
    public static final BackoffPolicy DEFAULT = new BackoffPolicy
        (60 * 1000, 30 * 1000, 90 * 1000, 10 * 1000, 1 * 1000);
    public static final BackoffPolicy FAST = new BackoffPolicy
        (10 * 1000, 5 * 1000, 30 * 1000, 1 * 1000, 100);
    public static final BackoffPolicy SLOW = new BackoffPolicy
        (3 * 1000, 1 * 1000, 5 * 1000, 1 * 1000, 100);
    public static final BackoffPolicy PATIENT = new BackoffPolicy
    	(5 * 1000, 5 * 1000, 60 * 1000, 5 * 1000, 1 * 1000);
    
    private int delay;
    private int minDelay;
    private int maxDelay;
    private int increaseStep;
    private int decreaseStep;

    /**
     * The starting delay is not checked against the minimum and maximum, and only increase and
     * decrease apply the caps.
     */
    public BackoffPolicy(int _delay, int _minDelay, int _maxDelay,
                         int _increaseStep, int _decreaseStep) {
        this.delay = _delay;
        this.minDelay = _minDelay;
        this.maxDelay = _maxDelay;
        this.increaseStep = _increaseStep;
        this.decreaseStep = _decreaseStep;
    }

    public final int getDelay() {
        return delay;
    }

    public final void decrease() {
        this.delay = Math.max(delay - decreaseStep, minDelay);
    }

    public final void increase() {
        this.delay = Math.min(delay + increaseStep, maxDelay);
    }
}
