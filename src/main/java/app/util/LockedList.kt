package app.util

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Implements the [MutableList] interface so that it can be thread-safe to be used across multiple
 * threads and coroutines.
 */
class LockedList<T> : MutableList<T> {
    // Backing list of the elements
    private val items: MutableList<T> = mutableListOf()

    // Lock for concurrent access
    private val lock = ReentrantLock()

    /**
     * Every read and write holds the lock. index must be in 0..size or IndexOutOfBoundsException
     * is thrown, and withLock still releases the lock.
     */
    override fun add(index: Int, element: T) {
        lock.withLock { items.add(index, element) }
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
     * Checks if any element in the list matches the given [function].
     */
    fun anyMatching(function: (T) -> Boolean): Boolean {
        // The predicate runs while the lock is held, so it must not wait on another thread that
        // uses this list. An empty list gives false.
        return lock.withLock { items.any(function) }
    }

    /**
     * Removes all the elements from the list.
     */
    override fun clear() = lock.withLock { items.clear() }

    /**
     * Checks if the list contains a given [element].
     */
    override fun contains(element: T): Boolean = lock.withLock { items.contains(element) }

    /**
     * Checks if the list contains a set of [elements].
     */
    override fun containsAll(elements: Collection<T>): Boolean = lock.withLock { items.containsAll(elements) }

    /**
     * Returns the element at the given [index].
     */
    override operator fun get(index: Int): T = lock.withLock { items[index] }

    /**
     * Returns the index of a given [element] or -1 if the list does not contain the element.
     */
    override fun indexOf(element: T): Int = lock.withLock { items.indexOf(element) }

    /**
     * Checks if the list is empty.
     */
    override fun isEmpty(): Boolean = lock.withLock { items.isEmpty() }

    /**
     * Returns an iterator over the elements of the list, in proper sequence.
     */
    override fun iterator(): MutableIterator<T> = lock.withLock { items.toMutableList().iterator() }

    /**
     * Filters the elements of the list according to the given [function].
     */
    fun filterItems(function: (T) -> Boolean): List<T> = lock.withLock { items.filter(function) }

    /**
     * Returns the first element that satisfies the given [function] or null if no such element was found.
     */
    fun findFirst(function: (T) -> Boolean): T? = lock.withLock { items.firstOrNull(function) }

    override fun lastIndexOf(element: T): Int {
        return lock.withLock { items.lastIndexOf(element) }
    }

    /**
     * Like iterator(), this works on a copy made under the lock. Iterating never sees concurrent
     * writes, and remove, set or add through the iterator change only the copy.
     */
    override fun listIterator(): MutableListIterator<T> {
        val localItems: MutableList<T>
        lock.withLock {
            localItems = items.toMutableList() // Create a copy of the items list
        }
        return localItems.listIterator()
    }

    /**
     * index is checked against the copy, in 0..size.
     */
    override fun listIterator(index: Int): MutableListIterator<T> {
        var listIterator: MutableListIterator<T>
        lock.withLock {
            listIterator = items.toMutableList().listIterator(index)
        }
        return listIterator
    }

    /**
     * Returns a list containing the results of applying the given [function]
     * to each element in the original list.
     */
    fun <R> mapItems(function: (T) -> R): List<R> {
        // function runs under the lock for each element, and the result is a new list that does
        // not follow later changes.
        return lock.withLock { items.map { function(it) } }
    }

    /**
     * Removes the specified [element] from the list. If the element is found, it removes it
     * from the list and returns `true`. Otherwise, it returns `false`.
     */
    override fun remove(element: T): Boolean {
        // Only the first equal element is removed.
        return lock.withLock { items.remove(element) }
    }

    /** Removes a set of items from the list. */
    override fun removeAll(elements: Collection<T>): Boolean {
        // Every element equal to any member of elements is removed, including duplicates.
        return lock.withLock { items.removeAll(elements) }
    }

    /**
     * Retains only the elements of this list that are contained in the specified collection.
     *
     * @param elements The collection of elements to be retained in the list.
     */
    override fun retainAll(elements: Collection<T>): Boolean {
        // Elements not found in elements are dropped, and an empty elements clears the list.
        return lock.withLock { items.retainAll(elements) }
    }

    /**
     * Checks if none of the elements in the list match the given function.
     *
     * @param function The predicate to be applied to each element.
     * @return True if no element matches the predicate, false otherwise.
     */
    fun noneMatching(function: (T) -> Boolean): Boolean {
        // An empty list gives true.
        return lock.withLock { !items.any(function) }
    }

    /**
     * Replaces the element at the specified [index] in the list with the specified [element].
     *
     * @param index The index of the element to be replaced.
     * @param element The new element to be placed at the specified [index].
     *
     * @return The element previously at the specified [index] in the list.
     *
     * @throws IndexOutOfBoundsException if the [index] is out of range (index < 0 || index >= size).
     */
    override operator fun set(index: Int, element: T): T {
        return lock.withLock {
            items.set(index, element)
        }
    }

    /** Returns the amount of elements in the list */
    override val size: Int
        get() = lock.withLock { items.size }

    override fun subList(
        fromIndex: Int,
        toIndex: Int
    ): MutableList<T> {
        // The sub-list view is copied inside the lock, because a bare view would later be read
        // without it.
        return lock.withLock {
            items.subList(fromIndex, toIndex).toMutableList()
        }
    }

    /**
     * Removes an element at the specified [index] from the list.
     * It returns the element that has been removed.
     *
     * @param index The index of the element to be removed.
     * @return The element that has been removed.
     */
    override fun removeAt(index: Int): T {
        // Later elements shift one place toward the front.
        return lock.withLock { items.removeAt(index) }
    }

    /**
     * Return a synchronized copy of a list to be used outside the [LockedList] class.
     */
    fun snapshot(): List<T> = lock.withLock { items.toList() }
}
