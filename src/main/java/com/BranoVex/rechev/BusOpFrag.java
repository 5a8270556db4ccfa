/*
 * Fetches the current plate's record from a fixed datastore_search resource filtered on
 * bus_license_id and lists six of its fields as three two-column rows. The request starts in
 * onViewCreated on a queue owned by the view, and the queue is cancelled and stopped in
 * onDestroyView. No match, a network error or a missing key leaves the list empty, since the error
 * listener and the catch do nothing.
 */
package com.BranoVex.rechev;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusOpFrag extends Fragment {
    /**
     * Static and shared by all instances; copied from MainActivity each time a view is made, just
     * before parseBus reads it.
     */
    static  String plateNumber;
    RequestQueue queue;
    ListView list;
    ArrayList<InformationField> informationList;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.activity_main_repo, container, false);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.tv);
        list.setScrollbarFadingEnabled(false);
        plateNumber = MainActivity.getPlateNumber();
        queue = Volley.newRequestQueue(getContext());

        parseBus();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still on their way would find the fragment without a context: drop them, and
        // end the queue's threads. The next view makes a new queue.
        queue.cancelAll(request -> true);
        queue.stop();
    }
    public void parseBus() {


        // The plate goes into an encoded JSON filter, e.g. 1234567 yields
        // {"bus_license_id":"1234567"} once decoded.
        String search = "https://data.gov.il/api/3/action/datastore_search?resource_id=91d298ed-a260-4f93-9d50-d5e3c5b82ce1&filters={%22bus_license_id%22:%22"+plateNumber+"%22}&include_total=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, search, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("result");

                    JSONArray records = result.getJSONArray("records");


                    // Each record builds a fresh list and replaces the adapter, so with several
                    // matches the last one is shown.
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject current = records.getJSONObject(i);

                        String company = current.getString("operator_nm");
                        String stone_proof = current.getString("stone_proof_nm");
                        String bullet_proof = current.getString("bullet_proof_nm");
                        String year = current.getString("production_year");
                        String country = current.getString("production_country");
                        // Read as an int so it can be grouped below: %,d turns 123456 into 123,456
                        // with the device locale's separator.
                        int km = current.getInt("total_kilometer");


                        ArrayList<InformationField> informationList = new ArrayList<>();
                        informationList.add(new InformationField("מפעיל", company, "ארץ יצור", country));
                        informationList.add(new InformationField("שנת יצור", year, "מיגון ירי", bullet_proof));
                        informationList.add(new InformationField("מיגון אבנים", stone_proof, "נסועה",  String.format("%,d",km) + " ק\"מ"));
                        customAdapter adapter = new customAdapter(getContext(), R.layout.row, informationList);
                        list.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 10 000 ms timeout with one retry; the multiplier of 1 doubles the timeout to 20 000 ms
        // for that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1f));
        queue.add(request);
    }
}
