/*
 * Fetches and decodes an image through Volley's ImageRequest, first copying every HTTP response
 * header into a JSONObject supplied by the caller, who can read the headers once the request
 * finishes.
 */
package as.asac.aytomajadahonda.global.Request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONObject;

public class BitmapRequest extends ImageRequest {

    public JSONObject HTTP_Response_Headers;

    public BitmapRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener, JSONObject responseHeaders) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        this.HTTP_Response_Headers = responseHeaders;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {

        try {
            // JSONObject.accumulate collects a repeated header name into a JSON array of its
            // values rather than overwriting. Headers are copied before decoding, so they are kept
            // even when decoding fails.
            for (Header header : response.allHeaders){
                HTTP_Response_Headers.accumulate(header.getName(), header.getValue());
            }
            return super.parseNetworkResponse(response);
        } catch (Exception e){
            return Response.error(new ParseError(e));
        }
    }
}
