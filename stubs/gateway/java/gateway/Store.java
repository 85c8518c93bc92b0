// Part of the replacement gateway: a stand-in for the hospital's back end (see stubs/gateway/README.md).
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The gateway's whole state: seeded from the data file, changed by the calls. */
final class Store {
    static final SecureRandom RANDOM = new SecureRandom();

    final File seedFile;
    final File webDir;
    JsonNode seed;

    final Map<String, ObjectNode> doctors = new LinkedHashMap<>();
    final Map<String, ObjectNode> sessions = new LinkedHashMap<>();      // token -> session
    final Map<String, ObjectNode> pendingSms = new LinkedHashMap<>();    // randomKey -> pending check
    final Map<String, String> lastSms = new LinkedHashMap<>();           // doctorCode -> last code sent
    final List<ObjectNode> secrets = new ArrayList<>();                  // fingerprint secret keys
    final Map<String, Map<String, ObjectNode>> devices = new LinkedHashMap<>();
    final Map<String, Map<String, ObjectNode>> pushTokens = new LinkedHashMap<>();
    final Map<String, ObjectNode> currentDept = new LinkedHashMap<>();   // doctorCode -> dept
    final List<ObjectNode> schedules = new ArrayList<>();
    final List<ObjectNode> signIns = new ArrayList<>();
    final Map<Long, ObjectNode> visits = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> meetings = new LinkedHashMap<>();
    final List<ObjectNode> messages = new ArrayList<>();
    final List<ObjectNode> notices = new ArrayList<>();
    final List<ObjectNode> params = new ArrayList<>();
    final List<ObjectNode> diagnoses = new ArrayList<>();
    final List<ObjectNode> specials = new ArrayList<>();
    final List<ObjectNode> feeTitles = new ArrayList<>();
    final List<ObjectNode> outpTypes = new ArrayList<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    final List<ObjectNode> crashReports = new ArrayList<>();
    ObjectNode versions;
    ObjectNode hospital;
    long nextId;
    int nextMeetingId;

    static final class StoredFile {
        final String id;
        final String name;
        final String type;
        final byte[] bytes;
        final long time;

        StoredFile(String id, String name, String type, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.bytes = bytes;
            this.time = System.currentTimeMillis();
        }
    }

    Store(File seedFile, File webDir) {
        this.seedFile = seedFile;
        this.webDir = webDir;
        reset();
    }

    void reset() {
        try {
            seed = Gateway.JSON.readTree(seedFile);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + seedFile + ": " + e, e);
        }
        doctors.clear();
        sessions.clear();
        pendingSms.clear();
        lastSms.clear();
        secrets.clear();
        devices.clear();
        pushTokens.clear();
        currentDept.clear();
        schedules.clear();
        signIns.clear();
        visits.clear();
        meetings.clear();
        messages.clear();
        notices.clear();
        params.clear();
        diagnoses.clear();
        specials.clear();
        feeTitles.clear();
        outpTypes.clear();
        files.clear();
        crashReports.clear();
        nextId = seed.path("firstId").asLong(900000);
        nextMeetingId = seed.path("firstMeetingId").asInt(610000);
        hospital = copy(seed.get("hospital"));
        versions = copy(seed.get("versions"));
        for (JsonNode d : seed.path("doctors")) {
            ObjectNode doc = copy(d);
            doctors.put(doc.get("doctorCode").asText(), doc);
        }
        long now = System.currentTimeMillis();
        for (JsonNode s : seed.path("schedules")) {
            ObjectNode m = copy(s);
            int offset = m.path("dayOffset").asInt(0);
            m.remove("dayOffset");
            m.put("outpDate", LocalDate.now().plusDays(offset).toString());
            schedules.add(m);
        }
        for (JsonNode v : seed.path("visits")) {
            ObjectNode visit = timed(copy(v), now);
            if (!visit.has("callMissTimes")) visit.put("callMissTimes", 0);
            if (!visit.has("createTime")) visit.set("createTime", visit.get("registeringTime"));
            visits.put(visit.get("outVisitId").asLong(), visit);
        }
        for (JsonNode m : seed.path("messages")) {
            ObjectNode msg = timed(copy(m), now);
            if (!msg.has("msgId")) msg.put("msgId", String.valueOf(newId()));
            messages.add(msg);
        }
        for (JsonNode n : seed.path("notices")) notices.add(timed(copy(n), now));
        for (JsonNode p : seed.path("params")) params.add(copy(p));
        for (JsonNode d : seed.path("diagnoses")) diagnoses.add(timed(copy(d), now));
        for (JsonNode d : seed.path("specials")) specials.add(copy(d));
        for (JsonNode d : seed.path("feeTitles")) feeTitles.add(copy(d));
        for (JsonNode d : seed.path("outpTypes")) outpTypes.add(copy(d));
        for (JsonNode f : seed.path("files")) {
            String id = f.get("id").asText();
            String kind = f.path("kind").asText();
            byte[] bytes = "pdf".equals(kind) ? pdf(f.path("text").asText(id))
                    : "png".equals(kind) ? png(f.path("text").asText(id), f.path("color").asText("#3a7bd5"))
                    : f.path("text").asText("").getBytes(StandardCharsets.UTF_8);
            String type = "pdf".equals(kind) ? "application/pdf" : "png".equals(kind) ? "image/png" : "text/plain;charset=UTF-8";
            files.put(id, new StoredFile(id, f.path("name").asText(id), type, bytes));
        }
        Gateway.log("state reset from " + seedFile);
    }

    /** Turns every "<name>MinutesAgo" field into "<name>" = epoch ms that many minutes before now. */
    static ObjectNode timed(ObjectNode o, long now) {
        List<String> names = new ArrayList<>();
        for (Iterator<String> it = o.fieldNames(); it.hasNext(); ) names.add(it.next());
        for (String n : names) {
            if (n.endsWith("MinutesAgo")) {
                long minutes = o.get(n).asLong();
                o.remove(n);
                o.put(n.substring(0, n.length() - "MinutesAgo".length()), now - minutes * 60_000L);
            }
        }
        return o;
    }

    static ObjectNode copy(JsonNode n) {
        return n == null || !n.isObject() ? Gateway.JSON.createObjectNode() : (ObjectNode) n.deepCopy();
    }

    long newId() {
        return ++nextId;
    }

    ObjectNode session(String token) {
        if (token == null || token.isEmpty()) return null;
        ObjectNode s = sessions.get(token);
        if (s == null || !s.path("valid").asBoolean() || s.path("expires").asLong() < System.currentTimeMillis()) {
            return null;
        }
        return s;
    }

    static ObjectNode envelope(String code, String desc, Object data) {
        ObjectNode env = Gateway.JSON.createObjectNode();
        env.put("code", code);
        env.put("desc", desc);
        env.set("data", Gateway.JSON.valueToTree(data));
        return env;
    }

    static String md5(String s) {
        return hex(digest("MD5", s.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] digest(String alg, byte[] b) {
        try {
            return MessageDigest.getInstance(alg).digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String randomKey(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                m.putIfAbsent(k, v);
            } catch (Exception ignored) {
            }
        }
        return m;
    }

    static long startOfDay(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static ArrayNode array() {
        return Gateway.JSON.createArrayNode();
    }

    static ObjectNode object() {
        return Gateway.JSON.createObjectNode();
    }

    /** A minimal one-page PDF whose page shows the given text. */
    static byte[] pdf(String text) {
        String safe = text.replaceAll("[^A-Za-z0-9 .,:-]", " ");
        String stream = "BT /F1 18 Tf 60 700 Td (" + safe + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small square PNG in one colour (avatars, QR code stand-in), written with java.util.zip. */
    static byte[] png(String text, String color) {
        try {
            int size = 96;
            int rgb = Integer.decode(color);
            // a lighter diagonal band derived from the text, so different files differ
            int band = Math.abs(text.hashCode()) % size;
            byte[] rawRows = new byte[size * (1 + size * 3)];
            int i = 0;
            for (int y = 0; y < size; y++) {
                rawRows[i++] = 0;
                for (int x = 0; x < size; x++) {
                    boolean light = Math.abs(((x + y) % size) - band) < 8;
                    int c = light ? 0xffffff : rgb;
                    rawRows[i++] = (byte) (c >> 16);
                    rawRows[i++] = (byte) (c >> 8);
                    rawRows[i++] = (byte) c;
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13);
            ihdr.putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(out, "IHDR", ihdr.array());
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
                d.write(rawRows);
            }
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        java.io.DataOutputStream d = new java.io.DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    static byte[] readFile(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
