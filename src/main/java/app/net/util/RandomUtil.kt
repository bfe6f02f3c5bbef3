package app.net.util

import app.callback.Weighted
import java.util.Random

internal object RandomUtil {
    private val RANDOM = Random()

    // Factor to convert degrees to radians
    val DEG_TO_RAD = 0.017453292f

    // Factor to convert radians to degrees
    val RAD_TO_DEG = 57.295784f

    fun nextIndex(bound: Int): Int {
        // This clamps a float product that rounds up to bound back to bound - 1.
        return (RANDOM.nextFloat() * bound).toInt().let { if (it == bound) it - 1 else it }
    }

    fun max(a: Int, b: Int) = if (a > b) a else b

    fun <T : Weighted> pickWeighted(list: List<T>?): T? {
        if (list == null || list.isEmpty()) {
            return null
        }

        // Each entry holds the item index and the cumulative weight up to that item
        var weightSum = 0
        val weightRange = list.mapIndexed { i, _ ->
            weightSum += max(0, list[i].weight())
            intArrayOf(i, weightSum)
        }
        // The draw is 1..weightSum. With weights 2 and 3 the ranges end at 2 and 5, so draws 1-2
        // pick the first item and 3-5 pick the second; a weightless item is never drawn.
        val weightIndex = Random().nextInt(weightSum.coerceAtLeast(1)) + 1

        val index = weightRange.indexOfFirst { it[1] >= weightIndex }
        return if (index >= 0) list[weightRange[index][0]] else list[0]
    }
}
