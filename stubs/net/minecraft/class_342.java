package net.minecraft;

/** Stand-in for Minecraft's TextFieldWidget (class_342): an editable line of text with a cursor and a length cap. */
public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private class_2561 placeholder;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursor = this.text.length();
    }

    public String method_1882() {
        return text;
    }

    /**
     * Ignores the flag in this stub, unlike Minecraft, which stores it and leaves out the bordered
     * background when it is false.
     */
    public void method_1858(boolean drawsBackground) {
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        // Takes a fixed 6 pixels per character after a 4-pixel inset in this stub, unlike
        // Minecraft, which measures the text with the font.
        int at = (int) Math.round((click.comp_4798() - method_46426() - 4) / 6.0);
        cursor = Math.max(0, Math.min(text.length(), at));
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (!method_25370() || !field_22764) return false;
        int c = input.comp_4793();
        if (c < ' ' || c == 127 || c == '\u00a7') return false;
        String typed = new String(Character.toChars(c));
        if (text.length() + typed.length() > maxLength) return true;
        text = text.substring(0, cursor) + typed + text.substring(cursor);
        cursor += typed.length();
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!method_25370() || !field_22764) return false;
        switch (input.comp_4795()) {
            case 259 -> {
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                }
            }
            case 261 -> {
                if (cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1);
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (text.isEmpty() && !method_25370() && placeholder != null) {
            context.method_51439(font, placeholder, method_46426() + 4, method_46427(), 0xFF707070, false);
        } else {
            context.method_51439(font, class_2561.method_43470(method_25370() ? text + "_" : text), method_46426() + 4, method_46427(), 0xFFE0E0E0, false);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
