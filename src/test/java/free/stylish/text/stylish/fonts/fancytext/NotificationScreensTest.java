/*
 * Robolectric tests of the notification screens. NativeNotificationActivity lays out an article as
 * views through the article server; NotificationWebView shows a page with share, WhatsApp and back
 * handling; the privacy page is reached from MainActivity's menu. A loopback HttpServer serves a
 * fixed HTML page, an image, a 404 path and a JSON article. ArticleServer runs on a free port and
 * is published through the "article.server.url" property that RetrofitRequestHelper reads. Both
 * servers are started only while pageUrl is still null, and every later test reuses them.
 */
package free.stylish.text.stylish.fonts.fancytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.sun.net.httpserver.HttpServer;

import articleserver.ArticleServer;
import free.stylish.text.stylish.fonts.fancytext.helper.RetrofitRequestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest {

    /**
     * The block order is what the layout test checks by index: headings, paragraphs, then a figure
     * with an image and a caption, then two more paragraphs.
     */
    static final String PAGE = "<html><head><title>Fonts</title></head><body>"
            + "<h1>Fancy fonts</h1><p>Styled text is everywhere.</p><h2>Where</h2><p>In bios.</p>"
            + "<p>In chats.</p><h3>How</h3><p>Pick a style.</p><p>Copy it.</p>"
            + "<figure><img src=\"/photo.png\"><figcaption>A styled name</figcaption></figure>"
            + "<p>Paste it.</p><p>Ok</p></body></html>";
    /** An article, as an article server may send it, whose paragraph run has no content. */
    static final String EMPTY_RUN = "{\"content\":[{\"type\":\"paragraph\",\"children\":[{\"type\":\"text\"}]}]}";
    static String pageUrl;

    @Before
    public void startServers() throws Exception {
        if (pageUrl == null) {
            // Port 0 lets the system pick a free port, and a backlog of 0 means the system
            // default.
            HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            pages.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // Routes by path: /photo.png serves heart.png's bytes read from the source tree,
                // which needs the module directory as the working directory. /getArticle serves
                // EMPTY_RUN, and every other path serves the HTML page.
                byte[] body = path.equals("/photo.png") ? Files.readAllBytes(Paths.get("src/main/res/drawable/heart.png"))
                        : (path.equals("/getArticle") ? EMPTY_RUN : PAGE).getBytes(StandardCharsets.UTF_8);
                // /missing still sends the page body, but with status 404.
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            pages.start();
            pageUrl = "http://localhost:" + pages.getAddress().getPort() + "/article";
            // The property only takes effect if RetrofitRequestHelper has not yet built its
            // client, because the helper reads it once.
            int port = ArticleServer.start(0).getAddress().getPort();
            System.setProperty("article.server.url", "http://localhost:" + port + "/");
        }
    }

    /**
     * Starts the article screen for the link and waits for its first child view. If waitUntil
     * gives up, the layout is returned as it is, so an empty layout means nothing arrived within
     * about 5 s.
     */
    LinearLayout article(String link) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeNotificationActivity.class).putExtra("link", link);
        LinearLayout layout = Robolectric.buildActivity(NativeNotificationActivity.class, intent).setup().get()
                .findViewById(R.id.nativeLinearLayout);
        waitUntil(() -> layout.getChildCount() > 0);
        return layout;
    }

    /** Idles the main looper for up to 5 s of real time, while background work finishes. */
    void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 50 rounds with a real 100 ms sleep each; the loop ends early once done returns true.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void articleLaysOutThePageInOrderWithAnAdSlot() throws Exception {
        LinearLayout layout = article(pageUrl);
        // Twelve children: 0 is the h1, 2 the h2, 5 the h3, 8 the figure, 9 an ad slot inserted
        // after the figure, and 10 and 11 the last two paragraphs.
        assertEquals(12, layout.getChildCount());
        assertEquals("Fancy fonts", text(layout.getChildAt(0)));
        assertEquals("Styled text is everywhere.", text(layout.getChildAt(1)));
        assertEquals("Where", text(layout.getChildAt(2)));
        assertEquals("How", text(layout.getChildAt(5)));
        LinearLayout figure = (LinearLayout) layout.getChildAt(8);
        assertEquals("A styled name", text(figure.getChildAt(1)));
        ImageView image = (ImageView) figure.getChildAt(0);
        // The figure's image loads in the background from /photo.png, so the test waits for a
        // drawable before checking its width.
        waitUntil(() -> image.getDrawable() != null);
        assertEquals(96, image.getDrawable().getIntrinsicWidth());
        LinearLayout adSlot = (LinearLayout) layout.getChildAt(9);
        // The ad slot is present but gets no children in tests.
        assertEquals(0, adSlot.getChildCount());
        assertEquals("Paste it.", text(layout.getChildAt(10)));
        assertEquals("", text(layout.getChildAt(11)));
    }

    @Test
    public void aLinkTheServerCannotFetchLaysOutNothing() throws Exception {
        // The /missing page answers 404, so nothing is laid out; this assertion only runs after
        // waitUntil has used its full time.
        assertEquals(0, article(pageUrl.replace("/article", "/missing")).getChildCount());
    }

    @Test
    public void aParagraphRunWithNoContentLaysOutAnEmptyLine() throws Exception {
        String server = System.getProperty("article.server.url");
        System.setProperty("article.server.url", pageUrl.replace("article", ""));
        // Clears the cached client so the next call reads the changed property.
        ReflectionHelpers.setStaticField(RetrofitRequestHelper.class, "retrofit", null);
        try {
            LinearLayout layout = article(pageUrl);
            assertEquals(1, layout.getChildCount());
            assertEquals("", text(layout.getChildAt(0)));
        } finally {
            // Restores ArticleServer's address and clears the client again, so later tests rebuild
            // the client against ArticleServer.
            System.setProperty("article.server.url", server);
            ReflectionHelpers.setStaticField(RetrofitRequestHelper.class, "retrofit", null);
        }
    }

    @Test
    public void webPageLoadsSharesAndGoesBack() {
        String link = "https://example.com/news";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationWebView.class)
                .putExtra("link", link).putExtra("title", "Big news");
        NotificationWebView screen = Robolectric.buildActivity(NotificationWebView.class, intent).setup().get();
        WebView webView = screen.findViewById(R.id.nativeWebView);
        // The screen loads the "link" extra as it is and shows "title" in its toolbar.
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Big news", ((Toolbar) screen.findViewById(R.id.nativeWebViewToolbar)).getTitle());

        BottomAppBar bar = screen.findViewById(R.id.nativeBottomBar);
        bar.getMenu().performIdentifierAction(R.id.nativeShare, 0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text combines the title, the link and the store listing for this package.
        assertTrue(shared.contains("Big news") && shared.contains(link)
                && shared.contains("https://play.google.com/store/apps/details?id=" + screen.getPackageName()));

        // With activity checks on, starting WhatsApp throws, and the screen answers with a toast
        // instead.
        shadowOf(screen.getApplication()).checkActivities(true);
        bar.getMenu().performIdentifierAction(R.id.whatsApp, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The toast text includes literal quote marks.
        assertEquals("\"Whatsapp have not been installed.\"", ShadowToast.getTextOfLatestToast());

        // Back goes back in the WebView when it can, and otherwise finishes the screen.
        shadowOf(webView).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webPageWarnsOfNoNetworkAndUntrustedCertificates() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationWebView.class)
                .putExtra("link", "https://example.com/news").putExtra("title", "Big news");
        NotificationWebView screen = Robolectric.buildActivity(NotificationWebView.class, intent).setup().get();
        WebView webView = screen.findViewById(R.id.nativeWebView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A null active network makes the next navigation look offline.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        client.shouldOverrideUrlLoading(webView, "https://example.com/next");
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Seems that you don't have internet connection!", text(offline.findViewById(android.R.id.message)));
        assertEquals("Retry", offline.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No need", offline.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Retry while still offline shows a new dialog instead of reusing the old one.
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != offline && again.isShowing());

        StringBuilder answers = new StringBuilder();
        // Records which answer the screen gives to the SSL error.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed");
            }

            @Override
            public void cancel() {
                answers.append("cancel");
            }
        };
        // The null certificate is cast to choose the SslError constructor that takes a
        // certificate.
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://example.com/next"));
        AlertDialog ssl = (AlertDialog) ShadowDialog.getLatestDialog();
        // The SSL dialog hides its positive button, so the only way out is the negative button,
        // which cancels the load.
        assertEquals(View.GONE, ssl.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        ssl.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answers.toString());
    }

    @Test
    public void privacyEntryOpensThePolicyPage() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        // Clicking the menu item records the next activity instead of launching it, so the intent
        // can be read and then used to build PrivacyActivity.
        shadowOf(main).clickMenuItem(R.id.action_privacy);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(main.getString(R.string.privacy_url), intent.getStringExtra("Url"));

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.privacy_url), shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
