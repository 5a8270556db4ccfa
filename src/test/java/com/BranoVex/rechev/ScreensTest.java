/*
 * Walks each screen a search can lead to, through AppTest's search and open against
 * DatastoreStub's records: the private-vehicle tabs and their copy button, the bus tabs, each
 * GeneralContainer type, the not-found case and going back. Dataset order picks the screen, so a
 * plate held by several datasets opens the first one MainActivity asks. Assertions read labels and
 * values through assertShows and views by id, so changing labels, formats or layout ids breaks
 * these tests.
 */
package com.BranoVex.rechev;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * One test a screen of the app, run as a user would: type a plate, search, read the screen.
 */
public class ScreensTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the GeneralContainer the search started and checks the type MainActivity put in its
     * Intent: the third column of the matching DATASETS row, or notFound.
     */
    private GeneralContainer general(String plate, String type) throws InterruptedException {
        GeneralContainer screen = open(search(plate), GeneralContainer.class);
        assertEquals(type, screen.getIntent().getStringExtra("type"));
        return screen;
    }

    @Test
    public void theFirstDatasetThatHoldsThePlatePicksTheScreen() throws Exception {
        // 2000001 is in the bus dataset and in the heavy one, which is asked later.
        open(search("2000001"), BusContainer.class);
    }

    @Test
    public void registrationTabShowsPullDataRows() throws Exception {
        // Its model record is found by the model code 123 padded to "0123".
        MainActivity main = search("10000001");
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // show(0) moves the pager to item 1 without animation and selects tab 1, so registration
        // shows first; offscreen limit 2 keeps pages 0 and 2 built as well.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.viewpager2)).getCurrentItem());
        assertShows(page(main, 1), "בעלות", "פרטי", "תוקף טסט", "15/03/2024", "קבוצת רישוי", "5",
                "תו נכה", "לא זמין", "דרגת בטיחות", "3");
    }

    @Test
    public void technicalTab() throws Exception {
        // Page 2 is the technical tab; assertShows passes when each given label's row holds its
        // value, in any order, ignoring other rows.
        assertShows(page(search("10000001"), 2), "יצרן", "טויוטה יפן", "דגם מנוע", "2ZR",
                "תמסורת", "אוטומט", "משקל כולל", "1800 ק\"ג", "כריות אוויר", "7");
    }

    @Test
    public void accessoriesTab() throws Exception {
        assertShows(page(search("10000001"), 0), "ABS", "יש", "חלון גג", "אין",
                "כושר גרירה עם  בלמים", "1000 ק\"ג", "מספר שלדה", "JTNB23HE00J012345");
    }

    @Test
    public void copyButtonShowsOnTheChassisRowAndCopiesIt() throws Exception {
        ListView list = page(search("10000001"), 0);
        // The chassis-number row is the accessory list's last; the first row has no button, so its
        // copy view is GONE.
        int last = list.getAdapter().getCount() - 1;
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.copy).getVisibility());
        View copy = list.getAdapter().getView(last, null, list).findViewById(R.id.copy);
        assertEquals(View.VISIBLE, copy.getVisibility());
        // Clicking puts the chassis number on the clipboard and shows a toast, both read back
        // through Robolectric below.
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) list.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("JTNB23HE00J012345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("הועתק בהצלחה VIN", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busOpensOnTechnicalTabAndTabsFollowSwipes() throws Exception {
        BusContainer bus = open(search("2000001"), BusContainer.class);
        TabLayout tabs = bus.findViewById(R.id.tabs);
        ViewPager2 pager = bus.findViewById(R.id.viewpager2);
        // Here and in the heavy test, a seven-digit plate is grouped 2-3-2 (2000001 as 20-000-01)
        // and an eight-digit one 3-2-3 (30000001 as 300-00-001).
        assertEquals("20-000-01", text(bus, R.id.plate));
        assertEquals(1, tabs.getSelectedTabPosition());
        assertShows(page(bus, 1), "יצרן", "מאן גרמניה", "קוד מנוע", "D2066", "תקינה", "EURO 6");
        // Changing the page stands for a swipe: it must select tab 0, and selecting tab 1 below
        // must move the pager back, checking both directions.
        pager.setCurrentItem(0);
        stub.settle();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertShows(page(bus, 0), "מפעיל", "אגד", "מיגון אבנים", "יש", "נסועה", "123,456 ק\"מ");
        tabs.getTabAt(1).select();
        stub.settle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void motorcycle() throws Exception {
        GeneralContainer screen = general("4000001", "bike");
        assertEquals("40-000-01", text(screen, R.id.plate));
        assertEquals("אופנוע", text(screen, R.id.type));
        assertShows(screen.list, "יצרן", "הונדה יפן", "נפח מנוע", "471", "הספק", "47 כ\"ס", "משקל כולל", "192 ק\"ג");
    }

    @Test
    public void heavyVehicle() throws Exception {
        GeneralContainer screen = general("30000001", "heavy");
        assertEquals("300-00-001", text(screen, R.id.plate));
        assertEquals("רכב כבד / חסר קוד דגם", text(screen, R.id.type));
        assertShows(screen.list, "יצרן", "מרצדס גרמניה", "משקל מטען מקסימלי", "31800", "ארץ יצור", "גרמניה");
    }

    @Test
    public void vehicleWithoutModelCode() throws Exception {
        GeneralContainer screen = general("70000001", "generalNoCode");
        assertEquals("700-00-001", text(screen, R.id.plate));
        // Heavy and no-model-code vehicles share one type label.
        assertEquals("רכב כבד / חסר קוד דגם", text(screen, R.id.type));
        assertShows(screen.list, "יצרן", "איסוזו יפן", "קוד מנוע", "4HK1");
    }

    @Test
    public void personalImport() throws Exception {
        GeneralContainer screen = general("50000001", "yevu");
        assertEquals("500-00-001", text(screen, R.id.plate));
        assertEquals("יבוא אישי", text(screen, R.id.type));
        assertShows(screen.list, "יצרן", "פורד ארה\"ב", "תוקף טסט", "09/07/2025", "משקל כולל", "2100 ק\"ג",
                "תו נכה", "לא זמין", "מספר שלדה", "1FA6P8CF0J5123456");
    }

    @Test
    public void takenOffTheRoad() throws Exception {
        GeneralContainer screen = general("6000001", "murad");
        assertEquals("60-000-01", text(screen, R.id.plate));
        assertEquals("מורד מהכביש", text(screen, R.id.type));
        // Besides its label, this type's text colour is checked to be red.
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.type)).getCurrentTextColor());
        assertShows(screen.list, "יצרן", "סובארו יפן", "מועד ירידה מהכביש", "20/05/2019", "מספר שלדה", "JF1GD2LB02G012345");
    }

    @Test
    public void notInAnyDataset() throws Exception {
        // 99999999 is in no dataset, so search reaches index DATASETS.length (7) and opens
        // GeneralContainer with type notFound.
        GeneralContainer screen = general("99999999", "notFound");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notfound).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.plate).getVisibility());
        assertEquals("", text(screen, R.id.type2));
        // With nothing to show, the list gets no adapter at all rather than an empty one.
        assertNull(screen.list.getAdapter());
    }

    @Test
    public void backComesToTheSearch() throws Exception {
        GeneralContainer general = general("30000001", "heavy");
        // MainActivity finished itself before opening this screen, so going back must start it
        // anew; open asserts it is the next Intent.
        general.onBackPressed();
        open(general, MainActivity.class);
        // search(String) builds a fresh MainActivity for this second search.
        BusContainer bus = open(search("2000001"), BusContainer.class);
        bus.onBackPressed();
        open(bus, MainActivity.class);
    }
}
