/*
 * Shows one phone-directory entry and turns its values into four actions: dial, mail, web and map.
 * setItem must hand over the JSON object before the view is created, since onViewCreated reads it
 * straight away. onViewCreated copies each value into a text view and counts an action as
 * available when its text is non-empty. It dims the unavailable buttons and attaches click
 * listeners only to the available ones, each calling one of the intent helpers at the bottom.
 */
package as.asac.aytomajadahonda.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import as.asac.aytomajadahonda.R;
import as.asac.aytomajadahonda.global.params;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneDirectoryDetailFragment extends Fragment {
    /**
     * Set only through setItem, and it must be non-null by the time onViewCreated runs.
     */
    JSONObject phoneDirectory_item;

    public void setItem(JSONObject item){
        this.phoneDirectory_item = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_directory_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find views
        TextView title = view.findViewById(R.id.phoneDirectory_detail_title);
        TextView phone = view.findViewById(R.id.phoneDirectory_detail_phone_value);
        TextView fax = view.findViewById(R.id.phoneDirectory_detail_fax_value);
        TextView mail = view.findViewById(R.id.phoneDirectory_detail_mail_value);
        TextView web = view.findViewById(R.id.phoneDirectory_detail_web_value);
        TextView address = view.findViewById(R.id.phoneDirectory_detail_address_value);
        ImageView callButton = view.findViewById(R.id.phoneDirectory_detail_call);
        ImageView goWebButton = view.findViewById(R.id.phoneDirectory_detail_goWeb);
        ImageView sendMailButton = view.findViewById(R.id.phoneDirectory_detail_sendMail);
        ImageView goMapsButton = view.findViewById(R.id.phoneDirectory_detail_goMaps);

        // Text view containing latitude and longitude
        TextView latlng = new TextView(getContext());

        // Set text from JSON
        try {
            // getString throws on the first missing key, which ends the block there. If fax is
            // missing, mail, web and address keep the text the layout gives them, and latlng stays
            // empty, which turns off the map action.
            title.setText(phoneDirectory_item.getString("title"));
            phone.setText(phoneDirectory_item.getString("phone"));
            fax.setText(phoneDirectory_item.getString("fax"));
            mail.setText(phoneDirectory_item.getString("mail"));
            web.setText(phoneDirectory_item.getString("web"));
            address.setText(phoneDirectory_item.getString("address"));
            latlng.setText(phoneDirectory_item.getString("latlng"));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(params.LOG_TAG, e.toString());
        }

        // Check which actions are available
        boolean hasPhone = phone.getText().length() > 0;
        boolean hasMail = mail.getText().length() > 0;
        boolean hasWeb = web.getText().length() > 0;
        // The map action needs both a non-empty address and coordinates, since goMaps puts both
        // into its URI.
        boolean hasLatLng = address.getText().length() > 0 && latlng.getText().length() > 0;

        // Handle alpha
        callButton.setAlpha((hasPhone ? 1 : .25f));
        sendMailButton.setAlpha((hasMail ? 1 : .25f));
        goWebButton.setAlpha((hasWeb ? 1 : .25f));
        goMapsButton.setAlpha((hasLatLng ? 1 : .25f));

        // Set on click listeners
        if (hasPhone) {
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the text at tap time rather than a copy taken when the listener is
                    // attached.
                    call(phone.getText().toString());
                }
            });
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(phone.getText().toString());
                }
            });
        }

        if (hasMail) {
            sendMailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMail(mail.getText().toString());
                }
            });
            mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMail(mail.getText().toString());
                }
            });
        }

        if (hasWeb) {
            goWebButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goWeb(web.getText().toString());
                }
            });
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goWeb(web.getText().toString());
                }
            });
        }

        if (hasLatLng) {
            goMapsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMaps(latlng.getText().toString());
                }
            });
            address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMaps(latlng.getText().toString());
                }
            });
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    public void call(String phone){
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", phone))));
    }

    public void sendMail(String email){
        // ACTION_VIEW on a mailto: URI hands the address to whatever app handles mail links.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("mailto:%s", email))));
    }

    public void goWeb(String url){
        if (!url.startsWith("http://") && !url.startsWith("https://")){
            url = "https://" + url;
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void goMaps(String latlng){
        try {
            // Builds a URI of the form geo:<latlng>?q=<latlng>(<address>), where the part in
            // brackets labels the pin. The address is read again from the JSON, and a missing key
            // prints the trace and opens nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s?q=%s(%s)", latlng, latlng, phoneDirectory_item.getString("address")))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
