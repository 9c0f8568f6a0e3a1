// Stand-in for the ad server that the ad SDK (com.zz.sdk) talks to, written from the SDK's calls: the operator's own
// ("AG") server with its SSP (dsp_23332323), the ads' images, APKs and tracking URLs. JDK only; StubServer creates it.
package stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The ad API. The AG endpoints take the SDK's zipped form (data = gzip of the JSON as latin-1 text, checkSum = CRC32
 * of the JSON) and answer zipped JSON (gzip bytes as latin-1 text, sent as UTF-8); a body that does not decode or
 * whose checkSum differs gets 400. What it receives is kept in the public fields.
 */
public class AdServer {
    private static final Map<String, Object> OK = Map.of("status", "ok");
    private static final Pattern IMAGE = Pattern.compile("/ad/img/(\\d{1,4})x(\\d{1,4})\\.png");

    /** Config fetches at /ps/getDspConfigOnline.do. */
    public final AtomicInteger configRequests = new AtomicInteger();
    /** SSP ad requests per requested ad type (adslot.adType: 1 banner, 2 interstitial, 3 splash, 4 native). */
    public final Map<Integer, Integer> adRequests = new ConcurrentHashMap<>();
    /** Tracking hits as received, path and query, e.g. "/ad/track/SHOW?adid=ssp_banner_1-1". */
    public final List<String> trackHits = new CopyOnWriteArrayList<>();
    /** Uploaded statistics: batch seq (adCountSeq) to event type to count, summed over the batch's ads. */
    public final Map<String, Map<String, Integer>> statBatches = new ConcurrentHashMap<>();
    /** Batch seqs confirmed at /ps/offlineStatConfirm.do. */
    public final List<String> confirms = new CopyOnWriteArrayList<>();
    /** Last device-info report per action ("userMobileInfo", "userSdkInfo"), as parsed JSON. */
    public final Map<String, Map<?, ?>> infoUploads = new ConcurrentHashMap<>();
    /** APK paths served, one per GET (the SDK's redirect probe before a download is one too). */
    public final List<String> downloads = new CopyOnWriteArrayList<>();
    /** When set, SSP ad replies wait (up to 20 s) until it opens: keeps several ad requests in flight at once. */
    public volatile CountDownLatch adGate;

    private final String baseUrl;
    private final Map<?, ?> ads;
    private final AtomicInteger adSeq = new AtomicInteger();

    public AdServer(HttpServer server, File dataFile, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        Map<?, ?> data = (Map<?, ?>) WallpaperServer.parseJson(new String(Files.readAllBytes(dataFile.toPath()), UTF_8)
                .replace("${base}", baseUrl));
        Map<?, ?> configReply = (Map<?, ?>) data.get("reply");
        ads = (Map<?, ?>) data.get("ads");
        server.createContext("/ps/getDspConfigOnline.do", ag(req -> {
            configRequests.incrementAndGet();
            return configReply;
        }));
        Set<String> adPaths = new LinkedHashSet<>();
        for (Object config : (List<?>) configReply.get("configs")) {
            adPaths.add(URI.create((String) ((Map<?, ?>) ((Map<?, ?>) config).get("ext")).get("req_url")).getPath());
        }
        for (String path : adPaths) {
            server.createContext(path, ag(this::ad));
        }
        server.createContext("/ps/dspofferlineStatNew.do", ag(this::stats));
        server.createContext("/ps/offlineStatConfirm.do", ag(req -> {
            for (Object seq : (List<?>) req.get("adCountSeq")) {
                confirms.add(String.valueOf(seq));
            }
            return OK;
        }));
        for (String action : new String[] {"userMobileInfo", "userSdkInfo"}) {
            server.createContext("/ps/" + action + ".do", ag(req -> {
                infoUploads.put(action, req);
                return OK;
            }));
        }
        server.createContext("/ad/track/", ex -> {
            trackHits.add(ex.getRequestURI().toString());
            WallpaperServer.send(ex, 200, "text/plain", "ok".getBytes(UTF_8));
        });
        server.createContext("/ad/img/", ex -> {
            Matcher m = IMAGE.matcher(ex.getRequestURI().getPath());
            if (m.matches()) {
                WallpaperServer.send(ex, 200, "image/png", WallpaperServer.png(new int[] {0xb0b0b0, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))}));
            } else {
                WallpaperServer.send(ex, 404, "text/plain", "no such image".getBytes(UTF_8));
            }
        });
        server.createContext("/ad/apk/", ex -> {
            downloads.add(ex.getRequestURI().getPath());
            WallpaperServer.send(ex, 200, "application/vnd.android.package-archive", apk(ex.getRequestURI().getPath()));
        });
        // Second request (interactionType 7): POST without body, plain JSON with the click id and the real APK link.
        server.createContext("/ad/second/", ex -> {
            String adid = ex.getRequestURI().getPath().substring("/ad/second/".length());
            String link = baseUrl + "/ad/apk/" + adid + ".apk";
            String reply = WallpaperServer.toJson(Map.of("data", Map.of("clickid", adid + "-click", "dstlink", link)));
            WallpaperServer.send(ex, 200, "application/json; charset=utf-8", reply.getBytes(UTF_8));
        });
        server.createContext("/ad/page/", ex -> WallpaperServer.send(ex, 200, "text/html; charset=utf-8",
                ("<html><body><h1>Ad landing page</h1>" + ex.getRequestURI().getPath() + "</body></html>")
                        .getBytes(UTF_8)));
    }

    /** Hits of one tracking event (SHOW, CLICK, DOWN, DOWNS, INSTL, INSLS, OPEN, DSER, DSERS, DSERF). */
    public int hits(String event) {
        return (int) trackHits.stream().filter(hit -> hit.startsWith("/ad/track/" + event + "?")).count();
    }

    /** Uploaded count of one statistics event type (e.g. "SHOW", "CLICK", "REQT") over all batches. */
    public int statCount(String type) {
        return statBatches.values().stream().mapToInt(batch -> batch.getOrDefault(type, 0)).sum();
    }

    /** SSP ad request: one ad of the requested type, made from the data file's entry for the config. */
    private Object ad(Map<?, ?> req) {
        Map<?, ?> slot = (Map<?, ?>) req.get("adslot");
        int adType = ((Number) slot.get("adType")).intValue();
        adRequests.merge(adType, 1, Integer::sum);
        CountDownLatch gate = adGate;
        try {
            if (gate != null) {
                gate.await(20, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<?, ?> spec = (Map<?, ?>) ads.get(slot.get("configId"));
        List<Object> list = new ArrayList<>();
        if (spec != null) {
            String adid = slot.get("configId") + "-" + adSeq.incrementAndGet();
            int action = ((Number) spec.get("interactionType")).intValue();
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("adid", adid);
            ad.put("adType", adType);
            ad.put("creativeType", spec.get("creativeType"));
            ad.put("interactionType", action);
            ad.put("imgUrl", List.of(baseUrl + "/ad/img/" + spec.get("width") + "x" + spec.get("height") + ".png"));
            ad.put("iconSrc", List.of(baseUrl + "/ad/img/96x96.png"));
            ad.put("width", spec.get("width"));
            ad.put("height", spec.get("height"));
            ad.put("title", spec.get("title"));
            ad.put("description", spec.get("description"));
            ad.put("targetUrl", baseUrl + "/ad/page/" + adid);
            Map<String, Object> tracking = new LinkedHashMap<>();
            track(tracking, adid, "", "SHOW");
            track(tracking, adid, "&x=:ZZ_DX_A:&y=:ZZ_DY_A:", "CLICK");
            if (action == 2 || action == 7) {
                ad.put("downloadUrl", baseUrl + (action == 2 ? "/ad/apk/" + adid + ".apk" : "/ad/second/" + adid));
                ad.put("appName", spec.get("title"));
                ad.put("packageName", spec.get("packageName"));
                track(tracking, adid, action == 7 ? "&clickid=:ZZ_DOWNLOAD_CLICK_ID:" : "",
                        "DOWN", "DOWNS", "INSTL", "INSLS", "OPEN");
            }
            if (action == 7) {
                track(tracking, adid, "", "DSER", "DSERS", "DSERF");
            }
            ad.put("tracking", tracking);
            list.add(ad);
        }
        return Map.of("data", list);
    }

    private void track(Map<String, Object> tracking, String adid, String macros, String... events) {
        for (String event : events) {
            tracking.put(event, List.of(baseUrl + "/ad/track/" + event + "?adid=" + adid + macros));
        }
    }

    /** Statistics upload: counts the statNodes per type of each ad in the batch. */
    private Object stats(Map<?, ?> req) {
        Map<?, ?> counts = (Map<?, ?>) req.get("adCounts");
        Map<String, Integer> batch = statBatches.computeIfAbsent(String.valueOf(counts.get("adCountSeq")),
                seq -> new ConcurrentHashMap<>());
        for (Object ad : (List<?>) counts.get("adCountList")) {
            for (Object node : (List<?>) ((Map<?, ?>) ad).get("statNodes")) {
                Map<?, ?> stat = (Map<?, ?>) node;
                batch.merge(String.valueOf(stat.get("type")), ((Number) stat.get("count")).intValue(), Integer::sum);
            }
        }
        return OK;
    }

    /** An AG endpoint: decodes the zipped form, hands the JSON to answer and sends its result zipped. */
    private static HttpHandler ag(Function<Map<?, ?>, Object> answer) {
        return ex -> {
            Object reply;
            try {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(ex.getRequestBody().readAllBytes(), ISO_8859_1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                    }
                }
                byte[] zipped = form.get("data").getBytes(ISO_8859_1);
                String text = new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), UTF_8);
                CRC32 crc = new CRC32();
                crc.update(text.getBytes(UTF_8));
                if (!String.valueOf(crc.getValue()).equals(form.get("checkSum"))) {
                    throw new IOException("checkSum does not match the data");
                }
                reply = answer.apply((Map<?, ?>) WallpaperServer.parseJson(text));
            } catch (Exception e) {
                WallpaperServer.send(ex, 400, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
                return;
            }
            ByteArrayOutputStream gzip = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
                out.write(WallpaperServer.toJson(reply).getBytes(UTF_8));
            }
            WallpaperServer.send(ex, 200, "text/plain; charset=utf-8", new String(gzip.toByteArray(), ISO_8859_1).getBytes(UTF_8));
        };
    }

    /** A small zip standing in for an APK (it holds one text entry, no manifest). */
    private static byte[] apk(String path) throws IOException {
        return WallpaperServer.zip("assets/stand-in.txt", 0, "Placeholder package served by the stub ad server at " + path);
    }
}
