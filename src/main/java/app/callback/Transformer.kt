package app.callback

public fun interface Transformer {

    /**
     * Hands the implementation a header getter for this domain; a missing header gives null.
     */
    public fun transform(domain: String, transformer: (String) -> String?)
}
