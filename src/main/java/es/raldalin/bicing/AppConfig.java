package es.raldalin.bicing;

/**
 * The program's fixed settings.
 */
public class AppConfig {
	/** The analytics property the program reports to. */
	public static final String ANALYTICS_TRACKING_ID = "UA-00000000-2";
}
