/*
 * Stores a columns-by-rows grid of Ints, all starting at 0, in one flat list in row-major order.
 */
package ch.abacus.docscan.util

data class Array2D (
        val columns : Int,
        val rows: Int
        ) {

    var matrix : MutableList<Int> = MutableList<Int>(columns * rows) {0}

    /**
     * usage
     * val w = Array2D(100, 50)
     * w[1,1]
     */
    operator fun get(column: Int, row: Int): Int {
        // For a 100-column grid, (1,1) maps to 100*1+1 = 101, and (100,0) maps to the same cell as
        // (0,1).
        return matrix[columns * row + column]
    }

    /**
     * usage
     * w[1,1] = 2
     */
    operator fun set(column: Int, row: Int, value: Int) {
        matrix[columns * row + column] = value;
    }
}
