package as.asac.aytomajadahonda.fragments;

import android.content.Context;
import android.content.SharedPreferences;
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
import as.asac.aytomajadahonda.rv_adapters.RecyclerViewSettingsAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification settings: the news categories, then the events categories, each under a header,
 * with a switch each whose choice is kept in that kind's preferences under the category's id.
 */
public class SettingsFragment extends Fragment {
    RecyclerView recycler_view;
    RecyclerViewSettingsAdapter rv_adapter;
    /**
     * Rows for the adapter: headers are type 0, switches type 1 and also carry the category's id
     * and the name of the preferences that keep it.
     */
    JSONArray settings_json_array = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Recycler view
        recycler_view = view.findViewById(R.id.settings_recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));

        // Recycler view adapter, keeping each switch's choice
        rv_adapter = new RecyclerViewSettingsAdapter(settings_json_array);
        rv_adapter.setOnItemCheckedChangeListener(new RecyclerViewSettingsAdapter.OnItemCheckedChangeListener() {
            @Override
            public void onItemCheckedChanged(int position, boolean value) {
                try {
                    // The position indexes settings_json_array directly, so the adapter's
                    // positions must match this array, headers included.
                    JSONObject setting = settings_json_array.getJSONObject(position);
                    // The file and key come from the row itself, so a news choice is kept only in
                    // the news preferences and an events one only in the events ones.
                    getContext().getSharedPreferences(setting.getString("prefs"), Context.MODE_PRIVATE)
                            .edit().putBoolean(setting.getString("categoryId"), value).apply();
                } catch (JSONException e) {
                    System.out.println(e);
                }
            }
        });
        recycler_view.setAdapter(rv_adapter);

        // Download the categories: news first, then events
        loadCategories(params.URL_NEWS_CATEGORIES, "Noticias", params.PREFS_NOTIFICATION_NEWS_CATEGORIES_NAME, new Runnable() {
            @Override
            public void run() {
                // Events are asked for only once the news response has been handled, success or
                // failure, so the news header and switches always come first. Two requests sent
                // together could come back in either order.
                loadCategories(params.URL_EVENTS_CATEGORIES, "Eventos", params.PREFS_NOTIFICATION_EVENTS_CATEGORIES_NAME, null);
            }
        });

        return view;
    }

    /**
     * Appends a header and a switch for each category of the vocabulary at url, showing what the
     * preferences keep for it (off when nothing is kept), then runs next, if any.
     */
    public void loadCategories(String url, final String header, final String prefs_name, final Runnable next){
        final SharedPreferences prefs = getContext().getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>(){
                    @Override
                    public void onResponse(JSONArray response){
                        try{
                            // The header goes in even for an empty response, so a vocabulary with
                            // no categories still shows its title.
                            settings_json_array.put(new JSONObject().put("type", 0).put("title", header));
                            for (int i=0; i<response.length(); i++){
                                JSONObject category = response.getJSONObject(i);
                                String category_id = category.getString("categoryId");
                                settings_json_array.put(new JSONObject()
                                        .put("type", 1)
                                        .put("title", category.getString("title"))
                                        .put("value", prefs.getBoolean(category_id, false))
                                        .put("categoryId", category_id)
                                        .put("prefs", prefs_name));
                            }

                            // Notify adapter
                            rv_adapter.notifyDataSetChanged();

                        }catch (JSONException e){
                            // Rows added before a bad category stay in the array; they show only
                            // when a later response notifies the adapter.
                            System.out.println(e);
                        }
                        // Outside the try, so events still load when the news response fails to
                        // parse.
                        if (next != null) next.run();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error);
                        // A failed request adds no header at all. For events next is null, so the
                        // chain ends there.
                        if (next != null) next.run();
                    }
                }
        );

        // Add the request to the queue
        RequestQueueManager.getInstance(this.getContext()).addToRequestQueue(jsonArrayRequest);
    }
}
