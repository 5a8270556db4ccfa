package com.BranoVex.rechev;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.DatastoreStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as MainActivity joins it, against the data.gov.il stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    DatastoreStub stub;

    @Before
    public void startStub() throws Exception {
        stub = DatastoreStub.start();
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    MainActivity search(String plate) throws InterruptedException {
        return search(Robolectric.buildActivity(MainActivity.class).setup().get(), plate);
    }

    /** Types the plate, presses search and waits for the answers. */
    MainActivity search(MainActivity main, String plate) throws InterruptedException {
        ((EditText) main.findViewById(R.id.plate)).setText(plate);
        main.findViewById(R.id.search).performClick();
        stub.settle();
        return main;
    }

    /** Opens the screen that the search started, with its Intent, as Android would. */
    <T extends Activity> T open(Activity from, Class<T> screen) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        stub.settle();
        return activity;
    }

    /** The list of a tabbed screen's page. */
    static ListView page(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position).requireView().findViewById(R.id.tv);
    }

    /** Each label given stands in a row of the list with the value after it. */
    static void assertShows(ListView list, String... labelsAndValues) {
        ListAdapter adapter = list.getAdapter();
        assertNotNull("no rows", adapter);
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            InformationField row = (InformationField) adapter.getItem(i);
            shown.put(row.getTitleRight(), row.getDescRight());
            shown.put(row.getTitleLeft(), row.getDescLeft());
        }
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            assertEquals(labelsAndValues[i], labelsAndValues[i + 1], shown.get(labelsAndValues[i]));
        }
    }
}
