/*
 * Binds a JSON array of news items to card rows in a RecyclerView, one JSON object per position.
 * Each bind loads the thumbnail, sets the title and a reformatted publish date, and derives detail
 * and share URLs from the item's detailURL. Two click handlers capture these URLs: the card pushes
 * a WebViewFragment onto the back stack of the fragment manager set through setFragmentManager,
 * and the share button opens the system share chooser. A missing field ends the bind and detaches
 * both handlers.
 */
package as.asac.aytomajadahonda.rv_adapters;

import android.content.Intent;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class RecyclerViewNewsAdapter extends RecyclerView.Adapter<RecyclerViewNewsAdapter.NewsViewHolder> {

    /**
     * Read by position on every bind; image, title, publishDate and detailURL must be present in
     * each object.
     */
    JSONArray news;
    /**
     * Null until setFragmentManager runs; card taps dereference it, so it must be set before the
     * first tap.
     */
    FragmentManager fm;

    public RecyclerViewNewsAdapter(JSONArray news) {
        super();
        this.news = news;
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    @Override
    public int getItemCount() {
        return news.length();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_news_item, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder newsViewHolder, int position) {
        try {
            final String detail_url;
            final String detail_title;
            final String share_url;

            // Load thumbnail from URL_NEWS_IMAGE using Picasso
            Picasso.get()
                    .load(String.format(params.URL_NEWS_IMAGE, news.getJSONObject(position).getString("image")))
                    .into(newsViewHolder.news_thumbnail);

            // Title
            newsViewHolder.news_title.setText(news.getJSONObject(position).getString("title"));

            // Subtitle, formatted publish date
            newsViewHolder.news_subtitle.setText(getPublishDateFormatted(news.getJSONObject(position).getString("publishDate")));

            // Detail URL, share URL and title
            share_url = String.format(params.URL_NEWS_SHARED, news.getJSONObject(position).getString("detailURL").replace(":8080/", "/").replace("/home/", "/noticias/"));
            detail_url = String.format(params.URL_NEWS_DETAIL, news.getJSONObject(position).getString("detailURL").replace(":8080/", "/").replace("/home/", "/noticias/"));
            detail_title = news.getJSONObject(position).getString("title");

            // Add callback to the card
            newsViewHolder.news_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    WebViewFragment webViewFragment = new WebViewFragment();
                    // Force HTTPS
                    if (params.getUrlDetailForceHttps()) webViewFragment.setUrl(detail_url.replace("http://", "https://"));
                    else webViewFragment.setUrl(detail_url);
                    webViewFragment.setJs(params.JS_NEWS_DETAIL);
                    webViewFragment.setTitle(String.format(params.TITLE_NEWS_DETAIL, detail_title));
                    // add together with addToBackStack(null) stacks the web view over news_layout,
                    // so Back pops it and reveals the list.
                    fragmentTransaction.add(R.id.news_layout, webViewFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                }
            });

            // Add callback to the share button
            newsViewHolder.news_share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The subject is the displayed title, and the body is SHARED_TEXT_TEMPLATE
                    // filled with the share URL.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, newsViewHolder.news_title.getText());
                    // Force HTTPS
                    if (params.getUrlDetailForceHttps()) shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(params.SHARED_TEXT_TEMPLATE, share_url.replace("http://", "https://")));
                    else shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(params.SHARED_TEXT_TEMPLATE, share_url));
                    // Show chooser
                    ContextCompat.startActivity(newsViewHolder.itemView.getContext(), Intent.createChooser(shareIntent, "Compartir noticia"), shareIntent.getExtras());
                }
            });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // A recycled row no longer opens or shares the article that it showed before.
            newsViewHolder.news_card.setOnClickListener(null);
            newsViewHolder.news_share_button.setOnClickListener(null);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView news_card;
        ImageView news_thumbnail;
        TextView news_title;
        TextView news_subtitle;
        ImageView news_share_button;

        /**
         * Caches the row's child views once per inflated rv_news_item layout.
         */
        NewsViewHolder (View itemView) {
            super(itemView);
            news_card = itemView.findViewById(R.id.news_card);
            news_thumbnail = itemView.findViewById(R.id.news_thumbnail);
            news_title = itemView.findViewById(R.id.news_title);
            news_subtitle = itemView.findViewById(R.id.news_subtitle);
            news_share_button = itemView.findViewById(R.id.news_share_button);
        }
    }

    /**
     * Utility functions
     */
    private String getPublishDateFormatted(String publishDateString) {
        // Stays empty when parsing fails, because the exception is only printed; the subtitle then
        // shows nothing.
        String formattedDateString = "";
        // The input is 14 digits, year through second with no separators, and it is reprinted as
        // day/month/year, the literal ' a las ', then the time.
        String inputDateFormat = "yyyyMMddHHmmss";
        String outputDateFormat = "dd/MM/yyyy' a las 'HH:mm:ss";
        DateFormat inputFormat = new SimpleDateFormat(inputDateFormat, params.LOCALE);
        // SimpleDateFormat is lenient by default, so out-of-range fields such as a thirteenth
        // month roll over instead of failing.
        DateFormat outputFormat = new SimpleDateFormat(outputDateFormat, params.LOCALE);
        try {
            Date convertedDate = inputFormat.parse(publishDateString);
            formattedDateString = outputFormat.format(convertedDate);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }
        return formattedDateString;
    }

}
