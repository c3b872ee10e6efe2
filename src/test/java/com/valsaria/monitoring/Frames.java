package com.valsaria.monitoring;

/** Test frames through FPSMonitor. */
public final class Frames {
    private Frames() {}

    /** A frame that took the given time, alone in the rolling average; returns that average. */
    public static double frameOf(long millis) throws InterruptedException {
        // Resetting first leaves this single frame as the only sample in the average.
        FPSMonitor.getInstance().reset();
        Thread.sleep(millis);
        FPSMonitor.getInstance().onRenderFrame();
        return FPSMonitor.getInstance().getAverageFPS();
    }
}
