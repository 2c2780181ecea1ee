/*
 * Keeps one FunctionWrapper-wrapped RenderScriptCreator in its companion, and getRenderScript
 * returns that function for callers to invoke with a Context.
 */
package app.vision

import android.content.Context
import android.renderscript.RenderScript
import functions.FunctionWrapper

abstract class RenderScriptHolder {
    companion object {
        private val renderScript: (Context) -> RenderScript = FunctionWrapper.wrap(RenderScriptCreator)
        fun getRenderScript() = renderScript
    }
}
