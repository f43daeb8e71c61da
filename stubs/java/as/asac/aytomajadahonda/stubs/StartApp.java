package as.asac.aytomajadahonda.stubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import as.asac.aytomajadahonda.MainActivity;
import as.asac.aytomajadahonda.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README): Robolectric plays the phone, the web-services stand-in plays the
 * council's server. It launches MainActivity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Phone.start().get();
        System.out.println(activity.getTitle() + " (web services: " + WebServicesStandIn.start() + ")");
        print(activity.findViewById(R.id.main_container), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String shows = view instanceof TextView ? ": " + ((TextView) view).getText()
                    : view instanceof ImageView && ((ImageView) view).getDrawable() != null ? ": image" : "";
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + shows);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
