/*
 * Preference row whose widget layout adds two buttons: one copies the application database from
 * the SD card, the other copies it to the SD card, both through OptimumApplication.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

public class ServicePreference extends Preference{	

	public ServicePreference(Context context, AttributeSet attrs) {
		// The service_preference layout must contain both button ids that onBindView looks up.
		super(context, attrs);
		setWidgetLayoutResource(R.layout.service_preference);
	}

    @Override protected void onBindView(View view) {
    	Button b1, b2;

        // Buttons are found in each newly bound view, so the enabled state and click listeners are
        // applied again on every rebind.
        super.onBindView(view);
        b1 = (Button)view.findViewById(R.id.serviceCopyBaseFromSD);
        b2 = (Button)view.findViewById(R.id.serviceCopyBaseToSD);
        
       	b1.setEnabled(true);
       	b2.setEnabled(true);

       	b1.setOnClickListener(new View.OnClickListener() {
   			@Override 
   			public void onClick(View view) {
   				OptimumApplication.app().copyDatabaseFromSDCard();
   			}
       	});
       	
       	b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
   				OptimumApplication.app().copyDatabaseToSDCard();
			}
       	});
    }
    
}
