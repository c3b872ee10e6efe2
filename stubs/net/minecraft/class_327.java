package net.minecraft;

/**
 * Stand-in for Minecraft's text renderer: 6 pixels a character, 9 pixels a line.
 */
public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        // Every character is 6 wide here; the game's font widths vary by glyph.
        return text.length() * 6;
    }
}
