/*
 * Screen for a bus record: shows the plate from MainActivity with dashes and hosts a two-page
 * ViewPager2 filled by BusFragAdapt, whose tabs and pages follow each other both ways. It opens on
 * page 1 and makes a Volley queue that lives until onDestroy. Going back also starts MainActivity.
 */
package com.BranoVex.rechev;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

public class BusContainer extends AppCompatActivity {

    static RequestQueue queue;

    static String plateNumber;
    private ProgressDialog pd = null;
    private int i = 0;
    ViewPager2 viewpager2;
    FragmentStateAdapter adapter;
    FragmentManager fm;
    TabLayout tabLayout;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity by default; MainActivity is then started
        // again explicitly.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each opening makes its own queue: end its threads with the screen.
        queue.stop();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_adapt);
        queue = Volley.newRequestQueue(getApplicationContext());
        viewpager2 = findViewById(R.id.viewpager2);
        // With only two pages, a limit of 2 keeps both fragments alive, so each sends its request
        // once instead of on every swipe back.
        viewpager2.setOffscreenPageLimit(2); // keeps the pages created even while hidden


        TextView plate = findViewById(R.id.plate);
        plateNumber = MainActivity.getPlateNumber();
        // Eight characters are split 3-2-3 ("12345678" becomes "123-45-678"), seven are split
        // 2-3-2 ("1234567" becomes "12-345-67"); any other length is shown unchanged.
        if (plateNumber.length() == 8) {
            plate.setText(String.format("%s-%s-%s", plateNumber.substring(0, 3), plateNumber.substring(3, 5), plateNumber.substring(5, 8)));
        } else if(plateNumber.length() ==7) {
            plate.setText(String.format("%s-%s-%s", plateNumber.substring(0, 2), plateNumber.substring(2, 5), plateNumber.substring(5, 7)));
        }
        else
            plate.setText(plateNumber);


        tabLayout = findViewById(R.id.tabs);
        fm= getSupportFragmentManager();
        adapter = new BusFragAdapt(fm,getLifecycle());
        viewpager2.setAdapter(adapter);
        // Page 1 is chosen without animation and its tab is selected before the listener is added,
        // so this start does not trigger onTabSelected.
        viewpager2.setCurrentItem(1,false);
        tabLayout.selectTab(tabLayout.getTabAt(1));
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
                // Selecting an already selected tab goes to onTabReselected, which does nothing,
                // so the two listeners do not drive each other in a loop.
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
    }
}
