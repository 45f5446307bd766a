// Stand-in for com.newrelic.agent.android.tracing.Trace (New Relic android-agent, not served here):
// the trace object the agent hands to instrumented classes; nothing is traced here.
package com.newrelic.agent.android.tracing;

public class Trace {
}
