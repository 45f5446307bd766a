// Stand-in for com.cvent.pollingsdk.view.PollingSDKActivity (the product maker's polling SDK, not available):
// the screen of the survey launched with PollingSDK.launch. It fetches the survey from the polling server and
// shows its questions, a choice each, and Submit; once the answers are sent (RESULT_OK), or when the respondent
// had answered it already, it shows the survey as completed with the counts of each choice. Needs an <activity>
// entry in the manifest.
package com.cvent.pollingsdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cvent.pollingsdk.PollingSDK;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollingSDKActivity extends Activity {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LinearLayout content;
    private JSONObject survey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
        addText("Loading…");
        new Thread(() -> {
            JSONObject fetched;
            try {
                fetched = PollingSDK.fetchLaunchedSurvey();
            } catch (Exception e) {
                fetched = null;
            }
            JSONObject result = fetched;
            mainHandler.post(() -> showSurvey(result));
        }, "PollingSDKActivity").start();
    }

    private void showSurvey(JSONObject fetched) {
        survey = fetched;
        content.removeAllViews();
        if (survey == null) {
            addText("This survey is not available.");
            return;
        }
        addText(survey.optString("name"));
        if (survey.optBoolean("completed")) {
            showCompleted("You have completed this survey.", survey.optJSONArray("counts"));
            return;
        }
        JSONArray questions = survey.optJSONArray("questions");
        RadioGroup[] groups = new RadioGroup[questions.length()];
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            addText(question.optString("text"));
            groups[i] = new RadioGroup(this);
            JSONArray choices = question.optJSONArray("choices");
            for (int c = 0; c < choices.length(); c++) {
                RadioButton choice = new RadioButton(this);
                choice.setId(c + 1);
                choice.setText(choices.optString(c));
                groups[i].addView(choice);
            }
            content.addView(groups[i]);
        }
        Button submit = new Button(this);
        submit.setText("Submit");
        submit.setOnClickListener(v -> {
            int[] answers = new int[groups.length];
            for (int i = 0; i < groups.length; i++) {
                answers[i] = groups[i].getCheckedRadioButtonId() - 1;
                if (answers[i] < 0) {
                    return; // every question needs an answer
                }
            }
            submit.setEnabled(false);
            new Thread(() -> {
                JSONArray counts;
                try {
                    counts = PollingSDK.submitLaunchedSurvey(answers);
                } catch (Exception e) {
                    counts = null;
                }
                JSONArray result = counts;
                mainHandler.post(() -> submitted(submit, result));
            }, "PollingSDKActivity").start();
        });
        content.addView(submit);
    }

    private void submitted(Button submit, JSONArray counts) {
        if (counts == null) {
            submit.setEnabled(true);
            addText("Your answers could not be sent. Please try again.");
            return;
        }
        setResult(RESULT_OK);
        content.removeAllViews();
        addText(survey.optString("name"));
        showCompleted("Thank you, your answers were sent.", counts);
    }

    private void showCompleted(String message, JSONArray counts) {
        addText(message);
        JSONArray questions = survey.optJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            addText(question.optString("text"));
            JSONArray choices = question.optJSONArray("choices");
            for (int c = 0; c < choices.length(); c++) {
                addText(choices.optString(c) + ": " + counts.optJSONArray(i).optInt(c));
            }
        }
    }

    private void addText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        content.addView(textView);
    }
}
