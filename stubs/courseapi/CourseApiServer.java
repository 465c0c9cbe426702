/*
 * Stand-in for the servers the app talks to, none of which is reachable here: the university's
 * course API (/terms, /subjects, /courses, /search, /crsdetail, XML answers), the app's static
 * files (/shared/static/config.txt, /links.json) and its notification server (follows and
 * registrations POSTed by BaseApplication.PostData and FirebaseMessagingService). Requests are told
 * apart by path and query alone, whatever the host. The catalogue comes from catalog.xml next to
 * this file; POSTed follows and registrations are kept and can be read back by Java callers.
 * JDK classes only, so it works inside and outside Robolectric's sandbox.
 */
package courseapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public final class CourseApiServer {
    public static final String PORT_PROPERTY = "courseapi.port";
    private static final String NS = " xmlns:ns1=\"http://courses-api.example/ns1\"";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final String[] FOLLOW_KEYS = {"fcm_token", "term_code", "subject_code", "catalog_nbr", "section", "meeting_nbr"};

    private static HttpServer server;
    private static int port;
    private static Element catalog;
    private static final List<Map<String, String>> follows = new ArrayList<>();
    private static final List<Map<String, String>> registrations = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();

    private CourseApiServer() {}

    /** Starts the server once per JVM on 127.0.0.1 and a free port; returns the port. */
    public static synchronized int start() {
        if (server != null) return port;
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) return port = Integer.parseInt(running); // started by another class loader's copy
        return serve(0);
    }

    /** start(), then sends the app's https and http URLs (any host) to this server. */
    public static synchronized int startForApp() {
        final int p = start();
        synchronized (URL.class) {
            if (System.getProperty("courseapi.https") == null) {
                final URLStreamHandler handler = new URLStreamHandler() {
                    @Override protected URLConnection openConnection(URL u) throws IOException {
                        return new URL("http", "127.0.0.1", p, u.getFile()).openConnection();
                    }
                };
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? handler : null);
                System.setProperty("courseapi.https", String.valueOf(p));
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(p));
        new File("/data/data/edu.evsanix.UAgenda/cache/").mkdirs();
        return p;
    }

    public static synchronized List<Map<String, String>> follows() { return copy(follows); }
    public static synchronized List<Map<String, String>> registrations() { return copy(registrations); }
    /** Every request so far as "METHOD path?query". */
    public static synchronized List<String> requests() { return new ArrayList<>(requests); }
    public static synchronized void reset() { follows.clear(); registrations.clear(); requests.clear(); }

    public static void main(String[] args) throws Exception {
        System.out.println("Course API stand-in on port " + serve(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        Thread.currentThread().join();
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) out.add(new LinkedHashMap<>(m));
        return out;
    }

    private static synchronized int serve(int wanted) {
        try {
            catalog = loadCatalog();
            final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
            s.createContext("/", CourseApiServer::handle);
            // Started from a daemon thread so that its dispatcher thread is a daemon too.
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
            port = s.getAddress().getPort();
            System.setProperty(PORT_PROPERTY, String.valueOf(port));
            return port;
        } catch (Exception e) {
            throw new IllegalStateException("course API stand-in failed to start", e);
        }
    }

    private static Element loadCatalog() throws Exception {
        InputStream in = CourseApiServer.class.getResourceAsStream("/courseapi/catalog.xml");
        if (in == null) in = new FileInputStream("stubs/courseapi/catalog.xml");
        try (InputStream i = in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(i).getDocumentElement();
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "text/xml; charset=UTF-8", out;
        try {
            String path = x.getRequestURI().getPath(), rawQuery = x.getRequestURI().getRawQuery();
            String method = x.getRequestMethod();
            synchronized (CourseApiServer.class) {
                requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            }
            Map<String, String> q = form(rawQuery);
            if ("POST".equals(method)) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                x.getRequestBody().transferTo(body);
                q.putAll(form(body.toString("UTF-8")));
            }
            type = "text/plain; charset=UTF-8";
            switch (path) {
                case "/shared/static/config.txt":
                    type = "application/json";
                    out = "[{\"version\": " + Integer.parseInt(catalog.getAttribute("version")) + "}, {\"baseURL\": "
                            + json(catalog.getAttribute("baseURL")) + ", \"terms\": \"terms\"}]";
                    break;
                case "/links.json": {
                    type = "application/json";
                    StringJoiner j = new StringJoiner(", ", "{", "}");
                    for (Element l : kids(catalog, "link")) j.add(json(l.getAttribute("name")) + ": " + json(l.getAttribute("url")));
                    out = j.toString();
                    break;
                }
                case "/app/user_meeting/post_user_meeting.php":
                case "/app/user_meeting/remove_user_from_meeting.php":
                case "/server/user/post_user.php":
                    if (!"POST".equals(method)) { code = 405; out = "POST only"; break; }
                    out = path.startsWith("/server") ? register(q) : follow(q, path.contains("post_user_meeting"));
                    if (out.startsWith("error")) code = 400;
                    break;
                default:
                    type = "text/xml; charset=UTF-8";
                    out = xml(path, q);
                    if (out == null) { code = 404; type = "text/plain"; out = "not found: " + path; }
            }
        } catch (RuntimeException e) {
            code = 500;
            type = "text/plain";
            out = "error: " + e;
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = x.getResponseBody()) { os.write(bytes); }
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static synchronized String follow(Map<String, String> q, boolean add) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : FOLLOW_KEYS) {
            if (!q.containsKey(k)) return "error: missing " + k;
            f.put(k, q.get(k));
        }
        if (!add) return follows.removeIf(f::equals) ? "removed" : "not following";
        if (section(term(f.get("term_code")), f.get("subject_code"), f.get("catalog_nbr"), f.get("section")) == null)
            return "error: no section " + f.get("subject_code") + " " + f.get("catalog_nbr") + " " + f.get("section") + " in term " + f.get("term_code");
        if (follows.contains(f)) return "already following";
        follows.add(f);
        return "following";
    }

    private static synchronized String register(Map<String, String> q) {
        if (!q.containsKey("fcm_token")) return "error: missing fcm_token";
        registrations.removeIf(r -> r.get("fcm_token").equals(q.get("fcm_token")));
        registrations.add(new LinkedHashMap<>(q));
        return "registered";
    }

    // ---- catalogue queries and XML answers ----

    private static String xml(String path, Map<String, String> q) {
        Element term = term(q.get("term_code"));
        StringBuilder b = new StringBuilder();
        String root;
        switch (path) {
            case "/terms":
                root = "UA_Courses_Terms_Response";
                for (Element t : kids(catalog, "term")) {
                    b.append("<ns1:Term>");
                    el(b, "term_code", t.getAttribute("code"));
                    el(b, "term_descr", t.getAttribute("descr"));
                    el(b, "term_start", t.getAttribute("start"));
                    el(b, "term_end", t.getAttribute("end"));
                    b.append("</ns1:Term>");
                }
                break;
            case "/subjects":
                root = "UA_Courses_Subjects_Response";
                if (term == null) break;
                for (Element s : kids(catalog, "subject")) {
                    if (courses(term, s.getAttribute("code")).isEmpty()) continue;
                    b.append("<ns1:Subject>");
                    el(b, "subject_code", s.getAttribute("code"));
                    el(b, "subject_descr", s.getAttribute("descr"));
                    b.append("</ns1:Subject>");
                }
                break;
            case "/courses":
                root = "UA_Courses_Courses_Response";
                if (term != null && q.get("subject_code") != null)
                    for (Element c : courses(term, q.get("subject_code"))) course(b, term, c);
                break;
            case "/search":
                root = "UA_Courses_Search_Response";
                String text = q.getOrDefault("search_text", "").trim().toLowerCase(Locale.ROOT);
                if (term == null || text.isEmpty()) break;
                String compact = text.replaceAll("[^a-z0-9]", "");
                for (Element c : courses(term, null)) {
                    String code = (c.getAttribute("subj") + c.getAttribute("nbr")).toLowerCase(Locale.ROOT);
                    String words = (c.getAttribute("subj") + " " + c.getAttribute("nbr") + " " + c.getAttribute("title")
                            + " " + c.getAttribute("long")).toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String w : text.split("\\s+")) all &= words.contains(w);
                    if (all || (!compact.isEmpty() && code.contains(compact))) course(b, term, c);
                }
                break;
            case "/crsdetail":
                root = "UA_Courses_CourseDetail_Response";
                Element c = course(term, q.get("subject_code"), q.get("catalog_nbr"));
                if (c == null) break;
                b.append("<ns1:Terms>");
                for (Element s : kids(c, "sec")) detail(b, term, c, s);
                b.append("</ns1:Terms>");
                break;
            default:
                return null;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + NS + ">" + b + "</" + root + ">\n";
    }

    private static void course(StringBuilder b, Element term, Element c) {
        b.append("<ns1:Course>");
        el(b, "term_code", term.getAttribute("code"));
        el(b, "subject_code", c.getAttribute("subj"));
        el(b, "catalog_nbr", c.getAttribute("nbr"));
        el(b, "descr", c.getAttribute("title"));
        b.append("</ns1:Course>");
    }

    private static void detail(StringBuilder b, Element term, Element c, Element s) {
        String stat = s.getAttribute("stat"), statDescr = stat;
        for (Element st : kids(catalog, "status")) if (st.getAttribute("code").equals(stat)) statDescr = st.getAttribute("descr");
        b.append("<ns1:CourseDetail>");
        el(b, "title", c.getAttribute("title"));
        el(b, "descrLong", c.getAttribute("long"));
        el(b, "section", s.getAttribute("nbr"));
        el(b, "enroll_cap", s.getAttribute("cap"));
        el(b, "enroll_cur", s.getAttribute("cur"));
        el(b, "enroll_stat", stat);
        el(b, "enroll_stat_descr", statDescr);
        el(b, "course_type_descr", s.getAttribute("type"));
        el(b, "units", c.getAttribute("units"));
        b.append("<ns1:MeetingCollection>");
        LocalDate start = LocalDate.parse(term.getAttribute("start"), DATE);
        for (Element m : kids(s, "mtg")) {
            b.append("<ns1:Meeting><ns1:InstructorCollection>");
            for (String i : m.getAttribute("instr").split(";")) {
                String[] nameNetid = i.split("/", 2);
                b.append("<ns1:Instructor>");
                el(b, "fullname", nameNetid[0].trim());
                el(b, "netid", nameNetid.length > 1 ? nameNetid[1].trim() : "");
                b.append("</ns1:Instructor>");
            }
            b.append("</ns1:InstructorCollection>");
            el(b, "days_of_week", m.getAttribute("days"));
            el(b, "start_time", m.getAttribute("start"));
            el(b, "end_time", m.getAttribute("end"));
            String offset = m.getAttribute("offset");
            el(b, "start_date", start.plusDays(offset.isEmpty() ? 0 : Long.parseLong(offset)).format(DATE));
            el(b, "end_date", term.getAttribute("end"));
            el(b, "location", m.getAttribute("loc"));
            el(b, "bldg_id", m.getAttribute("bldg"));
            b.append("</ns1:Meeting>");
        }
        b.append("</ns1:MeetingCollection></ns1:CourseDetail>");
    }

    private static Element term(String code) {
        for (Element t : kids(catalog, "term")) if (t.getAttribute("code").equals(code)) return t;
        return null;
    }

    /** The term's courses in the catalogue's order, of one subject (any case) or of all (null). */
    private static List<Element> courses(Element term, String subject) {
        List<Element> out = new ArrayList<>();
        if (term == null) return out;
        List<String> offered = Arrays.asList(term.getAttribute("courses").split("\\s*,\\s*"));
        for (Element c : kids(catalog, "course"))
            if (offered.contains(c.getAttribute("subj") + " " + c.getAttribute("nbr"))
                    && (subject == null || c.getAttribute("subj").equalsIgnoreCase(subject))) out.add(c);
        return out;
    }

    private static Element course(Element term, String subject, String nbr) {
        if (subject == null) return null;
        for (Element c : courses(term, subject)) if (c.getAttribute("nbr").equalsIgnoreCase(nbr)) return c;
        return null;
    }

    private static Element section(Element term, String subject, String nbr, String section) {
        Element c = course(term, subject, nbr);
        if (c != null) for (Element s : kids(c, "sec")) if (s.getAttribute("nbr").equals(section)) return s;
        return null;
    }

    private static List<Element> kids(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(name)) out.add((Element) n);
        return out;
    }

    private static void el(StringBuilder b, String name, String value) {
        b.append("<ns1:").append(name).append('>');
        for (char ch : value.toCharArray()) {
            switch (ch) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(ch);
            }
        }
        b.append("</ns1:").append(name).append('>');
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
