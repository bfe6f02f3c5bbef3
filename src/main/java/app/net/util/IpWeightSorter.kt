/*
 * Reorders IP entries by weighted random draws without replacement. Each step draws one of the
 * entries not yet placed, with chance in proportion to its weight, and moves it to the front of
 * that unplaced part. An entry's weight is its own weight plus an optional per-ip adjustment,
 * floored at zero. For two or more entries, the list passed in is reordered in place and returned.
 */
package app.net.util

import okhttp6.httpdns.IpInfo
import java.util.Random

object IpWeightSorter {
    /**
     * @param budgetWeight Remaining weights, used to limit the range.
     */
    private fun reorderFrom(
        list: MutableList<IpInfo>,
        from: Int,
        budgetWeight: Int,
        hookWeightFn: (String) -> Int
    ): List<IpInfo> {
        val listSize = list.size

        if (from >= listSize)
            return list

        // The draw runs from 1 to budgetWeight. With a zero budget the draw is 1, which
        // zero-weight entries never reach, so they keep their order.
        val newPos = Random().nextInt(budgetWeight.coerceAtLeast(1)) + 1

        var currWeight = 0
        for (i in from until listSize) {
            val halfElement = list[i]
            currWeight += halfElement.weightOf(hookWeightFn)
            // This is a cumulative walk: with weights 2 and 3, draws 1-2 pick the first entry and
            // draws 3-5 pick the second.
            if (currWeight >= newPos) {
                list.removeAt(i)
                // The recursion subtracts the moved entry's weight, which keeps the budget equal
                // to the total weight still unplaced.
                list.add(from, halfElement)
                /**
                 * @param budgetWeight Remaining weights, used to be subtracted.
                 */
                return reorderFrom(list, from + 1,
                    budgetWeight - halfElement.weightOf(hookWeightFn), hookWeightFn)
            }
        }
        return list
    }

    private fun IpInfo.weightOf(hookWeightFn: (String) -> Int
    ): Int {
        return (weight + hookWeightFn(ip)).coerceAtLeast(0)
    }

    @JvmStatic
    fun sortByWeight(
        ipList: MutableList<IpInfo>,
        extra: (String) -> Int = { _ -> 0 }
    ): List<IpInfo> {
        if (ipList.isEmpty())
            return ArrayList()

        if (ipList.size == 1)
            return ipList

        // The starting budget is the sum of all the adjusted weights.
        return reorderFrom(ipList, 0, ipList.sumOf {
            it.weightOf(extra)
        }, extra)
    }

    /** The entry a weighted draw puts first, or null for an empty list. */
    @JvmStatic
    fun pickIpInfo(ipList: List<IpInfo>): IpInfo? = sortByWeight(ipList.toMutableList()).firstOrNull()
}

/**
 * Sorts a copy, so the caller's list is left unchanged.
 */
fun weightSorted(ipList: List<IpInfo>): List<IpInfo> = IpWeightSorter.sortByWeight(ipList.toMutableList())
