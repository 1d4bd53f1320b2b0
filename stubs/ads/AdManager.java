/*
 * Stand-in for the ad service: the app asks it to show an ad; it shows none.
 */
package ads;

public class AdManager {
    /** Shows the interstitial of the given slot; the stand-in shows nothing. */
    public static void show(int slot) {
    }
}
