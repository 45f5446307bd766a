// Stand-in for com.newrelic.agent.android.api.v2.TraceFieldInterface (New Relic android-agent, not served here):
// the interface the agent's bytecode rewriting adds to fragments; classes that do not define
// _nr_setTrace (the agent would have added it) get this no-op.
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {
    default void _nr_setTrace(Trace trace) {
    }
}
