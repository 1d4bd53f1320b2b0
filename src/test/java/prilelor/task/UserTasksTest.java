/*
 * Drives the user tasks through three helpers. login runs UserLoginTask; status picks the
 * ErrorCallback task by method name; count picks UserRateTask or RateAverageTask. Each helper
 * builds the request with page 0, runs the task, waits until onResult has filled its holder and
 * returns what it got. The rating test depends on call order, because ratings stored by earlier
 * calls change the counts read afterwards.
 */
package prilelor.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.RequestBody;
import prilelor.Host;
import prilelor.callback.CountCallback;
import prilelor.callback.DetailsCallback;
import prilelor.callback.ErrorCallback;
import prilelor.utils.ApiService;
import prilelor.utils.AppState;

/**
 * The user, rating, report and action tasks against the stand-in.
 * Arguments after the page: id, user_id, search_text, search_type, name, email, password, phone,
 * rate, message.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTasksTest {
    private ApiService api;

    @Before
    public void setUp() {
        Host.start();
        api = new ApiService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginGivesTheCatalogueUserOnlyForTheRightPassword() {
        // On a wrong password the result is still "1"; the second field, auth, tells success, and
        // the user id and name come back empty.
        assertArrayEquals(new String[] {"1", "1", "1", "Test Listener"},
                login("listener@example.com", "secret"));
        assertArrayEquals(new String[] {"1", "0", "", ""}, login("listener@example.com", "wrong"));
    }

    @Test
    public void profileLoadsTheUserAndAnUnknownUserGivesStatusZero() {
        // Cleared first, so the null check below shows that a failed lookup leaves no user behind,
        // not merely that none was loaded before.
        AppState.user = null;
        // The user id is the second argument after the page; the id slot is left empty.
        assertArrayEquals(new String[] {"1", "0"}, status("user_profile", "", "9"));
        assertNull(AppState.user);
        assertArrayEquals(new String[] {"1", "1"}, status("user_profile", "", "1"));
        assertNotNull(AppState.user);
    }

    @Test
    public void aRatingIsKeptAndCountsInTheAverage() {
        // Song 16 has no ratings in the catalogue.
        assertArrayEquals(new String[] {"1", "1"}, status("song_rating", "16", "41", "", "", "", "", "", "", "4"));
        // user_rate gives back the rate this user gave, so user 41's rate of 4 is read back.
        assertEquals(4, count("user_rate", "16", "41"));
        // With one rating so far, the average equals that rating.
        assertEquals(4, count("rate_avg", "16"));
        // A second rating makes the average 4.5, given as it is.
        status("song_rating", "16", "1", "", "", "", "", "", "", "5");
        // The ratings are now 4 and 5, an average of (4 + 5) / 2 = 4.5, and the count the callback
        // hands over for it is 5.
        assertEquals(5, count("rate_avg", "16"));
        // A rate of 9, the ninth argument after the page and so the rate slot, is refused with
        // status "0".
        assertArrayEquals(new String[] {"1", "0"}, status("song_rating", "16", "41", "", "", "", "", "", "", "9"));
    }

    @Test
    public void reportsAndActionsAreTaken() {
        // "no sound" is the tenth argument after the page, the message slot.
        assertArrayEquals(new String[] {"1", "1"}, status("song_report", "3", "1", "", "", "", "", "", "", "", "no sound"));
        // The switch names no case for song_action, so it falls to ActionStatusTask.
        assertArrayEquals(new String[] {"1", "1"}, status("song_action", "11"));
    }

    private String[] login(String email, String password) {
        AtomicReference<String[]> got = new AtomicReference<>();
        new UserLoginTask(new DetailsCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message, String userId, String name) {
                // Copies result, auth, user id and name, the order the login assertions expect.
                got.set(new String[] {success, auth, userId, name});
            }
        }, api.buildRequest("user_login", 0, "", "", "", "", "", email, password)).execute();
        Host.await("login", () -> got.get() != null);
        return got.get();
    }

    /** Runs the ErrorCallback task that sends the method and returns its result and status. */
    private String[] status(String method, String... args) {
        AtomicReference<String[]> got = new AtomicReference<>();
        ErrorCallback callback = new ErrorCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message) {
                got.set(new String[] {success, auth});
            }
        };
        RequestBody request = api.buildRequest(method, 0, args);
        // The method name both goes into the request and picks the task, so a new ErrorCallback
        // method needs its own case here or it falls to ActionStatusTask.
        switch (method) {
            case "user_profile": new UserProfileTask(callback, request).execute(); break;
            case "song_rating": new RateStatusTask(callback, request).execute(); break;
            case "song_report": new ReportStatusTask(callback, request).execute(); break;
            default: new ActionStatusTask(callback, request).execute();
        }
        Host.await(method, () -> got.get() != null);
        return got.get();
    }

    /** Runs UserRateTask or RateAverageTask and returns the number it hands over. */
    private int count(String method, String... args) {
        // Boxed, so null can mean that onResult has not run yet while the wait checks it.
        AtomicReference<Integer> got = new AtomicReference<>();
        CountCallback callback = new CountCallback() {
            public void onEmpty() {
            }

            public void onResult(String success, String auth, String message, int count) {
                got.set(count);
            }
        };
        RequestBody request = api.buildRequest(method, 0, args);
        // Any method other than user_rate goes to RateAverageTask.
        if (method.equals("user_rate")) new UserRateTask(callback, request).execute();
        else new RateAverageTask(callback, request).execute();
        Host.await(method, () -> got.get() != null);
        return got.get();
    }
}
