/*
 * Callback interface receiving the clicked View and its int position.
 */
package com.dev.mywallet.inter;

import android.view.View;

public interface CustomItemClickListener {
    public void onItemClick(View v, int position);
}
