/*
 * Callback with a no-argument onEmpty hook and an onResult carrying status strings plus Artist2
 * items.
 */
package prilelor.callback;

import prilelor.items.Artist2;

import java.util.ArrayList;

public interface AlbumCallback {
    void onEmpty();

    void onResult(String success, String auth, String message, ArrayList<Artist2> results);
}
