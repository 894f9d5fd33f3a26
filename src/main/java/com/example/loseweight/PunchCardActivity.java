/*
 * Daily check-in screen. The day count and the time of the last check-in live in a private
 * preferences file, and punch adds a day only if the last check-in was not today. The count is
 * shown on create and after every punch; back always returns to MainActivity.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/** Check-in: one check-in a day, and the number of days checked in. */
public class PunchCardActivity extends Activity {
    static final String PREFERENCES = "PunchCardSharedPreferences";
    static final String LAST_PUNCH_TIME = "lastPunchTime";
    static final String PUNCH_DAYS = "punchDays";
    private SharedPreferences mSharedPreferences;
    private TextView mDaysText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.punch_card);
        mSharedPreferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        mDaysText = (TextView) findViewById(R.id.punch_days);
        showDays();
    }

    public void punch(View view) {
        // A missing time reads as 0, long past, so the first punch always counts; days need not be
        // consecutive, any later day adds one.
        if (!DateUtils.isToday(mSharedPreferences.getLong(LAST_PUNCH_TIME, 0))) {
            // Time and count go in one edit, so they are stored together.
            mSharedPreferences.edit()
                    .putLong(LAST_PUNCH_TIME, System.currentTimeMillis())
                    .putInt(PUNCH_DAYS, mSharedPreferences.getInt(PUNCH_DAYS, 0) + 1)
                    .apply();
            MobclickAgent.onEvent(this, "punch_card");
        }
        // Shown even when the punch was refused, so the unchanged count stays visible.
        showDays();
    }

    private void showDays() {
        mDaysText.setText(getString(R.string.punch_days, mSharedPreferences.getInt(PUNCH_DAYS, 0)));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly and finishes this one rather than just returning to
        // whatever was below.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
