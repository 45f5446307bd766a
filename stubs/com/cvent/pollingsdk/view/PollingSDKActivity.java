// Stand-in for com.cvent.pollingsdk.view.PollingSDKActivity (the product maker's polling SDK, not available):
// the screen of the survey launched with PollingSDK.launch. The survey service's questions cannot be had
// here, so it shows which survey was asked for; back closes it. Needs an <activity> entry in the manifest.
package com.cvent.pollingsdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cvent.pollingsdk.PollingSDK;

public class PollingSDKActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView surveyView = new TextView(this);
        surveyView.setGravity(Gravity.CENTER);
        surveyView.setText("Survey " + PollingSDK.getLaunchedSurveyId());
        setContentView(surveyView);
    }
}
