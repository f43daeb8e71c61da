/*
 * Renders a JSON array of settings with two row kinds, chosen by each object's type field: 0 is a
 * header showing its title, and 1 is a switch showing its title and boolean value. Toggling a
 * switch writes the new value back into the same JSON object, then notifies an optional listener
 * with the position. The array therefore holds the current state whenever a row is rebound. Switch
 * listeners are attached at bind time and cleared when the holder is recycled.
 */
package as.asac.aytomajadahonda.rv_adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import as.asac.aytomajadahonda.R;

import org.json.JSONArray;
import org.json.JSONException;

public class RecyclerViewSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional; while null, toggles only update the array.
     */
    OnItemCheckedChangeListener onItemCheckedChangeListener;

    public interface OnItemCheckedChangeListener {
        void onItemCheckedChanged(int position, boolean value);
    }

    JSONArray settings;

    public RecyclerViewSettingsAdapter(JSONArray settings) {
        super();
        this.settings = settings;
    }

    @Override
    public int getItemCount() {
        return settings.length();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 stands for a missing or non-integer type; onCreateViewHolder throws for it, as for
        // any value other than 0 or 1.
        int item_type = -1;
        try {
            item_type = settings.getJSONObject(position).getInt("type");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return item_type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_view, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_switch_view, parent, false);
                viewHolder = new SwitchViewHolder(view);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            switch (viewHolder.getItemViewType()) {
                case 0:
                    ((HeaderViewHolder) viewHolder).text_view.setText(settings.getJSONObject(position).getString("title"));
                    break;
                // setChecked runs before the new listener is attached, and onViewRecycled has
                // already removed the old one. Restoring the stored value therefore cannot fire a
                // handler that would write it into another position.
                case 1:
                    ((SwitchViewHolder) viewHolder).switch_view.setText(settings.getJSONObject(position).getString("title"));
                    ((SwitchViewHolder) viewHolder).switch_view.setChecked(settings.getJSONObject(position).getBoolean("value"));
                    ((SwitchViewHolder) viewHolder).switch_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            try {
                                // position is the one captured at bind time; storing the value
                                // here keeps the switch state when the row scrolls away and is
                                // rebound.
                                settings.getJSONObject(position).put("value", checked);
                                if (onItemCheckedChangeListener != null) {
                                    onItemCheckedChangeListener.onItemCheckedChanged(position, checked);
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
        this.onItemCheckedChangeListener = listener;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only switch rows hold a listener; dropping it keeps a reused holder from reporting
        // toggles for the position it showed before.
        switch (holder.getItemViewType()) {
            case 0: break;
            case 1:
                ((SwitchViewHolder) holder).switch_view.setOnCheckedChangeListener(null);
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the switch of a type 1 row, whose text is the setting's title.
     */
    public static class SwitchViewHolder extends RecyclerView.ViewHolder {
        SwitchCompat switch_view;

        SwitchViewHolder (View itemView) {
            super(itemView);
            switch_view = itemView.findViewById(R.id.settings_switch_view);
        }
    }

    /**
     * Holds the title text of a type 0 header row.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView text_view;

        HeaderViewHolder (View itemView) {
            super(itemView);
            text_view = itemView.findViewById(R.id.settings_header_title);
        }
    }

}
