/*
 * Shows a scrolling list of events fetched as one JSON array from a remote endpoint. onCreateView
 * wires a vertical RecyclerView to an adapter built over events_json_array and then starts
 * loadEvents. The Volley success callback appends each returned object to that same array and
 * notifies the adapter to redraw. loadEventsDEMO fills the array by the same append-then-notify
 * path from built-in sample objects instead of the network. Both loaders use rv_adapter, so they
 * need onCreateView to have set it first.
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
import as.asac.aytomajadahonda.rv_adapters.RecyclerViewEventsAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment{
    RecyclerView recycler_view;
    RecyclerViewEventsAdapter rv_adapter;
    /**
     * Created once per fragment instance and never cleared, so it outlives any view that
     * onCreateView rebuilds; both loaders only ever append to it.
     */
    JSONArray events_json_array = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        // Recycler view
        recycler_view = view.findViewById(R.id.events_recycler_view);
        // Tells the RecyclerView that data changes never alter its own size, so it can skip
        // re-measuring itself when the adapter is notified.
        recycler_view.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recycler_view.setLayoutManager(llm);

        // Recycler view adapter
        rv_adapter = new RecyclerViewEventsAdapter(events_json_array);
        // Passes the adapter the manager this fragment is attached to before the adapter is set,
        // so the adapter holds it from the start.
        rv_adapter.setFragmentManager(getFragmentManager());
        recycler_view.setAdapter(rv_adapter);

        // Download events
        this.loadEvents();

        return view;

    }

    /**
     * Test-data path: builds three event objects and appends them without any network request,
     * then notifies the adapter.
     */
    public void loadEventsDEMO() {
        try {
            JSONObject event_1 = new JSONObject();
            event_1.put("title", "Exposiciones de los alumnos de los talleres municipales de Cultura");
            event_1.put("address", "Sala de Exposiciones “ÁNGELES SANTOS” de laCasa de la Cultura “Carmen Conde”.");
            event_1.put("shareURL", "https://www.majadahonda.org/comunicacion/agenda?p_p_id=CalendarSuite_INSTANCE_V3XXZqIA4jr0&p_p_lifecycle=0&p_p_state=normal&p_p_mode=view&p_r_p_calendarBookingId=153028&p_r_p_calendarPath=%2Fhtml%2Fsuite%2Fdisplays%2Fdetail.jsp");
            event_1.put("detailURL", "https://www.majadahonda.org/comunicacion/agenda?p_p_id=CalendarSuite_INSTANCE_V3XXZqIA4jr0&p_p_lifecycle=0&p_p_state=normal&p_p_mode=view&p_r_p_calendarBookingId=153028&p_r_p_calendarPath=%2Fhtml%2Fsuite%2Fdisplays%2Fdetail.jsp");
            // event_1 has equal start, end and recurrence times and allDay true, so it covers the
            // all-day case; the other two end later than they start and have allDay false.
            event_1.put("startTime", 1557777600000L);
            event_1.put("endTime", 1557777600000L);
            event_1.put("recurrenceTime", 1557777600000L);
            event_1.put("recurrence", "");
            event_1.put("allDay", true);

            JSONObject event_2 = new JSONObject();
            event_2.put("title", "Rock and Roll/Blues: Concierto \"Cherry and the Ladies\"");
            event_2.put("address", "Templete de Música. Pza. de la Constitución.");
            event_2.put("shareURL", "https://www.majadahonda.org/comunicacion/agenda?p_p_id=CalendarSuite_INSTANCE_UHaW44xtjoR4&p_p_lifecycle=0&p_p_state=normal&p_p_mode=view&p_r_p_calendarBookingId=245794&p_r_p_calendarPath=%2Fhtml%2Fsuite%2Fdisplays%2Fdetail.jsp&_CalendarSuite_INSTANCE_UHaW44xtjoR4_title=Rock%20and%20Roll%2FBlues%3A%20Concierto%20%22Cherry%20and%20the%20Ladies%22");
            event_2.put("detailURL", "https://www.majadahonda.org/comunicacion/agenda?p_p_id=CalendarSuite_INSTANCE_UHaW44xtjoR4&p_p_lifecycle=0&p_p_state=normal&p_p_mode=view&p_r_p_calendarBookingId=245794&p_r_p_calendarPath=%2Fhtml%2Fsuite%2Fdisplays%2Fdetail.jsp&_CalendarSuite_INSTANCE_UHaW44xtjoR4_title=Rock%20and%20Roll%2FBlues%3A%20Concierto%20%22Cherry%20and%20the%20Ladies%22");
            event_2.put("startTime", 1560025800000L);
            event_2.put("endTime", 1560029400000L);
            event_2.put("recurrenceTime", 1560025800000L);
            event_2.put("recurrence", "");
            event_2.put("allDay", false);

            JSONObject event_3 = new JSONObject();
            event_3.put("title", "III Seminario de Literatura Infantil y Juvenil \"Leer en Familia\"");
            event_3.put("address", "Biblioteca municipal.");
            event_3.put("shareURL", "https://www.majadahonda.org/comunicacion/agenda?p_p_id=CalendarSuite_INSTANCE_UHaW44xtjoR4&p_p_lifecycle=0&p_p_state=normal&p_p_mode=view&p_r_p_calendarBookingId=179795&p_r_p_calendarPath=%2Fhtml%2Fsuite%2Fdisplays%2Fdetail.jsp&_CalendarSuite_INSTANCE_UHaW44xtjoR4_title=III%20Seminario%20de%20Literatura%20Infantil%20y%20Juvenil%20%22Leer%20en%20Familia%22");
            event_3.put("detailURL", "https://www.majadahonda.org/comunicacion/agenda?p_p_id=CalendarSuite_INSTANCE_UHaW44xtjoR4&p_p_lifecycle=0&p_p_state=normal&p_p_mode=view&p_r_p_calendarBookingId=179795&p_r_p_calendarPath=%2Fhtml%2Fsuite%2Fdisplays%2Fdetail.jsp&_CalendarSuite_INSTANCE_UHaW44xtjoR4_title=III%20Seminario%20de%20Literatura%20Infantil%20y%20Juvenil%20%22Leer%20en%20Familia%22");
            event_3.put("startTime", 1560790800000L);
            event_3.put("endTime", 1560794400000L);
            event_3.put("recurrenceTime", 1560790800000L);
            event_3.put("recurrence", "");
            event_3.put("allDay", false);

            // Add demo events
            events_json_array.put(event_1);
            // The same three objects are put repeatedly, giving nine rows in the order 1, 2, 3, 2,
            // 1, 3, 3, 1, 2.
            events_json_array.put(event_2);
            events_json_array.put(event_3);
            events_json_array.put(event_2);
            events_json_array.put(event_1);
            events_json_array.put(event_3);
            events_json_array.put(event_3);
            events_json_array.put(event_1);
            events_json_array.put(event_2);

            // Notify adapter
            rv_adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            // On failure the trace is printed and the adapter is not notified, because the notify
            // call sits inside the try.
            e.printStackTrace();
        }
    }

    /**
     * Requests the whole event list in one GET with no body and appends the reply to
     * events_json_array without clearing it, so each call adds the full response after whatever is
     * already held. Volley delivers the listener callbacks on the main thread, which is why the
     * adapter can be notified directly from onResponse.
     */
    public void loadEvents(){
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                params.URL_EVENTS,
                null,
                new Response.Listener<JSONArray>(){
                    @Override
                    public void onResponse(JSONArray response){
                        try{
                            // Copies element by element. If element 3 is not a JSON object,
                            // getJSONObject throws after elements 0 to 2 are appended. The catch
                            // then skips the notify, so those three stay in the array without the
                            // adapter being told.
                            int elements = response.length();
                            for (int i=0; i<elements; i++){
                                JSONObject event = response.getJSONObject(i);
                                events_json_array.put(event);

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
                        // A failed request only prints the error; the array and the list stay as
                        // they were, and no retry is made.
                        System.out.println(error);
                    }
                }
        );

        // Add the request to the queue
        RequestQueueManager.getInstance(this.getContext()).addToRequestQueue(jsonArrayRequest);
    }
}
