/*
 * Shows a text message in a dialog-styled activity with a single OK button. show() passes the text
 * as an intent extra and onCreate reads it back. The window closes on OK but not on a touch
 * outside it.
 */
package ru.pelraro.android.optimum.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DialogActivity extends AppCompatActivity {

    private static final String EXTRA_TEXT = "extra_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activity);
        setFinishOnTouchOutside(false);

        TextView text = findViewById(R.id.text);
        // Padding is given in pixels but the size in scale-independent pixels, so the text grows
        // with the user's font-size setting.
        text.setPadding(10,10,10,10);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));

        Button ok = findViewById(R.id.ok);
        ok.setText(getString(R.string.btn_ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static void show(Context context, String text) {
        Intent i = new Intent(context, DialogActivity.class);
        i.putExtra(EXTRA_TEXT, text);
        // NEW_TASK lets show() be called with a non-activity context, such as an application or
        // service context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
