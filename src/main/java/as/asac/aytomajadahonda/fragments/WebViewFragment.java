/*
 * Hosts a WebView that loads a caller-set URL under a caller-set title, runs a page script and the
 * global script after each load, and connects HTML file inputs to a system chooser. The setters
 * must run before the view is created, because onCreateView reads title and loadWebView reads URL
 * at once, while JS is read again on every finished page. onShowFileChooser stores WebView's
 * callback and, for a camera capture, the expected output path in cam_file_data. onActivityResult
 * later reads both, answers the callback once and clears it. Downloads are passed to whatever app
 * views their URL.
 */
package as.asac.aytomajadahonda.fragments;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import as.asac.aytomajadahonda.R;
import as.asac.aytomajadahonda.global.params;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewFragment extends Fragment {

    WebView web_view;
    ProgressBar web_view_progress;

    /**
     * URL and title are read only while the view is built, so setting them afterwards changes
     * nothing on screen; JS is read at every onPageFinished, so a later setJs applies to the next
     * finished load.
     */
    String URL;
    String JS;
    String title;

    public void setUrl(String url) {
        URL = url;
    }
    public void setJs(String js) {
        JS = js;
    }
    public void setTitle(String _title) {
        title = _title;
    }

    /**
     * Request code used both to launch the chooser and to recognise its result in
     * onActivityResult.
     */
    private  final static  int file_req_code = 1;
    /**
     * Set by onShowFileChooser and set back to null as soon as it is answered, so each WebView
     * request gets exactly one reply.
     */
    private ValueCallback<Uri[]> file_path_callback;

    private ValueCallback<Uri> file_data_callback;

    /**
     * Both feed the GET_CONTENT intent: with these values the document picker asks for images
     * only, one item at a time, whatever accept types the page declares.
     */
    private boolean multiple_files = false;
    private  static String file_type = "image/*";
    /**
     * A file: URI string for the file a camera app was told to write; it becomes the result when
     * an OK comes back carrying neither clip data nor a data string.
     */
    private String cam_file_data = null;

    /**
     * On API 21 and up, a cancel answers the pending callback with null, which frees WebView to
     * open a later chooser. An OK for file_req_code becomes a URI array: three picked items in
     * clip data give three URIs, one picked document gives its data string, and a camera capture
     * with no returned data gives cam_file_data. Any other case answers with null.
     */
    @Override
    public void onActivityResult(int request_code, int result_code, Intent data) {
        super.onActivityResult(request_code, result_code, data);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
        {
            if (result_code==RESULT_CANCELED){
                if (request_code == file_req_code && file_path_callback != null) {
                    file_path_callback.onReceiveValue(null);
                    file_path_callback = null;
                }
                return;
            }

            Uri[] results = null;
            if (result_code==RESULT_OK && request_code == file_req_code){
                if (file_path_callback == null)
                    return;

                ClipData clipData = null;
                String data_string = null;

                // A camera app can return a null intent; the exception then lands here with both
                // values still null, which leads to the cam_file_data case below.
                try{
                    clipData = data.getClipData();
                    data_string = data.getDataString();
                } catch(Exception e){
                    clipData = null;
                }
                // Clip data is checked before the data string, so when both are present the data
                // string is ignored.
                if(clipData == null && data_string == null && cam_file_data != null) {
                    results = new Uri[]{Uri.parse(cam_file_data)};
                }
                else{
                    if (clipData != null){ // checking if multiple files selected or not
                        results=new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++){
                            results[i]=clipData.getItemAt(i).getUri();
                        }
                    }
                    else if (data_string != null){
                        results=new Uri[]{Uri.parse(data_string)};
                    }
                }
            }
            if (file_path_callback != null) {
                file_path_callback.onReceiveValue(results);
                file_path_callback = null;
            }
        }
        else
        {
            // Pre-Lollipop path: only this request code is handled, and a missing intent or any
            // result other than OK is answered with null.
            if (request_code != file_req_code){
                return;
            }

            if (file_data_callback == null) return;

            Uri result= null;

            if (data == null || result_code != RESULT_OK){
                result=null;
            }
            else{
                result=data.getData();
            }

            file_data_callback.onReceiveValue(result);
            file_data_callback = null;
        }

    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating and loading happen in one pass, so the page starts loading as soon as the view
        // exists.
        View root = inflater.inflate(R.layout.fragment_web_view, container, false);

        TextView title_element = root.findViewById(R.id.title_webview);
        web_view = root.findViewById(R.id.web_view);
        web_view_progress = root.findViewById(R.id.web_view_progress);

        title_element.setText(this.title);

        loadWebView();

        return root;
    }

    /**
     * Configures the WebView, installs the clients and starts loading URL. The progress bar stays
     * visible until onPageFinished swaps it for the page.
     */
    protected void loadWebView() {

        Log.i(params.LOG_TAG, String.format("loadWebView: %s", URL));


        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setAllowFileAccess(true);
        web_view_progress.setVisibility(View.VISIBLE);

        // From API 21 an HTTPS page may load some HTTP subresources in compatibility mode; API 19
        // and up use a hardware layer, and older versions use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            web_view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            web_view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // Values returned by the injected scripts are only logged.
        ValueCallback<String> js_callback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(params.LOG_TAG, String.format("js_callback: %s", value));
            }
        };

        web_view.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, final String url) {

                Log.i(params.LOG_TAG, "onPageFinished");

                // The page script runs before the global one, and both run again after every
                // finished load, including links followed inside this view.
                if (JS!=null && !JS.isEmpty()) {
                    web_view.evaluateJavascript(JS, js_callback);
                }

                if (params.GLOBAL_JAVASCRIPT!=null && !params.GLOBAL_JAVASCRIPT.isEmpty()) {
                    web_view.evaluateJavascript(params.GLOBAL_JAVASCRIPT, js_callback);
                }

                web_view.setVisibility(View.VISIBLE);
                web_view_progress.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                Log.e(params.LOG_TAG, "onReceivedError");

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                Log.e(params.LOG_TAG, "onReceivedSslError");
                handler.cancel();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every navigation is loaded in this same WebView rather than handed to an
                // external browser.
                view.loadUrl(url);

                return false;
            }
        });

        web_view.loadUrl(URL);

        web_view.setWebChromeClient(new android.webkit.WebChromeClient() {

            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams){

                // When permissions are missing, file_permission() only starts an asynchronous
                // request. Returning false tells WebView no chooser was shown and leaves
                // file_path_callback unset, so the user has to trigger the input again after
                // granting.
                if(!file_permission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    return false;
                }

                file_path_callback = filePathCallback;

                boolean take_image, take_video;

                take_image = take_video = false;

                for(String accept: fileChooserParams.getAcceptTypes())
                {
                    for(String c: accept.split(", ?+"))
                    {
                        switch(c)
                        {
                            case "*/*":
                                take_image = take_video = true;
                                break;
                            case "image/*":
                                take_image = true;
                                break;
                            case "video/*":
                                take_video = true;
                                break;
                        }
                    }
                }

                if(fileChooserParams.getAcceptTypes().length==0)
                {
                    take_image = take_video = true;
                }

                Intent intent_photo, intent_video, intent_file;

                intent_photo = intent_video = intent_file = null;

                // A capture intent is offered only if some app can handle it and its output file
                // could be created; otherwise it is dropped and cam_file_data is cleared.
                if(take_image)
                {
                    intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if(intent_photo.resolveActivity(getActivity().getPackageManager())!=null)
                    {
                        File photo_file = null;
                        try{
                            photo_file = create_image();
                        }
                        catch(IOException e){
                            Log.e(params.LOG_TAG, "Image file creation failed", e);
                        }

                        if(photo_file!=null)
                        {
                            // The file: prefix lets onActivityResult turn this string straight
                            // back into the URI it returns.
                            cam_file_data = "file:" + photo_file.getAbsolutePath();
                            intent_photo.putExtra("PhotoPath", cam_file_data);
                            intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo_file));
                        }
                        else
                        {
                            cam_file_data = null;
                            intent_photo = null;
                        }
                    }
                }

                if(take_video)
                {
                    intent_video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                    if(intent_video.resolveActivity(getActivity().getPackageManager())!=null)
                    {
                        File video_file = null;

                        try{
                            video_file = create_video();
                        }
                        catch(IOException e){
                            Log.e(params.LOG_TAG, "Video file creation failed", e);
                        }

                        // A photo capture returns no data, so where one is offered its file stays
                        // the one that onActivityResult hands back.
                        boolean photo_offered = intent_photo != null && intent_photo.hasExtra(MediaStore.EXTRA_OUTPUT);
                        if(video_file!=null){
                            if(!photo_offered) cam_file_data = "file:" + video_file.getAbsolutePath();
                            intent_video.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video_file));
                        }
                        else
                        {
                            if(!photo_offered) cam_file_data = null;
                            intent_video = null;
                        }
                    }
                }

                // The document picker is the chooser's main target and any surviving capture
                // intents are added as extra entries; with none left, the array is empty and only
                // the picker's handlers are listed.
                intent_file = new Intent(Intent.ACTION_GET_CONTENT);
                intent_file.addCategory(Intent.CATEGORY_OPENABLE);
                intent_file.setType(file_type);

                if(multiple_files)
                {
                    intent_file.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }

                Intent intent_chooser = null;
                Parcelable[] intent_array = null;

                if(intent_photo != null && intent_video != null)
                {
                    intent_array = new Intent[]{intent_photo, intent_video};
                }
                else if(intent_photo != null)
                {
                    intent_array = new Intent[]{intent_photo};
                }
                else if(intent_video != null)
                {
                    intent_array = new Intent[]{intent_video};
                }
                else
                {
                    intent_array = new Intent[0];
                }

                intent_chooser = new Intent(Intent.ACTION_CHOOSER);
                intent_chooser.putExtra(Intent.EXTRA_INTENT, intent_file);
                intent_chooser.putExtra(Intent.EXTRA_TITLE, "Añada una imagen desde...");
                intent_chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intent_array);

                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under file_req_code.
                startActivityForResult(intent_chooser, file_req_code);

                // Returning true commits to answering file_path_callback later from
                // onActivityResult.
                return true;
            }

        });

        // The WebView stores nothing itself; each download URL is handed to whichever app handles
        // viewing it.
        web_view.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    /**
     * Returns true below API 23, or when both storage-write and camera permissions are granted.
     * Otherwise it requests both with code 1 and returns false at once, because the user's answer
     * arrives asynchronously.
     */
    public boolean file_permission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
        {
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, 1);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Creates an empty JPEG in the public Pictures directory for the camera to fill.
     * createTempFile adds a unique part between the img_<timestamp>_ prefix and the .jpg suffix,
     * and throws IOException if the file cannot be created.
     */
    private File create_image() throws IOException
    {
        @SuppressLint("SimpleDateFormat") String file_name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String new_name = "img_"+file_name+"_";
        File sd_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(new_name, ".jpg", sd_directory);
    }

    /**
     * Works like create_image, with a file_ prefix and a .3gp suffix, in the same Pictures
     * directory.
     */
    private File create_video() throws  IOException
    {
        @SuppressLint("SimpleDateFormat") String file_name = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String new_name = "file_"+file_name+"_";
        File sd_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(new_name, ".3gp", sd_directory);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Forwards the fragment lifecycle so the WebView pauses what it can, such as animations, while
     * hidden; web_view is assigned only in onCreateView, so these calls rely on the view having
     * been created.
     */
    @Override
    public void onPause() {
        super.onPause();
        web_view.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        web_view.onResume();
    }

}
