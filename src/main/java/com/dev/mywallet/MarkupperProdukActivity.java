/*
 * Sets markup for one product. It reuses the parent's form and submit flow but swaps in its own
 * layout and loads the product list through Volley into a spinner whose index 0 is a placeholder.
 * It overrides produkDipilih and kodeProduk so that submitting needs a real selection and sends
 * that product's code. spinnerNominal and spinnerKode are parallel arrays matched by index.
 */
package com.dev.mywallet;

import com.dev.mywallet.untils.EndPoints;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.mywallet.adapter.CustomProdukAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkupperProdukActivity extends MarkupDownlineActivity {

    private Spinner mSpinner;
    private ProgressBar progressBar;
    /**
     * Parallel arrays filled in getDescription: labels for the spinner and product codes at the
     * same index.
     */
    String[] spinnerNominal;
    String[] spinnerKode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate already set the layout through the layout() override, so the spinner and
        // progress bar can be found below.
        super.onCreate(savedInstanceState);

        mSpinner = (Spinner) findViewById(R.id.spinner);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        getData();
    }

    @Override
    protected int layout() {
        return R.layout.activity_markupper_produk;
    }

    @Override
    protected boolean produkDipilih() {
        // False until the product list has loaded (spinnerKode still null) and while the
        // placeholder at index 0 is selected.
        return spinnerKode != null && mSpinner.getSelectedItemPosition() > 0;
    }

    @Override
    protected String kodeProduk() {
        // Only called after produkDipilih() returned true, so the index is past the placeholder
        // and within the array.
        return spinnerKode[mSpinner.getSelectedItemPosition()];
    }

    private void getData() {
        StringRequest stringRequest = new StringRequest(EndPoints.url(EndPoints.BASE_URL + "/getproduktanpakode"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be an object with a "produk" array.
                            getDescription(jsonObject.getJSONArray("produk"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                        messageDialog.createErrorDialog("Gagal mengambil data produk").show();
                    }
                });
        Volley.newRequestQueue(this).add(stringRequest);
    }

    private void getDescription(JSONArray j) {
        // One extra slot holds the placeholder. For example, 3 products give arrays of length 4,
        // with products at indices 1 to 3.
        spinnerNominal = new String[j.length() + 1];
        spinnerKode = new String[j.length() + 1];
        spinnerNominal[0] = "-- pilih produk --";
        spinnerKode[0] = "";
        for (int i = 0; i < j.length(); i++) {
            try {
                JSONObject json = j.getJSONObject(i);
                // Each label reads "(operator nominal)". Index i of the JSON goes to slot i + 1 in
                // both arrays.
                spinnerNominal[i + 1] = "(" + json.getString("operator") + " " + json.getString("nominal") + ")";
                spinnerKode[i + 1] = json.getString("kode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CustomProdukAdapter adapter = new CustomProdukAdapter(this, spinnerNominal, spinnerKode);
        mSpinner.setAdapter(adapter);
        // The progress bar is hidden only after the adapter has been set, or in the error
        // listener.
        progressBar.setVisibility(View.GONE);
    }
}
