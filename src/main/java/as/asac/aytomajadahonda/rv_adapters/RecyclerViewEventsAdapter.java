/*
 * Binds a JSON array of events to card rows in a RecyclerView, one JSON object per position. Each
 * bind fills the thumbnail, title, location and a Spanish date-range line from that object. It
 * then attaches two click handlers that capture URLs built from the same object: tapping the card
 * pushes a WebViewFragment onto the back stack of the fragment manager given through
 * setFragmentManager, and the share button opens the system share chooser. A missing required
 * field raises JSONException, which ends the bind early and goes to the handler at the bottom.
 */
package as.asac.aytomajadahonda.rv_adapters;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import as.asac.aytomajadahonda.R;
import as.asac.aytomajadahonda.fragments.WebViewFragment;
import as.asac.aytomajadahonda.global.params;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewEventsAdapter extends RecyclerView.Adapter<RecyclerViewEventsAdapter.EventsViewHolder> {

    JSONArray events;
    /**
     * Null until setFragmentManager runs; card taps dereference it.
     */
    FragmentManager fm;

    public RecyclerViewEventsAdapter(JSONArray events) {
        super();
        this.events = events;
    }

    /**
     * Must be called before any card is tapped. The manager must be able to host a fragment in
     * R.id.events_layout.
     */
    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    @Override
    public int getItemCount() {
        return events.length();
    }

    @Override
    public EventsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_events_item, parent, false);
        return new EventsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventsViewHolder eventsViewHolder, int position) {
        try {
            final String detail_url;
            final String detail_title;
            final String share_url;

            // Load thumbnail from URL_EVENTS_IMAGE using Picasso
            if (events.getJSONObject(position).has("imagePath")) {
                Picasso.get()
                    .load(String.format(params.URL_EVENTS_IMAGE, events.getJSONObject(position).getString("imagePath")))
                    .into(eventsViewHolder.events_thumbnail);
                // Visibility is set on both branches because a recycled holder may still be GONE
                // from an earlier event that had no image.
                eventsViewHolder.events_thumbnail.setVisibility(View.VISIBLE);
            } else {
                eventsViewHolder.events_thumbnail.setVisibility(View.GONE);
            }

            // Title
            eventsViewHolder.events_title.setText(events.getJSONObject(position).getString("title"));

            // Location
            eventsViewHolder.events_location.setText(
                    (events.getJSONObject(position).has("addressName") && events.getJSONObject(position).getString("addressName").length() > 0) ? events.getJSONObject(position).getString("addressName") :
                    (events.getJSONObject(position).has("addressDescription") && events.getJSONObject(position).getString("addressDescription").length() > 0) ? events.getJSONObject(position).getString("addressDescription") :
                    (events.getJSONObject(position).has("location") && events.getJSONObject(position).getString("location").length() > 0) ? events.getJSONObject(position).getString("location") :
                    (events.getJSONObject(position).has("address") && events.getJSONObject(position).getString("address").length() > 0) ? events.getJSONObject(position).getString("address") : "Sin ubicaci\u00f3n");

            // The location is the first non-empty value among addressName, addressDescription,
            // location and address, falling back to the fixed no-location label.
            if (eventsViewHolder.events_location.getText().length() > 0) {
                eventsViewHolder.events_location.setVisibility(View.VISIBLE);
            } else {
                eventsViewHolder.events_location.setVisibility(View.GONE);
            }

            // Time and date
            eventsViewHolder.events_duration.setText(getDurationForEventItem(events.getJSONObject(position)));

            // Detail URL, share URL and title
            share_url = String.format(params.URL_EVENTS_SHARED, events.getJSONObject(position).getString("shareURL").replace(":8080/", "/"));
            detail_url = String.format(params.URL_EVENTS_DETAIL, events.getJSONObject(position).getString("detailURL").replace(":8080/", "/"));
            detail_title = events.getJSONObject(position).getString("title");

            // Add callback to the card
            eventsViewHolder.events_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    WebViewFragment webViewFragment = new WebViewFragment();
                    // Force HTTPS
                    if (params.getUrlDetailForceHttps()) webViewFragment.setUrl(detail_url.replace("http://", "https://"));
                    else webViewFragment.setUrl(detail_url);
                    // The HTTPS flag is read on each tap, not at bind time, so a change to it also
                    // applies to rows already on screen.
                    webViewFragment.setJs(params.JS_EVENTS_DETAIL);
                    webViewFragment.setTitle(String.format(params.TITLE_EVENTS_DETAIL, detail_title));
                    // add keeps the list fragment under the web view, and addToBackStack(null)
                    // lets Back pop the detail and show the list again.
                    fragmentTransaction.add(R.id.events_layout, webViewFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                }
            });

            // Add callback to the share button
            eventsViewHolder.events_share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares plain text. The subject is the row's displayed title, and the body is
                    // SHARED_TEXT_TEMPLATE filled with the share URL, upgraded to https under the
                    // same flag the card uses.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, eventsViewHolder.events_title.getText());
                    // Force HTTPS
                    if (params.getUrlDetailForceHttps()) shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(params.SHARED_TEXT_TEMPLATE, share_url.replace("http://", "https://")));
                    else shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(params.SHARED_TEXT_TEMPLATE, share_url));
                    // Show chooser
                    ContextCompat.startActivity(eventsViewHolder.itemView.getContext(), Intent.createChooser(shareIntent, "Compartir evento"), shareIntent.getExtras());
                }
            });
        } catch (JSONException jsonException) {
            // Errors are logged and the row stays partially bound, but a recycled row no longer
            // opens or shares the event that it showed before.
            Log.e(params.LOG_TAG, jsonException.toString());
            eventsViewHolder.events_card.setOnClickListener(null);
            eventsViewHolder.events_share_button.setOnClickListener(null);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches each inflated row's child views so binds skip findViewById; an id absent from
     * rv_events_item leaves its field null.
     */
    public static class EventsViewHolder extends RecyclerView.ViewHolder {
        CardView events_card;
        ImageView events_thumbnail;
        TextView events_title;
        ImageView events_share_button;
        TextView events_location;
        TextView events_duration;

        EventsViewHolder (View itemView) {
            super(itemView);
            events_card = itemView.findViewById(R.id.events_card);
            events_thumbnail = itemView.findViewById(R.id.events_thumbnail);
            events_title = itemView.findViewById(R.id.events_title);
            events_location = itemView.findViewById(R.id.events_location);
            events_duration = itemView.findViewById(R.id.events_duration);
            events_share_button = itemView.findViewById(R.id.events_share_button);
        }
    }

    /*
     * Utility functions
     */
    private String getDurationForEventItem(JSONObject event) throws JSONException {
        // Output vars
        String duration_string;
        // Date Formats
        String date_format = "dd/MM/yyyy";
        String time_format = "HH:mm";
        // Both formatters use params.LOCALE and the device's default time zone, which decides the
        // printed times and also whether start and end fall on the same day.
        DateFormat outputDateFormat = new SimpleDateFormat(date_format, params.LOCALE);
        DateFormat outputTimeFormat = new SimpleDateFormat(time_format, params.LOCALE);
        // Dates
        Date startDate = new Date(event.getLong("startTime"));
        // startTime and endTime are milliseconds since the epoch. Days are compared by their
        // formatted dd/MM/yyyy strings, so an event ending at 23:59 on its start day gets the
        // single-day wording, and one ending at 00:00 the next day does not. A missing time or
        // allDay key throws back to onBindViewHolder.
        Date endDate = new Date(event.getLong("endTime"));
        // Same day
        if (outputDateFormat.format(startDate).equals(outputDateFormat.format(endDate))) {
            if (event.getBoolean("allDay")) {
                duration_string = String.format("El %s, %s",
                        outputDateFormat.format(startDate),
                        "Todo el d\u00eda");
            } else {
                // Example: an event from 18:00 to 20:30 on one day yields 'El <date>, desde las
                // 18:00 hasta las 20:30'.
                duration_string = String.format("El %s, desde las %s hasta las %s",
                        outputDateFormat.format(startDate),
                        outputTimeFormat.format(startDate),
                        outputTimeFormat.format(endDate));
            }
        } else {
            // Multi-day events print both dates, and both times as well unless allDay is true.
            if (event.getBoolean("allDay")) {
                duration_string = String.format("Desde el %s hasta el %s",
                        outputDateFormat.format(startDate),
                        outputDateFormat.format(endDate));
            } else {
                duration_string = String.format("Desde el %s a las %s hasta el %s a las %s",
                        outputDateFormat.format(startDate),
                        outputTimeFormat.format(startDate),
                        outputDateFormat.format(endDate),
                        outputTimeFormat.format(endDate));
            }
        }
        return duration_string;
    }
}
