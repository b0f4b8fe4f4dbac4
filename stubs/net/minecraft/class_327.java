package net.minecraft;

/** Stand-in for Minecraft's TextRenderer (class_327): a font 6 px a character and 9 px high. */
public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return 6 * text.codePointCount(0, text.length());
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }
}
