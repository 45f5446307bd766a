// Stand-in for androidx.renderscript.RenderScript (RenderScript support library, not a Maven artifact):
// the context scripts and allocations belong to; this replacement runs scripts in plain Java, so it holds nothing.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
