// Stand-in for com.cvent.pollingsdk.init.UserProfile (the product maker's polling SDK, not available):
// the respondent's profile; the app gives none.
package com.cvent.pollingsdk.init;

public class UserProfile {
}
