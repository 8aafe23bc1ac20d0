/*
 * Test helper that polls a condition while pumping the main looper, and fails after 20 seconds.
 */
package com.velnevio.pro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Background work runs on real threads under Robolectric, while onPostExecute and UI callbacks run
 * only when the main looper is idled: idles it until the condition holds.
 */
public class AsyncTaskAwaiter {

    public static void awaitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before each check lets queued onPostExecute calls run, so a flag that a
            // handler sets can become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for the tasks");
            // The short sleep lets background threads progress without spinning the CPU.
            Thread.sleep(20);
        }
    }
}
