/*
 * Robolectric tests of the logging front ends, read back through ShadowLog. The instance Logger
 * filters by level, prefixes its tag and formats arguments, and an installed hook can take
 * messages away from logcat. The static loggers print only while switched on.
 */
package app.log2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun callsBelowTheLevelAreDroppedAndTheRestFormattedUnderThePrefixedTag() {
        ShadowLog.clear()
        // Tags are joined as prefix.tag, so entries land under Net.Dns. With level INFO, the debug
        // call never reaches logcat.
        val logger = Logger(LogLevel.LEVEL_INFO, "Net")
        logger.debug("Dns", "dropped %d", null, 1)
        // The trailing exception is an extra argument beyond the two placeholders. The logged
        // message is expected to be the formatted text, two spaces, then the exception's string
        // form.
        logger.info("Dns", "host %s took %d ms", null, "a.com", 12, IllegalStateException("slow"))
        val logs = ShadowLog.getLogsForTag("Net.Dns")
        assertEquals(1, logs.size)
        assertTrue(logs[0].msg.startsWith("host a.com took 12 ms  java.lang.IllegalStateException: slow"))
    }

    @Test
    fun aHookThatTakesTheMessageKeepsItFromLogcat() {
        ShadowLog.clear()
        val taken = mutableListOf<String>()
        val logger = Logger(LogLevel.LEVEL_VERBOSE, "Net")
        // A hook that returns true for a level consumes the message. The other methods return
        // false, so warn still reaches logcat.
        logger.setLogHook(object : Logger.LogHook {
            override fun onVerbose(tag: String, format: String, error: Throwable?, vararg args: Any?) = false
            override fun onDebug(tag: String, format: String, error: Throwable?, vararg args: Any?) = taken.add("$tag $format")
            override fun onInfo(tag: String, format: String, error: Throwable?, vararg args: Any?) = false
            override fun onWarn(tag: String, format: String, error: Throwable?, vararg obj: Any?) = false
            override fun onError(tag: String, format: String, error: Throwable?, vararg obj: Any?) = false
        })
        logger.debug("Dns", "to the hook")
        logger.warn("Dns", "to logcat")
        assertEquals(listOf("Net.Dns to the hook"), taken)
        assertEquals(listOf("to logcat"), ShadowLog.getLogsForTag("Net.Dns").map { it.msg })
    }

    @Test
    fun theStaticLoggersStaySilentUntilSwitchedOn() {
        ShadowLog.clear()
        app.config.Logger.error("Db", "off", IllegalStateException())
        app.config.Logger.enabled = true
        app.config.Logger.error("Db", "on", IllegalStateException())
        // Switching enabled back off leaves the static logger silent for the calls that follow.
        app.config.Logger.enabled = false
        app.version.Logger.debug("Version", "off")
        assertEquals(listOf("on"), ShadowLog.getLogsForTag("Db").map { it.msg })
        assertTrue(ShadowLog.getLogsForTag("Version").isEmpty())
    }
}
