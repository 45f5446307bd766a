// Stand-in for com.cvent.pollingsdk.init.SurveyGroup (the product maker's polling SDK, not available):
// the surveys the SDK serves.
package com.cvent.pollingsdk.init;

import java.util.List;

public interface SurveyGroup {
    List<Long> getSurveyIds();
}
