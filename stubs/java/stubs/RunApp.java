/*
 * The start: runs rechev on Robolectric, the stand-in for an Android device, against
 * DatastoreStub. Not a test; the README's test command leaves it out.
 *   mvn -q test -Dtest=RunApp -Dplate=10000001
 * Launches MainActivity, types the plate, presses search, opens the activity that the search
 * started with its Intent, prints the header texts and every row of the list (on each tab of a
 * tabbed screen), and saves a PNG of the screen to target/rechev-<plate>.png.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.BranoVex.rechev.MainActivity;
import com.BranoVex.rechev.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        String plate = System.getProperty("plate", "");
        DatastoreStub stub = DatastoreStub.start();
        try {
            Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((EditText) shown.findViewById(R.id.plate)).setText(plate);
            shown.findViewById(R.id.search).performClick();
            stub.settle();
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(screen, next).setup().get();
                stub.settle();
            }
            System.out.println("== " + shown.getClass().getSimpleName());
            for (int id : new int[] {R.id.plate, R.id.type2, R.id.type, R.id.notfound}) {
                View view = shown.findViewById(id);
                if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
                    System.out.println(((TextView) view).getText());
                }
            }
            TabLayout tabs = shown.findViewById(R.id.tabs);
            if (tabs != null && tabs.isShown()) {
                int first = tabs.getSelectedTabPosition();
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    tabs.getTabAt(i).select();
                    stub.settle();
                    System.out.println("-- " + tabs.getTabAt(i).getText());
                    View page = ((FragmentActivity) shown).getSupportFragmentManager().findFragmentByTag("f" + i).requireView();
                    printRows(page.findViewById(R.id.tv));
                }
                tabs.getTabAt(first).select();
                stub.settle();
            } else {
                printRows(shown.findViewById(R.id.tv));
            }

            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target", "rechev-" + plate + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png.getAbsolutePath());
        } finally {
            stub.stop();
        }
    }

    /** Each row as the list shows it: right pair, left pair, and the copy button where shown. */
    private static void printRows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String line = text(row, R.id.titleRight) + ": " + text(row, R.id.descRight);
            if (text(row, R.id.titleLeft).length() > 0) {
                line += "  |  " + text(row, R.id.titleLeft) + ": " + text(row, R.id.descLeft);
            }
            if (row.findViewById(R.id.copy).getVisibility() == View.VISIBLE) {
                line += "  [" + ((TextView) row.findViewById(R.id.copy)).getText() + "]";
            }
            System.out.println(line);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
