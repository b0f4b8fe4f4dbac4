package net.minecraft;

import java.util.Arrays;

/** Part of the stand-in game: an inventory backed by an array, as containers, carts and players hold them. */
public class StandInInventory implements class_1263 {
    private final class_1799[] stacks;

    public StandInInventory(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return stacks.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return stacks[slot];
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    /** Merges the stack into matching stacks first, then into empty slots; what does not fit stays in it. */
    public void insert(class_1799 stack) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < stacks.length && !stack.method_7960(); i++) {
                class_1799 in = stacks[i];
                if (pass == 0 && !in.method_7960() && class_1799.method_31577(in, stack)) {
                    int put = Math.min(stack.method_7947(), in.method_7914() - in.method_7947());
                    if (put <= 0) continue;
                    in.method_7939(in.method_7947() + put);
                    stack.method_7934(put);
                } else if (pass == 1 && in.method_7960()) {
                    int put = Math.min(stack.method_7947(), stack.method_7914());
                    class_1799 part = stack.method_7972();
                    part.method_7939(put);
                    stacks[i] = part;
                    stack.method_7934(put);
                }
            }
        }
    }
}
