/*
 * Holds a request's path, header and param maps and flags, plus an optional mapper from
 * `HttpResponse` to `RESULT` and a checker on that result. Both can only be set through their
 * methods, and only `withResponseMapper` returns the request for chaining.
 */
package dns.serverhost

class HttpRequest<RESULT>(
    val path: String,
    val checkSign: Boolean = false,
    val header: MutableMap<String, String> = mutableMapOf(),
    val param: MutableMap<String, String> = mutableMapOf(),
    val addTapGlsbHeader: Boolean = false
) {

    var responseMapper: ((HttpResponse) -> RESULT)? = null
        private set
    var resultChecker: ((RESULT) -> Boolean)? = null
        private set

    fun withResponseMapper(action: (HttpResponse) -> RESULT): HttpRequest<RESULT> {
        this.responseMapper = action
        return this
    }

    fun addParam(name: String, value: String) {
        // Replaces any earlier value under the same name.
        this.param[name] = value
    }

    fun useResultChecker(action: (RESULT) -> Boolean) {
        this.resultChecker = action
    }

}
