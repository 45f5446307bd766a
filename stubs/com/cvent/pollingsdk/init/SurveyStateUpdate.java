// Stand-in for com.cvent.pollingsdk.init.SurveyStateUpdate (the product maker's polling SDK, not available):
// told when a survey's state changes (READY once the polling server offers it and it can be launched,
// COMPLETED once the respondent answered it, CLOSED when the server no longer offers it).
package com.cvent.pollingsdk.init;

public interface SurveyStateUpdate {
    enum SurveyStateEnum {
        PENDING, READY, COMPLETED, CLOSED
    }

    void updateSurveyState(Long surveyId, SurveyStateEnum surveyStateEnum);
}
