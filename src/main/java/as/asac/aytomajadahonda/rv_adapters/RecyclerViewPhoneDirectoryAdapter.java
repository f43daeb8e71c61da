/*
 * Shows a JSON array of directory entries as text rows with a chevron, each row displaying its
 * entry's title. Tapping a row hands that entry's JSON object to a new
 * PhoneDirectoryDetailFragment. The fragment is added over phone_directory_layout on the back
 * stack of the fragment manager given through setFragmentManager, so Back returns to the list.
 */
package as.asac.aytomajadahonda.rv_adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import as.asac.aytomajadahonda.R;
import as.asac.aytomajadahonda.fragments.PhoneDirectoryDetailFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewPhoneDirectoryAdapter extends RecyclerView.Adapter<RecyclerViewPhoneDirectoryAdapter.TextViewHolder> {

    JSONArray phoneDirectory;
    /**
     * Null until setFragmentManager runs; row taps dereference it, so it must be set before the
     * first tap.
     */
    FragmentManager fm;

    public RecyclerViewPhoneDirectoryAdapter(JSONArray phoneDirectory) {
        super();
        this.phoneDirectory = phoneDirectory;
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    @Override
    public int getItemCount() {
        return phoneDirectory.length();
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_text_chevron_view, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TextViewHolder textViewHolder, int position) {
        try {
            // Title
            textViewHolder.text_view.setText(phoneDirectory.getJSONObject(position).getString("title"));

            // Add callback to the row: the entry opens over the list, and Back returns to it
            final JSONObject item = phoneDirectory.getJSONObject(position);
            // The entry is fetched once at bind time and handed to the fragment on tap, so the tap
            // does not read the array again.
            textViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    PhoneDirectoryDetailFragment detailFragment = new PhoneDirectoryDetailFragment();
                    detailFragment.setItem(item);
                    // add keeps the list under the detail, and addToBackStack(null) lets Back
                    // remove the detail.
                    fragmentTransaction.add(R.id.phone_directory_layout, detailFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                }
            });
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

        /**
         * Inflated from card_text_chevron_view; only the card_text_view child is cached.
         */
        TextViewHolder (View itemView) {
            super(itemView);
            text_view = itemView.findViewById(R.id.card_text_view);
        }
    }

}
