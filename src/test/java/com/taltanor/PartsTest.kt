/*
 * Unit tests of small app parts: ObjectPool's bound, LIFO order and checked release;
 * CombinedContext equality and removal by key; SuppressorProvider; TouchListener with
 * DoubleTapDetector; and MaterialCheckBox tinting from the theme. P, E and the keys K1 to K3 are
 * minimal types the tests build pools and contexts from.
 */
package com.taltanor

import android.R.attr.state_checked
import android.R.attr.state_enabled
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import app.context.CombinedContext
import app.exception.SuppressorProvider
import app.handlers.TouchListener
import com.google.android.material.color.MaterialColors
import gestures.DoubleTapDetector
import kotlin.coroutines.CoroutineContext
import material.checkbox.MaterialCheckBox
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import pool.ObjectPool
import pooling.Poolable

class PartsTest : AppTest() {
    class P : Poolable

    data class E(val n: Int, override val key: CoroutineContext.Key<*>) : CoroutineContext.Element

    object K1 : CoroutineContext.Key<E>
    object K2 : CoroutineContext.Key<E>
    object K3 : CoroutineContext.Key<E>

    @Test
    fun objectPoolIsLifoBoundedAndRejectsDoubleRelease() {
        /**
         * A capacity of 0 is refused.
         */
        assertThrows(IllegalArgumentException::class.java) { ObjectPool<P>(0) }
        val pool = ObjectPool<P>(2)
        assertNull(pool.acquire())
        val (a, b, c) = listOf(P(), P(), P())
        /**
         * With capacity 2, the third release finds the pool full and c is not stored.
         */
        pool.release(a); pool.release(b); pool.release(c) // c dropped
        /**
         * Last in, first out: b was stored last, so it comes out first.
         */
        assertSame(b, pool.acquire())
        assertSame(a, pool.acquire())
        assertNull(pool.acquire())
        /**
         * releaseChecked returns true when it stores, throws on an object already held, and
         * returns false when full; after a and b fill the pool, c is refused.
         */
        assertTrue(pool.releaseChecked(a))
        val e = assertThrows(IllegalStateException::class.java) { pool.releaseChecked(a) }
        assertEquals("Already in the pool!", e.message)
        assertTrue(pool.releaseChecked(b))
        assertFalse(pool.releaseChecked(c))
        assertSame(b, pool.acquire())
    }

    @Test
    fun combinedContextComparesUnorderedAndRemovesByKey() {
        val a = E(1, K1); val b = E(2, K2); val c = E(3, K3)
        // The same three elements in opposite nesting compare equal with equal hash codes.
        val abc = CombinedContext(c, CombinedContext(b, a))
        val cba = CombinedContext(a, CombinedContext(b, c))
        assertEquals(abc, cba)
        assertEquals(abc.hashCode(), cba.hashCode())
        assertNotEquals(abc, CombinedContext(c, CombinedContext(b, E(9, K1))))
        // A context missing one element differs even though every element it holds matches.
        assertNotEquals(abc, CombinedContext(b, a))
        assertSame(b, abc[K2])
        // When two elements share K1, get returns the first argument's element, E(7, K1), not a.
        assertEquals(E(7, K1), CombinedContext(E(7, K1), a)[K1])
        // Removing a key that is not present returns the same instance.
        assertSame(abc, abc.minusKey(object : CoroutineContext.Key<E> {}))
        // Removing one of two elements returns the remaining element itself, not a wrapper.
        assertSame(a, CombinedContext(b, a).minusKey(K2))
        assertSame(b, CombinedContext(b, a).minusKey(K1))
        assertEquals(CombinedContext(c, a), abc.minusKey(K2))
        assertEquals(CombinedContext(c, b), abc.minusKey(K1))
    }

    @Test
    fun suppressorAddsSuppressedAndRejectsNull() {
        val cause = RuntimeException("cause"); val extra = IllegalStateException("extra")
        SuppressorProvider.suppressor.addSuppressed(cause, extra)
        assertArrayEquals(arrayOf<Throwable>(extra), cause.suppressed)
        assertThrows(NullPointerException::class.java) { SuppressorProvider.suppressor.addSuppressed(null, extra) }
        assertThrows(NullPointerException::class.java) { SuppressorProvider.suppressor.addSuppressed(cause, null) }
    }

    @Test
    fun touchListenerReportsOnlyQuickSecondTapAsDoubleTap() {
        var doubles = 0
        val detector = DoubleTapDetector { doubles++ }
        // up() sends an ACTION_UP through the listener, and onTouch never consumes it.
        val listener = TouchListener(1, detector)
        fun up() = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0).also {
            assertFalse(listener.onTouch(null, it)); it.recycle()
        }
        up()
        assertEquals(0, doubles)
        up()
        assertEquals(1, doubles)
        // Backdating the last tap by 1000 ms, more than 300 ms, makes the next tap disarm instead
        // of firing; the tap after it fires again.
        detector.lastTapTime = System.currentTimeMillis() - 1000
        up()
        assertEquals(1, doubles)
        up()
        assertEquals(2, doubles)
    }

    @Test
    fun checkBoxTintsFromThemeAndClears() {
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val box = MaterialCheckBox(ctx, null)
        box.setUseMaterialThemeColors(true)
        val surface = MaterialColors.getColor(box, R.attr.colorSurface)
        val onSurface = MaterialColors.getColor(box, R.attr.colorOnSurface)
        val activated = MaterialColors.getColor(box, R.attr.colorControlActivated)
        val tint = box.buttonTintList!!
        // The expected tints: checked and enabled is colorControlActivated fully over the surface,
        // enabled and unchecked is onSurface at 0.54, and any disabled state is onSurface at 0.38,
        // checked or not.
        fun at(vararg s: Int) = tint.getColorForState(s, 0)
        assertEquals(MaterialColors.layer(surface, activated, 1f), at(state_enabled, state_checked))
        assertEquals(MaterialColors.layer(surface, onSurface, 0.54f), at(state_enabled))
        val disabled = MaterialColors.layer(surface, onSurface, 0.38f)
        assertEquals(disabled, at(state_checked))
        assertEquals(disabled, at())
        assertNotEquals(at(state_enabled, state_checked), at(state_enabled))
        // Turning theme colours off leaves the button with no tint list.
        box.setUseMaterialThemeColors(false)
        assertNull(box.buttonTintList)
    }
}
