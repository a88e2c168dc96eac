/*
 * Main screen of the app, hosting a navigation drawer, a home fragment and a notification badge.
 * In onCreate it records whether the Firebase user signed in by phone ("1") or email ("2") and
 * sends users whose session is not ready to registration, login or data update screens. It then
 * asks for location permissions, builds a Google API client that onStart connects, and once
 * connected starts periodic fused location updates. Each update is reverse-geocoded in getAddress,
 * and a changed coordinate is stored and posted to the server from an AsyncTask. The badge count
 * lives in the "badge" shared preference, read by both onCreateOptionsMenu and the "pushReport"
 * broadcast handler, while the checkFragment singleton tells onBackPressed whether home is already
 * showing.
 */
package com.dev.mywallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.mywallet.model.User;
import com.dev.mywallet.model.checkFragment;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.service.AddressResultReceiver;
import com.dev.mywallet.service.FetchAddressIntentService;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.EndPoints;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer item listener, both Google API client callbacks and the fused
 * LocationListener, so this one instance receives every callback that buildGoogleApiClient and
 * startLocationUpdates register.
 */
public class MainActivity
        extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,LocationListener{
    
    private Toolbar toolbar;
    private DrawerLayout      mDrawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView        mDrawer;

    checkFragment check;
    /**
     * Id of the drawer item last chosen; saved under "SELECTED_ID" in onSaveInstanceState and read
     * back in onCreate.
     */
    private int  mSelectedId;
    /**
     * Request code sent with the runtime location permission request.
     */
    private static final int ALL_PERMISSIONS_RESULT = 101;
    /**
     * Subset of permissions that are not yet granted, as computed by findUnAskedPermissions.
     */
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissions = new ArrayList<String>();
    
    /**
     * Handed to FetchAddressIntentService in startIntentService so the service can send its
     * geocoding result back.
     */
    private AddressResultReceiver mResultReceiver;
    /**
     * Request code for the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Restored from saved state under LOCATION_ADDRESS_KEY.
     */
    protected String mAddressOutput;
    protected GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    protected static final String ADDRESS_REQUESTED_KEY = "address-request-pending";
    protected static final String LOCATION_ADDRESS_KEY = "location-address";
    /**
     * Filled in onConnected from the fused provider's last known fix; stays null until the client
     * connects, or if no fix is known.
     */
    protected Location mLastLocation;
    /**
     * 10 * 60 * 1000 = 600000 ms, the normal gap between location updates.
     */
    private long UPDATE_INTERVAL =  10 * 60 * 1000;  /* 10 mins */
    /**
     * Lower bound of 5000 ms, so updates can arrive as often as every 5 seconds when fixes are
     * available sooner than UPDATE_INTERVAL.
     */
    private long FASTEST_INTERVAL = 5000; /* 5 secs */
    /**
     * Set true by fetchAddressButtonHandler and restored from saved state under
     * ADDRESS_REQUESTED_KEY.
     */
    protected boolean mAddressRequested;
    private SessionManager manager;
    private FirebaseAuth mAuth;
    private SharedPreferences sharedPreferences;
    /**
     * Badge text view, assigned in onCreateOptionsMenu and refreshed by handlePushNotification.
     */
    private TextView mCount;
    private RelativeLayout layoutCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager=new SessionManager(getApplicationContext());

        // Login type comes from the Firebase user: a null or empty phone number means an email
        // login ("2"), otherwise a phone login ("1"); with no current user the stored type is left
        // unchanged.
        mAuth = FirebaseAuth.getInstance();
        if (mAuth != null ) {
            if (mAuth.getCurrentUser() != null) {
                if (mAuth.getCurrentUser().getPhoneNumber() == null){
                    String temp = mAuth.getCurrentUser().getEmail();
                    manager.createTypeLog("2");
                }else if (mAuth.getCurrentUser().getPhoneNumber().isEmpty()) {
                    String temp = mAuth.getCurrentUser().getEmail();
                    manager.createTypeLog("2");
                } else {
                    String temp = mAuth.getCurrentUser().getPhoneNumber();
                    manager.createTypeLog("1");
                }
            }
        }

        // Phone users who are not logged in are sent to RegisterActivity with an empty "nama"
        // extra, and this activity finishes.
        if ("1".equals(manager.getType())) {
            if (!manager.isLoggedIn()){
                Intent i=new Intent(this, RegisterActivity.class);
                i.putExtra("nama","");
                startActivity(i);
                finish();
            }
        }else {
            // Non-phone users whose account is not active go to login after a Firebase sign-out
            // when they have no agent code, or to UpdateDataActivity when they do.
            if (!manager.isAktif()){
                if (manager.getUserLogin().getKode_agen()==null){
                    mAuth.signOut();
                    Intent i=new Intent(this, LoginActivity.class);
                    startActivity(i);
                }else{
                    Intent i=new Intent(this, UpdateDataActivity.class);
                    i.putExtra("nama","");
                    startActivity(i);
                }
                finish();
            }
        }

        // A Handler made on the main thread is bound to the main looper, so results delivered
        // through this receiver run on the UI thread.
        mResultReceiver =new AddressResultReceiver(new Handler(), getApplicationContext());
        // Listens for local "pushReport" broadcasts to refresh the badge; the receiver is removed
        // in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mYourBroadcastReceiver,
                new IntentFilter("pushReport"));

        // we add permissions we need to request location of the users
        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        
        // Only permissions still missing are requested, so on a device that already granted both
        // nothing is asked.
        permissionsToRequest = findUnAskedPermissions(permissions);

        // Runtime permission requests exist only from API 23; on older devices permissions are
        // granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionsToRequest.size() > 0)
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                        ALL_PERMISSIONS_RESULT);
        }
        
        // Order matters: buildGoogleApiClient must run before fetchAddressButtonHandler, which
        // calls isConnected on the client. The client is not connected until onStart, so at this
        // point the handler only sets mAddressRequested.
        updateValuesFromBundle(savedInstanceState);
        buildGoogleApiClient();
        fetchAddressButtonHandler();
        // The layout must be set before setToolbar and initView look up their views.
        setContentView(R.layout.activity_main);
        setToolbar();
        // initView assigns mDrawerLayout, which the toggle below and itemSelection both use.
        initView();
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);

        mDrawerLayout.setDrawerListener(drawerToggle);
        // Syncs the hamburger icon with the drawer state. Next, the selected item falls back to
        // navigation_item_1 on a fresh start or comes from "SELECTED_ID" after recreation, and
        // itemSelection shows it at once.
        drawerToggle.syncState();
        // **************** Menentukan Item pada Drawer yang Dipilih **********************
        mSelectedId = savedInstanceState == null ? R.id.navigation_item_1 : savedInstanceState
                .getInt("SELECTED_ID");
        // **************** Memasang Item Tersebut supaya Tampil pada MainActivity Saat Pertama Kali Dibuka **********************
        itemSelection(mSelectedId);

        getSupportFragmentManager().beginTransaction();
    }
    
    @Override
    protected void onResume() {
        // Play services availability is checked on every resume, not only at first launch.
        super.onResume();
        
        // Pengecekan Google Play Service
        if (!checkPlayServices()) {
            System.out.println("masuk Please install Google Play services.");
        }
    }
    
    /**
     * Cek ketersediaan google play services
     */
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A user-resolvable error shows the system dialog with
        // request code 9000, any other error finishes the activity, and both cases return false.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            
            return false;
        }
        
        return true;
    }
    
    private void setToolbar() {
        
            // The action bar is set only when the layout contains a toolbar.
            toolbar= (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        
       }

    private void initView() {

        // Fills the first drawer header with the stored user: name, phone number (placed in the
        // view with id email) and agent code. It also wires this activity as the item listener.
        mDrawer = (NavigationView) findViewById(R.id.main_drawer);

        View headerLayout = mDrawer.getHeaderView(0);
        TextView name = (TextView) headerLayout
                .findViewById(R.id.name);
        TextView email = (TextView) headerLayout
                .findViewById(R.id.email);

        TextView kodeAgen = (TextView) headerLayout
                .findViewById(R.id.kodeAgen);

        User user=manager.getUserLogin();
        name.setText(user.getName());
        email.setText(user.getPhone());
        kodeAgen.setText(user.getKode_agen());

        mDrawer.setNavigationItemSelectedListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

    }

     //**************** Method untuk menentukan fragment apa yang akan ditampilkan berdasarkan item yang dipilih pada drawer **********************
    private void itemSelection(int itemId) {
        // Resets the check position to 0 before the switch, and only the home case sets it to 1.
        // For example, picking Deposit leaves it at 0 and starts DataDepositActivity; after
        // returning, the first back press shows HomeFragment and the second one finishes.
        Fragment mFragment = null;
        String title = getString(R.string.app_name);
        // menentukan drawer mana yang akan aktif
        checkFragment.getInstance().setCheckPosition(0);

        // mengisi variable mFragment dengan fragment apa yang akan ditampilkan
        // sesuai dengan drawer yang akan aktif

        switch (itemId) {
            // Only the home case builds a fragment; every other case starts an activity or an
            // action, closes the drawer and leaves the current fragment and title in place.
            case R.id.navigation_item_1:
                checkFragment.getInstance().setCheckPosition(1);
                mFragment=new HomeFragment();
                title = getString(R.string.title_home);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.navigation_item_2:
                // Opens the web page through ViewWebActivity, with the address passed through
                // EndPoints.url.
                Intent i2=new Intent(this,ViewWebActivity.class);
                i2.putExtra("postUrl",EndPoints.url("https://203.0.113.10:82/appservicepayment/mspages/indexwallet.html"));
                i2.putExtra("respon","bbb");
                i2.putExtra("title","About me");
                startActivity(i2);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;


            case R.id.my_account:
                Intent i22=new Intent(this,UpdateDataActivity.class);
                i22.putExtra("title","List Harga");
                i22.putExtra("respon","bbb");
                startActivity(i22);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.produk:
                Intent i=new Intent(this,ListProdukActivity.class);
                i.putExtra("title","List Harga");
                i.putExtra("respon","bbb");
                startActivity(i);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.cekHistory:
                Intent i3=new Intent(this,HistoryTrxActivity.class);
                i3.putExtra("title","History");
                i3.putExtra("respon","bbb");
                startActivity(i3);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.deposit:
                Intent i31=new Intent(this,DataDepositActivity.class);
                i31.putExtra("title","Deposit");
                startActivity(i31);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.downline:
                // The downline list receives its request address through the "postUrl" extra.
                Intent i311=new Intent(this,DownlineListActivity.class);
                i311.putExtra("title","Downline");
                i311.putExtra("postUrl",EndPoints.url("https://203.0.113.10:82/appservicepayment/request/viewdownline"));
                startActivity(i311);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.message:
                startActivity(new Intent(this, NotifikasiActivity.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.share:
                // The agent code is appended to the shared text as the referrer value, and the
                // chooser lets the user pick the sending app.
                String kodeAgen=manager.getUserLogin().getKode_agen();
                Intent sharIntent = new Intent(Intent.ACTION_SEND);
                sharIntent.setType("text/plain");
                sharIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sharIntent.putExtra(Intent.EXTRA_SUBJECT, "Undang teman");
                sharIntent.putExtra(Intent.EXTRA_TEXT, "Butuh pulsa murah?, https://play.google.com/store/apps/details?id=com.dev.mywallet&referrer=" + kodeAgen);

                startActivity(Intent.createChooser(sharIntent, "Share!"));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.setting:
                startActivity(new Intent(this, SettingActivity.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.navigation_logout:
               // Clears the local session and signs out of Firebase, then finishes without
               // starting any other screen.
               manager.logoutUser();
                mAuth.signOut();
                MainActivity.this.finish();

                break;
        }

        // Menampilkan fragment
        if(mFragment != null) {
            // Reached only when a fragment was chosen, so only home replaces the container and
            // sets the title.
            FragmentTransaction fragmentManager = getSupportFragmentManager()
                    .beginTransaction();
            fragmentManager.replace(R.id.container_body, mFragment);
            fragmentManager.commit();

            // Mengeset title sesuai drawer yang aktif
            getSupportActionBar().setTitle(title);
        }

    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's icon state consistent after a configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Marks the item checked, remembers it for state saving, then delegates to itemSelection.
        menuItem.setChecked(true);
        mSelectedId = menuItem.getItemId();
        
        // Memanggil itemSelection
        itemSelection(mSelectedId);
        return true;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stored under the same key that onCreate reads when restoring the selected item.
        outState.putInt("SELECTED_ID", mSelectedId);
        
    }
    
    @Override
    public void onBackPressed() {

        int count= getFragmentManager().getBackStackEntryCount();

        String title;
         Fragment fragment;

        // Position 1 means home is showing, so back exits; otherwise back returns to HomeFragment
        // and sets position 1, so the next back press exits.
        if (checkFragment.getInstance().getCheckPosition()==1) {
            finish();

        } else {
            checkFragment.getInstance().setCheckPosition(1);

            fragment = new HomeFragment();
            title = getString(R.string.title_home);

            // menampilkan fragment
            FragmentTransaction fragmentManager = getSupportFragmentManager()
                    .beginTransaction();
            fragmentManager.replace(R.id.container_body, fragment);
            fragmentManager.commit();

            // menset title bar
            getSupportActionBar().setTitle(title);
          }
    }
    
    /**
     * Update values buttons dan text
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Null on a first launch; each key is applied only when present, so missing keys leave the
        // field defaults in place.
        if (savedInstanceState != null) {
            // Update value boolean ketika address diklik
            if (savedInstanceState.keySet().contains(ADDRESS_REQUESTED_KEY)) {
                mAddressRequested = savedInstanceState.getBoolean(ADDRESS_REQUESTED_KEY);
            }
            
            // Untuk update titik alamat
            if (savedInstanceState.keySet().contains(LOCATION_ADDRESS_KEY)) {
                mAddressOutput = savedInstanceState.getString(LOCATION_ADDRESS_KEY);
            }
        }
    }
    
    protected void displayAddressOutput() {
        
    }
    
    /**
     *  Mengirim request ke Service untuk mendapatkan geocode address
     */
    protected void startIntentService() {
        // Membuat intent dan mengirimkan ke IntentService
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // The two extras pair the result receiver with the location to resolve; mLastLocation may
        // still be null here.
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", mLastLocation);
        startService(intent);
    }
    
    /**
     * Handler untuk fetch address button.
     */
    public void fetchAddressButtonHandler() {
        // Hanya start servis ketika user klik fetch address button dan ketika sudah terkoneksi ke
        // garis lintang dan bujur
        if (mGoogleApiClient.isConnected() && mLastLocation != null) {
            // The service starts only when the client is connected and a last location is known.
            // In either case the flag below is set, so the request is marked as made.
            startIntentService();
        }
        // agar nanti tidak perlu ulang lagi server geocoder
        mAddressRequested = true;
        updateUIWidgets();
    }
    
    private void updateUIWidgets() {
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);

        // Swaps the notification item for a custom action view that holds the icon and the count
        // badge.
        final MenuItem alertMenuItem = menu.findItem(R.id.notifikasi);


        MenuItemCompat.setActionView(alertMenuItem, R.layout.actionbar_notification);
        RelativeLayout rootView = (RelativeLayout) MenuItemCompat.getActionView(alertMenuItem);

        mCount = (TextView) rootView.findViewById(R.id.count);
        layoutCount = (RelativeLayout) rootView.findViewById(R.id.notifikasilayout);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.notification);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click removes the stored badge count with a synchronous commit before opening
                // NotifikasiActivity; the shown number is not changed here.
                getSharedPreferences("com.sharedPreferences", Context.MODE_PRIVATE).edit().remove("badge").commit();
                Intent i = new Intent(MainActivity.this, NotifikasiActivity.class);
                i.putExtra("title", "Transaksi Pulsa");
                startActivity(i);
            }
        });

        sharedPreferences = getSharedPreferences("com.sharedPreferences", Context.MODE_PRIVATE);
        int _mnotif= sharedPreferences.getInt("badge", 0);

        // A stored count below 1 hides the badge: 0 hides it, while 3 shows it with the text "3".
        if(_mnotif<1) {
            layoutCount.setVisibility(View.GONE);
        }else {
            layoutCount.setVisibility(View.VISIBLE);
        }

        mCount.setText(String.valueOf(_mnotif));


     return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here triggers onConnected or onConnectionFailed; the client exists because
        // onCreate built it.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }
    
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Mulai process fetch address
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // With neither fine nor coarse location granted, no location is read and no updates
            // start.
            return;
        }
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        if (mLastLocation != null) {
            // A known last location on a device without a Geocoder stops here without starting
            // updates; a null last location still goes on to startLocationUpdates.
            if (!Geocoder.isPresent()) {
                return;
            }

        }
        startLocationUpdates();


    }

    private Address getAddress(double latitude, double longitude) {
        // Asks for up to 2 matches and uses the first match's first address line. It returns that
        // match, or null when none is found or the lookup throws IOException.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 2);
            // tidak ada alamat untuk titik ini
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }

            String address= addresses.get(0).getAddressLine(0);

            String m_koordinat=manager.getKoordinat();
            // The key is the plain "latitude,longitude" text, for example 1.5 and 2.25 give
            // "1.5,2.25", so any change in either value counts as new.
            String koordinat= latitude +","+longitude;


            if (!koordinat.equals(m_koordinat)) {
                // A new coordinate is stored before the request, so the same point is not posted
                // again on later updates. The call passes the literal "tanggal" as its date value.
                manager.createKoordinat(koordinat);

                //call api
                getLokasi(manager.getUserLogin().getKode_agen(),koordinat,address,"tanggal");

            }
            else{
                System.out.println("masuk m_koordinat sama=="+m_koordinat);
            }


            return addresses.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void getLokasi(final String KodeAgen, final String koordinat, final String lokasi, final String tanggal) {

        // The four arguments are passed as an array in execute and read back by index 0 to 3 in
        // doInBackground.
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            private String pesanError;
            private String txtSaldo= "",txtBonus="",txtPoin="";

            @Override
            protected String doInBackground(String... param) {
                try {
                    ApiOkhttp webreq = new ApiOkhttp();
                    JSONObject postDataParams = new JSONObject();
                    try {
                        postDataParams.put("kodeAgen", param[0]);
                        postDataParams.put("koordinat", param[1]);
                        postDataParams.put("lokasi", param[2]);
                        postDataParams.put("tanggal", param[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Posts the JSON body with the agent code as the first argument; the trimmed
                    // response becomes the task result.
                    String kode = webreq.POST(param[0],EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getlokasi"), postDataParams.toString());
                    System.out.println("masukresponse:"+kode.trim());

                    return kode.trim();
                } catch (Exception e) {
                    // Any failure, including a JSON build or network error, yields a null result
                    // and keeps the message in pesanError.
                    pesanError=e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                txtSaldo= "";
                txtBonus="";
                txtPoin="";
                // A null result does nothing. Otherwise "data" must hold deposit as numeric text,
                // bonus as an int and poin; deposit is parsed with Integer.parseInt.
                if (result!=null){

                    try {

                        JSONObject respon=new JSONObject(result);
                        JSONObject kondata = respon.getJSONObject("data");

                        String deposit = kondata.getString("deposit");
                        int bonus = kondata.getInt("bonus");
                        String poin = kondata.getString("poin");
                        int currentDeposit = Integer.parseInt(deposit);
                        // Uses Indonesian currency formatting; replacing ",00" drops the decimal
                        // part from whole amounts.
                        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

                        formatRupiah.format(currentDeposit).replace(",00","");

                        formatRupiah.format(bonus).replace(",00","");

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }

        };

        task.execute(new String[]{KodeAgen, koordinat, lokasi,tanggal});
    }


    protected void startLocationUpdates() {

        // Create the location request
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        // Request location updates
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            // Shown when neither location permission is granted.
            Toast.makeText(getApplicationContext(), "Enable Permissions", Toast.LENGTH_LONG).show();

        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,

                this);

    }
    private final BroadcastReceiver mYourBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each "pushReport" broadcast registered in onCreate.
            handlePushNotification(intent);
        }
    };



    /**
     * Handles new push notification
     */
    private void handlePushNotification(Intent intent) {
        // mengupdate badge notifikasi
        String message = intent.getStringExtra("message");

        // Re-reads the stored badge count and applies the same hide-below-1 rule as
        // onCreateOptionsMenu.
        sharedPreferences = getSharedPreferences("com.sharedPreferences", Context.MODE_PRIVATE);
        int mNotif = sharedPreferences.getInt("badge", 0);

        if(mNotif<1) {
            layoutCount.setVisibility(View.GONE);
        }else {
            layoutCount.setVisibility(View.VISIBLE);
        }

        mCount.setText(String.valueOf(mNotif));

    }


    //**************** Untuk Mendapatkan Ijin dari pengguna / user **********************
    private boolean canMakeSmores() {
        // True from API 23, where permissions are granted at runtime.
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }
    private boolean hasPermission(String permission) {
        // Below API 23 every permission counts as held; from 23 the live grant state decides.
        if (canMakeSmores()) {
            return(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED));

        }
        return true;
    }


    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        // Keeps the order of wanted; an empty input gives an empty list.
        ArrayList<String> result = new ArrayList<String>();
        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }
        return result;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, then stops location updates and disconnects
        // the client.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mYourBroadcastReceiver);
        stopLocationUpdates();

    }
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspension, which leads back to onConnected and starts
        // updates again.
        mGoogleApiClient.connect();
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        System.out.println("masuk connectionResult=="+connectionResult.getErrorMessage());
    }
    
    @Override
    public void onLocationChanged(Location location) {
        if(location != null) {
            // Menyimpan titik lokasi ketika ada perubahan lokasi pendeteksian
             getAddress(location.getLatitude(),location.getLongitude());
        }
    }
    
    
    public void stopLocationUpdates() {
        // Stop location updates dari FusedLocationApi
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }
    /**
     * Membuat object googleApiClient yang digunakan mengakses Google API atau
     * service
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for both connection callbacks; the connection itself is opened
        // in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }
    
}
