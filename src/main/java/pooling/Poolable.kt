package pooling

/** An object that ObjectPool may hold for reuse. */
interface Poolable
