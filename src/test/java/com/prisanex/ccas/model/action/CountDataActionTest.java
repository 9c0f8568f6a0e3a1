/*
 * Checks that rows in count_data leave the local table only after the server confirms their
 * upload. Each test makes its own HttpServer on StubServer.PORT that records every upload ("stat")
 * and confirm ("statConfirm") body and can refuse confirms. The tests then trigger
 * CountDataAction.send and wait on the number of recorded requests and on CountTable's max id
 * dropping to zero.
 */
package com.prisanex.ccas.model.action;

import static com.prisanex.ccas.ServerTestBase.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;

import com.prisanex.ccas.model.dao.CountDAO;
import com.prisanex.ccas.model.sqlite.table.CountTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/**
 * Unlike the ServerTestBase subclasses, this class starts no StubServer, which leaves
 * StubServer.PORT to the server made in statServer.
 */
@RunWith(RobolectricTestRunner.class)
public class CountDataActionTest {

    /**
     * A statistics server on the app's port that takes every upload but refuses confirms while confirmFails is
     * set; it keeps the request bodies, each under "stat" or "statConfirm".
     */
    private static HttpServer statServer(List<JSONObject> requests, AtomicBoolean confirmFails) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.PORT), 0);
        http.createContext("/qtstat/api/v1/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                // Each body is keyed by the last path segment, so an upload is stored as {"stat":
                // {...}} and a confirm as {"statConfirm": {...}}, in arrival order.
                requests.add(new JSONObject().put(path.substring(path.lastIndexOf('/') + 1),
                        new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8))));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Only confirms can fail; the status stays 200 either way and the outcome travels in
            // the JSON success field.
            boolean ok = !(path.endsWith("/statConfirm") && confirmFails.get());
            byte[] reply = ("{\"success\":" + ok + ",\"message\":\"\",\"data\":\"\"}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();
        return http;
    }

    private static String batch(JSONObject stat) throws Exception {
        // The first adCounts entry, as a string, identifies a batch, so equal strings mean the
        // same rows were uploaded again.
        return stat.getJSONObject("stat").getJSONArray("adCounts").get(0).toString();
    }

    @Test
    public void rowsClearedOnlyAfterTheirUploadIsConfirmed() throws Exception {
        List<JSONObject> requests = new CopyOnWriteArrayList<>();
        AtomicBoolean confirmFails = new AtomicBoolean(true);
        HttpServer http = statServer(requests, confirmFails);
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            CountDAO.getInstance().addClickCount("101", "0");
            // The test expects addClickCount by itself to start one upload and one confirm, which
            // is refused here, without any explicit send.
            waitFor("refused confirm", () -> requests.size() == 2);
            CountDataAction.getInstance().send();
            waitFor("second upload and confirm", () -> requests.size() == 4);
            // Requests 0 and 2 are the two uploads and 1 and 3 their refused confirms; equal
            // batches show the unconfirmed row was resent, and one row still remains stored.
            assertEquals(batch(requests.get(0)), batch(requests.get(2)));
            assertEquals(1, CountTable.getCountDataArray(resolver, Long.MAX_VALUE).length());

            confirmFails.set(false);
            CountDataAction.getInstance().send();
            waitFor("rows cleared after the confirm", () -> CountTable.getMaxID(resolver) == 0);
            // Three uploads plus three confirms make 6 requests; the accepted confirm must name
            // the adCountSeq carried by the third upload's batch.
            assertEquals(6, requests.size());
            assertEquals(new JSONObject(batch(requests.get(4))).get("adCountSeq").toString(),
                    requests.get(5).getJSONObject("statConfirm").getJSONArray("adCountSeq").get(0).toString());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void rowWithoutACategoryIsUploadedBeforeItIsCleared() throws Exception {
        List<JSONObject> requests = new CopyOnWriteArrayList<>();
        HttpServer http = statServer(requests, new AtomicBoolean(false));
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            // The row goes straight through CountTable with a null category, which CountDAO's
            // counting methods are not used for here.
            CountTable.addCountData(resolver, "102", null, "SET");
            CountDataAction.getInstance().send();
            waitFor("upload and confirm", () -> requests.size() == 2);
            // The row's id 102 must appear in the uploaded list despite its missing category, and
            // only after that may the table empty.
            assertEquals("102", new JSONObject(batch(requests.get(0))).getJSONArray("adCountList").getJSONObject(0).get("id"));
            waitFor("rows cleared", () -> CountTable.getMaxID(resolver) == 0);
        } finally {
            http.stop(0);
        }
    }
}
