/*
 * Shows one vehicle's details for a plate number passed in the launching Intent, fetched with
 * Volley from public open-data datastore tables. onCreate formats the plate, then uses the "type"
 * extra to pick one lookup. Each lookup sends a GET filtered by the plate, turns the returned
 * records into InformationField rows (mostly passed through validate) and sets them on the
 * ListView through customAdapter. The "yevu" path is a chain: checkHandi reads a disabled-vehicle
 * table's total count, parseHandicapped may then look the plate up there and store the answer in
 * the handicap field, and parseYevu finally shows the vehicle with that answer. All requests share
 * the queue field, which is created in onCreate and stopped in onDestroy.
 */
package com.BranoVex.rechev;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

/**
 * Volley delivers responses and errors on the main thread by default, so every handler below may
 * set adapters and texts on views directly.
 */
public class GeneralContainer extends AppCompatActivity {
    /**
     * Raw plate text from the "plate" extra, set in onCreate before any request is built; every
     * plate-filtered URL inserts it as is.
     */
    String plateNumber;
    /**
     * Text for the disabled-badge row in parseYevu. checkHandi or parseHandicapped set it before
     * calling parseYevu; it stays null when the count answer has no readable total or the plate
     * lookup fails on the network.
     */
    String handicap;
    /**
     * One queue per activity instance; each lookup method adds its request here, so it must exist
     * before any of them runs.
     */
    RequestQueue queue;
    ListView list;
    TextView plate;
    /**
     * Header view for the vehicle category; each lookup method except checkHandi and
     * parseHandicapped sets its text before sending the request, so the label is visible while the
     * data loads.
     */
    TextView carType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_container);
        // The "plate" extra must be present, because its length is read right away.
        plateNumber = getIntent().getStringExtra("plate");

        // Fix plate number to show dashes if relevant
        plate = findViewById(R.id.plate);
        // Only lengths 8 and 7 get dashes: "12345678" splits 3-2-3 into "123-45-678", and
        // "1234567" splits 2-3-2 into "12-345-67". Any other length is shown unchanged.
        if (plateNumber.length() == 8)
            plate.setText(String.format("%s-%s-%s", plateNumber.substring(0, 3), plateNumber.substring(3, 5), plateNumber.substring(5, 8)));
        else if (plateNumber.length() == 7)
            plate.setText(String.format("%s-%s-%s", plateNumber.substring(0, 2), plateNumber.substring(2, 5), plateNumber.substring(5,7)));
        else
            plate.setText(plateNumber);

        carType = findViewById(R.id.type);
        // The queue and the list are assigned before the dispatch below, because every lookup
        // method uses them.
        queue = Volley.newRequestQueue(this);
        list = findViewById(R.id.tv);

        // The "type" extra must be present. Each known value starts exactly one lookup chain. Any
        // other value sends no request and leaves only the plate and the empty list.
        String type = getIntent().getStringExtra("type");
        if (type.equals("murad"))
            parseMurad();
        else if (type.equals("yevu")) {
            // The yevu path starts with the count check rather than with parseYevu, so that the
            // handicap field holds an answer, or stays null, before the vehicle rows are built.
            checkHandi();
        } else if (type.equals("bike")) {
            parseBike();
        } else if (type.equals("heavy")) {
            parseHeavy();
        } else if (type.equals("notFound")) {
            notFound();
        } else if (type.equals("generalNoCode")) {
            generalNoCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each opening makes its own queue: end its threads with the screen.
        queue.stop();
    }

    // On back press back to main activity
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super.onBackPressed finishes this screen, MainActivity is started explicitly from
        // the application context.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Checks if an information field is valid
     * @param field - information field
     * @return      - "לא קיים מידע" if empty, "field" otherwise
     */
    private String validate(String field){
        // The literal text "null", the value "0" and the empty string all count as missing, just
        // like a real null. For example, "0" returns the no-information text, while "125" comes
        // back unchanged.
        if (field == null || field.equals("null") || field.equals("0") || field.equals(""))
            return "לא קיים מידע";

        return field;
    }

    /**
     * Generates A motorcycle entry
     */
    public void parseBike() {
        carType.setText("אופנוע");
        // %22 is an encoded double quote, so the filter reads {"mispar_rechev":"<plate>"}.
        // include_total=1 asks the API to add result.total to the answer.
        String url = "https://data.gov.il/api/action/datastore_search?resource_id=bf9df4e2-d90d-4c0a-a400-19e15af8e95f&filters={%22mispar_rechev%22:%22" + plateNumber + "%22}&include_total=1";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The records array sits under result.records. If either key is
                            // missing, getJSONObject or getJSONArray throws and the empty catch
                            // leaves the list as it was.
                            JSONArray jsonArray = response.getJSONObject("result").getJSONArray("records");
                            JSONObject record;
                            String productionYear;
                            String frontTire;
                            String fuelType;
                            String rearTire;
                            String weight;
                            String engineCapacity;
                            String horsepower;
                            String carMaker;
                            String carModel;

                            // Each record builds a fresh row list and a new adapter, so when
                            // several records match, the list ends up showing the last one. When
                            // no record matches, the list stays empty.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                record = jsonArray.getJSONObject(i);
                                // getString throws JSONException for a missing key, which ends the
                                // loop at that record.
                                carMaker = record.getString("tozeret_nm");
                                carModel = record.getString("degem_nm");
                                engineCapacity = record.getString("nefach_manoa");
                                productionYear = record.getString("shnat_yitzur");
                                fuelType = record.getString("sug_delek_nm");
                                frontTire = record.getString("mida_zmig_kidmi");
                                rearTire = record.getString("mida_zmig_ahori");
                                weight = record.getString("mishkal_kolel");
                                horsepower = record.getString("hespek");

                                String horsepowerString;
                                String weightString;
                                // Horsepower is checked only for the empty string, not through
                                // validate. For example, "15" becomes "15" followed by the
                                // horsepower unit text.
                                if (horsepower.equals(""))
                                    horsepowerString = "לא קיים מידע";
                                else
                                    horsepowerString = String.format("%s כ\"ס", horsepower);

                                // Weight is checked only for "0". Any other value, for example
                                // "250", gets the kilogram unit text appended.
                                if (weight.equals("0"))
                                    weightString = "לא קיים מידע";
                                else {
                                    weightString = String.format("%s ק\"ג", weight);
                                }

                                ArrayList<InformationField> data = new ArrayList<>();
                                data.add(new InformationField("יצרן", carMaker, "דגם", carModel));
                                data.add(new InformationField("שנת יצור", productionYear, "נפח מנוע", validate(engineCapacity)));
                                data.add(new InformationField("מידה צמיג קדמי", validate(frontTire), "מידה צמיג אחורי", validate(rearTire)));
                                data.add(new InformationField("הספק", horsepowerString, "משקל כולל", weightString));
                                // The fuel row fills one half only; its second label and value are
                                // empty strings.
                                data.add(new InformationField("סוג דלק", validate(fuelType), "", ""));
                                customAdapter rowAdapter = new customAdapter(getApplicationContext(), R.layout.row, data);
                                list.setAdapter(rowAdapter);
                            }

                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    // On a network or server error nothing is shown: the header and plate stay and
                    // the list stays empty.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Volley's DefaultRetryPolicy here uses a 10000 ms initial timeout with the library's
        // default retry count and backoff multiplier. The same policy is used by every request in
        // this file except the plate lookup in parseHandicapped.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Generates a heavy vehicle entry
     */
    public void parseHeavy() {
        // The header text is the same one generalNoCode sets, so the two paths look alike on
        // screen.
        carType.setText("רכב כבד / חסר קוד דגם");
        // This URL uses the api/3/action path, while parseBike and the disabled-vehicle requests
        // use api/action.
        String url = "https://data.gov.il/api/3/action/datastore_search?resource_id=cd3acc5c-03c3-4c89-9c54-d40f93c0d790&filters={%22mispar_rechev%22:%22" + plateNumber + "%22}&include_total=1";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject record;
                        try {
                            JSONArray jsonArray = response.getJSONObject("result").getJSONArray("records");
                            String carMaker;
                            String productionYear;
                            String fuel;
                            String productionCountry;
                            String weight;
                            String mishkalAzmi;
                            String nefachManoa;
                            String degemManoa;
                            String hanaaNm;
                            String maxLoadWeight;
                            String carModel;
                            String tkina;
                            // Same one-adapter-per-record loop as in parseBike: the last matching
                            // record is the one left on screen.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                record = jsonArray.getJSONObject(i);
                                carMaker = record.getString("tozeret_nm");
                                productionYear = record.getString("shnat_yitzur");
                                fuel = record.getString("sug_delek_nm");
                                productionCountry = record.getString("tozeret_eretz_nm");
                                weight = record.getString("mishkal_kolel");
                                mishkalAzmi = record.getString("mishkal_azmi");
                                nefachManoa = record.getString("nefach_manoa");
                                degemManoa = record.getString("degem_manoa");
                                hanaaNm = record.getString("hanaa_nm");
                                maxLoadWeight = record.getString("mishkal_mitan_harama");
                                carModel = record.getString("degem_nm");
                                tkina = record.getString("tkina_EU");

                                ArrayList<InformationField> data = new ArrayList<>();
                                // Maker, model, production year and country are shown raw. The
                                // remaining fields in the rows below go through validate, so "0",
                                // "null" or empty show the no-information text.
                                data.add(new InformationField("יצרן", carMaker, "דגם", carModel));
                                data.add(new InformationField("שנת יצור", productionYear, "ארץ יצור", productionCountry));
                                data.add(new InformationField("נפח מנוע", validate(nefachManoa), "קוד מנוע", validate(degemManoa)));
                                data.add(new InformationField("סוג דלק", validate(fuel), "הנעה", validate(hanaaNm)));
                                data.add(new InformationField("משקל עצמי", validate(mishkalAzmi), "משקל כולל", validate(weight)));
                                data.add(new InformationField("משקל מטען מקסימלי", validate(maxLoadWeight), "תקינה", validate(tkina)));
                                customAdapter rowAdapter = new customAdapter(getApplicationContext(), R.layout.row, data);
                                list.setAdapter(rowAdapter);
                            }

                        } catch (JSONException e) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Generates an entry for a vehicle without a model code
     */
    public void generalNoCode() {
        // generalNoCode reads the same fields and builds the same rows as parseHeavy; only the
        // table resource id in the URL differs, so a layout change in one usually has to be
        // repeated in the other.
        carType.setText("רכב כבד / חסר קוד דגם");
        String url = "https://data.gov.il/api/3/action/datastore_search?resource_id=6f6acd03-f351-4a8f-8ecf-df792f4f573a&filters={%22mispar_rechev%22:%22" + plateNumber + "%22}&include_total=1";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONObject("result").getJSONArray("records");
                            JSONObject record;
                            String carMaker;
                            String productionYear;
                            String fuel;
                            String productionCountry;
                            String weight;
                            String mishkalAzmi;
                            String nefachManoa;
                            String degemManoa;
                            String hanaaNm;
                            String maxLoadWeight;
                            String carModel;
                            String tkina;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                record = jsonArray.getJSONObject(i);
                                carMaker = record.getString("tozeret_nm");
                                productionYear = record.getString("shnat_yitzur");
                                fuel = record.getString("sug_delek_nm");
                                productionCountry = record.getString("tozeret_eretz_nm");
                                weight = record.getString("mishkal_kolel");
                                mishkalAzmi = record.getString("mishkal_azmi");
                                nefachManoa = record.getString("nefach_manoa");
                                degemManoa = record.getString("degem_manoa");
                                hanaaNm = record.getString("hanaa_nm");
                                maxLoadWeight = record.getString("mishkal_mitan_harama");
                                carModel = record.getString("degem_nm");
                                tkina = record.getString("tkina_EU");

                                ArrayList<InformationField> data = new ArrayList<>();
                                data.add(new InformationField("יצרן", carMaker, "דגם", carModel));
                                data.add(new InformationField("שנת יצור", productionYear, "ארץ יצור", productionCountry));
                                data.add(new InformationField("נפח מנוע", validate(nefachManoa), "קוד מנוע", validate(degemManoa)));
                                data.add(new InformationField("סוג דלק", validate(fuel), "הנעה", validate(hanaaNm)));
                                data.add(new InformationField("משקל עצמי", validate(mishkalAzmi), "משקל כולל", validate(weight)));
                                data.add(new InformationField("משקל מטען מקסימלי", validate(maxLoadWeight), "תקינה", validate(tkina)));
                                customAdapter rowAdapter = new customAdapter(getApplicationContext(), R.layout.row, data);
                                list.setAdapter(rowAdapter);
                            }

                        } catch (JSONException e) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Generates a personal import (Yevu Ishi) vehicle entry
     */
    public void parseYevu() {
        carType.setText("יבוא אישי");
        // The personal-import table is queried with the same mispar_rechev filter as the other
        // vehicle tables.
        String url = "https://data.gov.il/api/3/action/datastore_search?resource_id=03adc637-b6fe-402b-9937-7c3d3afc9140&filters={%22mispar_rechev%22:%22" + plateNumber + "%22}&include_total=1";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONObject("result").getJSONArray("records");
                            JSONObject record;
                            String carMaker;
                            String productionYear;
                            String onRoadDate;
                            String weight;
                            String engineCapacity;
                            String engineModel;
                            String yevuType;
                            String expiryDateString;
                            String vehicleType;
                            String expiryDate;
                            String chassis;
                            String carModel;

                            // As in the other lookups, each record replaces the adapter, so the
                            // last matching record is the one shown.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                record = jsonArray.getJSONObject(i);
                                carMaker = record.getString("tozeret_nm");
                                productionYear = record.getString("shnat_yitzur");
                                engineCapacity = record.getString("nefach_manoa");
                                weight = record.getString("mishkal_kolel");
                                carModel = record.getString("degem_nm");
                                engineModel = record.getString("degem_manoa");
                                expiryDate = record.getString("tokef_dt");
                                yevuType = record.getString("sug_yevu");
                                onRoadDate = record.getString("moed_aliya_lakvish");
                                vehicleType = record.getString("sug_rechev_nm");
                                chassis = record.getString("shilda");

                                // Adjust date; one shorter than yyyy-mm-dd, such as "null",
                                // goes through validate instead
                                expiryDateString = validate(expiryDate);
                                // Only the first ten characters count. A value in the form
                                // "yyyy-mm-dd..." is cut at offsets 0-4, 5-7 and 8-10 and rebuilt
                                // as "dd/mm/yyyy", and anything after the tenth character is
                                // dropped.
                                if (expiryDate.length() >= 10) {
                                    String year = expiryDate.substring(0, 4);
                                    String month = expiryDate.substring(5, 7);
                                    String day = expiryDate.substring(8, 10);
                                    expiryDateString = String.format("%s/%s/%s", day, month, year);
                                }

                                // Validate weight
                                String weightString;
                                // Only "0" is treated as missing here. Any other weight, "null"
                                // included, gets the kilogram unit text appended.
                                if (weight.equals("0"))
                                    weightString = "לא קיים מידע";
                                else {
                                    weightString = weight + " ק\"ג";
                                }

                                // The copy button is looked up in this activity's own layout and
                                // handed to the chassis row together with the chassis text.
                                Button copy = findViewById(R.id.copy);

                                // Fill information in a table
                                ArrayList<InformationField> data = new ArrayList<>();
                                data.add(new InformationField("יצרן", carMaker, "דגם", carModel));
                                data.add(new InformationField("שנת יצור", productionYear, "סוג רכב", vehicleType));
                                // Engine capacity, engine model, import type and vehicle type are
                                // shown raw, without validate.
                                data.add(new InformationField("נפח מנוע", engineCapacity, "דגם מנוע", engineModel));
                                data.add(new InformationField("סוג יבוא", yevuType, "מועד עליה", validate(onRoadDate)));
                                data.add(new InformationField("תוקף טסט", expiryDateString, "משקל כולל", weightString));
                                // handicap holds the yes or no text from parseHandicapped, the
                                // not-available text when the table count was at or below the
                                // threshold, or null after a failed lookup.
                                data.add(new InformationField("תו נכה", handicap, "", ""));
                                // This row uses the three-argument InformationField form that
                                // carries the copy button instead of a second label and value.
                                data.add(new InformationField("מספר שלדה", chassis, copy));
                                customAdapter rowAdapter = new customAdapter(getApplicationContext(), R.layout.row, data);
                                list.setAdapter(rowAdapter);
                            }

                        } catch (JSONException e) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Checks if the number of disabled vehicles in the DB is over the threshold
     */
    public void checkHandi(){
        // No plate filter is applied: with include_total=1, result.total is the row count of the
        // whole table.
        String url = "https://data.gov.il/api/action/datastore_search?resource_id=c8b9f9c8-4612-4068-934f-d4acd2e3c06e&include_total=1";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // result.total is present because of include_total=1. If it is
                            // missing, getInt throws and the vehicle is shown as after a failed
                            // count.
                            int total = response.getJSONObject("result").getInt("total");
                            // For example, a total of 250000 leads to the per-plate lookup in
                            // parseHandicapped, while 150000 stores the not-available text and
                            // goes straight to parseYevu.
                            if (total > 200000) { // Total entries over 200k
                                parseHandicapped();
                            } else {
                                handicap = "לא זמין";
                                parseYevu();
                            }
                        }catch (JSONException e) {
                            // The vehicle is still shown without a badge answer; handicap keeps
                            // whatever it held, which is null at this point.
                            parseYevu();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed count does not block the vehicle lookup; parseYevu runs with
                        // handicap still null.
                        parseYevu();
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Checks if a vehicle is in the disabled vehicles DB
     */
    public void parseHandicapped(){
        // This table's filter key is "MISPAR RECHEV", with an encoded space (%20), unlike the
        // mispar_rechev key used by the vehicle tables.
        String url = "https://data.gov.il/api/action/datastore_search?resource_id=c8b9f9c8-4612-4068-934f-d4acd2e3c06e&filters={%22MISPAR%20RECHEV%22:%22" + plateNumber + "%22}&include_total=1";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // parseYevu is called only after the total is read. A JSON error falls
                        // into the empty catch, so the chain stops and no vehicle rows appear.
                        try {
                            // total counts the rows matching this plate. For example, 1 or 3
                            // stores the yes text and 0 stores the no text.
                            int total = response.getJSONObject("result").getInt("total");
                            if (total >= 1) { // If there are any entries in the db
                                handicap = "יש";
                            } else {
                                handicap = "אין";
                            }
                            parseYevu();
                        }catch (JSONException e) { }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // As after a failed count, the vehicle is still shown and handicap stays
                        // null.
                        parseYevu();
                    }
                });
        // No retry policy is set here, so this request uses Volley's defaults rather than the
        // 10000 ms timeout used elsewhere.
        queue.add(jsonObjectRequest);
    }

    /**
     * Generates an entry for a vehicle taken off the road
     */
    public void parseMurad() {
        // This path also colors the header red, to mark a vehicle taken off the road.
        carType.setTextColor(Color.RED);
        carType.setText("מורד מהכביש");
        // The murad table is filtered on the same mispar_rechev key as the other vehicle tables.
        String url = "https://data.gov.il/api/3/action/datastore_search?resource_id=851ecab1-0622-4dbe-a6c7-f950cf82abf9&filters={%22mispar_rechev%22:%22" + plateNumber + "%22}&include_total=1";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject record;
                        try {
                            JSONArray jsonArray = response.getJSONObject("result").getJSONArray("records");
                            String carColor;
                            String onRoadDate;
                            String carMaker;
                            String commercialName;
                            String productionYear;
                            String trimLevel;
                            String sugBaalut;
                            String zmigKidmi;
                            String zmigAhori;
                            String cancelationDate;
                            String cancelationDateString;
                            String chassis;
                            // The last matching record is the one left on screen, as each one
                            // replaces the adapter.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                record = jsonArray.getJSONObject(i);
                                carColor = record.getString("tzeva_rechev");
                                onRoadDate = record.getString("moed_aliya_lakvish");
                                carMaker = record.getString("tozeret_nm");
                                commercialName = record.getString("kinuy_mishari");
                                // All whitespace is removed from the commercial name, not just the
                                // ends; for example, "A B " becomes "AB".
                                commercialName = commercialName.replaceAll("\\s", "");
                                productionYear = record.getString("shnat_yitzur");
                                trimLevel = record.getString("ramat_gimur");
                                sugBaalut = record.getString("baalut");
                                record.getString("degem_manoa");
                                zmigKidmi = record.getString("zmig_kidmi");
                                zmigAhori = record.getString("zmig_ahori");
                                cancelationDate = record.getString("bitul_dt");
                                chassis = record.getString("misgeret");

                                // Adjust date; one shorter than yyyy-mm-dd, such as "null",
                                // goes through validate instead
                                cancelationDateString = validate(cancelationDate);
                                // The same ten-character cut as in parseYevu turns "yyyy-mm-dd..."
                                // into "dd/mm/yyyy". Shorter values keep the validate result set
                                // just above.
                                if (cancelationDate.length() >= 10) {
                                    String year = cancelationDate.substring(0, 4);
                                    String month = cancelationDate.substring(5, 7);
                                    String day = cancelationDate.substring(8, 10);
                                    cancelationDateString = String.format("%s/%s/%s", day, month, year);
                                }

                                // The copy button from this activity's layout goes with the
                                // chassis (misgeret) row.
                                Button copy = findViewById(R.id.copy);

                                // Fill information in a table
                                ArrayList<InformationField> data = new ArrayList<>();
                                // The model cell shows the whitespace-stripped commercial name,
                                // not degem_nm as in the other lookups.
                                data.add(new InformationField("יצרן", carMaker, "דגם", commercialName));
                                data.add(new InformationField("שנת יצור", productionYear, "רמת גימור", trimLevel));
                                // Ownership and trim level are shown raw; only the cancelation
                                // date, color, on-road date and tire sizes pass through validate.
                                data.add(new InformationField("בעלות", sugBaalut, "מועד ירידה מהכביש", cancelationDateString));
                                data.add(new InformationField("צבע רכב", validate(carColor), "מועד עליה", validate(onRoadDate)));
                                data.add(new InformationField("מידת צמיג קדמי", validate(zmigKidmi), "מידת צמיג אחורי", validate(zmigAhori)));
                                data.add(new InformationField("מספר שלדה", chassis, copy));
                                customAdapter rowAdapter = new customAdapter(getApplicationContext(), R.layout.row, data);
                                list.setAdapter(rowAdapter);
                            }
                        } catch (JSONException e) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Car is not in our db
     */
    public void notFound() {
        // The type text cleared here is R.id.type2, not the view held in the carType field.
        TextView plateView = findViewById(R.id.plate);
        // The layout must contain type2 and notfound views as well as plate; findViewById returns
        // null for an id that is not in the current layout.
        TextView type2View = findViewById(R.id.type2);
        TextView notFound = findViewById(R.id.notfound);
        type2View.setText("");
        // INVISIBLE hides the plate but keeps its space in the layout, so the other views do not
        // shift.
        plateView.setVisibility(View.INVISIBLE);
        notFound.setVisibility(View.VISIBLE);
        // No request is sent on this path; the screen only shows this fixed message in the
        // notfound view.
        notFound.setText("מספר הרכב שהוזן אינו קיים במאגר.\nיתכן כי הרכב שהזנת הינו רכב ממשלתי, שנתון מתחת ל96', עוד לא התעדכן במאגר ועוד.");
    }
}
