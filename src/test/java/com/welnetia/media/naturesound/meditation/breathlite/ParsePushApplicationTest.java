/*
 * Checks that the application object still starts when the crash-reporting setup call throws. A
 * Robolectric shadow makes Fabric.with raise an exception, the test reads the first line logged
 * under Valid.TAG, and a full first launch must still complete afterwards.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.content.Context;

import com.welnetia.media.naturesound.meditation.breathlite.utils.Valid;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * io.fabric has to be instrumented, or Robolectric would call the real Fabric.with and the shadow
 * would never apply.
 */
@Config(shadows = ParsePushApplicationTest.FailingFabric.class, instrumentedPackages = "io.fabric")
public class ParsePushApplicationTest extends AppTesting {

    @Implements(Fabric.class)
    public static class FailingFabric {
        @Implementation
        public static Fabric with(Context context, Object... kits) {
            throw new IllegalStateException("crash reporting is down");
        }
    }

    @Test
    public void appStartsEvenWhenCrashReportingThrows() throws Exception {
        assertTrue(app() instanceof ParsePushApplication);
        assertEquals("EXCEPTION Msg: crash reporting is down", ShadowLog.getLogsForTag(Valid.TAG).get(0).msg);
        firstLaunch();
    }
}
