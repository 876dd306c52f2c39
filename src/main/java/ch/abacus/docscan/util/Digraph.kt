package ch.abacus.docscan.util

/**
 * Weighted directed graph over a fixed node list, used to chain words into lines: a positive edge
 * a -> b says b continues a to the right (weight = how well), a negative edge says the two are
 * stacked and so never on one line.
 */
class Digraph<T>(val nodes: List<T>) {

    private val n = nodes.size
    private val weights = Array(n) { DoubleArray(n) }
    private val index = HashMap<T, Int>().also { map -> nodes.forEachIndexed { i, node -> map.putIfAbsent(node, i) } }

    fun addEdge(from: T, to: T, weight: Double) {
        val a = index[from] ?: return
        val b = index[to] ?: return
        if (a != b) weights[a][b] = weight
    }

    /**
     * Keeps for every node only its best outgoing and best incoming continuation, and of two edges
     * between the same pair the stronger one.
     */
    fun resolveConflicts() {
        for (a in 0 until n) for (b in a + 1 until n) {
            if (weights[a][b] > 0 && weights[b][a] > 0) {
                if (weights[a][b] >= weights[b][a]) weights[b][a] = 0.0 else weights[a][b] = 0.0
            }
        }
        for (a in 0 until n) {
            val best = (0 until n).filter { weights[a][it] > 0 }.maxByOrNull { weights[a][it] } ?: continue
            for (b in 0 until n) if (b != best && weights[a][b] > 0) weights[a][b] = 0.0
        }
        for (b in 0 until n) {
            val best = (0 until n).filter { weights[it][b] > 0 }.maxByOrNull { weights[it][b] } ?: continue
            for (a in 0 until n) if (a != best && weights[a][b] > 0) weights[a][b] = 0.0
        }
    }

    /**
     * Adds a -> c wherever c can be reached from a over continuations.
     */
    fun transitiveClosure() {
        for (k in 0 until n) for (a in 0 until n) {
            if (a == k || weights[a][k] <= 0) continue
            for (c in 0 until n) {
                if (c != a && weights[k][c] > 0 && weights[a][c] <= 0) weights[a][c] = minOf(weights[a][k], weights[k][c])
            }
        }
    }

    /**
     * Removes a -> c wherever a longer path a -> b -> c exists.
     */
    fun transitiveReduction() {
        val reachable = Array(n) { a -> BooleanArray(n) { c -> weights[a][c] > 0 } }
        for (a in 0 until n) for (b in 0 until n) {
            if (!reachable[a][b]) continue
            for (c in 0 until n) if (c != a && reachable[b][c]) weights[a][c] = 0.0
        }
    }

    /**
     * Cuts the chains so that no line holds two stacked nodes, and every node keeps at most one
     * successor and one predecessor.
     */
    fun convertToPaths() {
        resolveConflicts()
        for (start in 0 until n) {
            if ((0 until n).any { weights[it][start] > 0 }) continue
            val path = mutableListOf(start)
            var current = start
            while (true) {
                val next = (0 until n).firstOrNull { weights[current][it] > 0 } ?: break
                if (next in path || path.any { weights[it][next] < 0 || weights[next][it] < 0 }) {
                    weights[current][next] = 0.0
                    break
                }
                path.add(next)
                current = next
            }
        }
    }

    /**
     * The chains left to right, each node in exactly one; chains are ordered by their first node's
     * place in the node list.
     */
    fun connectedComponents(): MutableList<List<T>> {
        val seen = BooleanArray(n)
        val result = mutableListOf<List<T>>()
        val starts = (0 until n).filter { b -> (0 until n).none { weights[it][b] > 0 } } + (0 until n)
        for (start in starts) {
            if (seen[start]) continue
            val chain = mutableListOf<T>()
            var current: Int? = start
            while (current != null && !seen[current]) {
                seen[current] = true
                chain.add(nodes[current])
                val from: Int = current
                current = (0 until n).firstOrNull { weights[from][it] > 0 }
            }
            result.add(chain)
        }
        return result
    }
}
