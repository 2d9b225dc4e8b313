package unnamed;

/**
 * One entry of the daily frequency choice: its padded label, the frequency number sent to the
 * server (0 to 4 for D, W, M, Q and Y) and its style code.
 */
public class FrequencyOption {
    public String label;
    public int frequency;
    public String code;

    public FrequencyOption(String label, int frequency, String code) {
        this.label = label;
        this.frequency = frequency;
        this.code = code;
    }
}
