/*
 * Plain JUnit tests, run without Robolectric, of the ad pattern stack and of Config.setData, which
 * copies server settings into Config and into the stack.
 */
package com.eltevel

import com.eltevel.models.InitialResponse
import com.eltevel.models.Server
import org.junit.Assert.assertEquals
import org.junit.Test

class AdRulesTest {

    @Test
    fun adPatternIsTakenInOrderAndRefilledFromTheSettings() {
        // '1' means true and any other character means false, as the refill check below shows, so
        // 101 yields true, false, true.
        AdBlockerStack.refresh("101")
        assertEquals(listOf(true, false, true), List(3) { AdBlockerStack.consume() })
        // The last entry taken refills the stack from Config's pattern
        assertEquals(Config.fullAdConfiguration.map { it == '1' }, AdBlockerStack.stack.toList())
        AdBlockerStack.refresh("x1")
        // With x first, the first entry is false.
        assertEquals(false, AdBlockerStack.shouldShow())
        AdBlockerStack.refresh("")
        // An empty pattern still answers false rather than failing.
        assertEquals(false, AdBlockerStack.consume())
    }

    @Test
    fun settingsApplyTheServersValuesAndItsAdPattern() {
        val data = InitialResponse.newTestInstance().apply {
            defaultServer = Server().apply { address = "a.example" }
            listNew = "3,2,1"
            fullAdAfterSettingWallpaper = "przed"
            fullAdFrequency = 7
            fullAdGlobalLimiterSeconds = 45
            fullAdPreLoadTime = 3
            fullAdConfiguration = "0011"
            enableDownloadButton = false
        }
        Config.setData(data)
        assertEquals("a.example", Config.server.address)
        assertEquals("3,2,1", Config.listNew)
        assertEquals("przed", Config.fullAdAfterSettingWallpaper)
        assertEquals("7 45 3", "${Config.fullAdFrequency} ${Config.fullAdGlobalLimiterSeconds} ${Config.fullAdPreLoadTime}")
        assertEquals(false, Config.enableDownloadButton)
        // setData also refills the stack from the new pattern, so 0011 gives false, false, true,
        // true.
        assertEquals(listOf(false, false, true, true), AdBlockerStack.stack.toList())
    }
}
