/*
 * Fetches the current plate's record from a fixed datastore_search resource filtered on
 * mispar_rechev and lists twelve fields as six two-column rows. parseHeavy runs from onViewCreated
 * on a queue made for that view, and the queue is cancelled and stopped in onDestroyView. Most
 * values pass through validate, which swaps empty or placeholder text for a fixed label, but the
 * first two rows show brand, model, year and country as received. Errors and missing keys leave
 * the list empty.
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

public class BusTechFrag extends Fragment {
    /**
     * Static and shared across instances; set from MainActivity in onViewCreated right before
     * parseHeavy builds its URL.
     */
    static  String plateNumber;
    RequestQueue queue;
    ListView list;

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

        parseHeavy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still on their way would find the fragment without a context: drop them, and
        // end the queue's threads. The next view makes a new queue.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    public void parseHeavy(){
        // The filter decodes to {"mispar_rechev":"<plate>"}; %22 stands for the quote character.
        String search = "https://data.gov.il/api/3/action/datastore_search?resource_id=cd3acc5c-03c3-4c89-9c54-d40f93c0d790&filters={%22mispar_rechev%22:%22"+plateNumber+"%22}&include_total=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, search, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("result");
                    JSONArray records = result.getJSONArray("records");
                    // Every record rebuilds the list and replaces the adapter, so only the last
                    // match stays on screen; no records means no adapter is set.
                    for(int i = 0; i<records.length();i++){
                        JSONObject current = records.getJSONObject(i);
                        // getString returns the text "null" for a JSON null, which is why validate
                        // checks for that string.
                        String brand = current.getString("tozeret_nm");
                        String year = current.getString("shnat_yitzur");
                        String delek = current.getString("sug_delek_nm");
                        String country = current.getString("tozeret_eretz_nm");
                        String mishkal_kolel = current.getString("mishkal_kolel");
                        String mishkal_azmi = current.getString("mishkal_azmi");
                        String nefah = current.getString("nefach_manoa");
                        String engine_code = current.getString("degem_manoa");
                        String hanaa = current.getString("hanaa_nm");
                        String matan = current.getString("mishkal_mitan_harama");
                        String model = current.getString("degem_nm");
                        String emishiot = current.getString("tkina_EU");

                        ArrayList<InformationField> informationList = new ArrayList<>();
                        // These four values skip validate, so a missing one appears as raw text
                        // such as "null".
                        informationList.add(new InformationField("יצרן",brand,"דגם",model));
                        informationList.add(new InformationField("שנת יצור",year,"ארץ יצור",country));
                        informationList.add(new InformationField("נפח מנוע",validate(nefah), "קוד מנוע", validate(engine_code)));
                        informationList.add(new InformationField("סוג דלק", validate(delek), "הנעה", validate(hanaa)));
                        informationList.add(new InformationField("משקל עצמי", validate(mishkal_azmi), "משקל כולל", validate(mishkal_kolel)));
                        informationList.add(new InformationField("משקל מטען מקסימלי", validate(matan), "תקינה", validate(emishiot)));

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
        // 10 000 ms timeout, one retry, and a backoff multiplier of 1 that doubles the timeout to
        // 20 000 ms for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1f));
        queue.add(request);
    }

    /**
     * Returns a fixed label for null, "null", "0" or "", and the value otherwise: "0" becomes the
     * label while "1998" is kept, and " " or "0.0" pass through unchanged.
     */
    private String validate(String num){
        if(num == null || num.equals("null") || num.equals("0") || num.equals("")){
            return "לא קיים מידע";
        }
        return num;
    }
}
