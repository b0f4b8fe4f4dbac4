package net.minecraft;

/** Stand-in for Minecraft's CheckboxWidget (class_4286): a labelled box that a click checks or unchecks. */
public class class_4286 extends class_339 {
    private final class_327 font;
    private boolean checked;

    private class_4286(int x, int y, class_2561 message, class_327 font, boolean checked) {
        super(x, y, font.method_27525(message) + 24, 17, message);
        this.font = font;
        this.checked = checked;
    }

    public static class_8929 method_54787(class_2561 message, class_327 font) {
        return new class_8929(message, font);
    }

    public boolean method_20372() {
        return checked;
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        checked = !checked;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws a text marker in this stub, unlike Minecraft, which draws a checkbox texture.
        context.method_51439(font, class_2561.method_43470((checked ? "[x] " : "[ ] ") + method_25369().getString()), method_46426(), method_46427() + 4, 0xFFE0E0E0, false);
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }

    /** Stand-in for CheckboxWidget.Builder (class_8929). */
    public static final class class_8929 {
        private final class_2561 message;
        private final class_327 font;
        private int x;
        private int y;
        private boolean checked;

        private class_8929(class_2561 message, class_327 font) {
            this.message = message;
            this.font = font;
        }

        public class_8929 method_54789(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public class_8929 method_54794(boolean checked) {
            this.checked = checked;
            return this;
        }

        public class_4286 method_54788() {
            return new class_4286(x, y, message, font, checked);
        }
    }
}
