package pool

import pooling.Poolable

// A fixed-capacity pool of reusable objects
class ObjectPool<T : Any>(maxSize: Int) {
    // Initialize with a maximum capacity
    init {
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
    }

    /**
     * Slots 0 until size hold pooled objects; every slot at or above size stays null.
     */
    val items: Array<Any?> = arrayOfNulls(maxSize)
    var size = 0

    constructor() : this(256)

    // Retrieves an object from the pool, or null if empty
    fun acquire(): T? {
        val length = size
        return if (length > 0) {
            // Last in, first out: the most recently released object is handed out first.
            val indexLast = length - 1
            val itemAt = items[indexLast]
            // Clearing the slot drops the pool's reference, so an acquired object is never held by
            // the array.
            items[indexLast] = null
            size--
            itemAt as T
        } else {
            null
        }
    }

    // Returns a Poolable object back to the pool if there is space
    fun release(instance: Poolable) {
        val sizeNow = size
        if (sizeNow < items.size) {
            items[sizeNow] = instance
            // When the array is full, the instance is dropped without notice.
            size = sizeNow + 1
        }
    }

    // Throws if the instance is already pooled, otherwise stores it if there is space
    fun releaseChecked(instance: Any): Boolean {
        var alreadyPooled = false
        for (i in 0 until size) {
            // Identity comparison, so an equal but distinct object is treated as new. The scan is
            // linear in size.
            if (items[i] === instance) {
                alreadyPooled = true
                break
            }
        }
        if (alreadyPooled) {
            throw IllegalStateException("Already in the pool!")
        }

        val sizeNow = size
        if (sizeNow < items.size) {
            items[sizeNow] = instance
            size = sizeNow + 1
            return true
        }
        // False means the pool was full and the instance was not stored.
        return false
    }
}
