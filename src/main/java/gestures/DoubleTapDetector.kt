package gestures

/**
 * TouchListener feeds it taps: it arms after each tap and disarms when the next one comes more than
 * 300 ms later, so a tap that arrives while armed is a double tap and goes to listener.
 */
class DoubleTapDetector(private val listener: Runnable) {
    @JvmField var lastTapTime = 0L
    @JvmField var armed = false

    fun dispatchTap() {
        if (armed) listener.run()
    }
}
