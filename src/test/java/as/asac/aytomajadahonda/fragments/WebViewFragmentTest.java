/*
 * Tests the web-view screen that the home tiles of MainActivity open. It checks each tile's title,
 * loaded URL and injected script, and that back returns home. It also covers the spinner shown
 * until the page finishes, links kept in the view, downloads, the file chooser and its results,
 * camera capture, certificate errors and permission requests. Each test starts from a freshly
 * set-up activity, and open must run first because it supplies the WebView that fileInput raises
 * the file input on. Every Uri[] the page's file-input callback receives is appended to handedBack
 * in order, so tests assert on results by index.
 */
package as.asac.aytomajadahonda.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import as.asac.aytomajadahonda.MainActivity;
import as.asac.aytomajadahonda.R;
import as.asac.aytomajadahonda.global.params;
import as.asac.aytomajadahonda.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /**
     * JUnit makes a new test instance per test method, so this activity and handedBack never carry
     * over between tests, and handedBack indices start at 0 in each test.
     */
    MainActivity activity;
    final List<Uri[]> handedBack = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its home screen and
        // tiles exist before any test clicks them.
        activity = Phone.start().get();
    }

    /**
     * The click's effects are posted to the main looper, so idling it first is what lets the web
     * view be found; without it the lookup could return null, as it does once the screen is
     * closed.
     */
    private WebView open(int tile) {
        activity.findViewById(tile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.web_view);
    }

    /** The page's file input, as WebView raises it. */
    private boolean fileInput(WebView page, String... accept) {
        // Passes handedBack::add as the ValueCallback, so whatever the app hands back, including
        // null, lands in handedBack. With no accept types the varargs array is empty, not null. A
        // true result means the app kept the callback and will answer it; false means it did not.
        return shadowOf(page).getWebChromeClient().onShowFileChooser(page, handedBack::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return accept; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    @Test
    public void homeWebTilesOpenTheirPageOverHomeAndBackClosesIt() {
        // Each row holds the tile's view id, the title the web screen must show, the URL it must
        // load and the script it must evaluate once the page finishes.
        Object[][] tiles = {
                {R.id.home_avisos, "Avisos", params.URL_ULTIMA_HORA, params.JS_ULTIMA_HORA},
                {R.id.home_xperta_image, "Reportar incidencia", params.URL_XPERTA, params.JS_XPERTA},
                {R.id.home_tributos, "Portal tributario", params.URL_PORTAL_TRIBUTARIO, params.JS_PORTAL_TRIBUTARIO},
                {R.id.home_portal_municipal, "Portal Municipal", params.URL_PORTAL_MUNICIPAL, params.JS_PORTAL_MUNICIPAL},
                {R.id.home_sports_image, "Deporte", params.URL_SPORTS_PORTAL, params.JS_SPORTS_PORTAL},
                {R.id.home_empresas, "Empresas", params.URL_DESARROLLO_ECONOMICO, params.JS_DESARROLLO_ECONOMICO},
                {R.id.home_youth_image, "Juventud", params.URL_YOUTH_PORTAL, params.JS_YOUTH_PORTAL},
        };
        for (Object[] tile : tiles) {
            WebView page = open((int) tile[0]);
            assertEquals(tile[1], ((TextView) activity.findViewById(R.id.title_webview)).getText().toString());
            assertEquals(tile[2], shadowOf(page).getLastLoadedUrl());
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            // A tile whose script is empty evaluates nothing, so the last evaluated script stays
            // null rather than becoming "".
            assertEquals(((String) tile[3]).isEmpty() ? null : tile[3], shadowOf(page).getLastEvaluatedJavascript());

            // Closing the page returns to home, and every loop pass relies on that to click the
            // next tile on the home screen.
            activity.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.findViewById(R.id.web_view));
            assertTrue(activity.findViewById((int) tile[0]).isShown());
        }
    }

    @Test
    public void pageShowsWhenFinishedAfterItsScriptsKeepsLinksAndHandsOnDownloads() {
        WebView page = open(R.id.home_xperta_image);
        View spinner = activity.findViewById(R.id.web_view_progress);
        // Until the page reports it has finished, the spinner shows and the page stays hidden.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
        // GLOBAL_JAVASCRIPT is static and outlives this test, so it is put back in finally even if
        // the assertion fails; otherwise later tests would see this script.
        params.GLOBAL_JAVASCRIPT = "document.body.classList.add('app');";
        try {
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            assertEquals(params.GLOBAL_JAVASCRIPT, shadowOf(page).getLastEvaluatedJavascript());
        } finally {
            params.GLOBAL_JAVASCRIPT = "";
        }
        // Finishing the page swaps the two: the page shows and the spinner hides.
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        // A link the page follows is loaded into this same web view, so it becomes the last loaded
        // URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://majadahonda.xperta.es/Incidencias/Ver");
        assertEquals("https://majadahonda.xperta.es/Incidencias/Ver", shadowOf(page).getLastLoadedUrl());

        // The arguments are URL, user agent, content disposition, MIME type and length. The app
        // answers by starting an ACTION_VIEW intent for the URL.
        shadowOf(page).getDownloadListener().onDownloadStart("https://www.majadahonda.org/bando.pdf", "", "", "application/pdf", 1);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.majadahonda.org/bando.pdf", download.getDataString());
    }

    @Test
    public void fileInputHandsThePickedFileCancelOrSeveralFilesBackToThePage() {
        // Both permissions are granted, so the file input opens a chooser instead of asking for
        // them; compare the last test.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        WebView page = open(R.id.home_xperta_image);

        assertTrue(fileInput(page, "image/*"));
        // The chooser is started for a result. Its EXTRA_INTENT is a GET_CONTENT picker, and it
        // carries the title the app sets when images are accepted.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Añada una imagen desde...", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A result with a single data Uri is handed back as a one-element array at index 0.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1")}, handedBack.get(0));

        assertTrue(fileInput(page, "*/*"));
        // A cancel is answered with null, at index 1.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(handedBack.get(1));
        // A second cancel, with no input waiting (as after the screen is made anew), reaches the page no more.
        activity.getSupportFragmentManager().getFragments().get(1).onActivityResult(1, Activity.RESULT_CANCELED, null);

        // No accept types at all still opens a chooser.
        assertTrue(fileInput(page));
        Intent several = new Intent();
        // Several picked files come as ClipData items. Both are handed back in their order, at
        // index 2.
        several.setClipData(new ClipData("files", new String[]{"image/*"}, new ClipData.Item(Uri.parse("content://media/2"))));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/3")));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{Uri.parse("content://media/2"), Uri.parse("content://media/3")}, handedBack.get(2));

        // OK with no file at all hands nothing back.
        assertTrue(fileInput(page, "image/*"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertNull(handedBack.get(3));
        // Four entries for four file inputs: the extra cancel made by hand added none.
        assertEquals(4, handedBack.size());
    }

    @Test
    public void cameraCaptureIsOfferedAndItsFileHandedBackWhenTheCameraReturnsNoData() {
        // The fake camera app makes the package manager resolve ACTION_IMAGE_CAPTURE, which is
        // what brings a capture intent into the chooser.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        WebView page = open(R.id.home_xperta_image);

        assertTrue(fileInput(page, "image/*"));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The capture intent is the first of the chooser's initial intents. Its EXTRA_OUTPUT is
        // the file the photo is to be written to.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri file = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's OK comes with no data intent, so the app answers with that EXTRA_OUTPUT
        // file. Only the paths are compared.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(file.getPath(), handedBack.get(0)[0].getPath());

        // With a video app too, the photo's file is still the one handed back.
        ResolveInfo video = new ResolveInfo();
        // The same activity info now also resolves ACTION_VIDEO_CAPTURE.
        video.activityInfo = camera.activityInfo;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), video);
        assertTrue(fileInput(page, "*/*"));
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent[] captures = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, captures[1].getAction());
        file = captures[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(file.getPath(), handedBack.get(1)[0].getPath());
    }

    @Test
    public void aCertificateErrorCancelsTheLoad() {
        WebView page = open(R.id.home_xperta_image);
        // Shadow.newInstanceOf builds the handler without its constructor. Passing a null SslError
        // shows the outcome does not depend on the error's details.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler, null);
        // The load is cancelled, and proceed is never called.
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertFalse(shadowOf(handler).wasProceedCalled());
    }

    @Test
    public void withoutPermissionsTheyAreRequestedAndNoChooserOpens() {
        // With no permissions granted, the file input is refused (false), so the callback is never
        // answered. Write storage and camera are requested, in that order.
        WebView page = open(R.id.home_xperta_image);
        assertFalse(fileInput(page, "image/*"));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The host shows the permission request as an activity; nothing else is started.
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Once the permission request has been taken off the queue, nothing else was started for a
        // result, so no chooser opened.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
