/*
 * Lets the user save a selling price per product and shows the prices already saved. On create it
 * asks the server for the product list and fills the spinner with "(operator nominal)" labels
 * paired with product codes. It also shows the locally stored prices in a RecyclerView. The
 * spinner listener stores the chosen code and label in fields that the submit button reads. Submit
 * checks the input, splits the label into provider and nominal, asks for confirmation, and only
 * then writes a Harga row to the local database and reloads the list.
 */
package com.dev.mywallet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.mywallet.adapter.CustomProdukAdapter;
import com.dev.mywallet.adapter.HargaCustomAdapter;
import com.dev.mywallet.helper.DBHandler;
import com.dev.mywallet.model.Harga;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingHargaProdukActivity extends AppCompatActivity {
    /**
     * Backing list handed to the adapter; it is filled once from the database in prepareData.
     */
    private ArrayList<Harga> lsHargaList;
    private List<Harga> hargaList;
    private DBHandler dbHelper;
    private Button btn_submit;
    private EditText inputHarga;
    /**
     * s_produk and s_nominal hold the spinner choice (code and label). s_provider and sNominal are
     * parsed from that label at submit, and s_harga is the price text as typed.
     */
    private String sNominal,s_produk,s_nominal,s_provider,s_harga;
    private createMessageDialog messageDialog;
    /**
     * Becomes true on the first touch or key event, so the selection the spinner reports by itself
     * when its adapter is set is not taken as the user's choice.
     */
    private boolean isUserInteracting;
    HargaCustomAdapter hargaAdapter;
    private HargaCustomAdapter allUserAdapter;
    private ProgressBar progressBar;
    ListView produkList;
    Spinner mSpinner;
    /**
     * Parallel arrays: the label and code of one product share an index, and index 0 holds the
     * placeholder entry.
     */
    String[] spinnerNominal;
    String[] spinnerKode;
    private JSONArray result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_harga_produk);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Setting Harga Jual");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dbHelper = new DBHandler(this);
        messageDialog = new createMessageDialog(this);
        inputHarga = (EditText) findViewById(R.id.txtHarga);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        btn_submit = (Button) findViewById(R.id.btn_submit);



        mSpinner = (Spinner) findViewById(R.id.spinner);


        btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                s_harga = inputHarga.getText().toString();
                mSpinner.getSelectedItemPosition();

                // s_produk is still null when nothing has been picked, and it is the empty code
                // when the placeholder at index 0 is picked, so both cases are rejected.
                if(s_harga.length() < 1) {
                    messageDialog.createErrorDialog("Input Harga Jual").show();
                }else if (s_produk == null || s_produk.isEmpty()) {
                    messageDialog.createErrorDialog("Pilih Produk").show();
                }else {
                    // The label has the form "(operator nominal)". For "(ABC 5000)" the split
                    // gives "(ABC" and "5000)", and stripping the brackets leaves provider ABC and
                    // nominal 5000.
                    String s[] = s_nominal.split(" ");
                    s_provider = s[0].replace("(", "");
                    sNominal = s[1].replace(")", "");

                    String message = "Simpan harga jual "+s_provider+" "+sNominal+"="+s_harga+"?";

                    AlertDialog.Builder a_builder = new AlertDialog.Builder(SettingHargaProdukActivity.this);

                    a_builder.setTitle("Konfirmasi");
                    a_builder.setMessage(message);
                    a_builder.setCancelable(true);

                    a_builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    System.out.println("masuk s_harga=" + s_produk);
                                    System.out.println("masuk s_provider=" + s_provider);
                                    System.out.println("masuk s_nominal=" + sNominal);
                                    Harga harga = new Harga(s_produk, s_provider, sNominal, s_harga);
                                    long insert = dbHelper.addHarga(harga);
                                    if(insert == -1){
                                        // table may not exist yet: create it and retry
                                        dbHelper.createtabelHarga();
                                        harga = new Harga(s_produk,s_provider,sNominal,s_harga);
                                        insert = dbHelper.addHarga(harga);
                                    }

                                    // Reads the whole table again rather than appending, so the
                                    // list shows exactly what is stored, including the row just
                                    // written.
                                    hargaList = dbHelper.getListHarga();
                                    allUserAdapter.refreshEvents(hargaList);

                                    allUserAdapter.notifyDataSetChanged();
                                }
                            });

                    a_builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    System.out.println("cancel trx");
                                }
                            });

                    AlertDialog alert = a_builder.create();
                    alert.show();
                }
            }
        });

        mSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Ignores selections made before any user interaction. After that, the code and
                // label at the same index are stored for submit.
                if(isUserInteracting==true) {
                    s_produk = spinnerKode[pos];
                    s_nominal = spinnerNominal[pos];
                    mSpinner.getSelectedItemPosition();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // lsHargaList must exist before prepareData fills it. getData only queues a network
        // request, so the saved prices are shown at once and the spinner is filled later, when the
        // reply arrives.
        lsHargaList = new ArrayList<>();
        getData();
        prepareData();
    }

    /**
     * Copies every row from the database into lsHargaList and attaches the adapter. Any exception
     * while reading is only logged, so the adapter is still attached, possibly over an empty list.
     */
    private void prepareData() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvTransaksi);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        try {
            hargaList = dbHelper.getListHarga();
            for (Harga e : hargaList) {
                lsHargaList.add(new Harga(e.getId(), e.getName(), e.getProvider(), e.getNominal(), e.getHarga()));
            }
        }catch (Exception e){
            System.out.println("masuk errorprepareData=" + e.getMessage());
        }
        allUserAdapter = new HargaCustomAdapter(this, lsHargaList);
        recyclerView.setAdapter(allUserAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Requests the product list through Volley. A reply whose "produk" array parses is passed to
     * getDescription, which hides the progress bar. A JSON error only prints the stack trace. A
     * network error hides the progress bar and shows an error dialog.
     */
    private void getData() {

        String url = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getproduktanpakode");

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("masuk responsegetData:" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    result = jsonObject.getJSONArray("produk");
                    getDescription(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    }
                });

        //Creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the spinner arrays with one extra slot for the placeholder. For a reply of 3 products
     * both arrays have length 4: index 0 is the placeholder with code "", and product i sits at
     * i+1. A product whose fields fail to parse leaves null in the slots not yet assigned.
     */
    private void getDescription(JSONArray j) {
        //Traversing through all the items in the json array
        spinnerNominal = new String[j.length()+1];
        spinnerKode = new String[j.length()+1];
        spinnerNominal[0] = "-- pilih produk --";
        spinnerKode[0] = "";
        for (int i = 0; i < j.length(); i++) {
            try {
                //Getting json object
                JSONObject json = j.getJSONObject(i);
                System.out.println("masuk jsonjson:" + json);
                // The submit handler splits this label format on the space and strips the
                // brackets.
                spinnerNominal[i+1] = "("+json.getString("operator")+" "+json.getString("nominal")+")";
                spinnerKode[i+1] = json.getString("kode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CustomProdukAdapter adapter = new CustomProdukAdapter(this,spinnerNominal,spinnerKode);


        mSpinner.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads saved prices when returning to this screen, but only if the adapter already
        // shows at least one row.
        if (allUserAdapter.getItemCount() > 0) allUserAdapter.refreshEvents(dbHelper.getListHarga());
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Marks the first user interaction, after which the spinner listener records choices.
        isUserInteracting=true;
    }

}
