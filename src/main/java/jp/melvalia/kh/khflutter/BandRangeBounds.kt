package jp.melvalia.kh.khflutter

// Smallest and largest value over all band ranges.
internal object BandRangeBounds : (List<IntArray>) -> Pair<Int, Int> by { ranges ->
    ranges
        .fold(mutableListOf<Int>()) { acc, ints -> acc.apply { addAll(ints.asList()) } }
        .toSortedSet()
        .run { first() to last() }
}
