/*
 * Provides in-place reordering helpers for ArrayList. One moves a block of elements to a new start
 * index by shifting the displaced elements, and the other rebuilds the list in the order given by
 * a list of keys.
 */
@file:JvmName("ListUtils")

package com.teltedex.sdk.core.util

/**
 * Moves range of a [size] elements in List started with [fromIndex] index to [toIndex]
 */
fun <T> ArrayList<T>.moveRange(fromIndex: Int, toIndex: Int, size: Int) {
    val from: Int
    val to: Int
    val count: Int

    // If the block overlaps its destination, the shorter span of displaced elements is moved the
    // other way instead. Example: [a,b,c,d,e] with fromIndex 0, toIndex 1 and size 2 gives from 2,
    // to 0 and count 1, which moves c to the front and yields [c,a,b,d,e].
    if (Math.abs(toIndex - fromIndex) < size) {
        if (fromIndex < toIndex) {
            from = fromIndex + size
            to = fromIndex
            count = toIndex - fromIndex
        } else {
            from = toIndex
            to = toIndex + size
            count = fromIndex - toIndex
        }
    } else {
        from = fromIndex
        to = toIndex
        count = size
    }

    // Copied because the shifting below overwrites these positions, and a subList is only a view.
    val subList = ArrayList(this.subList(from, from + count))

    // The shift direction is chosen so that each element is read before its slot is overwritten;
    // toIndex ends up as the block's first index.
    if (from < to) {
        for (i in from until to) {
            this[i] = this[i + count]
        }
        for (i in 0 until count) this[to + i] = subList[i]
    } else {
        for (i in from - 1 downTo to) {
            this[i + count] = this[i]
        }
        for (i in 0 until count) this[to + i] = subList[i]
    }
}

/**
 * Replaces the contents in place in the order of keys, using keySelector on each item. List items
 * sharing a key keep only the last one, and keys without a match are skipped. It throws
 * IllegalArgumentException when the matched count differs from the list size.
 */
fun <T> ArrayList<T>.reorderByKeys(keys: List<String>, keySelector: (T) -> String) {
    val mutableMap = hashMapOf<String, T>()
    this.forEach {
        val key: String = keySelector.invoke(it)
        mutableMap[key] = it
    }
    val newList = keys.map { mutableMap[it] }.filterNotNull()
    if (newList.size != this.size) {
        throw IllegalArgumentException("Given keys size is different with list size")
    }
    newList.forEachIndexed { index, item ->
        this[index] = item
    }
}
