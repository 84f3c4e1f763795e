/*
 * Base for the app's screens. Each screen adds itself to the ActivityRecord singleton when created
 * and removes itself when destroyed. showToast gives subclasses a long-duration toast.
 */
package com.dortaro.digitaldaxing.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dortaro.digitaldaxing.utils.ActivityRecord;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRecord.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRecord.getInstance().removeActivity(this);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

}
