package sc.com.househire;

public final class BuildConfig {
    /** The package the app runs under. */
    public static final String APPLICATION_ID = "sc.com.househire";
}
