/*
 * Checks the information screen's creator credit. The credit is fetched by BackgroundService
 * through a local HTTP server, which this test sets as the JVM's HTTP proxy. A second test checks
 * how parseCreatedByXMLFile builds the credit from creator XML. tearDown clears the proxy
 * properties and stops the server, so later tests connect directly.
 */
package com.zenvefen.vianotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import creatorinfo.CreatorInfoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreatorCreditTest {
    /**
     * Kept as a field so tearDown can stop the server even if an assertion fails.
     */
    HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) server.stop(0);
    }

    @Test
    public void informationScreenShowsTheFetchedCredit() throws Exception {
        server = CreatorInfoServer.start(new File("stubs/www"), 0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        InformationActivity activity = Robolectric.setupActivity(InformationActivity.class);
        TextView credit = activity.findViewById(R.id.createdBy);
        // Before the service runs, the screen shows its built-in credit text.
        assertTrue(credit.getText().toString().contains("Jane Doe"));

        // Robolectric records started services without running them: start it as the system would.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        // Runs the recorded start intent through create and onStartCommand with start id 1.
        Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);

        String expected = "Created by: Ana Lima, Tom Berg\nCompany: Quill Workshop";
        // Polls up to 100 times 50 ms, about 5 seconds. Each pass idles the main looper so the
        // service's posted update can reach the view.
        for (int i = 0; i < 100 && !credit.getText().toString().equals(expected); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, credit.getText().toString());
    }

    @Test
    public void parseCreatedByTakesCodersAndCompany() {
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        assertEquals("Created by: Ann", parse(service, "<X><CODERS>Ann</CODERS></X>"));
        assertEquals("Created by: Acme", parse(service, "<X><COMPANY>Acme</COMPANY></X>"));
        assertEquals("Created by: Ann\nCompany: Acme", parse(service, "<X><CODERS>Ann</CODERS><COMPANY>Acme</COMPANY></X>"));
        // XML without CODERS or COMPANY falls back to the default credit.
        assertEquals("Created by: Sample Labs", parse(service, "<X><OTHER>Ann</OTHER></X>"));
        // What was read before the error still counts.
        assertEquals("Created by: Ann", parse(service, "<X><CODERS>Ann</CODERS><COMPANY>Acme"));
    }

    private static String parse(BackgroundService service, String xml) {
        return service.parseCreatedByXMLFile(new ByteArrayInputStream(xml.getBytes()));
    }
}
