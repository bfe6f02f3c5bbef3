/*
 * Exposes an integer weight for the implementing object.
 */
package app.callback

interface Weighted  {
    fun weight(): Int
}
