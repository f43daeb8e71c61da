package as.asac.aytomajadahonda.rv_adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import as.asac.aytomajadahonda.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter that shows only the "title" of each phone directory entry as a card with a chevron.
 */
public class RecyclerViewPhoneDirectoryAdapter extends RecyclerView.Adapter<RecyclerViewPhoneDirectoryAdapter.TextViewHolder> {

    JSONArray phoneDirectory;

    public RecyclerViewPhoneDirectoryAdapter(JSONArray phoneDirectory) {
        super();
        this.phoneDirectory = phoneDirectory;
    }

    @Override
    public int getItemCount() {
        return phoneDirectory.length();
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_text_chevron_view, parent, false);
        TextViewHolder textViewHolder = new TextViewHolder(view);
        return textViewHolder;
    }

    @Override
    public void onBindViewHolder(final TextViewHolder textViewHolder, int position) {
        try {
            // Title
            textViewHolder.text_view.setText(phoneDirectory.getJSONObject(position).getString("title"));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView text_view;

        TextViewHolder (View itemView) {
            super(itemView);
            // The view id must exist in card_text_chevron_view, otherwise text_view is null and
            // binding crashes.
            text_view = (TextView) itemView.findViewById(R.id.card_text_view);
        }
    }

}
