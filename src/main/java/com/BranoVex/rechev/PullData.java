/*
 * Looks up one vehicle by plate in a public datastore, then its model's record, and hands three
 * lists of label/value pairs to a VolleyCallback. parseMain reads the plate row into the string
 * fields and calls checkHandi. checkHandi counts a second dataset and goes on either to
 * parseHandicapped, which fills handicap from a per-plate lookup, or straight to parseSecondary.
 * parseSecondary uses model and modelNumber from the first step, builds rishuyList, technicalList
 * and accessoryList, and reports them through onSuccess. All steps share the instance fields and
 * one RequestQueue, so each request depends on fields an earlier answer set.
 */
package com.BranoVex.rechev;

import android.content.Context;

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

public class PullData {
    /**
     * Static, so one value serves every instance; parseMain puts it into its URL, so it must hold
     * the plate before that call.
     */
    static String plateNumber;
    RequestQueue queue;
    Context context;
    /**
     * Gets onSuccessFirst once the plate row is read and onSuccess with the three lists at the end
     * of the chain. It gets onFail from parseMain's errors and from parseSecondary's error
     * listener.
     */
    VolleyCallback callback;

    /**
     * model and modelNumber are set by parseMain and used by parseSecondary as the two filters of
     * the model lookup.
     */
    String model;
    String modelNumber;
    String color;
    String carBaalut;
    String moedAliya;
    String tokefTest;
    String handicap;
    String frontTyreSize;
    String rearTyreSize;
    String carMaker;
    String carModel;
    String carGimur;
    String carYear;
    String degemManoa;
    String shilda;
    String carModelNoSpaces;

    ArrayList<InformationField> accessoryList;
    ArrayList<InformationField> rishuyList;
    ArrayList<InformationField> technicalList;


    //ctor
    public PullData(Context c, VolleyCallback callback) {
        this.context = c;
        this.callback = callback;
        // Each instance makes its own queue from the given context, and every request of the chain
        // goes through it.
        this.queue = Volley.newRequestQueue(c);
    }


    //get API data
    public void parseMain() {
        // The filter is a JSON object written with %22 for its quotes, and the plate goes in as
        // is. include_total=1 makes the answer carry the total that is checked below.
        String MAIN_URL = "https://data.gov.il/api/action/datastore_search?resource_id=053cea08-09bc-40ec-8f7a-156f0677aff3&filters={%22mispar_rechev%22:%22"
                + plateNumber + "%22}&include_total=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, MAIN_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject results = response.getJSONObject("result");
                            JSONArray rows = results.getJSONArray("records");
                            String total = results.getString("total");

                            int plateTotal = Integer.parseInt(total);

                            // Only a total of exactly one counts as a match; zero or several
                            // matches go to onFail.
                            if(plateTotal == 1) {
                                int rowsInArray = rows.length();
                                //scan through one row of data
                                for (int i = 0; i < rowsInArray; i++) {
                                    JSONObject row = rows.getJSONObject(i);

                                    model = row.getString("degem_nm");

                                    String modelCode = row.getString("degem_cd");
                                    // Pads the code to four digits for the model lookup, e.g. 71
                                    // becomes 0071 and 1234 stays 1234.
                                    modelNumber = String.format(Locale.US, "%04d", Integer.parseInt(modelCode));

                                    color = row.getString("tzeva_rechev");
                                    moedAliya = row.getString("moed_aliya_lakvish");
                                    carBaalut = row.getString("baalut");
                                    tokefTest = row.getString("tokef_dt");

                                    degemManoa = row.getString("degem_manoa");

                                    frontTyreSize = row.getString("zmig_kidmi");
                                    rearTyreSize = row.getString("zmig_ahori");

                                    // Starts the rest of the chain. Volley delivers answers on the
                                    // main thread, where this handler runs too. So the fields read
                                    // below are set before checkHandi's answer can run and reach
                                    // parseSecondary.
                                    checkHandi();

                                    carMaker = row.getString("tozeret_nm");
                                    carModel = row.getString("kinuy_mishari");
                                    carYear = row.getString("shnat_yitzur");
                                    carGimur = row.getString("ramat_gimur");

                                    shilda = row.getString("misgeret");


                                }
                                // Reported after the plate row is read, while the lists don't
                                // exist yet; onSuccess comes later from parseSecondary.
                                callback.onSuccessFirst();
                            } else {
                                callback.onFail();
                            }


                        } catch (JSONException j) {
                            callback.onFail();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFail();
            }
        });
        // 10 s timeout and one retry. Backoff multiplier 1 adds the timeout to itself, so the
        // retry waits 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        queue.add(request);
    }

    /**
     * Maps null, the text "null", "0" and the empty string to one fixed placeholder text, and
     * returns anything else unchanged. JSONObject.getString turns a JSON null into the text
     * "null", which is why that case is listed.
     */
    private String validate(String field) {
        if(field == null || field.equals("null") || field.equals("0") || field.equals("")) {
            return "לא קיים מידע";
        }
        return field;
    }

    //get API data
    public void parseSecondary() {
        // Needs model and modelNumber from parseMain, both put in as text; e.g. a padded code of
        // 0071 is matched as that exact text.
        String MAIN_URL = "https://data.gov.il/api/action/datastore_search?resource_id=142afde2-6228-49f9-8a29-9b6c3a0cbe40&filters={%22degem_nm%22:%22"
                + model + "%22,%22degem_cd%22:%22" + modelNumber + "%22}&include_total=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, MAIN_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject results = response.getJSONObject("result");
                            JSONArray rows = results.getJSONArray("records");

                            //scan through one row of data
                            JSONObject row = rows.getJSONObject(0);

                            // getInt throws when a key is missing or not numeric, which also ends
                            // the handler in the catch.
                            int kvuzatAgraCode = row.getInt("kvuzat_agra_cd");
                            String kvuzatZihum = row.getString("kvutzat_zihum");
                            String ramatEivzur = row.getString("ramat_eivzur_betihuty");



                            // Expects tokefTest to start with yyyy-mm-dd, which the fixed offsets
                            // turn into dd/mm/yyyy. A shorter value, such as the text "null" of a
                            // record without a date, goes through validate instead.
                            String finalDate = validate(tokefTest);
                            if (tokefTest.length() >= 10) {
                                String year = tokefTest.substring(0, 4);
                                String month = tokefTest.substring(5, 7);
                                String day = tokefTest.substring(8, 10);

                                finalDate = day + "/" + month + "/" + year;
                            }

                            //set rishui section
                            rishuyList = new ArrayList<>();
                            // Each InformationField holds two label/value pairs. carBaalut and
                            // color are shown as read, while most other values pass through
                            // validate.
                            rishuyList.add(new InformationField("בעלות", carBaalut, "תוקף טסט", finalDate));
                            rishuyList.add(new InformationField("צבע רכב", color, "מועד עליה", validate(moedAliya)));
                            rishuyList.add(new InformationField("מידת צמיג קדמי", validate(frontTyreSize), "מידת צמיג אחורי", validate(rearTyreSize)));
                            // A code of 0 becomes "0" and so shows the placeholder.
                            rishuyList.add(new InformationField("קבוצת רישוי", validate(String.valueOf(kvuzatAgraCode)), "דרגת זיהום אוויר", validate(kvuzatZihum)));
                            // checkHandi or parseHandicapped sets handicap before this request is
                            // sent. After an error in either it keeps its previous value.
                            rishuyList.add(new InformationField("תו נכה", handicap, "דרגת בטיחות", validate(ramatEivzur)));

                            //set basic section
                            technicalList = new ArrayList<>();

                            // The value is read and dropped, but the call still throws if the key
                            // is absent, so the record must carry it.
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
                            // Only 1 gives the automatic text; any other value, 0 included, gives
                            // the manual one.
                            if(automatic==1){
                                gear = "אוטומט";
                            } else {
                                gear = "ידני";
                            }

                            // Only the exact text "0" counts as missing; e.g. 1500 is shown as
                            // 1500 followed by the unit suffix.
                            if(!mishkal.equals("0")) {
                                mishkal = String.format("%s ק\"ג", mishkal);
                            } else {
                                mishkal = "לא קיים מידע";
                            }

                            technicalList.add(new InformationField("יצרן", carMaker, "דגם", carModel));
                            technicalList.add(new InformationField("שנת יצור", carYear, "רמת גימור", carGimur));
                            technicalList.add(new InformationField("נפח מנוע", String.valueOf(nefahManoa), "כוח סוס", String.valueOf(koah)));
                            technicalList.add(new InformationField("מרכב", merkav, "הנעה", hanaa));
                            technicalList.add(new InformationField("תמסורת", gear, "משקל", mishkal));
                            technicalList.add(new InformationField("מספר דלתות", String.valueOf(dlatot), "מספר מושבים", String.valueOf(mispar_moshavim)));
                            technicalList.add(new InformationField("גובה", validate(gova), "כריות אוויר", kariotAvir));


                            //set accessories section
                            int abs = row.getInt("abs_ind");
                            int bakaratYatzivut = row.getInt("bakarat_yatzivut_ind");
                            int bakaratstiya = row.getInt("bakarat_stiya_menativ_ind");
                            int nitur = row.getInt("nitur_merhak_milfanim_ind");
                            int shiut = row.getInt("bakarat_shyut_adaptivit_ind");
                            int reverse = row.getInt("matzlemat_reverse_ind");
                            int hayshaneyLahatz = row.getInt("hayshaney_lahatz_avir_batzmigim_ind");
                            int towingWithBrakes = row.getInt("kosher_grira_im_blamim");
                            int towingWithoutBrakes = row.getInt("kosher_grira_bli_blamim");


                            accessoryList = new ArrayList<>();
                            // exist turns each flag into one of two texts.
                            accessoryList.add(new InformationField("ABS", exist(abs), "בקרת יציבות", exist(bakaratYatzivut)));
                            accessoryList.add(new InformationField("בקרת שיוט אדפטיבית", exist(shiut), "חיישני לחץ אוויר", exist(hayshaneyLahatz)));
                            accessoryList.add(new InformationField("חיישני רוורס מהיצרן", exist(reverse), "", ""));
                            accessoryList.add(new InformationField("מערכת לניטור מרחק מלפנים", exist(nitur), "", ""));
                            accessoryList.add(new InformationField("בקרת סטיה מנתיב", exist(bakaratstiya), "", ""));
                            // Towing values skip validate, so 0 is shown as a number with the unit
                            // suffix.
                            accessoryList.add(new InformationField("כושר גרירה עם  בלמים", String.format("%d ק\"ג", towingWithBrakes), "", ""));
                            accessoryList.add(new InformationField("כושר גרירה בלי  בלמים", String.format("%d ק\"ג", towingWithoutBrakes), "", ""));
                            accessoryList.add(new InformationField("מספר שלדה", shilda, "", ""));
                            // Reached only when every key above was read without an exception.
                            callback.onSuccess(rishuyList, technicalList, accessoryList);

                        } catch (JSONException j) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFail();
            }
        });
        // No retry policy is set here, so the library default applies.
        queue.add(request);
    }


    /**
     * Counts the records of the resource that parseHandicapped filters by plate, with no filter,
     * and uses the count to choose how handicap is filled before parseSecondary.
     */
    public void checkHandi() {
        final String handicapCountURL = "https://data.gov.il/api/action/datastore_search?resource_id=c8b9f9c8-4612-4068-934f-d4acd2e3c06e&include_total=1";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, handicapCountURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject result = response.getJSONObject("result");
                            int total = result.getInt("total");

                            // Above 200000 records the per-plate lookup runs. At or below it,
                            // handicap gets a fixed text and parseSecondary runs at once. Both
                            // paths end in parseSecondary.
                            if (total > 200000) {
                                parseHandicapped();
                            } else {
                                handicap = "לא זמין";
                                parseSecondary();

                            }


                        } catch (JSONException j) {
                            // An unreadable count skips the handicap step but still builds the
                            // lists.
                            parseSecondary();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed or unreadable count still moves on to parseSecondary so the other
                // sections get built. handicap is left as it was.
                parseSecondary();


            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        queue.add(request);
    }


    //API check for handicap
    public void parseHandicapped() {
        // Same resource as the count, filtered on the column "MISPAR RECHEV", with %20 for its
        // space.
        String handicapStatusAPI = "https://data.gov.il/api/action/datastore_search?resource_id=c8b9f9c8-4612-4068-934f-d4acd2e3c06e&filters={%22MISPAR%20RECHEV%22:%22"
                + plateNumber + "%22}&include_total=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, handicapStatusAPI, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject result = response.getJSONObject("result");
                            int total = result.getInt("total");
                            // Any match at all gives one text, and no match the other.
                            if (total >= 1) {
                                handicap = "יש";
                            } else {
                                handicap = "אין";
                            }

                            // Runs after handicap is set, so the list shows this answer.
                            parseSecondary();
                        } catch (JSONException j) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As after a failed count, the sections are still built; handicap is left as it was.
                parseSecondary();
            }
        });

        queue.add(request);
    }

    /**
     * 1 gives one text, and any other value, 0 or otherwise, gives the other.
     */
    private String exist(int value) {
        String stringValue = "";

        if (value == 1) {
            stringValue = "יש";
        } else {
            stringValue = "אין";
        }
        return stringValue;
    }
}
