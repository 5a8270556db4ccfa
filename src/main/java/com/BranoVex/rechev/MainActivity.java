package com.BranoVex.rechev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Asks each dataset in turn whether it holds the typed plate; the first that holds
 * it picks the screen: the private-vehicle tabs here, BusContainer, or GeneralContainer.
 */
public class MainActivity extends AppCompatActivity {
    static final String SEARCH_URL = "https://data.gov.il/api/3/action/datastore_search?resource_id=";
    /**
     * Resource id, plate column and GeneralContainer type of each dataset, in the order asked.
     */
    static final String[][] DATASETS = {
            {"053cea08-09bc-40ec-8f7a-156f0677aff3", "mispar_rechev", null},
            {"91d298ed-a260-4f93-9d50-d5e3c5b82ce1", "bus_license_id", null},
            {"cd3acc5c-03c3-4c89-9c54-d40f93c0d790", "mispar_rechev", "heavy"},
            {"bf9df4e2-d90d-4c0a-a400-19e15af8e95f", "mispar_rechev", "bike"},
            {"03adc637-b6fe-402b-9937-7c3d3afc9140", "mispar_rechev", "yevu"},
            {"851ecab1-0622-4dbe-a6c7-f950cf82abf9", "mispar_rechev", "murad"},
            {"6f6acd03-f351-4a8f-8ecf-df792f4f573a", "mispar_rechev", "generalNoCode"}};

    static String plateNumber;
    RequestQueue queue;
    EditText plateInput;
    ViewPager2 viewpager2;
    TabLayout tabLayout;

    /**
     * The plate last searched, read by every fragment and by BusContainer.
     */
    public static String getPlateNumber() {
        return plateNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        queue = Volley.newRequestQueue(getApplicationContext());
        plateInput = findViewById(R.id.plate);
        viewpager2 = findViewById(R.id.viewpager2);
        viewpager2.setOffscreenPageLimit(2);
        tabLayout = findViewById(R.id.tabs);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plateNumber = plateInput.getText().toString();
                search(0);
            }
        });

        // When a tab is selected
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager2.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // When swiped
        viewpager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each opening makes its own queue: end its threads with the screen.
        queue.stop();
    }

    /**
     * Asks dataset number index for the plate. A dataset that holds it (result.total of at least
     * one) opens its screen; one that does not, or a failed request, moves on to the next.
     */
    public void search(final int index) {
        if (index == DATASETS.length) {
            open("notFound");
            return;
        }
        String url = SEARCH_URL + DATASETS[index][0] + "&filters={%22" + DATASETS[index][1] + "%22:%22"
                + plateNumber + "%22}&include_total=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getJSONObject("result").getInt("total") >= 1) {
                                show(index);
                                return;
                            }
                        } catch (JSONException j) {

                        }
                        search(index + 1);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                search(index + 1);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        queue.add(request);
    }

    private void show(int index) {
        if (index == 0) {
            // A new adapter, so a new search shows the new plate's tabs; opens on registration.
            viewpager2.setAdapter(new FragmentAdapter(getSupportFragmentManager(), getLifecycle(), SEARCH_URL + DATASETS[0][0]));
            tabLayout.setVisibility(View.VISIBLE);
            viewpager2.setVisibility(View.VISIBLE);
            viewpager2.setCurrentItem(1, false);
            tabLayout.selectTab(tabLayout.getTabAt(1));
        } else if (index == 1) {
            startActivity(new Intent(this, BusContainer.class));
            finish();
        } else {
            open(DATASETS[index][2]);
        }
    }

    private void open(String type) {
        Intent intent = new Intent(this, GeneralContainer.class);
        intent.putExtra("plate", plateNumber);
        intent.putExtra("type", type);
        startActivity(intent);
        finish();
    }
}
