// WsStandIn: a STAND-IN for the company web service (DATATabla.aspx and Admin.asmx), for running and
// testing the MIDlet on this machine. It is NOT the real service: it serves tables from the plain
// text files in stubs/data, accepts order uploads into stubs/received, and checks only the
// credentials it was started with. JDK only; listens on 127.0.0.1 only.
//
// Start (Java 17 single-file launch, from the project folder):
//   java stubs/WsStandIn.java [--port 8088] [--user demo] [--password PASSWORD] [--system emp0]
//                             [--data stubs/data] [--out stubs/received]
// The MIDlet's server URL is then http://127.0.0.1:8088/WS
// Data: <data>/<TABLE>.txt, one row a line, fields separated by TAB in the app's column order;
// blank lines and lines starting with '#' are skipped. Tables: LOCALIDADES MARCAS SECTOR
// TIPOPRODUCTO OBSERVACION CONDPAGO TIPOVISITA PRODUCTOS NEGOCIOS, and CONFIGURACION
// (LIMITEITEM<TAB>n, LIMITEIMPORTE<TAB>n). A bad row (wrong field count, non-ASCII, '|' or ';',
// or bytes containing 0x7C once encoded) stops the server at start.
// Output: <out>/<session>.txt per upload (raw escaped text and decoded payload), <out>/remotelog.txt.
// Limit: the JDK server itself answers 400 to a request URI that java.net.URI refuses, so an
// upload whose free text holds " % \ ^ ` { } (sent raw by the app) is not received.
// Wire formats, as the app's own code reads and writes them: a table (RecordTable.importFromUrl)
// is "#<rows>\t<description>#", then each row's fields encoded by column type and ended by '|',
// then one byte the app drops; the session calls and the escaped order upload are SyncRequestTask's
// (see admin() and decodePayload below).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WsStandIn {
    // Column types per table, in column order, as declared by the app's RecordTable subclasses
    // (Column.type: 9 = writeUTF, 2 = one byte, 5 = 8-byte long, as RecordTable reads them back).
    static final Map<String, int[]> SCHEMAS = new LinkedHashMap<>();
    static {
        int[] two = {9, 9};
        for (String t : new String[] {"LOCALIDADES", "MARCAS", "SECTOR", "TIPOPRODUCTO", "OBSERVACION", "CONDPAGO", "TIPOVISITA"})
            SCHEMAS.put(t, two);
        SCHEMAS.put("PRODUCTOS", new int[] {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9});
        SCHEMAS.put("NEGOCIOS", new int[] {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 2, 5});
    }
    // CONFIGURACION: offset of the value from the start of the name, as SyncRequestTask reads it.
    static final Map<String, Integer> CONFIG_OFFSETS = new LinkedHashMap<>();
    static { CONFIG_OFFSETS.put("LIMITEITEM", 16); CONFIG_OFFSETS.put("LIMITEIMPORTE", 18); }
    static final byte TRAILER = '\n'; // importFromUrl never copies the last byte of the body
    static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

    static String user = "demo", password = "PASSWORD", system = "emp0";
    static Path dataDir = Paths.get("stubs/data"), outDir = Paths.get("stubs/received");
    static final Map<String, List<String[]>> tables = new HashMap<>();
    static final Map<String, byte[]> encodedRows = new HashMap<>(); // rows + '|' each, no header
    static final Map<String, String> config = new LinkedHashMap<>();
    static final Map<String, StringBuilder> sessions = new HashMap<>();
    static int nextSession = 1;

    public static void main(String[] args) throws Exception {
        int port = 8088;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--port": port = Integer.parseInt(v); break;
                case "--user": user = v; break;
                case "--password": password = v; break;
                case "--system": system = v; break;
                case "--data": dataDir = Paths.get(v); break;
                case "--out": outDir = Paths.get(v); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (args.length % 2 != 0) throw new IllegalArgumentException("option without value: " + args[args.length - 1]);
        for (String t : SCHEMAS.keySet()) load(t);
        loadConfig();
        Files.createDirectories(outDir);
        try (var s = Files.list(outDir)) { // never overwrite an earlier session's file
            s.map(p -> p.getFileName().toString()).filter(n -> n.matches("\\d+\\.txt"))
             .forEach(n -> nextSession = Math.max(nextSession, Integer.parseInt(n.substring(0, n.length() - 4)) + 1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", WsStandIn::handle);
        server.start();
        System.out.println("WsStandIn (stand-in, not the real web service) on http://127.0.0.1:" + port
                + "/WS  user=" + user + " system=" + system + " data=" + dataDir + " out=" + outDir);
    }

    // ---- data files -------------------------------------------------------------------------

    static List<String[]> readRows(String table, int columns) throws IOException {
        Path file = dataDir.resolve(table + ".txt");
        List<String[]> rows = new ArrayList<>();
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.ISO_8859_1)) {
            n++;
            if (line.isEmpty() || line.startsWith("#")) continue; // blank lines and comments
            String[] f = line.split("\t", -1);
            if (f.length != columns || !line.matches("[\\x20-\\x7E\t]*") || line.indexOf('|') >= 0 || line.indexOf(';') >= 0)
                throw new IllegalStateException(file + ":" + n + ": need " + columns
                        + " TAB-separated fields of printable ASCII without '|' or ';', got " + f.length + ": " + line);
            rows.add(f);
        }
        return rows;
    }

    /** Reads and encodes one table; throws (and so stops the server at start) on any bad row. */
    static void load(String table) throws IOException {
        int[] types = SCHEMAS.get(table);
        List<String[]> rows = readRows(table, types.length);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int r = 0; r < rows.size(); r++) {
            ByteArrayOutputStream row = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(row);
            String[] f = rows.get(r);
            for (int c = 0; c < types.length; c++) {
                switch (types[c]) {
                    case 9: out.writeUTF(f[c]); break;
                    case 2: out.writeByte(Byte.parseByte(f[c].trim())); break;
                    case 5: out.writeLong(Long.parseLong(f[c].trim())); break;
                    default: throw new IllegalStateException("type " + types[c] + " not handled");
                }
            }
            byte[] b = row.toByteArray();
            for (int i = 0; i < b.length; i++)
                if (b[i] == '|')
                    throw new IllegalStateException(table + " row " + (r + 1) + " (" + String.join(" / ", f)
                            + ") encodes to a 0x7C byte at offset " + i + "; the app would split the row there."
                            + " Change a length or a number.");
            all.write(b);
            all.write('|');
        }
        tables.put(table, rows);
        encodedRows.put(table, all.toByteArray());
        System.out.println("loaded " + table + ": " + rows.size() + " rows, " + all.size() + " bytes");
    }

    static void loadConfig() throws IOException {
        for (String[] f : readRows("CONFIGURACION", 2)) {
            if (!CONFIG_OFFSETS.containsKey(f[0]) || !f[1].matches("\\d+"))
                throw new IllegalStateException("CONFIGURACION.txt: need LIMITEITEM / LIMITEIMPORTE and digits: " + String.join("\t", f));
            config.put(f[0], f[1]);
        }
        for (String name : CONFIG_OFFSETS.keySet())
            if (!config.containsKey(name)) throw new IllegalStateException("CONFIGURACION.txt has no " + name);
        System.out.println("loaded CONFIGURACION: " + config);
    }

    // ---- HTTP -------------------------------------------------------------------------------

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().toLowerCase(Locale.ROOT);
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) query = "";
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + "?" + shorten(query));
        byte[] body;
        String type = "text/xml; charset=utf-8";
        int status = 200; // always 200 for answers the app must read: it never checks the status
        try {
            if (!ex.getRequestMethod().equals("GET")) {
                status = 405; body = ascii("GET only");
            } else if (path.equals("/ws/datatabla.aspx")) {
                type = "application/octet-stream";
                body = table(query);
            } else if (path.startsWith("/ws/admin.asmx/")) {
                body = ascii(admin(path.substring("/ws/admin.asmx/".length()), query));
            } else {
                status = 404; body = ascii("not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500; body = ascii("ERROR: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static byte[] ascii(String s) { return s.getBytes(StandardCharsets.ISO_8859_1); }

    static String shorten(String s) { return s.length() > 200 ? s.substring(0, 200) + "...(" + s.length() + ")" : s; }

    /** Parameters from the raw query: names case-insensitive, %XX decoded as UTF-8, '+' stays '+'. */
    static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            String name = (eq < 0 ? part : part.substring(0, eq)).toLowerCase(Locale.ROOT);
            p.putIfAbsent(name, eq < 0 ? "" : java.net.URLDecoder.decode(part.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return p;
    }

    static boolean authorized(String u, String pw, String sys) {
        return user.equals(u) && password.equals(pw) && system.equals(sys);
    }

    static byte[] table(String query) throws IOException {
        Map<String, String> p = params(query);
        if (!authorized(p.get("us"), p.get("pw"), p.get("sis"))) return ascii("ERROR: acceso denegado");
        String t = p.getOrDefault("tabla", "").toUpperCase(Locale.ROOT);
        String description = t + " " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (t.equals("CONFIGURACION")) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Integer> e : CONFIG_OFFSETS.entrySet()) {
                StringBuilder seg = new StringBuilder(e.getKey());
                while (seg.length() < e.getValue()) seg.append(' ');
                sb.append(seg).append(config.get(e.getKey())).append('|');
            }
            out.write(ascii("#" + CONFIG_OFFSETS.size() + "\t" + description + "#" + sb));
        } else if (SCHEMAS.containsKey(t)) {
            out.write(ascii("#" + tables.get(t).size() + "\t" + description + "#"));
            out.write(encodedRows.get(t));
        } else {
            return ascii("ERROR: tabla desconocida " + t);
        }
        out.write(TRAILER);
        return out.toByteArray();
    }

    static String xmlString(String s) { return XML + "<string xmlns=\"http://tempuri.org/\">" + s + "</string>"; }

    static String admin(String method, String query) throws IOException {
        Map<String, String> p = params(query);
        switch (method) {
            case "sessionopen": {
                int id = authorized(p.get("usuario"), p.get("password"), p.get("sistema")) ? nextSession++ : -1;
                if (id > 0) sessions.put(String.valueOf(id), new StringBuilder());
                return XML + "<int xmlns=\"http://tempuri.org/\">" + id + "</int>";
            }
            case "sessiondata": {
                // data is everything between "data=" and the last "&session=", raw (no decoding)
                String lower = query.toLowerCase(Locale.ROOT);
                int s = lower.lastIndexOf("&session=");
                if (!lower.startsWith("data=") || s < 0) return xmlString("ERROR: se espera data=...&session=...");
                StringBuilder sb = sessions.get(query.substring(s + 9).replace("%20", " "));
                if (sb == null) return xmlString("ERROR: sesion desconocida");
                sb.append(query, 5, s);
                return xmlString("OK" + sb.length());
            }
            case "sessionclose": {
                String id = p.getOrDefault("session", "");
                StringBuilder sb = sessions.get(id);
                if (sb == null) return xmlString("ERROR: sesion desconocida");
                if (!String.valueOf(sb.length()).equals(p.get("hash")))
                    return xmlString("ERROR: Hash " + p.get("hash") + " distinto de " + sb.length() + " recibidos");
                sessions.remove(id);
                String raw = sb.toString(), decoded, error = null;
                try { decoded = decodePayload(raw); } catch (RuntimeException e) { decoded = ""; error = e.getMessage(); }
                Path f = outDir.resolve(id + ".txt");
                Files.writeString(f, "session " + id + ", " + raw.length() + " chars, " + LocalDateTime.now()
                        + (error == null ? "" : "\nDECODE ERROR: " + error)
                        + "\n--- raw (escaped, as received)\n" + raw + "\n--- payload (decoded)\n" + decoded, StandardCharsets.UTF_8);
                System.out.println("session " + id + " stored in " + f + (error == null ? "" : " (decode error: " + error + ")"));
                // a payload that does not parse is kept on the phone: no FIN
                return xmlString(error == null ? "FIN" : "ERROR: " + error);
            }
            case "remotelog": {
                // Data is the last parameter and may contain '&': take the rest of the query
                int d = query.toLowerCase(Locale.ROOT).indexOf("&data=");
                String data = d < 0 ? p.getOrDefault("data", "") : query.substring(d + 6).replace("%20", " ");
                boolean ok = authorized(p.get("usuario"), p.get("password"), p.get("sistema"));
                Files.writeString(outDir.resolve("remotelog.txt"), LocalDateTime.now() + " " + p.get("usuario")
                        + "/" + p.get("sistema") + (ok ? " " : " (REFUSED) ") + data + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return ok ? xmlString("OK_LOG") : "ERROR: acceso denegado";
            }
            case "consultaarticulos": {
                if (!authorized(p.get("usuario"), p.get("password"), p.get("empresa"))) return xmlString("-1");
                String code = p.getOrDefault("articulos", "");
                for (String[] r : tables.get("PRODUCTOS"))
                    if (r[0].equals(code)) return xmlString(code + ";" + r[3] + ";" + r[7]);
                return xmlString("ERROR: articulo desconocido " + code);
            }
            default:
                return xmlString("ERROR: metodo desconocido " + method);
        }
    }

    // ---- upload payload (as SyncRequestTask builds it) ------------------------------------------

    /**
     * Undoes the app's escaping (' '->'~', ':'->'z', '<'->'w', '>'->'x', '|'->'k', '#'->'y') by
     * structure: envelope, 14-field headers ending in 'k', 7-field lines ending in 'k', 'y' after
     * each order. Only dates get 'z'->':' back and only free text gets '~'->' ' back. Returns the
     * payload as buildWsTable made it, then one readable line per order and order line.
     */
    static String decodePayload(String raw) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("wTBL~NAME='PEDIDO'~ROWS='(\\d+)'~ACCION='SYN'x(.*)w/TBLx").matcher(raw);
        if (!m.matches()) throw new IllegalArgumentException("envelope wTBL~NAME='PEDIDO'~ROWS='n'~ACCION='SYN'x ... w/TBLx not found");
        int rows = Integer.parseInt(m.group(1));
        String body = m.group(2);
        StringBuilder payload = new StringBuilder("<TBL NAME='PEDIDO' ROWS='" + rows + "' ACCION='SYN'>");
        StringBuilder listing = new StringBuilder();
        int pos = 0, orders = 0;
        while (pos < body.length()) {
            String[] h = new String[14];
            pos = fields(body, pos, h, "order header");
            h[7] = h[7].replace('z', ':');
            h[8] = h[8].replace('z', ':');
            h[9] = h[9].replace('~', ' ');
            payload.append(String.join(";", h)).append('|');
            orders++;
            listing.append("order ").append(orders).append(": number=").append(h[0]).append(" lines=").append(h[1])
                   .append(" customer=").append(h[2]).append(" condPago=").append(h[3]).append(" type=").append(h[4])
                   .append(" discount=").append(h[5]).append(" rate=").append(h[6]).append(" date=").append(h[7])
                   .append(" delivery=").append(h[8]).append(" obs=\"").append(h[9]).append("\" extra=")
                   .append(h[10]).append(",").append(h[11]).append(",").append(h[12]).append(" visit=").append(h[13]).append('\n');
            int lines = 0;
            while (pos < body.length() && body.charAt(pos) != 'y') {
                String[] l = new String[7];
                pos = fields(body, pos, l, "order " + orders + " line " + (lines + 1));
                l[4] = l[4].replace('~', ' ');
                payload.append(String.join(";", l)).append('|');
                lines++;
                listing.append("  line ").append(l[0]).append(": product=").append(l[1]).append(" qty=").append(l[2])
                       .append(" unit=").append(l[3]).append(" desc=\"").append(l[4]).append("\" price=").append(l[5])
                       .append(" total=").append(l[6]).append('\n');
            }
            if (pos >= body.length()) throw new IllegalArgumentException("order " + orders + " does not end with 'y'");
            if (!h[1].equals(String.valueOf(lines)))
                throw new IllegalArgumentException("order " + orders + " says " + h[1] + " lines, has " + lines);
            payload.append('#');
            pos++;
        }
        if (orders != rows) throw new IllegalArgumentException("ROWS='" + rows + "' but " + orders + " orders");
        return payload.append("</TBL>").append('\n').append(listing).toString();
    }

    /** Reads n-1 fields ending in ';' and a last field ending in 'k' (a code or number, no 'k'). */
    static int fields(String s, int pos, String[] out, String what) {
        for (int i = 0; i < out.length; i++) {
            int end = s.indexOf(i < out.length - 1 ? ';' : 'k', pos);
            if (end < 0) throw new IllegalArgumentException(what + ": field " + (i + 1) + " not terminated near: "
                    + s.substring(pos, Math.min(s.length(), pos + 60)));
            out[i] = s.substring(pos, end);
            pos = end + 1;
        }
        if (!out[out.length - 1].matches("[0-9A-Za-z.+-]*"))
            throw new IllegalArgumentException(what + ": bad last field \"" + out[out.length - 1] + "\"");
        return pos;
    }
}
