package app.bridge

class ArgsBuilder {
    private val params: HashMap<String, Any?> = HashMap()

    fun setName(name: String): ArgsBuilder {
        params["name"] = name
        return this
    }

    fun setArgs(args: Map<String, Any?>): ArgsBuilder {
        params["args"] = args
        return this
    }

    fun build(): HashMap<String, Any?> {
        // The "args" key is always present, even when no arguments were set
        if (!params.containsKey("args")) params["args"] = null
        // Returns the live map rather than a copy, so later setters or clear() change maps already
        // handed out.
        return params
    }

    fun clear(): ArgsBuilder {
        params.clear()
        return this
    }
}
