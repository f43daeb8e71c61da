/*
 * Shows news in a list that loads page by page as the user scrolls. onCreateView links the
 * RecyclerView to an adapter built over news_json_array and requests the first page. A scroll
 * listener requests the next page once the last item comes into view. loadNews, its Volley
 * callbacks and the scroll listener share three pieces of state: current_page, advanced before
 * each request; loading, true while a request is in flight; and last_page, set once a reply comes
 * back shorter than a full page. Each page is appended after the earlier ones, never replacing
 * them.
 */
package as.asac.aytomajadahonda.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import as.asac.aytomajadahonda.R;
import as.asac.aytomajadahonda.global.Request.RequestQueueManager;
import as.asac.aytomajadahonda.global.params;
import as.asac.aytomajadahonda.rv_adapters.RecyclerViewNewsAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment{
    RecyclerView recycler_view;
    RecyclerViewNewsAdapter rv_adapter;
    JSONArray news_json_array = new JSONArray();
    /**
     * Starts at -1 because loadNews pre-increments it, so the first request asks for page 0, then
     * 1, 2 and so on. It advances when the request is built, so after a failure the next attempt
     * asks for the following page number.
     */
    int current_page = -1;
    /**
     * Page size sent with each request, and also the threshold used to detect the last page.
     */
    int news_per_page = 10;
    /**
     * A page is on its way, or a page shorter than news_per_page has shown there are no more.
     */
    boolean loading = false;
    /**
     * Set by each successful reply and never reset; once it is true, the scroll listener stops
     * calling loadNews for this fragment instance.
     */
    boolean last_page = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        // Recycler view
        recycler_view = view.findViewById(R.id.news_recycler_view);
        recycler_view.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recycler_view.setLayoutManager(llm);

        // Recycler view adapter
        rv_adapter = new RecyclerViewNewsAdapter(news_json_array);
        rv_adapter.setFragmentManager(getFragmentManager());
        recycler_view.setAdapter(rv_adapter);

        // Download news
        this.loadNews();

        // Load news when the list is scrolled down
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Child count is the number of rows currently laid out, and item count the number
                // of entries the adapter reports.
                int visibleItemCount = llm.getChildCount();
                int totalItemCount = llm.getItemCount();
                int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();

                // Example: first visible 5 plus 5 visible children against 10 items is 10 >= 10,
                // so the next page loads, unless one is still on its way or the last has come.
                if (!loading && !last_page && firstVisibleItemPosition + visibleItemCount >= totalItemCount){
                    loadNews();
                }
            }
        });

        return view;

    }

    /**
     * Test-data path: appends three sample news objects once, with keys title, image, publishDate
     * and detailURL, then notifies the adapter. It leaves current_page, loading and last_page
     * untouched.
     */
    public void loadNewsDEMO() {
        try {
            JSONObject news_1 = new JSONObject();
            news_1.put("title", "El lunes comienza el periodo de matriculación en el CEPA ´Mario Vargas Llosa’");
            news_1.put("image", "/documents/36614/289730/FOTO+CEPA+4.jpg/f3fccf94-f6a3-9794-b268-74dfafc78c84?t=155990707584&imageThumbnail=3");
            news_1.put("publishDate", "20190609223000");
            news_1.put("detailURL", "https://www.majadahonda.org/noticias/-/asset_publisher/1vDv8dGUJ8Ho/content/el-lunes-comienza-el-periodo-de-matriculacion-en-el-cepa-mario-vargas-llosa-");

            JSONObject news_2 = new JSONObject();
            news_2.put("title", "Mejoras en el polideportivo La Granadilla y en el gimnasio municipal San Pío X");
            news_2.put("image", "/documents/36614/289730/Granadilla.jpg/a758b801-d793-81d2-b8f5-aeaf92ce70b4?t=155982261335&imageThumbnail=3");
            news_2.put("publishDate", "20190608223000");
            news_2.put("detailURL", "https://www.majadahonda.org/noticias/-/asset_publisher/1vDv8dGUJ8Ho/content/mejoras-en-el-polideportivo-la-granadilla-y-en-el-gimnasio-municipal-san-pio-x");

            JSONObject news_3 = new JSONObject();
            news_3.put("title", "Homenaje a los docentes jubilados de los centros educativos de Majadahonda’");
            news_3.put("image", "/documents/36614/289730/Docentes+1.jpg/368a3840-811e-7cdd-4abf-6f1abc1cef2f?t=155973695023&imageThumbnail=3");
            news_3.put("publishDate", "20190607223000");
            news_3.put("detailURL", "https://www.majadahonda.org/noticias/-/asset_publisher/1vDv8dGUJ8Ho/content/homenaje-a-los-docentes-jubilados-de-los-centros-educativos-de-majadahonda");

            // Add demo news
            news_json_array.put(news_1);
            news_json_array.put(news_2);
            news_json_array.put(news_3);

            // Notify adapter
            rv_adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadNews(){
        // Raised before the request is queued, so scroll events during the wait cannot start a
        // second request. Below, the URL template's two placeholders are filled in order with the
        // new page number and the page size.
        loading = true;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                String.format(params.URL_NEWS_PAGED, ++current_page, news_per_page),
                null,
                new Response.Listener<JSONArray>(){
                    @Override
                    public void onResponse(JSONArray response){
                        // Both flags are set before parsing, so a JSONException below still
                        // releases loading and still records a short page. Example with
                        // news_per_page 10: a reply of 10 leaves last_page false, and a later
                        // scroll asks for the next page; a reply of 7, or of 0, sets it true.
                        loading = false;
                        last_page = response.length() < news_per_page;
                        try{
                            // A non-object element stops the loop after the earlier ones are
                            // appended, and the notify below is then skipped.
                            int elements = response.length();
                            for (int i=0; i<elements; i++){
                                JSONObject news = response.getJSONObject(i);
                                news_json_array.put(news);

                            }

                            // Notify adapter
                            rv_adapter.notifyDataSetChanged();

                        }catch (JSONException e){
                            System.out.println(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing loading lets the next scroll try again, while last_page keeps
                        // its value.
                        loading = false;
                        System.out.println(error);
                    }
                }
        );

        // Add the request to the queue
        RequestQueueManager.getInstance(this.getContext()).addToRequestQueue(jsonArrayRequest);
    }
}
