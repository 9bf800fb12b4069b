/*
 * Sends SqRequestBean requests to a local HttpServer that records each request's content type and
 * body. The server answers with a status and body the test can set. The tests decode what was sent
 * to check the common parameters, nulls sent as empty values and an MD5 sign recomputed with app
 * key K. They then cover the error paths and a real register and login against the backend on
 * localhost:18443.
 */
package com.cyrelia.common.net.sq;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.base.BaseRequestBean;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.official.function.SqChannelHttpUtil;
import com.sq.sdk.tool.util.MD5Util;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.SdkTestBase;

public class SqRequestBeanTest extends SdkTestBase {
    private HttpServer server;
    private final List<String[]> sent = new CopyOnWriteArrayList<>(); // {content type, body}
    /**
     * Status and body the handler replies with. They are volatile because tests change them while
     * the server thread reads them.
     */
    private volatile int status = 200;
    private volatile String answer = "{\"state\":0,\"msg\":\"ok\",\"data\":{\"a\":1}}";
    /**
     * Address of the running server, set in serve().
     */
    private String url;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the OS pick a free port; the real one is read back when building url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The request is recorded before the reply, so it is in sent by the time the callback
            // fires.
            sent.add(new String[]{ex.getRequestHeaders().getFirst("Content-Type"),
                    new String(ex.getRequestBody().readAllBytes(), UTF_8)});
            byte[] out = answer.getBytes(UTF_8);
            // For HttpServer a length of -1 means no body, while 0 would mean chunked. An empty
            // answer therefore goes out as a bare 200.
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
        // signOf appends this key, so the app key must be K for the expected signs to match.
        SqSdkCommonDataRam.getInstance().setAppKey("K");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Posts and waits; returns the Response or the error message. */
    private Object post(BaseRequestBean<Response> bean, String to) {
        // A one-slot array lets the anonymous callback store its outcome. A Response means success
        // and a String means the error message.
        Object[] got = {null};
        bean.post(to, new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                got[0] = response;
            }

            @Override
            public void onRequestError(String msg) {
                got[0] = msg;
            }
        });
        // The callback can come after post returns, so this polls until the slot is filled.
        await(() -> got[0] != null);
        return got[0];
    }

    private static String signOf(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys and sign is skipped. For {b=2, n=} the hashed text is b=2&n=K.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return MD5Util.encode(sb + "K");
    }

    @Test
    public void formWithCommonParamsAndJsonWithoutAreSignedNullsAsEmpty() throws Exception {
        // A null value must still be sent, as n with an empty value.
        Response r = (Response) post(SqRequestBean.builder().addParam("n", null).addParam("b", "2").build(), url);
        assertEquals(0, r.getState());
        assertEquals("{\"a\":1}", r.getData());
        // builder() sends form-encoded bodies.
        assertTrue(sent.get(0)[0].startsWith("application/x-www-form-urlencoded"));
        Map<String, String> form = new TreeMap<>();
        // Each pair is split on its first = and URL-decoded, so n= decodes to an empty string.
        for (String pair : sent.get(0)[1].split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        // Besides b and n, the default builder adds dev, gid, os, pid, sversion, time and sign.
        // TreeMap order makes the key list comparable.
        assertEquals("[b, dev, gid, n, os, pid, sign, sversion, time]", form.keySet().toString());
        assertEquals("", form.get("n"));
        assertEquals("1001", form.get("gid"));
        // The sign covers every other field, the common ones included, in sorted order.
        assertEquals(signOf(form), form.get("sign"));

        // jsonBuilder with useCommonParams(false) sends only the given params plus sign, as a JSON
        // body.
        post(SqRequestBean.jsonBuilder().useCommonParams(false).addParam("n", null).addParam("b", "2").build(), url);
        assertTrue(sent.get(1)[0].startsWith("application/json"));
        JSONObject json = new JSONObject(sent.get(1)[1]);
        Map<String, String> values = new TreeMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String k = it.next();
            // A JSON null for n is read as an empty string, so signOf treats it as in the form
            // case.
            values.put(k, json.isNull(k) ? "" : json.getString(k));
        }
        // No common parameters were added.
        assertEquals("[b, n, sign]", values.keySet().toString());
        assertEquals(signOf(values), values.get("sign"));
    }

    @Test
    public void emptyBodyHttpErrorAndNonJsonBody() {
        // An empty 200 body reaches onRequestError with the text Data is Empty.
        answer = "";
        assertEquals("Data is Empty", post(SqRequestBean.builder().build(), url));
        status = 500;
        answer = "boom";
        // A 500 status becomes an error message that contains the code.
        assertTrue(((String) post(SqRequestBean.builder().build(), url)).contains("500"));
        status = 200;
        answer = "<html>";
        // A 200 body that is not JSON still reaches onRequestSuccess, as a Response with a
        // non-zero state.
        assertNotEquals(0, ((Response) post(SqRequestBean.builder().build(), url)).getState());
        // With the server stopped, the connection fails and must come back as an error string.
        server.stop(0);
        assertTrue(post(SqRequestBean.builder().build(), url) instanceof String);
    }

    /** The backend stand-in checks the sign and decrypts the AES password with the app key. */
    @Test
    public void backendAcceptsSignAndPassword() {
        // Points the URL constants at the local backend. The app key set next must match the one
        // it decrypts with.
        UrlSqPlatform.updateUrlHost("localhost:18443");
        SqSdkCommonDataRam.getInstance().setAppKey("YOUR_APP_KEY");
        Response[] r = new Response[3];
        // A nanoTime name is new on every run, so register never meets an existing account.
        String name = "u" + System.nanoTime();
        SqChannelHttpUtil.registerSq(callback(r, 0), name, "pw1");
        // Login has to wait for register to finish; the two logins can then run together.
        await(() -> r[0] != null);
        SqChannelHttpUtil.loginSq(callback(r, 1), name, "pw1");
        SqChannelHttpUtil.loginSq(callback(r, 2), name, "pw2");
        await(() -> r[1] != null && r[2] != null);
        // The server's message is the assertion text, so a failure shows why the server refused.
        assertEquals(r[0].getMessage(), 0, r[0].getState());
        assertEquals(r[1].getMessage(), 0, r[1].getState());
        // A wrong password arrives through onRequestSuccess as a Response carrying the server's
        // message, not as an error callback.
        assertEquals("wrong account or password", r[2].getMessage());
    }

    private static HttpCallBack<Response> callback(Response[] into, int i) {
        return new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                into[i] = response;
            }

            @Override
            public void onRequestError(String msg) {
                // Any error callback is turned into an AssertionError with its message.
                throw new AssertionError(msg);
            }
        };
    }
}
