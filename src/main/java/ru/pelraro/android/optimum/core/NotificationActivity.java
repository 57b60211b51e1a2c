/*
 * Serves as a notification tap target. It opens HomeActivity in a new task only when it is the
 * root of its task, then always finishes at once.
 */
package ru.pelraro.android.optimum.core;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty_view);

        if (isTaskRoot()) {
            Intent notificationIntent = new Intent(this, HomeActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(notificationIntent);
        }
        finish();
    }

}
