/*
 * Constant holder for the analytics id, never instantiated.
 */
package es.raldalin.bicing;

/** Fixed settings of this version. */
public final class Config
{
	/** Analytics property the session reports to. */
	public static final String TRACKING_ID = "UA-00000000-2";

	private Config() {}
}
