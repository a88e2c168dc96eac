/*
 * Loads the general preference screen and makes three of its entries open their own screens when
 * tapped: PIN update, sales feature activation and selling-price setup. Each entry is found by key
 * after the resource is loaded, and each click listener starts one activity and returns true.
 */
package com.dev.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class SettingFragment extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);

        // The lookup must follow addPreferencesFromResource, because the keys only exist once
        // pref_general has been inflated into this fragment.
        Preference preference = findPreference("pintransaksi");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent startIntent = new Intent(getActivity(),UpdatePinActivity.class);
                startActivity(startIntent);
                // Returning true marks the click as handled, so no default handling runs for this
                // preference.
                return true;
            }
        });

        preference = findPreference("fiturSales");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent startIntent = new Intent(getActivity(),AktivasiSalesActivity.class);
                startActivity(startIntent);
                return true;
            }
        });
        preference = findPreference("setHarga");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent startIntent = new Intent(getActivity(),SettingHargaProdukActivity.class);
                startActivity(startIntent);
                return true;
            }
        });
    }
}
