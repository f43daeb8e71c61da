/*
 * Tests that BitmapRequest decodes an image response, copies its response headers into the
 * JSONObject it was given, and reports a body that is not an image through its error listener. Two
 * tests send a real request through RequestQueueManager to the local web-services server. The
 * third calls parseNetworkResponse directly on a hand-built response.
 */
package as.asac.aytomajadahonda.global.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import as.asac.aytomajadahonda.stubs.Phone;
import as.asac.aytomajadahonda.stubs.WebServicesStandIn;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

// Real decoding: only then is a body that is not an image refused.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class BitmapRequestTest {

    /**
     * A one-element array lets the success and error lambdas both write the single outcome. queue
     * waits until one of them has.
     */
    final Object[] answer = new Object[1];
    final JSONObject headers = new JSONObject();

    private BitmapRequest request(String url) {
        return new BitmapRequest(url, bitmap -> answer[0] = bitmap, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.ARGB_8888, error -> answer[0] = error, headers);
    }

    /**
     * The path is appended to the local server's address. The call returns once either listener
     * has filled answer[0].
     */
    private void queue(String path) throws Exception {
        RequestQueueManager.getInstance(RuntimeEnvironment.getApplication())
                .addToRequestQueue(request(WebServicesStandIn.start() + path));
        Phone.waitFor(() -> answer[0] != null);
    }

    @Test
    public void handsBackTheImageAndItsHeaders() throws Exception {
        queue("/documents/36614/1/evento.png");
        // The bitmap comes back at the image's own width, 96.
        assertEquals(96, ((Bitmap) answer[0]).getWidth());
        assertEquals("image/png", headers.getString("Content-type"));
    }

    @Test
    public void aBodyThatIsNotAnImageEndsInTheErrorListener() throws Exception {
        // This path answers with JSON, so decoding fails and the error listener receives a
        // ParseError.
        queue("/o/asac-web-services/ws/assetVocabulary?vocabularyId=59094");
        assertTrue(answer[0] instanceof ParseError);
    }

    @Test
    public void aRepeatedHeaderBecomesAnArray() throws Exception {
        // The path is resolved against the working directory, so the test must run from the
        // project root.
        byte[] png = Files.readAllBytes(Paths.get("stubs/data/images/evento.png"));
        Response<Bitmap> response = request("http://127.0.0.1/").parseNetworkResponse(new NetworkResponse(200, png, false, 0,
                Arrays.asList(new Header("Set-Cookie", "a=1"), new Header("Set-Cookie", "b=2"))));
        assertTrue(response.isSuccess());
        // A header name seen twice is collected into a JSON array in arrival order. A single
        // header, as in the first test, stays a plain string.
        assertEquals("[\"a=1\",\"b=2\"]", headers.getJSONArray("Set-Cookie").toString());
    }
}
