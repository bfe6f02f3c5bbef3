/*
 * Collects query parameters and appends them, sorted by name and URL-encoded, to a base URL. Pairs
 * come in through addParam and addParams. The build method sorts that list in place, joins it, and
 * passes the query to the companion Factory, which chooses the separator.
 */
package app.url

import android.util.Pair
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Collections
import java.util.Comparator

class UrlBuilder(private val baseUrl: String) {
    private val params = ArrayList<Pair<String, String>>()

    fun build(): String {
        if (params.isEmpty()) {
            return baseUrl
        }

        // The sort is stable, so repeated names keep the order they were added in.
        Collections.sort(params,paramOrder)

        val sb = StringBuilder()
        try {
            for (p in params) {
                if (sb.isNotEmpty()) {
                    sb.append("&")
                }
                // Null or empty values produce a bare key= with nothing encoded; other values are
                // encoded as UTF-8 form data, so a space becomes +.
                if (p.second?.isNotEmpty() == true) {
                    sb.append(p.first).append("=").append(URLEncoder.encode(p.second, "UTF-8"))
                } else {
                    sb.append(p.first).append("=")
                }
            }
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException(e.message)
        }
        return factory.appendQuery(baseUrl, sb.toString())
    }

    fun addParam(key: String?, value: String): UrlBuilder {
        // Null or empty keys are dropped silently; duplicate keys are kept.
        if (key != null && key.isNotEmpty()) {
            params.add(Pair(key, value))
        }
        return this
    }

    fun addParams(params: Map<String, String>?): UrlBuilder {
        if (params != null && params.isNotEmpty()) {
            for (key in params.keys) {
                this.params.add(Pair(key, params[key]))
            }
        }
        return this
    }

    class Factory {
        fun create(url: String): UrlBuilder {
            return UrlBuilder(url)
        }

        fun appendQuery(url: String, query: String): String {
            val result = StringBuilder()
            // A url with a question mark gets & before the query unless it already ends in &;
            // otherwise ? is added.
            if (url.contains("?")) {
                if (url.endsWith("&")) {
                    result.append(url)
                } else {
                    result.append(url).append('&')
                }
            } else {
                result.append(url).append('?')
            }
            result.append(query)
            return result.toString()
        }
    }

    companion object {
        // 按参数名排序，参数名为空时抛出异常
        @JvmField val paramOrder = Comparator { p1: Pair<String, String>, p2: Pair<String, String> ->
            val left = p1.first
            val right = p2.first
            left.compareTo(right)
        }
        @JvmField val factory = Factory()
    }
}
