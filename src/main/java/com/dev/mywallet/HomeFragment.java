/*
 * Builds the wallet home screen. It reads the agent code and phone from the login session, wires
 * each menu card and the balance and bonus labels to open another screen, and fills an image
 * slider and a scrolling text banner. Slide data comes from setHashMap, which waits up to three
 * seconds on the getHashMap task before onCreateView returns. getAccount posts the agent code and
 * phone in the background and writes balance, bonus and points into the view when the reply
 * arrives. The marquee view is looked up before setHashMap runs because that method writes the
 * banner text into it.
 */
package com.dev.mywallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.dev.mywallet.model.checkFragment;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.EndPoints;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onSliderClick has an empty body, so a slide reaching this callback causes no action here.
 */
public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener{
    private static final String TAG = "HomeFragment";
    /**
     * Holds the images array from the most recent slide response; it is assigned only inside
     * setHashMap.
     */
    private JSONArray result;
    /**
     * Maps slide name to image link and is rebuilt on every setHashMap call. As a HashMap it keeps
     * no order, so slides can appear in a different order than the server array. A repeated name
     * keeps only its last link.
     */
    private HashMap<String, String> url_maps;
    private SliderLayout mDemoSlider;
    CardView mIsiPulsa, mPaketDat, mPasca, mProduk, mHistory, mCetak, mDataDeposit, mGame, mTokenPln, mPaymentPoint, mBpjs, mChat, mGopay, mTapCash;
    private CardView mDana, mOvo, mTvLangganan, mIndihome, mTagihanPln, mPDAM;
    private TextView marque,txt_deposit;
    private Button btn_deposit;
    /**
     * Filled from the session in onCreateView and passed to getAccount; the balance reply handler
     * also prints phone.
     */
    private String skodeAgen, phone;
    checkFragment check;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the host activity to route options menu callbacks to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The session is read again each time the view is created, so a change of logged-in user
        // is picked up on the next inflate.
        SessionManager session = new SessionManager(getContext());
        skodeAgen=session.getUserLogin().getKode_agen();
        phone = session.getUserLogin().getPhone();

        marque=(TextView)view.findViewById(R.id.txtMarquee);
        // A TextView only runs its marquee scroll while selected, so selection is forced on here.
        marque.setSelected(true);

        // Each card below starts one activity with a title extra. Several cards share a target and
        // differ only by that title: BPJS, PLN postpaid, IndiHome and TV all open
        // TransaksiPascaActivity.
        mIsiPulsa =  (CardView) view.findViewById(R.id.isiPulsa);
        mIsiPulsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), aa_test.class);
                intent.putExtra("title", "Transaksi Pulsa");
                startActivity(intent);
            }
        });
        mPaketDat =  (CardView) view.findViewById(R.id.paketData);
        mPaketDat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PaketDataActivity.class);
                intent.putExtra("title", "Paket Data");
                startActivity(intent);
            }
        });
        mTokenPln=(CardView)view.findViewById(R.id.plnToken);
        mTokenPln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), TransaksiPlnActivity.class);
                i.putExtra("title", "Listrik Prabayar");
                startActivity(i);
            }
        });
        mBpjs =  (CardView) view.findViewById(R.id.card_bpjskes);
        mBpjs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiPascaActivity.class);
                intent.putExtra("title", "BPJS KESEHATAN");
                startActivity(intent);
            }
        });
        mGopay =  (CardView) view.findViewById(R.id.gopay);
        mGopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiGopay.class);
                intent.putExtra("title", "GO-PAY");
                startActivity(intent);
            }
        });
        // Both the top-up button and the balance label open the deposit screen, and these two pass
        // their heading under the key judul rather than title.
        btn_deposit = (Button) view.findViewById(R.id.btn_topupsaldo);
        btn_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), DepositTopupActivity.class);
                i.putExtra("judul", "Tambah Deposit");
                startActivity(i);
            }
        });
        txt_deposit = (TextView) view.findViewById(R.id.txtSaldo);
        txt_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), DepositTopupActivity.class);
                i.putExtra("judul", "Tambah Deposit");
                startActivity(i);
            }
        });
        // The bonus label is not kept in a field because only its click handler is set here;
        // getAccount finds it again by id to set its text.
        view.findViewById(R.id.txtBonus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TukarBonusActivity.class));
            }
        });
        mTagihanPln =  (CardView) view.findViewById(R.id.card_tagihanpln);
        mTagihanPln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiPascaActivity.class);
                intent.putExtra("title", "PLN Pascabayar");
                startActivity(intent);
            }
        });
        mOvo =  (CardView) view.findViewById(R.id.cardOvo);
        mOvo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiOvo.class);
                intent.putExtra("title", "Ovo");
                startActivity(intent);
            }
        });
        mGame =  (CardView) view.findViewById(R.id.ProdukGame);
        mGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiGoActivity.class);
                intent.putExtra("title", "Game Online");
                startActivity(intent);
            }
        });
        mPDAM =  (CardView) view.findViewById(R.id.ProdukPDAM);
        mPDAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiPdamActivity.class);
                intent.putExtra("title", "Game Online");
                startActivity(intent);
            }
        });
        // The card with id cvData opens the same TransaksiOvo screen as the Ovo card and is told
        // apart only by its DANA title.
        mDana =  (CardView) view.findViewById(R.id.cvData);
        mDana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiOvo.class);
                intent.putExtra("title", "DANA");
                startActivity(intent);
            }
        });
        mIndihome =  (CardView) view.findViewById(R.id.cardIndihome);
        mIndihome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiPascaActivity.class);
                intent.putExtra("title", "INDIHOME");
                startActivity(intent);
            }
        });
        mTvLangganan =  (CardView) view.findViewById(R.id.cardTV);
        mTvLangganan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiPascaActivity.class);
                intent.putExtra("title", "TV Langganan");
                startActivity(intent);
            }
        });
        mPaymentPoint=(CardView)view.findViewById(R.id.payment);
        mPaymentPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), PaymentListActivity.class);
                i.putExtra("title", "Pembayaran");
                startActivity(i);
            }
        });
        mHistory=(CardView)view.findViewById(R.id.history);
        mHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), HistoryTrxActivity.class);
                i.putExtra("title", "History Transaksi");
                startActivity(i);
            }
        });
        mDataDeposit=(CardView)view.findViewById(R.id.datadeposit);
        mDataDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), DataDepositActivity.class);
                i.putExtra("title", "History Deposit");
                startActivity(i);
            }
        });
        mPasca =  (CardView) view.findViewById(R.id.pascaBayar);
        mPasca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiEtollActivity.class);
                intent.putExtra("title", "Pasca Bayar");
                startActivity(intent);
            }
        });
        mTapCash=(CardView)view.findViewById(R.id.cardTapCash);
        mTapCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), TapcashActivity.class);
                i.putExtra("title", "BNI Tap Cash");
                startActivity(i);
            }
        });
        // This is the only card that passes a respon extra alongside its title.
        mProduk =  (CardView) view.findViewById(R.id.plnCardId);
        mProduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ListProdukActivity.class);
                intent.putExtra("title", "List Harga");
                intent.putExtra("respon", "bbb");
                startActivity(intent);
            }
        });
        mChat =  (CardView) view.findViewById(R.id.Chatcard);
        mChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), KomplainActivity.class);
                intent.putExtra("title", "Pasca Bayar");
                startActivity(intent);
            }
        });
        mCetak = (CardView) view.findViewById(R.id.cardPrint);
        mCetak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), CetakLaporan.class);
                i.putExtra("title", "Cetak Laporan");
                startActivity(i);
            }
        });

        // The slider must be found before the loop below adds slides to it.
        mDemoSlider = (SliderLayout)view.findViewById(R.id.slider);
        // setHashMap blocks this thread for up to three seconds, so the view is not returned until
        // the slide data arrives or the wait times out.
        setHashMap();

        // Only starts the balance request; its reply is applied later and only if the fragment
        // still has a view.
        getAccount(skodeAgen,phone);
        // Clears slides left from an earlier view, then adds one slide per map entry, each loading
        // its image from the mapped link.
        mDemoSlider.removeAllSliders();
        for(String name : url_maps.keySet()){
            System.out.println("masuktest 1");
            DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
            textSliderView
                    .image(url_maps.get(name));

            mDemoSlider.addSlider(textSliderView);
        }

       return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds a PIN prompt around a single EditText; Ok logs only the input length and Cancel just
     * closes. The dialog is returned unshown, so a caller must call show().
     */
    private Dialog createExampleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Cek Saldo");
        builder.setMessage("masukkan pin:");
        final EditText input = new EditText(getContext());
        input.setId(0);
        builder.setView(input);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String userName = input.getText().toString();
                // The entered PIN is not written to the log
                Log.d(TAG, "User name entered, length: " + userName.length());
                System.out.println("User name entered");
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * Fills url_maps and the banner text from the slide service. The JSON is expected to hold an
     * images array of objects with nama and link fields, plus a text field for the banner.
     */
    private void setHashMap() {
        url_maps = new HashMap<String, String>();
        String respon = null;
        try {
            // Waits for the slider images at most 3 seconds (below the not-responding limit); then the default slide shows
            respon = new getHashMap().execute().get(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        // A null response covers both an IOException inside getHashMap and each of the three wait
        // exceptions above; the map then gets a single entry pointing at a default slide image.
        if (respon==null){
            url_maps.put("", EndPoints.url("https://203.0.113.10:82/appservicepayment/pages/slideimage.png"));
        }
        else {
            try {
                System.out.println("masuk responsegetData:" + respon);
                JSONObject obj = new JSONObject(respon);
                result = obj.getJSONArray("images");
                // Each entry is parsed inside its own try, so a malformed entry is skipped and the
                // others are still added.
                for (int i = 0; i < result.length(); i++) {
                    JSONObject json = null;
                    try {
                        json = result.getJSONObject(i);
                        System.out.println("masuk jsonjson:" + json);
                        url_maps.put(json.getString("nama"), json.getString("link"));
                        System.out.println("masuk 2" + url_maps.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The banner text is read after the images. A missing text field keeps the slides
                // already mapped but leaves the banner unchanged. A missing images array skips
                // both and leaves the map empty, so no slides are added.
                String s_text=obj.getString("text");
                marque.setText(s_text);
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("masuk JSONException=" + e.getMessage());
            }
        }
        System.out.println("masuk setHashMap=" + respon);
    }
    /**
     * Background GET for the slide JSON. It returns null when the request throws IOException, and
     * setHashMap treats that the same as a timeout.
     */
    private class getHashMap extends AsyncTask<String,Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String respon=null;
            ApiOkhttp okhttp = new ApiOkhttp();
            try {
                respon = ApiOkhttp.GET(EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getimageshow/wallet"));
            } catch (IOException e) {
                System.out.println("masuk IO="+e.getMessage());
                e.printStackTrace();
            }
            return respon;
        }
    }
    /**
     * Posts the agent code and phone as JSON and shows the returned balance, bonus and points. Any
     * exception in the request, including a null response reaching trim, makes doInBackground
     * return null. onPostExecute then leaves the labels as they were.
     */
    private void getAccount(String KodeAgen, String userPhone){
        new AsyncTask<String,Void, String>() {
            String pesanError;
            TextView txtSaldo,txtBonus,txtPoin;
            @Override
            protected String doInBackground(String... strings) {
                String response = null;
                try {
                    ApiOkhttp okhttp = new ApiOkhttp();
                    JSONObject values = new JSONObject();
                    try {
                        values.put("kodeagen",strings[0]);
                        values.put("phone",strings[1]);
                        // The agent code is sent under both kodeagen and agencode, and it is also
                        // the first argument to POST.
                        values.put("agencode",KodeAgen);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String baseUrl = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getAccount");
                    response = okhttp.POST(KodeAgen,baseUrl,
                            values.toString());
                    System.out.println("masukresponse:"+response.trim());
                    return response.trim();
                } catch (Exception e) {
                    pesanError=e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                // The fragment's view may already be gone when the response arrives
                if (getView() == null) {
                    return;
                }
                // The labels are looked up from the current view on each reply instead of being
                // held across the request.
                txtSaldo=(TextView)getView().findViewById(R.id.txtSaldo);
                txtBonus=(TextView)getView().findViewById(R.id.txtBonus);
                txtPoin=(TextView)getView().findViewById(R.id.txtPoin);
                // A missing data object or field throws JSONException before any setText, so the
                // three labels either all update or keep their old text.
                if (response != null) {
                    System.out.println("Respon Sukses");
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject object = json.getJSONObject("data");
                        String saldo=object.getString("deposit");
                        int bonus=object.getInt("bonus");
                        String poin=object.getString("poin");
                        System.out.println("phone=="+phone);
                        // The deposit arrives as a string and is parsed to int, while bonus is
                        // read directly as an int.
                        int iSaldo = Integer.parseInt(saldo);
                        // Indonesian currency format uses a dot for thousands and a comma before
                        // two decimals. A deposit of 150000 therefore ends in ,00, which the
                        // replace below drops to leave a whole rupiah amount such as Rp150.000;
                        // bonus is trimmed the same way.
                        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
                        String rupiah = formatter.format((double) iSaldo);
                        rupiah=rupiah.replace(",00","");
                        String sbonus=formatter.format((double) bonus);
                        sbonus=sbonus.replace(",00","");
                        txtSaldo.setText("SALDO : "+rupiah);
                        txtBonus.setText("Bonus : "+sbonus);
                        txtPoin.setText("Poin : "+poin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute(KodeAgen,userPhone);
    }
}
