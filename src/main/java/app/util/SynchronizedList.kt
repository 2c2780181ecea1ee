package app.util

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Implements the [MutableList] interface so that it can be thread-safe to be used across multiple
 * threads and coroutines.
 */
class SynchronizedList<T> : MutableList<T> {
    // Backing list of the elements
    private var items: CopyOnWriteArrayList<T> = CopyOnWriteArrayList()

    // Lock for concurrent access
    private val lock = ReentrantLock()

    /**
     * Only writes take the lock; reads go straight to the copy-on-write list, which is itself safe
     * for concurrent reads. index must be in 0..size or IndexOutOfBoundsException is thrown.
     */
    override fun add(index: Int, element: T) {
        lock.withLock {
            items.add(index, element)
        }
    }

    /**
     * Adds the given [element] to the list.
     */
    override fun add(element: T): Boolean = lock.withLock { items.add(element) }

    /**
     * Adds the given [elements] to the list at the given [index].
     */
    override fun addAll(
        index: Int,
        elements: Collection<T>
    ) = lock.withLock { items.addAll(index, elements) }

    /**
     * Adds the given [elements] to the list.
     */
    override fun addAll(elements: Collection<T>) = lock.withLock { items.addAll(elements) }

    /**
     * Returns the amount of elements in the list.
     */
    override val size: Int
        get() = items.size

    /**
     * Removes all the elements from the list.
     */
    override fun clear() {
        lock.withLock { items.clear() }
    }

    /**
     * Checks if the list contains a given [element].
     */
    override fun contains(element: T): Boolean = items.contains(element)

    /**
     * Checks if the list contains a set of [elements].
     */
    override fun containsAll(elements: Collection<T>): Boolean = items.containsAll(elements)

    /**
     * Returns the element at the given [index].
     */
    override operator fun get(index: Int): T = items[index]

    /**
     * Returns the index of a given [element] or -1 if the list does not contain the element.
     */
    override fun indexOf(element: T): Int = items.indexOf(element)

    /**
     * Checks if the list is empty.
     */
    override fun isEmpty(): Boolean = items.isEmpty()

    /**
     * Returns an iterator over the elements of the list, in proper sequence.
     */
    override fun iterator(): MutableIterator<T> = items.iterator()

    /**
     * Removes elements from the list that satisfy a given [predicate] in a synchronized manner.
     * @param predicate The predicate function to determine elements to remove.
     * @return `true` if elements were removed, `false` if no changes were made.
     */
    fun removeWhere(predicate: (T) -> Boolean): Boolean =
        lock.withLock {
            // The predicate runs once for every element while the lock is held, and the matched
            // elements are dropped from the backing list in one write, which copies its internal
            // array. When none matches, the list is left untouched and false is returned.
            items.removeIf { predicate(it) }
        }

    /**
     * Removes the element at the given [index].
     */
    override fun removeAt(index: Int): T = lock.withLock { items.removeAt(index) }

    /**
     * Each unlocked read sees one consistent state of the copy-on-write list at the moment of the
     * call.
     */
    override fun lastIndexOf(element: T): Int = items.lastIndexOf(element)

    /**
     * The copy-on-write iterator walks a snapshot taken here and rejects remove, set and add.
     */
    override fun listIterator(): MutableListIterator<T> = items.listIterator()

    override fun listIterator(index: Int): MutableListIterator<T> = items.listIterator(index)

    /**
     * Returns the backing list itself rather than a copy, so later changes to this list show
     * through it.
     */
    fun getItems(): List<T> {
        return items
    }

    override fun remove(element: T): Boolean = lock.withLock { items.remove(element) }

    /**
     * Membership checks are made against a set copy of elements.
     */
    override fun removeAll(elements: Collection<T>): Boolean =
        lock.withLock { items.removeAll(elements.toSet()) }

    override fun retainAll(elements: Collection<T>): Boolean =
        lock.withLock { items.retainAll(elements.toSet()) }

    override operator fun set(index: Int, element: T): T =
        lock.withLock { items.set(index, element) }

    override fun subList(
        fromIndex: Int,
        toIndex: Int
    ): MutableList<T> {
        // The copy-on-write sub-list is a view tied to the backing list; copying it gives the
        // caller an independent list.
        val subList = items.subList(fromIndex, toIndex)
        return subList.toMutableList()
    }
}
