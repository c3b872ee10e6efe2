package com.valsaria.ui;

import com.valsaria.config.ConfigManager;
import com.valsaria.monitoring.FPSMonitor;

import java.util.LinkedList;
import java.util.Queue;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Performance Graph Overlay
 * Shows a real-time FPS graph in the bottom-right corner
 */
public class PerformanceGraphOverlay implements HudRenderCallback {
    
    /**
     * These sizes are in scaled GUI pixels, the same units as the window's scaled width and
     * height.
     */
    private static final int GRAPH_WIDTH = 200;
    private static final int GRAPH_HEIGHT = 60;
    private static final int GRAPH_MARGIN = 5;
    /**
     * One point per pixel of width, so 200 points span 200 pixels. If the two differ, the x step
     * changes.
     */
    private static final int MAX_DATA_POINTS = 200; // 200 data points (20 seconds at 100ms intervals)
    private static final int UPDATE_INTERVAL_MS = 100; // Update every 100ms
    
    /**
     * Oldest sample at the head and newest at the tail; it is capped at MAX_DATA_POINTS.
     */
    private final Queue<Double> fpsHistory = new LinkedList<>();
    private long lastUpdateTime = 0;
    
    public static void register() {
        HudRenderCallback.EVENT.register(new PerformanceGraphOverlay());
    }
    
    @Override
    public void onHudRender(class_332 drawContext, class_9779 tickCounter) {
        if (!ConfigManager.getConfig().showPerformanceGraph) {
            return;
        }
        
        class_310 client = class_310.method_1551();
        // Returns before sampling, so no points are recorded while the HUD is hidden and the graph
        // shows no gap for that time.
        if (client.field_1690.field_1842) {
            return;
        }
        
        // Update FPS history
        updateFPSHistory();
        
        // Render the graph
        renderGraph(drawContext, client);
    }
    
    /**
     * Update FPS history at regular intervals
     */
    private void updateFPSHistory() {
        // Sampling is driven by render frames. If frames come slower than every 100 ms, the points
        // are spread unevenly in time.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime >= UPDATE_INTERVAL_MS) {
            double currentFPS = FPSMonitor.getInstance().getAverageFPS();
            fpsHistory.offer(currentFPS);
            
            // Keep only the most recent data points
            while (fpsHistory.size() > MAX_DATA_POINTS) {
                // Drops the oldest samples, so the line scrolls left once 200 samples exist.
                fpsHistory.poll();
            }
            
            lastUpdateTime = currentTime;
        }
    }
    
    /**
     * Render the FPS graph
     */
    private void renderGraph(class_332 drawContext, class_310 client) {
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        
        // Calculate graph position (bottom-right corner)
        int x = screenWidth - GRAPH_WIDTH - GRAPH_MARGIN;
        // The extra 20 pixels keep the graph clear of the bottom edge; on a screen narrower than
        // 205 the x position goes negative.
        int y = screenHeight - GRAPH_HEIGHT - GRAPH_MARGIN - 20; // 20 pixels from bottom for extra margin
        
        // Draw background
        int bgColor = 0x80000000; // Semi-transparent black
        drawContext.method_25294(
            x - 2,
            y - 2,
            x + GRAPH_WIDTH + 2,
            y + GRAPH_HEIGHT + 2,
            bgColor
        );
        
        // Draw border
        int borderColor = 0xFF333333; // Dark gray
        // The four strips are top, bottom, left and right, each one pixel wide, drawn just outside
        // the plot area.
        drawContext.method_25294(x - 1, y - 1, x + GRAPH_WIDTH + 1, y, borderColor);
        drawContext.method_25294(x - 1, y + GRAPH_HEIGHT, x + GRAPH_WIDTH + 1, y + GRAPH_HEIGHT + 1, borderColor);
        drawContext.method_25294(x - 1, y, x, y + GRAPH_HEIGHT, borderColor);
        drawContext.method_25294(x + GRAPH_WIDTH, y, x + GRAPH_WIDTH + 1, y + GRAPH_HEIGHT, borderColor);
        
        // Nothing to draw if no data
        if (fpsHistory.isEmpty()) {
            return;
        }
        
        // Fixed FPS range for scaling
        double maxFPS = 120.0; // Cap at 120 FPS
        double minFPS = 0.0;
        
        // Draw FPS threshold line
        Double[] fpsArray = fpsHistory.toArray(new Double[0]);
        int threshold = ConfigManager.getConfig().fpsThreshold;
        // The threshold is not clamped, so a threshold above 120 puts the line above the graph.
        // For example, 30 with a height of 60 gives y + 45.
        int thresholdY = y + GRAPH_HEIGHT - (int)((threshold - minFPS) / (maxFPS - minFPS) * GRAPH_HEIGHT);
        int thresholdColor = 0x80FF5555; // Semi-transparent red
        drawContext.method_25294(x, thresholdY, x + GRAPH_WIDTH, thresholdY + 1, thresholdColor);
        
        // Draw graph lines
        for (int i = 0; i < fpsArray.length - 1; i++) {
            // Samples are clamped to 0-120, so higher FPS shows as a flat line along the top edge.
            double fps1 = Math.max(minFPS, Math.min(maxFPS, fpsArray[i]));
            double fps2 = Math.max(minFPS, Math.min(maxFPS, fpsArray[i + 1]));
            
            // Calculate line endpoints
            int x1 = x + (i * GRAPH_WIDTH / MAX_DATA_POINTS);
            int y1 = y + GRAPH_HEIGHT - (int)((fps1 - minFPS) / (maxFPS - minFPS) * GRAPH_HEIGHT);
            int x2 = x + ((i + 1) * GRAPH_WIDTH / MAX_DATA_POINTS);
            int y2 = y + GRAPH_HEIGHT - (int)((fps2 - minFPS) / (maxFPS - minFPS) * GRAPH_HEIGHT);
            
            // Determine color based on FPS
            int lineColor;
            // The segment takes its color from its end point, using the same bands as the FPS
            // counter.
            if (fps2 < threshold) {
                lineColor = 0xFFFF5555; // Red - below threshold
            } else if (fps2 < threshold + 10) {
                lineColor = 0xFFFFAA00; // Yellow - close to threshold
            } else {
                lineColor = 0xFF55FF55; // Green - good FPS
            }
            
            // Draw line
            drawLine(drawContext, x1, y1, x2, y2, lineColor);
        }
        
        // Draw current FPS value
        if (fpsArray.length > 0) {
            // The raw newest sample, not smoothed, so it can differ from the FPS counter's text.
            double currentFPS = fpsArray[fpsArray.length - 1];
            String fpsText = String.format("%.0f FPS", currentFPS);
            int textX = x + 3;
            int textY = y + 3;
            int textColor = 0xFFFFFFFF;
            drawContext.method_25303(client.field_1772, fpsText, textX, textY, textColor);
        }
    }
    
    /**
     * Draw a line between two points
     */
    private void drawLine(class_332 drawContext, int x1, int y1, int x2, int y2, int color) {
        // Simple line drawing using Bresenham's algorithm
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;
        
        while (true) {
            // Each pixel is a 1×1 fill; steep segments make many fill calls per frame.
            drawContext.method_25294(x1, y1, x1 + 1, y1 + 1, color);
            
            // Always ends, since each step moves toward the end point on at least one axis.
            if (x1 == x2 && y1 == y2) break;
            
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x1 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y1 += sy;
            }
        }
    }
}
