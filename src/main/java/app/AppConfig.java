package app;

/**
 * Build switches. This is the debug build: logging on, API over plain http.
 */
public class AppConfig {

    public static boolean debugEnabled = true;
}
