package as.asac.aytomajadahonda.global.Request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue, made on the application context so that it outlives the
 * fragment or activity that first asks for it.
 */
public class RequestQueueManager {

    private static RequestQueueManager instance;
    private final RequestQueue request_queue;

    private RequestQueueManager(Context context) {
        request_queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two first calls cannot each make a queue; only the first caller's context is
     * used, and later ones are ignored.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request_queue.add(request);
    }
}
