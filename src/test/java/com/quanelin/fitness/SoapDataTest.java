/*
 * Calls SoapData directly, without a screen, against a GymServer, and checks both listener
 * callbacks. SoapData is a Thread started with start(), so the listener runs on another thread:
 * the first test hands the reply over through a CompletableFuture and reads the facility rows
 * under diffgram and DocumentElement. The second test points SoapData at a server already stopped,
 * collecting callbacks in a thread-safe list, and checks that exactly one error arrives and the
 * thread ends.
 */
package com.quanelin.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quanelin.fitness.https.Constants;
import com.quanelin.fitness.https.SoapData;
import com.quanelin.fitness.https.SoapListener;

import gymserver.GymServer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoapDataTest {

    @Test
    public void facilityListReachesTheListenerAsRows() throws Exception {
        GymServer server = GymServer.start(0);
        try {
            // get() with a 20-second bound makes a missing callback fail the test rather than hang
            // it.
            CompletableFuture<SoapObject> reply = new CompletableFuture<>();
            SoapObject request = new SoapObject("http://www.gymservice.example/", "GetFacilityList");
            new SoapData("http://www.gymservice.example/GetFacilityList", "GetFacilityList",
                    "http://www.gymservice.example/", server.url() + Constants.BASE_URL, request,
                    new SoapListener() {
                        public void onSoapResponse(SoapObject response, int tag) {
                            reply.complete(response);
                        }

                        public void onSoapError(String error) {
                            // An error completes the future exceptionally, so get() throws it
                            // wrapped in an ExecutionException.
                            reply.completeExceptionally(new AssertionError(error));
                        }
                    }, 19245).start();

            SoapObject rows = (SoapObject) ((SoapObject) reply.get(20, TimeUnit.SECONDS)
                    .getProperty("diffgram")).getProperty("DocumentElement");
            assertEquals(2, rows.getPropertyCount());
            SoapObject second = (SoapObject) rows.getProperty(1);
            assertEquals("Riverside Club", second.getPropertyAsString("Text"));
            // The second facility's Value is the server's own address, which is where the app
            // sends its later calls.
            assertEquals(server.url(), second.getPropertyAsString("Value"));
            assertEquals("true", second.getPropertyAsString("Selected"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedCallReportsOnceAndItsThreadEnds() throws Exception {
        GymServer server = GymServer.start(0);
        String url = server.url() + Constants.BASE_URL;
        // Stopping before the call leaves nothing listening at the URL, so the call has to fail.
        server.stop();
        List<String> errors = new CopyOnWriteArrayList<>();
        SoapData call = new SoapData("http://www.gymservice.example/GetFacilityList", "GetFacilityList",
                "http://www.gymservice.example/", url,
                new SoapObject("http://www.gymservice.example/", "GetFacilityList"), new SoapListener() {
                    public void onSoapResponse(SoapObject response, int tag) {
                        errors.add("reply");
                    }

                    public void onSoapError(String error) {
                        errors.add(error);
                    }
                }, 19245);
        call.start();
        // join is bounded too; isAlive being false then shows the thread ended rather than the
        // join timing out.
        call.join(20000);

        assertFalse(call.isAlive());
        // Equality with a one-item list proves a single callback, the error, with no reply
        // besides.
        assertEquals(Collections.singletonList("No data found"), errors);
    }
}
