/*
 * Builds the home menu of image tiles and turns each tap into a new screen stacked over it. The
 * news and events tiles open native fragments through launchFragment. Every other tile opens a
 * WebViewFragment, set up by launchWebView with a url, a script and a title from params. Both
 * helpers add the new fragment into R.id.home_layout and push the transaction onto the back stack,
 * so Back pops it and reveals the menu underneath. The last web view opened is remembered so that
 * onActivityResult can pass results on to it.
 */
package as.asac.aytomajadahonda.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import as.asac.aytomajadahonda.R;
import as.asac.aytomajadahonda.global.params;

public class HomeFragment extends Fragment {
    /**
     * Most recent WebViewFragment started by launchWebView, and null until the first one.
     * launchFragment does not touch it, and popping the web view off the back stack does not clear
     * it.
     */
    Fragment current_web_view_fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate layout
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // Find views
        ImageView home_news_image = v.findViewById(R.id.home_news_image);
        ImageView home_events_image = v.findViewById(R.id.home_events_image);
        ImageView home_xperta_image = v.findViewById(R.id.home_xperta_image);
        ImageView home_tributos_image = v.findViewById(R.id.home_tributos);
        ImageView home_portal_municipal_image = v.findViewById(R.id.home_portal_municipal);
        ImageView home_empresas_image = v.findViewById(R.id.home_empresas);
        ImageView home_youth_image = v.findViewById(R.id.home_youth_image);
        ImageView home_sports_image = v.findViewById(R.id.home_sports_image);
        ImageView home_avisos_image = v.findViewById(R.id.home_avisos);

        // Set menu images
        home_events_image.setImageDrawable(getResources().getDrawable(R.drawable.home_menu_eventos));
        // Only these five tiles get a drawable set here; news, xperta, portal municipal and
        // empresas keep whatever image the layout gives them.
        home_tributos_image.setImageDrawable(getResources().getDrawable(R.drawable.home_menu_tributos));
        home_youth_image.setImageDrawable(getResources().getDrawable(R.drawable.home_menu_nuevo_juventud));
        home_sports_image.setImageDrawable(getResources().getDrawable(R.drawable.home_menu_nuevo_deporte));
        home_avisos_image.setImageDrawable(getResources().getDrawable(R.drawable.home_menu_avisos));

        // Click listeners
        home_news_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new fragment instance rather than reusing an earlier one.
                launchFragment(new NewsFragment());
            }
        });
        home_avisos_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebView(params.URL_ULTIMA_HORA, params.JS_ULTIMA_HORA, "Avisos");
            }
        });
        home_xperta_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebView(params.URL_XPERTA, params.JS_XPERTA, "Reportar incidencia");
            }
        });
        home_tributos_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebView(params.URL_PORTAL_TRIBUTARIO, params.JS_PORTAL_TRIBUTARIO, "Portal tributario");
            }
        });
        home_events_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchFragment(new EventsFragment());
            }
        });
        home_portal_municipal_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebView(params.URL_PORTAL_MUNICIPAL, params.JS_PORTAL_MUNICIPAL, "Portal Municipal");
            }
        });
        home_sports_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebView(params.URL_SPORTS_PORTAL, params.JS_SPORTS_PORTAL, "Deporte");
            }
        });
        home_empresas_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebView(params.URL_DESARROLLO_ECONOMICO, params.JS_DESARROLLO_ECONOMICO, "Empresas");
            }
        });
        home_youth_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebView(params.URL_YOUTH_PORTAL, params.JS_YOUTH_PORTAL, "Juventud");
            }
        });

        return v;
    }

    /**
     * Uses add rather than replace, so the home view stays in the container beneath the web view.
     * The setters run before commit, and commit only schedules the transaction, so url, js and
     * title are already set when the fragment's lifecycle builds its view.
     */
    protected void launchWebView(String url, String js, String title){
        FragmentManager fragment_manager = getFragmentManager();
        FragmentTransaction ft = fragment_manager.beginTransaction();
        WebViewFragment fragment = new WebViewFragment();
        current_web_view_fragment = fragment;
        fragment.setUrl(url);
        fragment.setJs(js);
        fragment.setTitle(title);
        ft.add(R.id.home_layout, fragment);
        // A null name puts an unnamed entry on the back stack, and Back reverses this add.
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * Same add-and-push sequence as launchWebView, for fragments that need no setup; the caller
     * passes in a new instance.
     */
    protected void launchFragment(Fragment fragment){
        FragmentManager fragment_manager = getFragmentManager();
        FragmentTransaction ft = fragment_manager.beginTransaction();
        ft.add(R.id.home_layout, fragment);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Results that reach this fragment are passed on to the last web view launched, even if
        // that one has since been popped. Before any web view has been launched, the null check
        // drops them after super has run.
        super.onActivityResult(requestCode, resultCode, intent);
        if (current_web_view_fragment != null){
            current_web_view_fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
