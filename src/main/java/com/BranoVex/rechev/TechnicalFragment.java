/*
 * Shows a vehicle's technical details in a ListView, built from a base datastore URL and the plate
 * that MainActivity holds. onViewCreated reads the URL from the arguments, makes a request queue
 * and calls parseMain. parseMain fetches the plate's row and, for a single match, calls
 * parseSecondary to fetch the model's row. parseSecondary builds eight InformationField rows from
 * both answers and sets them on the list through customAdapter. onDestroyView cancels what is
 * pending and stops the queue, so each new view starts the chain again.
 */
package com.BranoVex.rechev;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechnicalFragment extends Fragment {

    /**
     * Static and shared by every instance; onViewCreated refreshes it from MainActivity before
     * each lookup.
     */
    static String plateNumber;
    RequestQueue queue;
    String totalFirst;
    String totalSecond;

    String model;
    String modelNumber;
    String degemManoa;
    String fuelType;

    String carMaker;
    String carModel;
    String carGimur;
    String carYear;

    /**
     * Read back from the arguments in onViewCreated, so it survives Android rebuilding the
     * fragment.
     */
    String baseUrl;

    ArrayList<InformationField> informationList;
    ListView list;

    /**
     * The URL must already carry a query string with resource_id, because parseMain appends
     * "&filters=..." to it. It is kept in the arguments too, so that the fragment Android makes
     * anew with the no-argument constructor gets it back.
     */
    public TechnicalFragment(String url) {
        this.baseUrl = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    /**
     * Leaves baseUrl unset until onViewCreated. If the fragment was made without arguments,
     * requireArguments throws there.
     */
    public TechnicalFragment() {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // R.id.tv has to be a ListView in the inflated layout, since the result is assigned to
        // one.
        list = view.findViewById(R.id.tv);
        // Keeps the scrollbar shown instead of letting it fade out.
        list.setScrollbarFadingEnabled(false);
        baseUrl = requireArguments().getString("url");

        plateNumber = MainActivity.getPlateNumber();

        // A new queue for each view, to match the stop in onDestroyView.
        queue = Volley.newRequestQueue(getContext());
        parseMain();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still on their way would find the fragment without a context: drop them, and
        // end the queue's threads. The next view makes a new queue.
        queue.cancelAll(request -> true);
        queue.stop();
    }


    /**
     * Same rule as in PullData: null, "null", "0" and "" become the placeholder text.
     */
    private String validate(String field) {
        if(field == null || field.equals("null") || field.equals("0") || field.equals("")) {
            return "לא קיים מידע";
        }
        return field;
    }

    //create view
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_main_repo, container, false);

        return v;
    }


    public void parseMain() {

        // The base URL already holds a query string, so the filter and include_total are appended
        // with &.
        String MAIN_URL = baseUrl + "&filters={%22mispar_rechev%22:%22" + plateNumber + "%22}&include_total=1";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, MAIN_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject results = response.getJSONObject("result");
                            JSONArray rows = results.getJSONArray("records");
                            totalFirst = results.getString("total");

                            int plateTotal = Integer.parseInt(totalFirst);

                            // Only a single match goes on; any other total leaves the list as it
                            // was.
                            if(plateTotal == 1) {
                                int rowsInArray = rows.length();

                                //scan through one row of data
                                for (int i = 0; i < rowsInArray; i++) {
                                    JSONObject row = rows.getJSONObject(i);

                                    model = row.getString("degem_nm");

                                    String modelCode = row.getString("degem_cd");
                                    // Padded to four digits, e.g. 71 becomes 0071, to match the
                                    // model lookup.
                                    modelNumber = String.format(Locale.US, "%04d", Integer.parseInt(modelCode));
                                    carMaker = row.getString("tozeret_nm");
                                    carModel = row.getString("kinuy_mishari");
                                    carYear = row.getString("shnat_yitzur");
                                    carGimur = row.getString("ramat_gimur");
                                    degemManoa = row.getString("degem_manoa");
                                    fuelType = row.getString("sug_delek_nm");
                                    // Called after every field of this row is set, so the model
                                    // lookup and the list use this row's values.
                                    parseSecondary();

                                }
                            }
                        } catch (JSONException j) {

                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors leave the list as it was.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));

        queue.add(request);
    }



    public void parseSecondary() {

        String MAIN_URL = "https://data.gov.il/api/3/action/datastore_search?resource_id=142afde2-6228-49f9-8a29-9b6c3a0cbe40&filters={%22degem_nm%22:%22"
                + model + "%22,%22degem_cd%22:%22" + modelNumber + "%22}&include_total=1";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, MAIN_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject results = response.getJSONObject("result");
                            JSONArray rows = results.getJSONArray("records");
                            totalSecond = results.getString("total");
                            // Read before the total check: an empty records array throws here and
                            // the catch ends the handler. So the check below only runs with a
                            // record in hand.
                            JSONObject row = rows.getJSONObject(0);


                            int plateTotal = Integer.parseInt(totalSecond);

                            if (plateTotal >= 1) {
                                row.getString("delek_nm");
                                String kariotAvir = row.getString("mispar_kariot_avir");

                                String gova = row.getString("gova");

                                String merkav = row.getString("merkav");
                                String hanaa = row.getString("hanaa_nm");
                                row.getString("tozeret_cd");
                                String mishkal = row.getString("mishkal_kolel");
                                int koah = row.getInt("koah_sus");
                                int mispar_moshavim = row.getInt("mispar_moshavim");
                                int nefahManoa = row.getInt("nefah_manoa");
                                int automatic = row.getInt("automatic_ind");
                                int dlatot = row.getInt("mispar_dlatot");

                                String gear;
                                // Only 1 gives the automatic text; any other value gives the
                                // manual one.
                                if (automatic == 1) {
                                    gear = "אוטומט";
                                } else {
                                    gear = "ידני";
                                }

                                // Only the exact text "0" counts as missing; e.g. 1500 is shown
                                // with the unit suffix.
                                if (!mishkal.equals("0")) {
                                    mishkal = String.format("%s ק\"ג", mishkal);
                                } else {
                                    mishkal = "לא קיים מידע";
                                }

                                // Built anew on each answer, so a repeated lookup replaces the
                                // rows rather than adding to them.
                                informationList = new ArrayList<>();
                                informationList.add(new InformationField("יצרן", carMaker, "דגם", carModel));
                                informationList.add(new InformationField("שנת יצור", carYear, "רמת גימור", validate(carGimur)));
                                informationList.add(new InformationField("נפח מנוע", String.valueOf(nefahManoa), "דגם מנוע", validate(degemManoa)));
                                informationList.add(new InformationField("מרכב", merkav, "כוח סוס", String.valueOf(koah)));
                                informationList.add(new InformationField("תמסורת", gear, "משקל כולל", mishkal));
                                informationList.add(new InformationField("מספר דלתות", String.valueOf(dlatot), "מספר מושבים", String.valueOf(mispar_moshavim)));
                                informationList.add(new InformationField("גובה", validate(gova), "הנעה", hanaa));
                                informationList.add(new InformationField("כריות אוויר", kariotAvir, "סוג דלק", validate(fuelType)));

                                // Runs only while the view exists. onDestroyView cancels pending
                                // requests, and Volley does not deliver answers to cancelled ones,
                                // so getContext is set here.
                                customAdapter adapt = new customAdapter(getContext(), R.layout.row, informationList);
                                list.setAdapter(adapt);
                            }


                        } catch (JSONException j) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        // No retry policy is set, so this request uses the library default, unlike parseMain.
        queue.add(request);
    }
}
