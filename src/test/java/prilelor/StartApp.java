package prilelor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilelor.dadyso.MainActivity;
import prilelor.dadyso.R;

/**
 * The start command (README: mvn -q test -Dtest=StartApp): starts the API stand-in, points the
 * app at it, runs MainActivity under Robolectric, the app's host here, and prints what the first
 * screen shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Host.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("the Home screen", () -> activity.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Bottom bar: " + texts(activity.findViewById(R.id.space)));
        System.out.println("Banners: " + texts(activity.findViewById(R.id.viewPager_home)));
        for (int section : new int[]{R.id.ll_trending, R.id.ll_recent, R.id.ll_artist, R.id.ll_albums}) {
            View view = activity.findViewById(section);
            if (view.getVisibility() == View.VISIBLE) System.out.println(texts(view));
        }
    }

    /** The texts a view shows, in order, separated by " | ". */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) texts.append(texts.length() > 0 ? " | " : "").append(text);
            }
        }
        return texts.toString();
    }
}
