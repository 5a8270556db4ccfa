/*
 * Looks up one vehicle by plate number in two steps and lists equipment flags for its model.
 * parseMain queries the URL given to the constructor, filtered by the plate read from
 * MainActivity. Only when exactly one record matches does it store the model name, padded model
 * code and shilda in fields and call parseSecondary. parseSecondary queries a fixed
 * datastore_search resource with those two model values, turns the first record's flags into rows
 * and sets them on the ListView. Each view owns a Volley queue made in onViewCreated and stopped
 * in onDestroyView; failed requests and missing JSON keys leave the list empty.
 */
package com.BranoVex.rechev;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessoryFragment extends Fragment {
    ListView list;
    String baseUrl;
    /**
     * Static, so every instance shares it; refreshed from MainActivity in onViewCreated before
     * parseMain reads it.
     */
    static String plateNumber;
    /**
     * model, modelNumber and shilda are written by parseMain's response just before it calls
     * parseSecondary, which reads them, so parseSecondary relies on that order.
     */
    String model;
    String modelNumber;
    RequestQueue queue;
    String shilda;
    /**
     * Rebuilt whenever parseSecondary's answer has at least one record.
     */
    public ArrayList<InformationField> informationList;
    /**
     * Found in onCreateView and handed to the last row built in parseSecondary.
     */
    Button copy;

    /**
     * The URL must already hold the query start, because parseMain appends "&filters=..." straight
     * onto it. It is kept in the arguments too, so that the fragment Android makes anew with the
     * no-argument constructor gets it back.
     */
    public AccessoryFragment(String url){
        this.baseUrl = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    /**
     * Leaves baseUrl unset: onViewCreated takes the URL from the arguments, and requireArguments
     * throws if none were set.
     */
    public AccessoryFragment(){
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.tv);
        list.setScrollbarFadingEnabled(false);
        baseUrl = requireArguments().getString("url");
        plateNumber = MainActivity.getPlateNumber();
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

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.activity_main_repo, container, false);
        copy = view.findViewById(R.id.copy);


        return view;
    }

    public void parseMain(){

        // %22 is an encoded quote, so the filter decodes to a JSON object, e.g. plate 1234567
        // gives {"mispar_rechev":"1234567"}; include_total=1 makes the answer carry the "total"
        // read below.
        String search = "&filters={%22mispar_rechev%22:%22"+plateNumber+"%22}&include_total=1";
        search = baseUrl+ search;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, search, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("result");
                    JSONArray records = result.getJSONArray("records");
                    int found  = Integer.parseInt(result.getString("total"));


                    // Only a single exact match goes on; zero or several matches send no second
                    // request and leave the list empty.
                    if(found == 1){  // in database
                        for(int i = 0; i<records.length();i++){
                            JSONObject current=records.getJSONObject(i);
                            model = current.getString("degem_nm");
                            String modelCode =  current.getString("degem_cd");
                            shilda = current.getString("misgeret");

                            // Pads the numeric model code to at least four digits, e.g. "123"
                            // becomes "0123" while "12345" stays as is, in the form that
                            // parseSecondary puts into its filter.
                            modelNumber = String.format(Locale.US, "%04d", Integer.parseInt(modelCode));
                            // The second request is sent from inside this response, so it always
                            // runs after the fields above are set.
                            parseSecondary();

                        }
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
    public void parseSecondary(){


        // Filters on both model name and padded code; with no retry policy set, this request uses
        // Volley's default one.
        String search = "https://data.gov.il/api/3/action/datastore_search?resource_id=142afde2-6228-49f9-8a29-9b6c3a0cbe40" +
                "&filters={%22degem_nm%22:%22"+model+"%22,%22degem_cd%22:%22"+modelNumber+"%22}&include_total=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, search, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("result");
                    JSONArray records = result.getJSONArray("records");

                    String found    =result.getString("total");
                    JSONObject current = records.getJSONObject(0);

                    // Any count of one or more is accepted, but only the first record, taken
                    // above, is shown.
                    if(Integer.parseInt(found) >= 1){  // in database
                        // Each flag is read with getInt and passed to exist, so only the value 1
                        // gets the first label.
                        int abs = current.getInt("abs_ind");
                        int yatzivut_ind = current.getInt("bakarat_yatzivut_ind");
                        int stiya_menativit_ind = current.getInt("bakarat_stiya_menativ_ind");
                        int milfanim_ind = current.getInt("nitur_merhak_milfanim_ind");
                        int shyut_adaptivi_ind = current.getInt("bakarat_shyut_adaptivit_ind");
                        int reverse_ind = current.getInt("matzlemat_reverse_ind");
                        int hyshaney_avir_ind = current.getInt("hayshaney_lahatz_avir_batzmigim_ind");
                        int kosher_grira_with = current.getInt("kosher_grira_im_blamim");
                        int kosher_grira_without = current.getInt("kosher_grira_bli_blamim");
                        int halon_bagg_ind = current.getInt("halon_bagg_ind");

                        // Each row is built from two label/value pairs, with empty strings where a
                        // row has only one; the last row uses the three-argument constructor,
                        // passing shilda and the copy button.
                        informationList = new ArrayList<>();
                        informationList.add(new InformationField("ABS",exist(abs),"בקרת יציבות",exist(yatzivut_ind)));
                        informationList.add(new InformationField("בקרת שיוט אדפטיבית",exist(shyut_adaptivi_ind),"חיישני לחץ אוויר",exist(hyshaney_avir_ind)));
                        informationList.add(new InformationField("חיישני רוורס מהיצרן",exist(reverse_ind),"חלון גג",exist(halon_bagg_ind)));
                        informationList.add(new InformationField("מערכת לניטור מרחק מלפנים",exist(milfanim_ind),"",""));
                        informationList.add(new InformationField("בקרת סטיה מנתיב",exist(stiya_menativit_ind),"",""));
                        // The two kosher_grira values are printed as whole numbers followed by a
                        // unit suffix, e.g. 1500 becomes "1500 " and the suffix.
                        informationList.add(new InformationField("כושר גרירה עם  בלמים",String.format("%d ק\"ג",kosher_grira_with),"",""));
                        informationList.add(new InformationField("כושר גרירה בלי  בלמים",String.format("%d ק\"ג",kosher_grira_without),"",""));
                        informationList.add(new InformationField("מספר שלדה",shilda,copy));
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

        queue.add(request);
    }

    /**
     * Returns the first label for 1 and the second for any other value, including 0 or negatives.
     */
    private String exist(int num){
        if(num == 1){
            return "יש";
        }
        return "אין";
    }
}
