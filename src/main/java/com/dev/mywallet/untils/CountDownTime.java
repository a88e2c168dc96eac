/*
 * A CountDownTimer that writes the remaining seconds into the kirimUlang TextView of one of two
 * verification activities. When it finishes, it sets that view to "Kirim Ulang" and enables it.
 * The activity is held through a WeakReference so the timer does not keep it alive. Each start
 * overload rebinds to the given activity, and if the timer is already running it only refreshes
 * the text instead of restarting. mStarted prevents a second start and is cleared in onFinish.
 */
package com.dev.mywallet.untils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dev.mywallet.R;
import com.dev.mywallet.VerifikasiActivity;
import com.dev.mywallet.VerifikasiLoginActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class CountDownTime extends CountDownTimer{

    private WeakReference<Activity> mActivityRef;
    private boolean mStarted;
    private String mCurrentTime;

    public CountDownTime(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void start(VerifikasiActivity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
        if (!mStarted) {
            mStarted = true;
            start();
        } else {
            // Already running: a newly bound activity shows the last value at once instead of
            // waiting for the next tick.
            updateTextView();
        }
    }

    public void start(VerifikasiLoginActivity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
        if (!mStarted) {
            mStarted = true;
            start();
        } else {
            updateTextView();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Keeps only the seconds within the current minute, e.g. 75,400 ms gives 75 s minus 60 s =
        // 15, shown as "15".
        mCurrentTime = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        updateTextView();
    }

    @Override
    public void onFinish() {
        // mActivityRef is set only by a start overload, so one of them must have run before the
        // timer finishes.
        Activity activity = mActivityRef.get();
        if (activity != null && !activity.isFinishing()) {
            TextView textView = (TextView) activity.findViewById(R.id.kirimUlang);
            textView.setText("Kirim Ulang");
            textView.setEnabled(true);
        }
        mStarted = false;
    }

    private void updateTextView() {
        Activity activity = mActivityRef.get();
        if (activity != null && !activity.isFinishing()) {
            TextView textView = (TextView) activity.findViewById(R.id.kirimUlang);
            textView.setText(mCurrentTime);
        }
    }

}
