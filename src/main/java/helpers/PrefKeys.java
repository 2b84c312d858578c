package helpers;

/**
 * Keys of the rating prompt's counters in the preference store.
 */
public class PrefKeys {

    public static final String LAUNCH_COUNT = "launch_count";
    public static final String RATED = "rated";
}
