package app.callback

public interface Transformer {

    /**
     * Hands the implementation a String-to-String function for this domain.
     */
    public fun transform(domain: String, transformer: (String) -> String)
}
