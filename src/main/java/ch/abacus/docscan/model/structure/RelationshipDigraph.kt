/*
 * Stores a directed graph over a fixed list of elements as an n-by-n matrix, where each cell holds
 * at most one relationship label or null. Edges are added and looked up by element through
 * indexOf, but removed by index. rootNodes reads a column and children reads a row.
 * performTransitiveReduction and enforceLinearity prune edges in place, so they change what later
 * children and rootNodes calls return.
 */
package ch.abacus.docscan.model.structure

class RelationshipDigraph<Element, Relationship> {

    var elements: List<Element>
    var relationMatrix: MutableList<MutableList<Relationship?>>

    constructor(elements: List<Element>) {
        this.elements = elements
        relationMatrix = (0 until elements.size).map {
            (0 until elements.size).map<Int, Relationship?> { null }.toMutableList()
        }.toMutableList()
    }

    /**
     * An element counts as a root for a type when no cell in its column holds that type, even if
     * it has incoming edges of other types.
     */
    fun rootNodes(type: Relationship): List<Element> = elements.filterIndexed { index, _ ->
        elements.indices.all { relationMatrix[it][index] != type }
    }

    /**
     * Returns -1 for an element not in the list, which makes the matrix access throw; for
     * duplicates, the first occurrence wins.
     */
    private fun index(element: Element) =
        elements.indexOf(element)


    fun children(element: Element, relations: List<Relationship>): List<Element> =
        elements.filterIndexed { index, _ ->
            relationMatrix[elements.indexOf(element)][index].let { it != null && relations.contains(it) }
        }

    fun addEdge(from: Element, to: Element, type: Relationship) {
        val fromIndex = index(element = from)
        val toIndex = index(element = to)
        relationMatrix[fromIndex][toIndex] = type
    }

    fun edge(from: Element, to: Element) =
        relationMatrix[index(element = from)][index(element = to)]

    fun removeEdge(from: Int, to: Int) {
        relationMatrix[from][to] = null
    }

    /**
     * For each a→b edge of the type, this clears c→b for every c with c→a of that type. For
     * example, with 0→1, 1→2 and 0→2, the edge 0→2 is cleared.
     */
    fun performTransitiveReduction(type: Relationship) {
        for (a in elements.indices) {
            // Find b such that A -- type -> B
            for (b in elements.indices) {
                if (a == b || relationMatrix[a][b] != type) continue
                // Find c such that C -- type -> A
                for (c in elements.indices) {
                    if (relationMatrix[c][a] != type) continue
                    // C -- type -> B is a redundant edge in the transitive reduction
                    removeEdge(from = c, to = b)
                }
            }
        }
    }

    /**
     * For a parent with more than one child over the given relations, only the cell to the child
     * chosen by edgeQuality survives. Every other cell in that row is nulled, including edges of
     * unlisted types.
     */
    fun enforceLinearity(relations: List<Relationship>, edgeQuality: (parent: Element, children: List<Element>) -> Element) {
        elements.forEachIndexed { parentIndex, parent ->
            val relatives = children(element = parent, relations = relations)

            if (relatives.size > 1) {
                val importantChild = edgeQuality(parent, relatives)

                elements.forEachIndexed { otherNode, relative ->
                    if (relative != importantChild) {
                        removeEdge(parentIndex, otherNode)
                    }
                }
            }
        }
    }
}
