/*
 * Checks edge cases of the search and its screens against DatastoreStub: placeholders for missing
 * values, the permit row as its dataset grows, fragments rebuilt or torn down mid-request, a
 * doubly matched plate and a failing dataset. Each test goes through AppTest's search and open,
 * which settle the stub's requests before asserting, so results rest on the JSON records in stubs/
 * unless a test changes them.
 */
package com.BranoVex.rechev;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import stubs.DatastoreStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and branches that the jobs rest on.
 */
public class RulesTest extends AppTest {
    /**
     * Expected text of every row without data; assertShows compares it exactly.
     */
    private static final String NONE = "לא קיים מידע";

    @Test
    public void aNewSearchShowsTheNewPlateWithPlaceholdersForMissingData() throws Exception {
        // The inner search leaves 10000001's tabs up; searching again on the same activity checks
        // that show(0)'s new FragmentAdapter replaces them with 10000002's values.
        MainActivity main = search(search("10000001"), "10000002");
        // "0", "" and JSON null show the placeholder.
        assertShows(page(main, 1), "בעלות", "ליסינג", "תוקף טסט", NONE, "מועד עליה", NONE, "מידת צמיג קדמי", NONE,
                "מידת צמיג אחורי", NONE, "קבוצת רישוי", NONE, "דרגת זיהום אוויר", NONE, "דרגת בטיחות", NONE);
        // automatic_ind 0 is manual; a weight of "0" has no kilogram suffix.
        assertShows(page(main, 2), "יצרן", "יונדאי קוריאה", "תמסורת", "ידני", "משקל כולל", NONE,
                "גובה", NONE, "רמת גימור", NONE, "סוג דלק", NONE);
        // Towing capacities skip the placeholder.
        assertShows(page(main, 0), "חלון גג", "יש", "בקרת יציבות", "אין", "כושר גרירה עם  בלמים", "0 ק\"ג");
    }

    @Test
    public void generalContainerFieldsWithoutData() throws Exception {
        GeneralContainer bike = open(search("4000002"), GeneralContainer.class);
        assertShows(bike.list, "נפח מנוע", NONE, "מידה צמיג קדמי", NONE, "מידה צמיג אחורי", NONE,
                "הספק", NONE, "משקל כולל", NONE);
        GeneralContainer yevu = open(search("50000002"), GeneralContainer.class);
        assertShows(yevu.list, "מועד עליה", NONE, "משקל כולל", NONE, "תוקף טסט", NONE);
        GeneralContainer murad = open(search("6000002"), GeneralContainer.class);
        assertShows(murad.list, "צבע רכב", NONE, "מועד ירידה מהכביש", NONE);
    }

    @Test
    public void permitRowSaysYesOrNoOnceThePermitDatasetHoldsOver200000() throws Exception {
        // records returns the stub's live list, so these rows change every later answer in this
        // test; the stub sends at most 100 records but counts all matches in total.
        List<JSONObject> permits = stub.records("c8b9f9c8-4612-4068-934f-d4acd2e3c06e");
        for (int i = 0; i < 200000; i++) {
            permits.add(new JSONObject().put("MISPAR RECHEV", 90000000 + i));
        }
        assertShows(page(search("10000001"), 1), "תו נכה", "יש");
        assertShows(open(search("50000002"), GeneralContainer.class).list, "תו נכה", "אין");
        // A failed permit lookup still shows the vehicle.
        stub.failing = "MISPAR";
        assertShows(page(search("10000001"), 1), "בעלות", "פרטי");
        assertShows(open(search("50000001"), GeneralContainer.class).list, "יצרן", "פורד ארה\"ב");
    }

    @Test
    public void theTabsComeBackWhenRecreatedAndDropTheirAnswersOnceLeft() throws Exception {
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        search(shown.get(), "10000001");
        // Android makes the fragments anew with their no-argument constructors.
        shown.recreate();
        // Recreation runs onViewCreated again, so the registration fragment starts a new lookup;
        // settle waits for those answers.
        stub.settle();
        assertShows(page(shown.get(), 0), "ABS", "יש");
        assertShows(page(shown.get(), 1), "בעלות", "פרטי");
        assertShows(page(shown.get(), 2), "דגם מנוע", "2ZR");
        // Left while the tabs still wait for their answers.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        ((EditText) left.get().findViewById(R.id.plate)).setText("10000001");
        left.get().findViewById(R.id.search).performClick();
        // Polls in 10 ms steps, at most 3000 rounds, until all three pages exist (offscreen limit
        // 2 around page 1), so the screen is destroyed while their requests may still be open.
        for (int i = 0; i < 3000 && left.get().getSupportFragmentManager().getFragments().size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Destroying runs each page's onDestroyView, which cancels and stops its queue; the settle
        // after it lets late answers come in with the views gone.
        left.pause().stop().destroy();
        stub.settle();
    }

    @Test
    public void aPlateMatchedByTwoRecordsShowsNoRows() throws Exception {
        MainActivity main = search("10000003");
        // A total of two still passes MainActivity's at-least-one check, so the tabs open while
        // every page's list stays without an adapter.
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewpager2).getVisibility());
        for (int position = 0; position < 3; position++) {
            assertNull(page(main, position).getAdapter());
        }
    }

    @Test
    public void aFailedDatasetRequestMovesOnToTheNext() throws Exception {
        // Data without the private dataset, which then answers 404.
        Path dir = Files.createTempDirectory("data");
        // Leaving out the file named for DATASETS[0]'s resource id makes the stub answer 404, and
        // MainActivity's error listener asks the next dataset.
        for (File file : new File("stubs").listFiles((d, name) -> name.endsWith(".json") && !name.startsWith("053cea08"))) {
            Files.copy(file.toPath(), dir.resolve(file.getName()));
        }
        stub.stop();
        // The property is read only in start, so it is cleared right after; @After stops the
        // reassigned stub.
        System.setProperty(DatastoreStub.DATA_PROPERTY, dir.toString());
        try {
            stub = DatastoreStub.start();
        } finally {
            System.clearProperty(DatastoreStub.DATA_PROPERTY);
        }
        GeneralContainer screen = open(search("30000001"), GeneralContainer.class);
        // 30000001 reaches the heavy dataset, index 2, once the bus dataset finds nothing.
        assertEquals("heavy", screen.getIntent().getStringExtra("type"));
    }
}
