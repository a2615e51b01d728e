package com.calvodex.appcreator;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.network.CustomSocketFactory;
import com.zoho.creator.framework.network.ssl.activities.SSLSecurityConsentActivity;
import com.zoho.creator.framework.utils.URLPair;
import com.zoho.creator.ui.base.GenericFileDownloadService;
import com.zoho.creator.ui.base.ZCBaseUtilKt;
import com.downloader.PRDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A server whose certificate the device does not trust (the stand-in on HTTPS with a
 * certificate made at its start) shows the consent screen at sign-in; refusing stays on the
 * server-URL screen, accepting trusts the certificate for the host and the sign-in goes through;
 * a file of that host then downloads in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SslConsentTest {

    private StubServer server;

    /** Started in the test's Android environment, whose TLS provider both ends then use. */
    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).startHttps();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void consentRefusedStaysOutAcceptedSignsIn() throws Exception {
        StartRunner.Host host = new StartRunner.Host();
        host.launch();
        host.type("splash_onPremise_Input_EditText", server.getBaseUrl());
        host.click("splash_onPremise_Proceed_Btn");
        assertTrue(host.settleUntil(SSLSecurityConsentActivity.class, 10000));
        host.click("ssl_security_consent_layout_secondary_action_btn");
        host.settle(1000);
        assertTrue(host.top() instanceof SplashScreenForOnPremise);
        assertFalse(CustomSocketFactory.Companion.isDomainHaveUnTrustedSSLCertificate("127.0.0.1"));

        host.click("splash_onPremise_Proceed_Btn");
        assertTrue(host.settleUntil(SSLSecurityConsentActivity.class, 10000));
        Button accept = host.top().findViewById(com.zoho.creator.framework.R.id.ssl_security_consent_layout_continue_action_btn);
        assertFalse(accept.isEnabled());
        host.click("ssl_security_consent_layout_confirm_checkbox");
        host.click("ssl_security_consent_layout_continue_action_btn");
        assertTrue(host.settleUntil(ZohoCreatorDashBoardActivity.class, 20000));
        assertTrue(CustomSocketFactory.Companion.isDomainHaveUnTrustedSSLCertificate("127.0.0.1"));

        // A file value of a record downloads through the in-app downloader, as the host's
        // certificate is one the user trusted, with its progress in the download service.
        String url = server.getBaseUrl() + "/api/v2/miraholt/field_inspections/report/All_Inspections/3400000000001/Photo/downloadfile?filepath=/site-notes.txt";
        ZCBaseUtilKt.INSTANCE.downloadCreatorFile(host.top(), new URLPair(url, null, null, null), false);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "site-notes.txt");
        long end = System.currentTimeMillis() + 10000;
        while ((!PRDownloader.getAllDownloadRequest().isEmpty() || !file.isFile()) && System.currentTimeMillis() < end) host.settle(200);
        assertEquals("Site notes: north wall crack measured at 4 mm, recheck in spring.\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GenericFileDownloadService.class.getName(), service.getComponent().getClassName());
    }
}
