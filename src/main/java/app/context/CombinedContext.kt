/*
 * Stores a coroutine context as a linked chain of nodes, each holding one element and the context
 * to its left; lookups walk from newest to oldest, while folding visits the oldest first.
 */
package app.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

// A context built as a chain: the newest element plus everything to its left
class CombinedContext(
        @JvmField val element: Element,
        @JvmField val left: CoroutineContext
) : CoroutineContext, Serializable {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedContext) return false
        // Sizes must match, because the loop below only checks that every element of this chain
        // also appears in the other.
        if (other.size() != size()) return false
        // same size, so equal when every element of this chain is found in the other
        var cur = this
        while (true) {
            if (!other.contains(cur.element)) return false
            cur = cur.left as? CombinedContext ?: return other.contains(cur.left as Element)
        }
    }



    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    private  fun CombinedContext.size(): Int {
        var cur = this
        // Starts at 2 because a node counts its own element plus its left; each further nested
        // node adds one, so C over (B over A) gives 3.
        var size = 2
        while (cur.left.also { cur = it as? CombinedContext ?: return size } != null) size++
        return size
    }


    override fun <E : Element> get(key: Key<E>): E? {
        var combinedContext=this
        while (true){
            combinedContext.element[key]?.let { return it }
            // When left is no longer a chain node, the walk ends by asking that last context
            // directly.
            combinedContext=combinedContext.left as? CombinedContext?:return combinedContext.left[key]
        }

    }

    /**
     * Left is folded first, so operation sees the oldest element first and this node's element
     * last.
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
        operation(left.fold(initial, operation), element)

    private fun contains(element: Element): Boolean =
            get(element.key) == element

    public override fun toString(): String {
        return "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"
    }

    override fun minusKey(key: Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returning this or the bare element avoids building a new node when nothing, or
            // everything, on the left was removed.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }


}
