package com.calvodex.appcreator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.form.FormActivity;
import com.zoho.creator.ui.page.PageActivity;
import com.zoho.creator.ui.report.base.DetailViewListActivity;
import com.zoho.creator.zml.android.ui.PagePrintAdapter;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An HTML page (Inspection Summary, in the drawer of Field Inspections) shows its HTML in
 * a web view, and its JS widget's request is answered from the server; a ZML page (Reading Goals,
 * from the one-column list of Reading List, in PageActivity) shows its elements, and its button
 * runs the page's function and updates the page from the server's answer; its embedded report lists
 * the report's records and its embedded form submits a record; its link buttons open a form of the
 * application and an outside address in the browser, and a book's details and PDF; its toolbar's
 * PDF hands it to the system's print manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    private static StubServer server;
    private StartRunner.Host host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
    }

    /** Settles until the screen shows the text; the screen is printed when it does not. */
    private void waitForText(String text) {
        assertTrue(text + " in\n" + host.screen(), host.waitFor(text, 10000));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens Inspection Summary from the drawer; its web view once it has the page's HTML. */
    private WebView openHtmlPage() {
        assertTrue(host.openApp("Field Inspections"));
        host.click("navigationLayout");
        // Inspection Summary, the drawer list's last row, is past the fold: the user scrolls to it.
        ((RecyclerView) host.top().findViewById(R.id.lstViewStratScreenHamburger)).scrollToPosition(4);
        // The drawer slides while the window is drawn, frame by frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            host.top().getWindow().getDecorView().draw(canvas);
        }
        host.click("Inspection Summary");
        long end = System.currentTimeMillis() + 10000;
        WebView webView = null;
        while (System.currentTimeMillis() < end) {
            host.settle(200);
            webView = findWebView(host.top().getWindow().getDecorView());
            if (webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null) break;
        }
        assertNotNull(host.screen(), webView);
        return webView;
    }

    private void openZmlPage() {
        assertTrue(host.openApp("Reading List"));
        host.click("Reading Goals");
        assertTrue(host.settleUntil(PageActivity.class, 10000));
        waitForText("Books finished:");
    }

    @Test
    public void htmlPageShowsItsHtmlInTheWebView() {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(openHtmlPage()).getLastLoadDataWithBaseURL();
        assertNotNull(loaded);
        assertTrue(loaded.data, loaded.data.contains("<h2>Inspection Summary</h2>"));
        assertEquals(server.getBaseUrl(), loaded.baseUrl);
        // Its embed tag names the report of another application, Reading List.
        waitForText("Title: The Left Hand of Darkness");
    }

    @Test
    public void jsWidgetRequestIsAnsweredFromTheServer() {
        WebView webView = openHtmlPage();
        ShadowWebView shadow = shadowOf(webView);
        // The page's script opens the widget's request URL; the app takes it instead of loading it.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView,
                "zcwidget://request?requestId=counts&method=GET&path=widgetapi/miraholt/field_inspections/Inspection_Summary/counts"));
        long end = System.currentTimeMillis() + 10000;
        while ((shadow.getLastEvaluatedJavascript() == null) && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        String script = shadow.getLastEvaluatedJavascript();
        assertNotNull(script);
        Matcher answer = Pattern.compile("javascript:responseForRequest\\(\"counts\",\"([^\"]*)\",\"\"\\)").matcher(script);
        assertTrue(script, answer.matches());
        String body = new String(Base64.decode(answer.group(1), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("\"passed\":7") && body.contains("\"failed\":2"));

        // A URL that is no widget request loads as usual.
        assertTrue(!shadow.getWebViewClient().shouldOverrideUrlLoading(webView, server.getBaseUrl() + "/other"));
    }

    @Test
    public void zmlPageShowsItsTextImageButtonAndEmbed() {
        openZmlPage();
        String screen = host.screen();
        for (String text : new String[]{"This year's goal", "Read 12 books this year.", "I finished a book"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
        ViewGroup page = host.top().findViewById(R.id.pageRootView);
        assertNotNull(screen, page);
        assertNotNull(page.findViewWithTag("shelf"));
        assertNotNull(page.findViewWithTag("books"));
    }

    @Test
    public void buttonRunsThePageFunctionAndUpdatesTheProgress() throws Exception {
        openZmlPage();
        Matcher before = Pattern.compile("Books finished: (\\d+) of 12").matcher(host.screen());
        assertTrue(before.find());
        int finished = Integer.parseInt(before.group(1));

        host.click("I finished a book");
        waitForText("Books finished: " + (finished + 1) + " of 12");
        assertTrue(host.screen().contains("toast: Well done! One more book finished."));
        assertTrue(host.top() instanceof PageActivity);

        // A function that fails leaves the progress as it was, no longer greyed out.
        server.stop();
        try {
            host.click("I finished a book");
            waitForText("toast: " + host.top().getString(R.string.no_network_connection));
        } finally {
            server.start();
        }
        View progress = ((ViewGroup) host.top().findViewById(R.id.pageRootView)).findViewWithTag("progress");
        assertEquals(1f, progress.getAlpha(), 0f);
        assertTrue(host.screen().contains("Books finished: " + (finished + 1) + " of 12"));
    }

    /** The system's print manager, as far as the test sees it: the last job asked for. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }

    /**
     * The page's PDF in its toolbar: the page is loaded for print and handed to the system's
     * print manager as a job of its own view, a document named after the page for the system to
     * save as a PDF file.
     */
    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void pdfInThePagesToolbarHandsThePageToThePrintManager() {
        openZmlPage();
        RecordingPrintManager.jobName = null;
        host.click("PDF");
        host.settle(2000);
        // The page's view is laid out for a second before it prints.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        host.settle(500);
        assertEquals("Reading Goals", RecordingPrintManager.jobName);
        assertTrue(RecordingPrintManager.adapter instanceof PagePrintAdapter);
        String[] document = new String[1];
        RecordingPrintManager.adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
                null, new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        document[0] = info.getName() + ", " + info.getPageCount() + " page(s)";
                    }
                }, null);
        assertTrue(document[0], document[0] != null && document[0].startsWith("Reading Goals.pdf, "));
    }

    /**
     * A book's record-summary link opens the book's details; its record-pdf link stores the PDF
     * that the server makes of the book in the app's files folder.
     */
    @Test
    public void recordLinksOpenTheBooksDetailsAndStoreItsPdf() throws Exception {
        openZmlPage();
        host.click("Middlemarch: details");
        assertTrue(host.settleUntil(DetailViewListActivity.class, 10000));
        waitForText("George Eliot");
        assertTrue(host.screen().contains("\"880\""));

        host.top().onBackPressed();
        assertTrue(host.settleUntil(PageActivity.class, 5000));
        host.click("Middlemarch: PDF");
        waitForText("toast: " + host.top().getString(R.string.ui_message_file_saved_successfully));
        File pdf = new File(host.top().getExternalFilesDir(null), ZCBaseUtil.getFileDownloadLocation(host.top()) + "Middlemarch.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII);
        assertTrue(text, text.startsWith("%PDF-") && text.contains("(Author: George Eliot)") && text.endsWith("%%EOF\n"));
    }

    @Test
    public void embeddedReportListsItsRecordsAndEmbeddedFormSubmitsARecord() throws Exception {
        int before = server.getStore().records("miraholt/reading_list/Add_Book").size();
        openZmlPage();
        waitForText("Title: Middlemarch");
        waitForText("Status *");
        ViewGroup page = host.top().findViewById(R.id.pageRootView);
        ((TextView) page.findViewWithTag("Title").findViewById(R.id.fieldValueEditText)).setText("Kindred");
        View choice = host.find("To read");
        while (!(choice.getParent() instanceof AbsListView)) choice = (View) choice.getParent();
        AbsListView choices = (AbsListView) choice.getParent();
        choices.performItemClick(choice, choices.getPositionForView(choice), 0);
        host.click("Submit");
        long end = System.currentTimeMillis() + 10000;
        while (server.getStore().records("miraholt/reading_list/Add_Book").size() == before && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        JSONObject record = server.getStore().records("miraholt/reading_list/Add_Book").get(before);
        assertEquals("Kindred", record.getString("Title"));
        assertEquals("To read", record.getString("Status"));
        assertTrue(host.top() instanceof PageActivity);
    }

    @Test
    public void linkButtonsOpenTheApplicationsFormAndTheBrowser() {
        openZmlPage();
        host.click("Reading tips");
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/reading-tips"), browser.getData());

        host.click("Open the book form");
        assertTrue(host.settleUntil(FormActivity.class, 10000));
        waitForText("Status *");
    }
}
