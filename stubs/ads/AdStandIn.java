package ads;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and only counts the
 * requests.
 */
public class AdStandIn {
	public static int requests;

	public static void load() {
		requests++;
	}
}
