/*
 * Collects phone, name and referral code for the second registration step, adds a street address
 * from the device's last known location, and passes all of it to RegistrasiActivity. onCreate asks
 * for location permissions through PermissionUtils, whose PermissionGranted callback sets
 * isPermissionGranted. It builds a Play services client only if checkPlayServices passes. onStart
 * connects that client, and onConnected reads the last location and starts periodic updates. When
 * Next is pressed, getLocation reads the last location again and the geocoder turns its
 * coordinates into the first address line; an empty "lokasi" extra is sent when no fix is known.
 * onDestroy removes the updates and disconnects.
 */
package com.dev.mywallet;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dev.mywallet.untils.PermissionUtils;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStates;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for client connection, connection failure, permission results
 * and location updates, so this same instance is handed to the client builder and to
 * requestLocationUpdates.
 */
public class RegistrasiNextActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ActivityCompat.OnRequestPermissionsResultCallback,
        PermissionUtils.PermissionResultCallback,LocationListener {

    /**
     * Request code for the Play services error dialog; onActivityResult matches it to build the
     * client once the user has resolved the problem.
     */
    private static final int PLAY_SERVICES_REQUEST = 1000;
    /**
     * Result code checked in onActivityResult, where RESULT_OK reads the last location again and
     * RESULT_CANCELED does nothing.
     */
    private static final int REQUEST_CHECK_SETTINGS = 2000;

    private EditText inputPhone,inputName,inputRefCode;
    Button btnNext,btnSignIn;

    private createMessageDialog messageDialog;

    /**
     * Fine and coarse location are put in one list and requested together under request code 1.
     */
    ArrayList<String> permissions=new ArrayList<>();
    PermissionUtils permissionUtils;
    /**
     * Set only by PermissionGranted and never cleared; getLocation reads nothing while it is
     * false.
     */
    boolean isPermissionGranted;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled by getLastLocation in onConnected and getLocation; it stays null when the fused
     * provider has no recent fix.
     */
    private Location mLastLocation;
    private LocationRequest mLocationRequest;

    /**
     * In milliseconds: 15 * 1000 = 15000 ms is the wanted gap between updates, and
     * FASTEST_INTERVAL lets updates arrive at most once per 5000 ms.
     */
    private long UPDATE_INTERVAL = 15 * 1000;  /* 15 secs */
    private long FASTEST_INTERVAL = 5000; /* 5 secs */

    /**
     * Copied from mLastLocation just before geocoding, because getLokasi reads these fields
     * instead of taking arguments.
     */
    double latitude ;
    double longitude ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrasi_next);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // The activity implements PermissionResultCallback, and onRequestPermissionsResult hands
        // the system's answers back to this helper.
        permissionUtils=new PermissionUtils(RegistrasiNextActivity.this);

        messageDialog = new createMessageDialog(RegistrasiNextActivity.this);

        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        // The client below is built whether or not permission is granted yet, because onConnected
        // checks the permissions again itself.
        permissionUtils.check_permission(permissions,"Need GPS permission for getting your location",1);

        inputName = (EditText) findViewById(R.id.nama);
        inputPhone = (EditText) findViewById(R.id.phone);
        inputRefCode = (EditText) findViewById(R.id.refcode);
        btnNext = (Button) findViewById(R.id.sign_up_button);
        btnSignIn = (Button) findViewById(R.id.sign_in_button);

        // check availability of play services
        if (checkPlayServices()) {

            // Building the GoogleApi client
            buildGoogleApiClient();
        }

        // Finishing after starting LoginActivity takes this screen off the back stack, so Back
        // does not return to it.
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegistrasiNextActivity.this,LoginActivity.class);
                startActivity(i);
                finish();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refreshes mLastLocation before validating, so the branch below uses the newest
                // fix the client can give; it has no effect until permission is granted and the
                // client exists.
                getLocation();

                final String phone = inputPhone.getText().toString().trim();
                final String nama = inputName.getText().toString().trim();
                final String refcode = inputRefCode.getText().toString().trim();

                // Phone is checked before name, and the first empty field shows an error dialog
                // and stops the click. The referral code may be empty.
                if (TextUtils.isEmpty(phone)) {
                    messageDialog.createErrorDialog("Masukkan No Hp.!").show();
                    return;
                }
                //validasi
                if (TextUtils.isEmpty(nama)) {
                    messageDialog.createErrorDialog("Masukkan Nama!").show();
                    return;
                }
                // Both branches start RegistrasiActivity with the same phone, nama and referral
                // extras and then finish. They differ only in lokasi, which is the first address
                // line here and "" when there is no fix.
                if (mLastLocation != null) {
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();

                    final String lokasi = getLokasi();
                    System.out.println("masuk lokasi=" + lokasi);

                    Intent i = new Intent(RegistrasiNextActivity.this, RegistrasiActivity.class);
                    i.putExtra("lokasi", lokasi);
                    i.putExtra("phone",phone);//phone
                    i.putExtra("nama",nama);//nama
                    i.putExtra("referral",refcode);//refcode
                    startActivity(i);
                    finish();

                }else{
                    System.out.println("masuk mLastLocationnull");
                    Intent i = new Intent(RegistrasiNextActivity.this, RegistrasiActivity.class);
                    i.putExtra("lokasi", "");
                    i.putExtra("phone",phone);//phone
                    i.putExtra("nama",nama);//nama
                    i.putExtra("referral",refcode);//refcode
                    startActivity(i);
                    finish();
                }
            }
        });

    }

    /**
     * Updates requested in startLocationUpdates arrive here; mLastLocation changes only through
     * the getLastLocation calls.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Method to verify google play services on the device
     * */
    private boolean checkPlayServices()
    {
        // Returns true only for SUCCESS. A user-resolvable error shows the Play services dialog,
        // whose result comes back to onActivityResult under PLAY_SERVICES_REQUEST; any other error
        // shows a toast and finishes the activity.
        GoogleApiAvailability googleApiAvailability=GoogleApiAvailability.getInstance();
        int resultCode=googleApiAvailability.isGooglePlayServicesAvailable(RegistrasiNextActivity.this);

        System.out.println("masuk resultCode PlayServices:"+resultCode);

        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(RegistrasiNextActivity.this, resultCode,
                        PLAY_SERVICES_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Creating google api client object
     * */
    protected synchronized void buildGoogleApiClient() {
        // The client is built but not connected, since onStart makes the connect call; right after
        // building, the checks below take the not-connected branch.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        System.out.println("masuk mGoogleApiClient::"+mGoogleApiClient.toString());

        if (mGoogleApiClient.isConnected()) {
            System.out.println("masuk mGoogleApiClientt isConnected");
        } else if (mGoogleApiClient.isConnecting()) {
            System.out.println("masuk mGoogleApiClientt isConnecting");

        } else {
            System.out.println("masuk mGoogleApiClientt notConnected");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null when Play services failed the check in onCreate, and then no connection is
        // attempted.
        if (mGoogleApiClient!= null) {
            System.out.println("masuk onStartonStart");
            mGoogleApiClient.connect();
        }
    }


    private void getLocation(){
        System.out.println("masuk isPermissionGranted:"+isPermissionGranted);
        // Both checks must pass. A SecurityException is caught and logged, so the click still goes
        // on with the previous mLastLocation.
        if (isPermissionGranted && mGoogleApiClient != null) {
            try {
                mLastLocation = LocationServices.FusedLocationApi
                        .getLastLocation(mGoogleApiClient);
                System.out.println("masuk mLastLocation:"+mLastLocation);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private String getLokasi() {
        Address address = getAddress(latitude,longitude);
        System.out.println("masuk locationAddress:"+address);
        return address!=null?address.getAddressLine(0):"";
    }

    public void getAddress(){
        System.out.println("masuk getAddress");
        Address locationAddress = getAddress(latitude,longitude);
        System.out.println("masuk locationAddress:"+locationAddress);

        if(locationAddress!=null)
        {
            String address = locationAddress.getAddressLine(0);
            locationAddress.getAddressLine(1);
            locationAddress.getLocality();
            locationAddress.getAdminArea();
            locationAddress.getCountryName();
            locationAddress.getPostalCode();

            System.out.println("masuk address:"+address);

            TextUtils.isEmpty(address);
        }
    }

    /**
     * Asks the Geocoder for at most one result in the default locale. It returns that result, or
     * null when the list is null or empty or when the lookup throws IOException.
     */
    public Address getAddress(double latitude, double longitude)
    {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        Address address = null;
        try {
            System.out.println("masuk latitude:"+latitude);
            System.out.println("masuk longitude:"+longitude);
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            System.out.println("masuk addresses:"+addresses);
            // the geocoder may find no address for these coordinates
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            System.out.println("masuk addresses:"+addresses.get(0));
            address = addresses.get(0);
            return address;
        } catch (IOException e) {
            // Handle IOException
            e.printStackTrace();
            return null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data can be null when the started activity returns no intent, so fromIntent is called
        // only on a non-null intent.
        LocationSettingsStates states = data == null ? null : LocationSettingsStates
                .fromIntent(data);
        switch (requestCode) {
            case PLAY_SERVICES_REQUEST:
                // the user resolved the Play services problem: build the client as onCreate would have
                if (resultCode == RESULT_OK && mGoogleApiClient == null && checkPlayServices()) {
                    buildGoogleApiClient();
                    mGoogleApiClient.connect();
                }
                break;
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case RESULT_OK:
                        getLocation();
                        break;
                    case RESULT_CANCELED:
                        break;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, and the result is ignored. A failing check still shows the dialog
        // or finishes the activity.
        checkPlayServices();
    }

    @Override
    public void PermissionGranted(int request_code) {
        // Only a full grant sets the flag. Partial grant, denial and never-ask-again leave it
        // false, so Next goes on with an empty lokasi unless onConnected already found a fix.
        isPermissionGranted=true;
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {

    }

    @Override
    public void PermissionDenied(int request_code) {

    }

    @Override
    public void NeverAskAgain(int request_code) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the system's answer to the PermissionUtils instance that asked in onCreate.
        permissionUtils.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        System.out.println("masuk bundlebundle onConnected");
        // Reads nothing unless fine or coarse location is granted. A later grant does not
        // reconnect, so the location then comes only from getLocation on the click.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            return;
        }
        else {
            System.out.println("masuk onConnectedonConnected");

            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            System.out.println("masuk mLastLocation:" + mLastLocation);
            System.out.println("masuk mLastLocation:" + mLastLocation);

            if (mLastLocation != null) {
                System.out.println("masuk " +
                        "location:" +
                        ":Latitude : " + mLastLocation.getLatitude() + " , Longitude : " + mLastLocation.getLongitude());

                // The address found here is only logged; the Next click geocodes again from its
                // own fix.
                getAddress(mLastLocation.getLatitude(),mLastLocation.getLongitude());

                // With no geocoder backend this returns before startLocationUpdates. A null
                // mLastLocation skips this block, so updates still start.
                if (!Geocoder.isPresent()) {
                    return;
                }

            }
            startLocationUpdates();
        }
    }

    /**
     * Asks for high-accuracy fixes every 15000 ms, no faster than every 5000 ms, delivered to
     * onLocationChanged.
     */
    protected void startLocationUpdates() {

        // Create the location request
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        // Request location updates
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Enable Permissions", Toast.LENGTH_LONG).show();
        }
        // This activity is the listener, so stopLocationUpdates must remove this same instance.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                mLocationRequest, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the updates and disconnects when the activity is destroyed, so the client stops
        // sending fixes to this activity.
        stopLocationUpdates();
    }

    public void stopLocationUpdates(){
        // Acts only on a connected client, and removes the updates before disconnecting while the
        // client is still connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; the client is not null here because only buildGoogleApiClient
        // registers this callback.
        mGoogleApiClient.connect();
    }

    public void showToast(String message)
    {
        Toast.makeText(RegistrasiNextActivity.this,message,Toast.LENGTH_SHORT).show();
    }



}
