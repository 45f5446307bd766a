// Stand-in for com.cvent.pollingsdk.init.SurveyStateUpdate (the product maker's polling SDK, not available):
// told when a survey's state changes (READY once the SDK has it and it can be launched).
package com.cvent.pollingsdk.init;

public interface SurveyStateUpdate {
    enum SurveyStateEnum {
        PENDING, READY
    }

    void updateSurveyState(Long surveyId, SurveyStateEnum surveyStateEnum);
}
