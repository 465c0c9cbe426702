/*
 * Tests how terms are filtered and ordered, how AppData saves and restores its cache and when it
 * counts as expired, and whether GetData goes to the server. The config test parses a local XML
 * file of terms through a file URL and then fetches from CourseApiServer. The other tests read and
 * write cache files in BaseApplication.CACHE_DIR, which the base class empties before each test.
 * CourseApiServer.requests() shows which requests reached the server, so a load served from the
 * cache can be told apart from a fetch.
 */
package edu.evsanix.UAgenda;

import android.text.format.DateUtils;

import androidx.recyclerview.widget.RecyclerView;

import courseapi.CourseApiServer;

import edu.evsanix.UAgenda.UAgenda.CourseData;
import edu.evsanix.UAgenda.UAgenda.Term;
import edu.evsanix.UAgenda.UAgenda.TermAdapter;
import edu.evsanix.UAgenda.UAgenda.UAgendaConfig;

import java.io.File;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Term filtering and order, AppData's cache and expiry, and GetData's use of the cache. */
public class AppDataTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void configDropsEndedTermsSortsNewestEndFirstAndKeepsContentOfUnchangedVersion() throws Exception {
        // terms out of order, one already ended
        StringBuilder xml = new StringBuilder("<UA_Courses_Terms_Response xmlns:ns1=\"x\">");
        // one already ended, one whose end date is not a date
        for (String t : new String[]{"2321 Spring 2032 01/10/2032 05/10/2032", "2204 Fall 2020 08/20/2020 12/15/2020", "2331 Spring 2033 01/10/2033 TBA",
                "2323 Winter 2032 12/18/2032 01/10/2033", "2314 Fall 2031 08/20/2031 12/15/2031"}) {
            // Each record is "code season year start end", so the 2331 record's end field is TBA,
            // which is not a date.
            String[] f = t.split(" ");
            xml.append("<ns1:Term><ns1:term_code>").append(f[0]).append("</ns1:term_code><ns1:term_descr>")
                    .append(f[1]).append(' ').append(f[2]).append("</ns1:term_descr><ns1:term_start>").append(f[3])
                    .append("</ns1:term_start><ns1:term_end>").append(f[4]).append("</ns1:term_end></ns1:Term>");
        }
        // The file lives in the temporary folder, which the TemporaryFolder rule deletes after the
        // test.
        File terms = folder.newFile("terms.xml");
        Files.write(terms.toPath(), xml.append("</UA_Courses_Terms_Response>").toString().getBytes(StandardCharsets.UTF_8));

        UAgendaConfig config = new UAgendaConfig();
        config.content = new ArrayList<>();
        ((ConfigData) config).parse(new JSONArray().put(new JSONObject())
                .put(new JSONObject().put("baseURL", folder.getRoot().toURI().toString()).put("terms", "terms.xml")));
        // Of the five terms, 2204 has ended and 2331 has no end date, so both are dropped. The
        // other three are ordered by end date, newest first: 2323 ends latest, ahead of 2321 and
        // then 2314.
        assertEquals(Arrays.asList(2323, 2321, 2314), codes(config.content));

        // fetch reads the server's own term list, which also holds 2322, and returns true because
        // it replaced the content.
        assertTrue(config.fetch());
        Object fetched = config.content;
        assertEquals(Arrays.asList(2323, 2322, 2321, 2314), codes(fetched));
        // the server's config version has not changed: nothing is parsed again
        assertFalse(config.fetch());
        // The unchanged version leaves the very same list object in place, not just an equal copy.
        assertSame(fetched, config.content);
    }

    @Test
    public void configFetchThatCannotReadTheTermsFailsAndIsTriedAgain() throws Exception {
        // Only requests whose path ends in /terms are refused; all other requests still go through
        // the saved selector.
        ProxySelector saved = refuse(uri -> uri.getPath().endsWith("/terms"));
        UAgendaConfig config = new UAgendaConfig();
        try {
            assertFalse(config.fetch());
        } finally {
            // Restored in finally, so a failed assertion cannot leave the refusing selector in
            // place for later tests.
            ProxySelector.setDefault(saved);
        }
        // With the network back, the same object fetches and succeeds, so the earlier failure left
        // nothing that blocks a retry.
        assertTrue(config.fetch());
        assertEquals(Arrays.asList(2323, 2322, 2321, 2314), codes(config.content));
    }

    @Test
    public void getAdapterDropsEndedTermsFromTheListInPlace() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The placeholder Term built from text alone is dropped along with the ended 2204, leaving
        // only 2314.
        List<Term> terms = new ArrayList<>(Arrays.asList(term(2204, "12/15/2020"), term(2314, "12/15/2031"),
                new Term("Loading terms...")));
        AbstractAdapter adapter = app.getAdapter(terms, new RecyclerView(app));
        assertTrue(adapter instanceof TermAdapter);
        // The caller's own list is checked, so getAdapter changed that list rather than a copy of
        // it.
        assertEquals(Arrays.asList(2314), codes(terms));
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void cacheRestoresContentAndFetchTimeAndExpiresAfterADay() throws Exception {
        String url = "https://courses-api.example/subjects?term_code=2314";
        AppData data = new CourseData(url);
        assertTrue(data.fetch());
        // lastFetch is set by hand, so the age checks below start from now.
        data.lastFetch = System.currentTimeMillis();
        data.writeCache();

        AppData copy = new CourseData(url);
        copy.readCache();
        assertEquals(3, ((List<?>) copy.content).size());
        // readCache restores the fetch time as well as the content, and the expiry check reads
        // that fetch time.
        assertEquals(data.lastFetch, copy.lastFetch);
        // isUpToDate is true once the data has expired
        assertFalse(copy.isUpToDate());
        // Moving the fetch time back by one day is enough to make isUpToDate return true.
        copy.lastFetch -= DateUtils.DAY_IN_MILLIS;
        assertTrue(copy.isUpToDate());

        // an unreadable cache file is dropped
        File file = new File(BaseApplication.CACHE_DIR, data.id);
        // Overwrites the file that writeCache made, named by data.id, with bytes that are not a
        // serialized object.
        Files.write(file.toPath(), "not serialized".getBytes(StandardCharsets.UTF_8));
        AppData broken = new CourseData(url);
        broken.readCache();
        assertNull(broken.content);
        // Reading the broken file leaves content null and also deletes the file.
        assertFalse(file.exists());
    }

    @Test
    public void getDataSkipsNetworkWhileCacheIsFreshAndFetchesOnceExpired() {
        String url = "https://courses-api.example/courses?subject_code=CSC&term_code=2314";
        String request = "GET /courses?subject_code=CSC&term_code=2314";
        AppData cached = new CourseData(url);
        cached.fetch();
        cached.lastFetch = System.currentTimeMillis();
        cached.writeCache();
        // Clears the request log, so the fetch that filled the cache does not count in the checks
        // below.
        CourseApiServer.reset();

        AppData fresh = new CourseData(url);
        load(fresh);
        assertEquals(3, ((List<?>) fresh.content).size());
        // The cache written just now supplies all three courses without this GET.
        assertFalse(CourseApiServer.requests().contains(request));

        // Two days old, which is past the one-day limit shown in the cache test.
        long old = System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS;
        cached.lastFetch = old;
        cached.writeCache();
        AppData stale = new CourseData(url);
        load(stale);
        assertTrue(CourseApiServer.requests().contains(request));
        // The load fetched again and moved the fetch time forward.
        assertTrue(stale.lastFetch > old);
        assertEquals(3, ((List<?>) stale.content).size());
    }

    private static void load(AppData data) {
        // A one-element array lets the anonymous class set the flag from inside onPostExecute.
        boolean[] done = {false};
        data.new GetData() {
            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        // Runs the main looper until onPostExecute has run, or fails after 15 seconds.
        waitFor(() -> done[0]);
    }

    private static Term term(int code, String end) throws Exception {
        // The keys carry the ns1 prefix, as the parsed XML terms do. The start date is the same
        // for every term built here, so only the end date differs.
        return new Term(new JSONObject().put("ns1:term_code", code).put("ns1:term_descr", "Term " + code)
                .put("ns1:term_start", "01/01/2020").put("ns1:term_end", end));
    }

    private static List<Integer> codes(Object terms) {
        List<Integer> out = new ArrayList<>();
        for (Object term : (List<?>) terms) {
            // Casts each element, so any non-Term in the list fails the test with a
            // ClassCastException.
            out.add(((Term) term).code);
        }
        return out;
    }
}
