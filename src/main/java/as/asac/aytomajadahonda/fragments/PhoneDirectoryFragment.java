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
import as.asac.aytomajadahonda.rv_adapters.RecyclerViewPhoneDirectoryAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Phone directory list, loaded page by page as the user scrolls to the end; a tap on an entry
 * opens it over the list.
 */
public class PhoneDirectoryFragment extends Fragment {
    RecyclerView recycler_view;
    RecyclerViewPhoneDirectoryAdapter rv_adapter;
    JSONArray phone_directory_json_array = new JSONArray();
    /**
     * Starts at -1 because loadPhoneDirectory increments before use, so the first request asks
     * for page 0.
     */
    int current_page = -1;
    /**
     * A page is on its way, or a page of fewer than 100 entries has shown there are no more.
     */
    boolean loading = false;
    /**
     * Set from each response and never cleared, so once a short page arrives this fragment asks
     * for no more.
     */
    boolean last_page = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_directory, container, false);

        // Recycler view
        recycler_view = view.findViewById(R.id.phone_directory_recycler_view);
        // The list's own size does not follow its content, so appending pages does not re-measure
        // the RecyclerView.
        recycler_view.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recycler_view.setLayoutManager(llm);

        // Recycler view adapter
        rv_adapter = new RecyclerViewPhoneDirectoryAdapter(phone_directory_json_array);
        rv_adapter.setFragmentManager(getFragmentManager());
        recycler_view.setAdapter(rv_adapter);

        // Download the directory
        this.loadPhoneDirectory();

        // Load the next page when the list is scrolled down
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The last row is on screen when the first visible position plus the visible count
                // reaches the total. Rows 95 to 99 of 100 give 95 + 5 = 100, so the next page is
                // asked for.
                if (!loading && !last_page && llm.findFirstVisibleItemPosition() + llm.getChildCount() >= llm.getItemCount()){
                    loadPhoneDirectory();
                }
            }
        });

        return view;
    }

    /**
     * Requests the next page of 100 entries (URL_PHONE_DIRECTORY's %d) and appends it.
     */
    public void loadPhoneDirectory(){
        // Set before queueing, so scrolls while the request is out send no second one, which would
        // ask for the page after.
        loading = true;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                String.format(params.URL_PHONE_DIRECTORY, ++current_page),
                null,
                new Response.Listener<JSONArray>(){
                    @Override
                    public void onResponse(JSONArray response){
                        // Cleared before parsing, so even a page that fails to parse lets a later
                        // scroll ask again.
                        loading = false;
                        // Exactly 100 entries still counts as more to come; an empty page ends it.
                        last_page = response.length() < 100;
                        try{
                            for (int i=0; i<response.length(); i++){
                                phone_directory_json_array.put(response.getJSONObject(i));
                            }

                            // Notify adapter
                            rv_adapter.notifyDataSetChanged();

                        }catch (JSONException e){
                            // A bad entry leaves the ones before it appended, and the adapter is
                            // not notified for that page.
                            System.out.println(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With loading cleared, the next scroll to the end tries again.
                        loading = false;
                        System.out.println(error);
                    }
                }
        );

        // Add the request to the queue
        RequestQueueManager.getInstance(this.getContext()).addToRequestQueue(jsonArrayRequest);
    }
}
