package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for Minecraft's DrawContext (class_332): records the text and items drawn, where they land and
 * inside the scissor, so a screen can be printed as text. Fills draw nothing.
 */
public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(int x, int y, String text) {
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        record(x, y, text.getString());
        return x + font.method_27525(text);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        record(centerX - font.method_27525(text) / 2, y, text.getString());
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) record(x, y, "[item " + stack.method_7964().getString() + "]");
    }

    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        // Only the count is recorded, whereas the game's overlay also draws the durability bar and
        // cooldown.
        if (stack.method_7947() > 1) record(x + 17 - font.method_1727(String.valueOf(stack.method_7947())), y + 9, String.valueOf(stack.method_7947()));
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        // The rectangle is pushed as given, whereas the game first intersects it with the
        // enclosing scissor.
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void method_44380() {
        scissors.pop();
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public boolean scissorContains(int x, int y) {
        int[] s = scissors.peek();
        return s == null || (x >= s[0] && x < s[2] && y >= s[1] && y < s[3]);
    }

    private void record(int x, int y, String text) {
        if (text.isEmpty()) return;
        Vector2f at = matrices.transformPosition(new Vector2f(x, y));
        if (scissorContains(Math.round(at.x), Math.round(at.y))) drawn.add(new Drawn(Math.round(at.x), Math.round(at.y), text));
    }

    /** What was drawn, top to bottom and left to right. */
    public List<Drawn> drawn() {
        List<Drawn> sorted = new ArrayList<>(drawn);
        sorted.sort(Comparator.comparingInt(Drawn::y).thenComparingInt(Drawn::x));
        return sorted;
    }
}
