/*
 * Picks a phone top-up product. As a number is typed, the watcher passes its text to setImage. At
 * exactly four characters, setImage looks the prefix up in the bundled prefix.txt asset through
 * PrefixOperator, shows that operator's logo and loads its products with getData. getData's reply
 * goes through getDescription, which stores each product's "kode" in menuText for TextAdapter to
 * draw as grid cells. Tapping a cell highlights it and restores the cell tapped before, tracked by
 * previousSelectedPosition. Products for "three" are loaded at start, before any number is typed.
 */
package com.dev.mywallet;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.mywallet.untils.PrefixOperator;
import com.dev.mywallet.untils.EndPoints;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrxPulsaActivity extends AppCompatActivity {
    GridView menuGrid;
    private String[] menuText;
    private ImageView img;
    private ProgressBar progressBar;
    private EditText inputMsisdn,inputPin;
    private Button btn_contact,btn_submit;
    private JSONArray result;
    /**
     * -1 means no cell has been tapped. It is reset whenever a new product list replaces the grid,
     * because old positions no longer apply.
     */
    private int previousSelectedPosition = -1;
    private PrefixOperator prefix = new PrefixOperator();
    /**
     * Created on the first getData call and reused by every later call.
     */
    private RequestQueue requestQueue;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trx_pulsa);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        inputMsisdn = (EditText) findViewById(R.id.msisdn);
        inputPin = (EditText) findViewById(R.id.pin);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        img = (ImageView) findViewById(R.id.imgOperator);
        inputMsisdn.addTextChangedListener(watch);

        menuGrid = (GridView) findViewById(R.id.Menu);

        menuGrid.setOnItemClickListener(new gridListener());
        // Initial product list, shown before the user types a number.
        getData("three");
    }

    TextWatcher watch= new TextWatcher()
    {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            StringBuilder sPhone = new StringBuilder(s.length());
            sPhone.append(s);

            String msisdn = inputMsisdn.getText().toString();
            // The length of the new text decides in setImage whether to look up the operator.
            setImage(msisdn,s.length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    // Shows the operator logo once four digits are typed and loads that operator's products
    private void setImage(String phone, int length) {
        // Stays empty if the asset cannot be read, and is then handed to the prefix lookup as is.
        String json = "";
        AssetManager asset = getAssets();
        try {
            // The asset is read in full on every keystroke, before the length check.
            InputStream is = asset.open("prefix.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            System.out.println("jsontxt:"+ json);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only a length of exactly four triggers the lookup and product load. For example, "0812"
        // looks up the operator and "08123" changes nothing. Deleting back to four characters runs
        // the lookup again, and fewer than four hides the logo.
        if(length==4){
            String data = prefix.getData(json,phone);
            System.out.println("Operator = "+data);
            img.setVisibility(View.VISIBLE);
            if(data.equalsIgnoreCase("axis")){
                img.setImageResource(R.drawable.ic_axis);
            }else if(data.equalsIgnoreCase("XL")){
                img.setImageResource(R.drawable.ic_xl);
            }else if(data.equalsIgnoreCase("INDOSAT")){
                img.setImageResource(R.drawable.ic_indosat);
            }else if(data.equalsIgnoreCase("TELKOMSEL")){
                img.setImageResource(R.drawable.telkomsel_thumb);
            }else if(data.equalsIgnoreCase("THREE")){
                img.setImageResource(R.drawable.icon_three);
            }else if(data.equalsIgnoreCase("SMARTFREN")){
                img.setImageResource(R.drawable.ic_smartfren);
            }else{
                // An unrecognised operator hides the logo, but getData below still runs with the
                // returned name.
                img.setVisibility(View.INVISIBLE);
            }
            getData(data);

        }else if(length<4){
            img.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Collects each entry's "kode". Null input gives null, and an entry that fails to parse leaves
     * null at its index.
     */
    private static String[] toStringArray(JSONArray array) {
        if (array == null) {
            return null;
        }

        String[] arr = new String[array.length()];
        for (int i = 0; i < arr.length; i++) {
            try {
                arr[i] = array.getJSONObject(i).getString("kode");
                System.out.println("masuk arr=="+ arr[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    private void getDescription(JSONArray j) {
        menuText = TrxPulsaActivity.toStringArray(j);
        System.out.println("masuk getDescription="+ menuText);

        ArrayAdapter<String> adapterproduk = new ArrayAdapter<String>(
                TrxPulsaActivity.this,
                android.R.layout.simple_list_item_1,
                menuText
        );
        menuGrid.setAdapter(new TextAdapter(TrxPulsaActivity.this));
        // The new adapter replaces the grid's cells, so the earlier selection index is dropped.
        previousSelectedPosition = -1;
    }

    private void getData(String prefix) {
        String url=EndPoints.url("https://203.0.113.1:82/appservicepayment/request/getprodukpulsaoperator/")+prefix;

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject j = null;
                        try {
                            System.out.println("responsegetData:"+ s);

                            j = new JSONObject(s);
                            // The grid is replaced only after a parsed "produk" array. JSON errors
                            // and failed requests leave the previous grid in place.
                            result = j.getJSONArray("produk");
                            getDescription(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });


        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    public class gridListener implements  AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            String idapp = getString(R.string.app_name);
            // The cast holds because TextAdapter builds every cell as a TextView.
            TextView textV = (TextView) v;
            String title = textV.getText().toString();
            String title2 = parent.getItemAtPosition(position).toString();
            System.out.println("title fragment:"+title);
            textV.setTypeface(null, Typeface.BOLD);
            textV.setTextColor(Color.BLUE);

            // reset the highlight of the previously selected item
            TextView previousSelectedView = (TextView) menuGrid.getChildAt(previousSelectedPosition - menuGrid.getFirstVisiblePosition());
            // If nothing was tapped before (-1) or the earlier cell has scrolled off screen, the
            // computed child index is out of range and getChildAt yields null, so nothing is
            // reset.
            if(previousSelectedView != null) {
                previousSelectedView.setSelected(false);
                previousSelectedView.setTypeface(null, Typeface.NORMAL);
                previousSelectedView.setTextColor(Color.BLACK);
            }
            previousSelectedPosition = position;

        }
    }

    /**
     * Reads menuText directly rather than keeping its own copy, so it relies on getDescription
     * assigning the array before the adapter is set.
     */
    private class TextAdapter extends BaseAdapter {
        Context context;
        public TextAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return menuText.length;
        }

        @Override
        public Object getItem(int position) {
            return menuText[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(context);
            textView.setText(menuText[position]);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.parseColor("#fbdcbb"));
            // Each cell is 100 by 100 pixels, because GridView.LayoutParams takes pixel sizes.
            textView.setLayoutParams(new GridView.LayoutParams(100, 100));
            textView.setBackgroundResource(R.drawable.grid_items_border);
            return textView;
        }
    }
}
