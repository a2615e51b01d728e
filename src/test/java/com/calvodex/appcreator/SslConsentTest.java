package com.calvodex.appcreator;

import android.widget.Button;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.network.CustomSocketFactory;
import com.zoho.creator.framework.network.ssl.activities.SSLSecurityConsentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: a server whose certificate the device does not trust (the stand-in on HTTPS with a
 * certificate made at its start) shows the consent screen at sign-in; refusing stays on the
 * server-URL screen, accepting trusts the certificate for the host and the sign-in goes through.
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
    public void consentRefusedStaysOutAcceptedSignsIn() {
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
    }
}
