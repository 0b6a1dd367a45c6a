/*
 * Checks how LoveApp sets up the Adjust SDK for each build type. It swaps a recording proxy logger
 * into AdjustFactory, runs onCreate again and compares the first three logger calls. The build
 * type is switched by setting FLAG_DEBUGGABLE on the running application's ApplicationInfo.
 */
package likes.frame.instagram.get.instafollw.base

import android.content.pm.ApplicationInfo
import com.adjust.sdk.AdjustFactory
import com.adjust.sdk.ILogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class LoveAppTest {
    /** Runs LoveApp.onCreate again and returns what the real Adjust SDK told its logger. */
    private fun startAndRecordAdjust(app: LoveApp): List<String> {
        val calls = mutableListOf<String>()
        AdjustFactory.setLogger(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILogger::class.java)) { _, method, args ->
            calls += "${method.name} ${args?.first()}".substringBefore(':')
            null
        } as ILogger)
        try {
            app.onCreate()
        } finally {
            // Cleared in finally, so the proxy does not stay installed even when onCreate throws.
            AdjustFactory.setLogger(null)
        }
        return calls
    }

    @Test
    fun startConfiguresAdjustForTheBuildType() {
        val app = RuntimeEnvironment.getApplication() as LoveApp
        assertSame(app, LoveApp.appContext)

        // Not debuggable: production, logs suppressed. The SDK's own default level comes first.
        assertEquals(listOf("setLogLevel INFO", "setLogLevel SUPRESS", "warnInProduction PRODUCTION"), startAndRecordAdjust(app).take(3))

        // The flags are changed in place, so the second onCreate run sees a debuggable build.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertEquals(listOf("setLogLevel INFO", "setLogLevel VERBOSE", "warnInProduction SANDBOX"), startAndRecordAdjust(app).take(3))
    }
}
