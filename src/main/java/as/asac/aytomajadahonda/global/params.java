/*
 * Holds app-wide settings: the locale, preference names, service endpoints, format templates,
 * notification channel strings and, for each embedded web section, a URL plus a script to inject
 * after load. Final fields are fixed, while the plain statics are defaults that can be reassigned
 * at run time. The typed getters parse the current string value on every call. Many values are
 * String.format templates whose %s or %d slots the caller fills.
 */
package as.asac.aytomajadahonda.global;

import java.util.Locale;

public final class params {

    public static final Locale LOCALE = new Locale("es", "ES");

    /**
     * The two notification names are built from PREFS_NAME, so changing PREFS_NAME changes them
     * too; for example, the news name is PREFS_NAME followed by _Notification_News_Categories.
     */
    public static final String PREFS_NAME = "ASAC.Majadahonda";
    public static final String PREFS_PARAMS_NAME = "ASAC.Majadahonda_Params";
    public static final String PREFS_NOTIFICATION_NEWS_CATEGORIES_NAME = PREFS_NAME + "_Notification_News_Categories";
    public static final String PREFS_NOTIFICATION_EVENTS_CATEGORIES_NAME = PREFS_NAME + "_Notification_Events_Categories";

    /**
     * The only final URL here; every other endpoint below is a plain static and can be swapped at
     * run time.
     */
    public static final String URL_PARAMS = "https://www.majadahonda.org/o/asac-web-services/ws/config?groupId=36614";

    /**
     * Coordinates are stored as text and parsed on each getBaseLat or getBaseLng call, which
     * throws NumberFormatException if the text is not a number.
     */
    public static String BASE_LAT = "40.4755329";
    public static String BASE_LNG = "-3.8734751";

    /**
     * Boolean.parseBoolean gives true only for "true", ignoring case; any other text, including
     * null, gives false.
     */
    public static String URL_DETAIL_FORCE_HTTPS = "true";

    public static Boolean getUrlDetailForceHttps(){
        return Boolean.parseBoolean(URL_DETAIL_FORCE_HTTPS);
    }

    public static Double getBaseLat(){
        return Double.parseDouble(BASE_LAT);
    }

    public static Double getBaseLng(){
        return Double.parseDouble(BASE_LNG);
    }

    /**
     * Its single %d fills the cur parameter, and delta is fixed at 100, so each response holds up
     * to 100 items.
     */
    public static String URL_MUNICIPAL_FACILITIES = "https://www.majadahonda.org/o/asac-web-services/ws/journalArticle?groupIds=36614,146024&ddmStructureKeys=63427,357934&fields=LatLng,Direccion,Web&cur=%d&delta=100&assetCategoryIds=537567&order=localized_title_es_ES_sortable";

    public static String URL_PHONE_DIRECTORY = "https://www.majadahonda.org/o/asac-web-services/ws/journalArticle?groupIds=36614,146024&ddmStructureKeys=63427,48643,357934&cur=%d&delta=100&fields=Telefono,Fax,Email,Web,LatLng,Direccion&assetCategoryIds=513262,&order=localized_title_es_ES_sortable";

    public static String URL_NEWS_CATEGORIES = "https://www.majadahonda.org/o/asac-web-services/ws/assetVocabulary?groupId=32690&vocabularyId=59094";
    public static String URL_EVENTS_CATEGORIES = "https://www.majadahonda.org/o/asac-web-services/ws/assetVocabulary?groupId=32690&vocabularyId=92588";

    public static final String LOG_TAG = "ASAC.Majadahonda";

    /**
     * Empty by default, so WebViewFragment's non-empty check skips it until a script is assigned.
     */
    public static String GLOBAL_JAVASCRIPT = "";

    /**
     * Takes one %s, the text or link being shared.
     */
    public static String SHARED_TEXT_TEMPLATE = "¡Mira de lo que me he enterado! %s";

    /**
     * Two %d slots, filled in order: cur first, then delta.
     */
    public static String URL_NEWS_PAGED = "https://www.majadahonda.org/o/asac-web-services/ws/journalArticle?groupIds=36614&ddmStructureKeys=33931&cur=%d&delta=%d&order=publishDate_sortable&orderReverse=true";
    public static String URL_NEWS_DETAIL = "%s?p_p_state=pop_up";
    public static String URL_NEWS_SHARED = "%s";
    /**
     * %s is a server path appended to the host. This template adds imageThumbnail after an
     * ampersand, so the path is expected to carry a query already, whereas URL_EVENTS_IMAGE adds
     * it after a question mark.
     */
    public static String URL_NEWS_IMAGE = "https://www.majadahonda.org%s&imageThumbnail=2";
    public static String TITLE_NEWS_DETAIL = "Noticia: %s";
    /**
     * Runs once AUI's aui-base module is ready. It adds a mobile viewport meta tag, sets body
     * padding to zero on white, removes tabs, search, banner, breadcrumbs, title, footer and
     * similar blocks when present, limits images to full width, and scrolls to the top at 0, 100,
     * 200 and 300 ms. The triple backslash in Java leaves a backslash-quote in the string, which
     * is a plain double quote inside the JS single-quoted text.
     */
    public static String JS_NEWS_DETAIL = "AUI().ready('aui-base',function(aui){if(aui.one('head')){aui.one('head').append('<meta name=\\\"viewport\\\" content=\\\"width=device-width, initial-scale=1\\\">');};if(aui.one('body')){aui.one('body').setStyles({'padding':'0','background-color':'#fff'});};if(aui.one('.nav-tabs-wrapper')){aui.one('.nav-tabs-wrapper').remove();};if(aui.one('#dialog-search')){aui.one('#dialog-search').remove();};if(aui.one('.container-fluid')){aui.one('.container-fluid').remove();};if(aui.one('#banner')){aui.one('#banner').remove();};if(aui.one('#breadcrumbs')){aui.one('#breadcrumbs').remove();};if(aui.one('.page-title-outer')){aui.one('.page-title-outer').remove();};if(aui.one('#content .container-fluid > br')){aui.one('#content .container-fluid > br').remove();};if(aui.one('#content .container-fluid > br')){aui.one('#content .container-fluid > br').remove();};if(aui.one('#content .container-fluid .container')){aui.one('#content .container-fluid .container').remove();};if(aui.one('.links-wrapper')){aui.one('.links-wrapper').remove();};if(aui.one('#footer')){aui.one('#footer').remove();};if(aui.one('.header-back-to')){aui.one('.header-back-to').remove();};if(aui.one('img')){aui.all(\"img\").setStyle(\"max-width\",\"100%\");};setTimeout(function(){window.scroll(0,0);},0);setTimeout(function(){window.scroll(0,0);},100);setTimeout(function(){window.scroll(0,0);},200);setTimeout(function(){window.scroll(0,0);},300);});";

    /**
     * The ID is what a posted notification names to join this channel; the name and description
     * are the text shown for it.
     */
    public static final String NOTIFICATIONS_CHANNEL_NAME = "MAJADAHONDA.ORG_ANDROID_FBM::Foreground notification channel";
    public static final String NOTIFICATIONS_CHANNEL_DESCRIPTION = "MAJADAHONDA.ORG_ANDROID_FBM::Notification channel for notifications recived when the APP is in use, in foreground.";
    public static final String NOTIFICATIONS_CHANNEL_ID = "MAJADAHONDA.ORG_ANDROID_FBM";

    public static String URL_EVENTS = "https://www.majadahonda.org/o/asac-web-services/ws/calendarBooking?groupIds=36614,151519,194441,146024,99210&calendarIds=37258,92607,121636,433972,125904,457464,121640,106972,452467,152402,151733,224193,195787,146171,99543";
    public static String URL_EVENTS_DETAIL = "%s";
    public static String URL_EVENTS_SHARED = "%s";
    public static String URL_EVENTS_IMAGE = "https://www.majadahonda.org%s?imageThumbnail=2";
    public static String TITLE_EVENTS_DETAIL = "Evento: %s";
    /**
     * A lighter form of the news script: body padding is 20px and only the tab bar is removed.
     */
    public static String JS_EVENTS_DETAIL = "AUI().ready('aui-base',function(aui){if(aui.one('head')){aui.one('head').append('<meta name=\\\"viewport\\\" content=\\\"width=device-width, initial-scale=1\\\">');};if(aui.one('body')){aui.one('body').setStyles({'padding':'20px','background-color':'#fff'});};if(aui.one('.nav-tabs-wrapper')){aui.one('.nav-tabs-wrapper').remove();};if(aui.one('img')){aui.all(\"img\").setStyle(\"max-width\",\"100%\");};setTimeout(function(){window.scroll(0,0);},0);setTimeout(function(){window.scroll(0,0);},100);setTimeout(function(){window.scroll(0,0);},200);setTimeout(function(){window.scroll(0,0);},300);});";

    public static String URL_XPERTA = "https://majadahonda.xperta.es/Incidencias/Crear?cssOverride=true&url_origin=https://www.majadahonda.org";
    /**
     * Uses jQuery on document ready to preset the #Incidencia_Tipologia field, fire its change
     * handler and hide the wrapping .fieldwrapper, so the form opens with that field already
     * chosen.
     */
    public static String JS_XPERTA = "$(document).ready(function(){$(\"#Incidencia_Tipologia\").val(283).change().closest(\".fieldwrapper\").hide();});";

    public static String URL_CULTURAL_MAGAZINE = "https://www.majadahonda.org/web/cultura/revista-app";
    /**
     * Like the news script, but it keeps the tabs and containers and does not reset the scroll
     * position.
     */
    public static String JS_CULTURE_MAGAZINE = "AUI().ready('aui-base',function(aui){if(aui.one('head')){aui.one('head').append('<meta name=\\\"viewport\\\" content=\\\"width=device-width, initial-scale=1\\\">');};if(aui.one('body')){aui.one('body').setStyles({'padding':'0','background-color':'#fff'});};if(aui.one('#dialog-search')){aui.one('#dialog-search').remove();};if(aui.one('#banner')){aui.one('#banner').remove();};if(aui.one('#breadcrumbs')){aui.one('#breadcrumbs').remove();};if(aui.one('.page-title-outer')){aui.one('.page-title-outer').remove();};if(aui.one('#footer')){aui.one('#footer').remove();};if(aui.one('img')){aui.all(\"img\").setStyle(\"max-width\",\"100%\");};});";

    public static String URL_CULTURE_PORTAL = "https://www.majadahonda.org/web/cultura";
    /**
     * An empty script here is skipped by WebViewFragment's non-empty check, so only
     * GLOBAL_JAVASCRIPT, when set, runs on that page.
     */
    public static String JS_CULTURE_PORTAL = "";

    public static String URL_PORTAL_TRIBUTARIO = "https://portaltributario.majadahonda.org";
    public static String JS_PORTAL_TRIBUTARIO = "";

    public static String URL_YOUTH_PORTAL = "https://juventud.majadahonda.org/";
    public static String JS_YOUTH_PORTAL = "";

    public static String URL_SPORTS_PORTAL = "https://deportes.majadahonda.org/";
    public static String JS_SPORTS_PORTAL = "";

    public static String URL_TRANSPARENCY_PORTAL = "https://www.majadahonda.org/web/transparencia";
    public static String JS_TRANSPARENCY_PORTAL = "";

    public static String URL_PARTY_PORTAL = "https://www.majadahonda.org/programacion-fiestas";
    public static String JS_PARTY_PORTAL = "";

    public static String URL_PORTAL_MUNICIPAL = "https://www.majadahonda.org/";
    /**
     * After AUI loads, sets the height of html and body to auto.
     */
    public static String JS_PORTAL_MUNICIPAL = "AUI().ready('aui-base',function(aui){aui.one('html,body').setStyle('height','auto');});";

    public static String URL_DESARROLLO_ECONOMICO = "https://desarrollo-economico.majadahonda.org/";
    public static String JS_DESARROLLO_ECONOMICO = "";

    public static String URL_ULTIMA_HORA = "https://www.majadahonda.org/avisos";
    public static String JS_ULTIMA_HORA = "";

}
