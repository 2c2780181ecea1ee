/*
 * Exposes RenderScript.create as a plain function from a Context to a new RenderScript.
 */
package app.vision

import android.content.Context
import android.renderscript.RenderScript

internal object RenderScriptCreator : (Context) -> RenderScript {
    override fun invoke(context: Context) = RenderScript.create(context)
}
