package com.velvazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's answers to request_caps, transfer_request, transfer_preview_request and sort_request. */
class ServerRequestsTest {
    @TempDir
    Path dir;

    static String transfer(String pos, String item, int amount, boolean enchantedFirst) {
        // For example, transfer("2,64,0", "diamond_sword", 2, true) gives "send
        // container_indexer:transfer_request pos:2,64,0 id:minecraft:diamond_sword int:2
        // bool:true".
        return "send container_indexer:transfer_request pos:" + pos + " id:minecraft:" + item + " int:" + amount + " bool:" + enchantedFirst;
    }

    static String preview(String pos, String item) {
        return "send container_indexer:transfer_preview_request pos:" + pos + " id:minecraft:" + item;
    }

    static String sort(String pos) {
        return "send container_indexer:sort_request pos:" + pos;
    }

    /** The s2c lines of the output. */
    static List<String> answers(String out) {
        List<String> lines = new ArrayList<>();
        // Index 6 is just past "[s2c] ", so the cut falls at the space after the payload id:
        // "[s2c] container_indexer:caps CapsPayload[maxRange=4]" gives "CapsPayload[maxRange=4]".
        // A line with no such space is kept whole.
        for (String line : out.split("\n")) if (line.startsWith("[s2c]")) lines.add(line.substring(line.indexOf(' ', 6) + 1));
        return lines;
    }

    /** The slots a contents command lists. */
    static List<String> slots(String out) {
        List<String> lines = new ArrayList<>();
        // Only lines indented by two spaces count, so a container with nothing in it gives an
        // empty list.
        for (String line : out.split("\n")) if (line.startsWith("  slot ")) lines.add(line.trim());
        return lines;
    }

    @Test
    void capsHoldTheReachRoundedDownAndAtLeastOne() {
        Game game = new Game(dir);
        String caps = "send container_indexer:request_caps";
        // The default reach of 4.5 floors to 4.
        assertEquals(List.of("CapsPayload[maxRange=4]"), answers(game.run(caps, "tick")));
        // A reach of 0.5 floors to 0 and is raised to 1.
        assertEquals(List.of("CapsPayload[maxRange=1]"), answers(game.run("reach 0.5", caps, "tick")));
    }

    @Test
    void aTransferMovesTheItemsEnchantedFirstWhenAskedAndAnswersTheCount() {
        Game game = new Game(dir);
        // The three swords land in slots 0 to 2 in this order: plain, damaged with Sharpness III,
        // then Unbreaking I.
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond_sword 1", "give 2 64 0 diamond_sword 1 damage 30 ench sharpness 3",
                "give 2 64 0 diamond_sword 1 ench unbreaking 1");

        // Asking for two with enchanted first takes slots 1 and 2 and leaves the plain sword; the
        // player gets them in the chest's slot order.
        String out = game.run(transfer("2,64,0", "diamond_sword", 2, true), "tick");

        assertEquals(List.of("TransferResponsePayload[pos=(2, 64, 0), itemId=minecraft:diamond_sword, transferred=2, error=null]"), answers(out));
        assertEquals(List.of("slot 0: 1 x Diamond Sword [damage 30/1561] [Sharpness III]", "slot 1: 1 x Diamond Sword [damage 0/1561] [Unbreaking I]"),
                slots(game.run("contents player")));
        assertEquals(List.of("slot 0: 1 x Diamond Sword [damage 0/1561]"), slots(game.run("contents 2 64 0")));

        // The Mending sword fills the emptied slot 1. With enchanted first set to false, the one
        // sword taken is the plain one in slot 0, so Mending stays.
        game.run("give 2 64 0 diamond_sword 1 ench mending 1", transfer("2,64,0", "diamond_sword", 1, false), "tick");
        assertEquals(List.of("slot 1: 1 x Diamond Sword [damage 0/1561] [Mending]"), slots(game.run("contents 2 64 0")));
    }

    @Test
    void whatDoesNotFitIsDroppedAndCountedAsMoved() {
        Game game = new Game(dir);
        // 35 stacks of stone and 60 diamonds leave the player room for only 4 more diamonds; the
        // barrel holds 70 as a stack of 64 and one of 6.
        for (int i = 0; i < 35; i++) game.run("give player stone 64");
        game.run("give player diamond 60", "setblock 1 64 0 barrel", "give 1 64 0 diamond 70");

        // Asking for 100 moves all 70: 4 top up the player's stack to 64, the other 60 of the big
        // stack and all 6 of the small one are dropped, and the answer counts the drops as moved.
        String out = game.run(transfer("1,64,0", "diamond", 100, false), "tick");

        assertTrue(out.contains("[drop] 60 x Diamond") && out.contains("[drop] 6 x Diamond"), out);
        assertEquals(List.of("TransferResponsePayload[pos=(1, 64, 0), itemId=minecraft:diamond, transferred=70, error=null]"), answers(out));
        assertTrue(slots(game.run("contents player")).contains("slot 35: 64 x Diamond"));
        assertEquals(List.of(), slots(game.run("contents 1 64 0")));
    }

    @Test
    void aTransferThatCannotHappenIsAnsweredWithItsErrorAndMovesNothing() {
        Game game = new Game(dir);
        // Only the chest at (2, 64, 0) is usable: (0, 64, 2) holds stone, which is no container,
        // and the chest at (4, 64, 1) is beyond reach.
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond 5", "setblock 4 64 1 chest", "give 4 64 1 diamond 5", "setblock 0 64 2 stone");

        // One request per failure: amount 0, a non-container, a far chest, an item that is not
        // there, and a far spot with nothing built.
        String out = game.run(transfer("2,64,0", "diamond", 0, false), transfer("0,64,2", "diamond", 1, false),
                transfer("4,64,1", "diamond", 1, false), transfer("2,64,0", "iron_ingot", 1, false), transfer("400,64,400", "diamond", 1, false), "tick");

        // Answers come in sending order. (400, 64, 400) has nothing there yet is answered Too far
        // away, so distance is judged before the container is looked up.
        assertEquals(List.of("TransferResponsePayload[pos=(2, 64, 0), itemId=minecraft:diamond, transferred=0, error=Invalid amount.]",
                "TransferResponsePayload[pos=(0, 64, 2), itemId=minecraft:diamond, transferred=0, error=That container no longer exists.]",
                "TransferResponsePayload[pos=(4, 64, 1), itemId=minecraft:diamond, transferred=0, error=Too far away.]",
                "TransferResponsePayload[pos=(2, 64, 0), itemId=minecraft:iron_ingot, transferred=0, error=No matching items.]",
                "TransferResponsePayload[pos=(400, 64, 400), itemId=minecraft:diamond, transferred=0, error=Too far away.]"), answers(out));
        assertEquals(List.of(), slots(game.run("contents player")));
        assertEquals(List.of("slot 0: 5 x Diamond", "slot 0: 5 x Diamond"), slots(game.run("contents 2 64 0", "contents 4 64 1")));
    }

    @Test
    void aPreviewIsOneItemOfThatKindEnchantedFirstWithItsDamageAndEnchantments() {
        Game game = new Game(dir);
        // Two kinds offer a choice: a plain sword damaged 7 against a Sharpness one damaged 30,
        // and a plain book against one with stored Mending. The diamonds are a single stack of 10.
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond 10", "give 2 64 0 diamond_sword 1 damage 7",
                "give 2 64 0 diamond_sword 1 damage 30 ench sharpness 3", "give 2 64 0 enchanted_book 1",
                "give 2 64 0 enchanted_book 1 stored mending 1");

        String out = game.run(preview("2,64,0", "diamond_sword"), preview("2,64,0", "enchanted_book"), preview("2,64,0", "diamond"), "tick");

        // The preview picks the enchanted sword and book over the ones given first, and its stack
        // is one item even when taken from a stack of 10.
        assertEquals(List.of(
                "TransferPreviewResponsePayload[pos=(2, 64, 0), itemId=minecraft:diamond_sword, exampleStack=1 x Diamond Sword [damage 30/1561] [Sharpness III]]",
                "TransferPreviewResponsePayload[pos=(2, 64, 0), itemId=minecraft:enchanted_book, exampleStack=1 x Enchanted Book [Mending]]",
                "TransferPreviewResponsePayload[pos=(2, 64, 0), itemId=minecraft:diamond, exampleStack=1 x Diamond]"), answers(out));
        assertTrue(slots(game.run("contents 2 64 0")).contains("slot 0: 10 x Diamond"), "the preview leaves the container as it was");
    }

    @Test
    void aTransferTakesFromTheEnderInventoryAndAMinecartAtThatPosition() {
        Game game = new Game(dir);
        // A transfer at the ender chest's position works on the player's ender inventory, which
        // give ender fills.
        game.run("setblock 2 64 0 ender_chest", "give ender diamond 5");
        // The greedy match keeps only the digits after the last "entity " in the summon output,
        // which are the cart's id for the give and contents lines.
        String cart = game.run("summon chest_minecart 0 64 -3").replaceAll("(?s).*entity (\\d+).*", "$1");
        game.run("give entity " + cart + " iron_ingot 4");

        // (0, 64, -3) has no block, so the request finds the cart standing there.
        String out = game.run(transfer("2,64,0", "diamond", 2, false), transfer("0,64,-3", "iron_ingot", 3, false), "tick");

        assertEquals(List.of("TransferResponsePayload[pos=(2, 64, 0), itemId=minecraft:diamond, transferred=2, error=null]",
                "TransferResponsePayload[pos=(0, 64, -3), itemId=minecraft:iron_ingot, transferred=3, error=null]"), answers(out));
        // Taking 2 of 5 leaves 3 diamonds, and taking 3 of 4 leaves 1 ingot.
        assertEquals(List.of("slot 0: 3 x Diamond", "slot 0: 1 x Iron Ingot"), slots(game.run("contents ender", "contents entity " + cart)));
    }

    @Test
    void aPreviewReadsTheEnderInventoryAndAMinecartAtThatPosition() {
        Game game = new Game(dir);
        game.run("setblock 2 64 0 ender_chest", "give ender iron_axe 1 ench efficiency 2");
        String cart = game.run("summon chest_minecart 0 64 -3").replaceAll("(?s).*entity (\\d+).*", "$1");
        game.run("give entity " + cart + " diamond 4");

        String out = game.run(preview("2,64,0", "iron_axe"), preview("0,64,-3", "diamond"), "tick");

        assertEquals(List.of(
                "TransferPreviewResponsePayload[pos=(2, 64, 0), itemId=minecraft:iron_axe, exampleStack=1 x Iron Axe [damage 0/250] [Efficiency II]]",
                "TransferPreviewResponsePayload[pos=(0, 64, -3), itemId=minecraft:diamond, exampleStack=1 x Diamond]"), answers(out));
    }

    @Test
    void aPreviewIsEmptyWhenNothingIsThereOrItIsOutOfRange() {
        Game game = new Game(dir);
        game.run("setblock 2 64 0 chest", "give 2 64 0 diamond 5", "setblock 4 64 1 chest", "give 4 64 1 diamond 5");

        // No container, no matching item and out of reach all give an empty example stack; unlike
        // a transfer answer, the preview record has no error field.
        String out = game.run(preview("0,64,2", "diamond"), preview("2,64,0", "iron_ingot"), preview("4,64,1", "diamond"), "tick");

        assertEquals(List.of("TransferPreviewResponsePayload[pos=(0, 64, 2), itemId=minecraft:diamond, exampleStack=empty]",
                "TransferPreviewResponsePayload[pos=(2, 64, 0), itemId=minecraft:iron_ingot, exampleStack=empty]",
                "TransferPreviewResponsePayload[pos=(4, 64, 1), itemId=minecraft:diamond, exampleStack=empty]"), answers(out));
    }

    /** Puts a stack straight into a container's slot, as no command leaves a stack split across slots. */
    static void put(Game game, int x, int y, int z, int slot, String item, int count) throws ReflectiveOperationException {
        Object server = game.get("server");
        Object world = server.getClass().getField("world").get(server);
        Object container = Game.call(world, "method_8321", game.create("net.minecraft.class_2338", x, y, z));
        Object items = game.type("net.minecraft.class_7923").getField("field_41178").get(null);
        Object id = game.callStatic("net.minecraft.class_2960", "parse", item);
        // The stack is built from the registry entry for the parsed id and the count, then written
        // straight into the given slot by method_5447.
        Game.call(container, "method_5447", slot, game.create("net.minecraft.class_1799", Game.call(items, "get", id), count));
    }

    @Test
    void aSortMergesOrdersByCategoryThenIdAndSplitsByStackSize() throws Exception {
        Game game = new Game(dir);
        game.run("setblock 2 64 0 chest");
        // give fills slots 0 to 14 in list order; the four puts then add second stacks of diamond,
        // stone, ender pearl and bread at slots 20, 21, 22 and 26.
        for (String given : List.of("diamond 30", "iron_ingot 5", "bread 3", "diamond_sword 1 ench sharpness 2", "iron_helmet 1", "stone 20",
                "iron_axe 1 damage 10", "apple 2", "bow 1", "diamond_sword 1", "chest 1", "ender_pearl 10", "diamond_pickaxe 1", "iron_axe 1", "arrow 7")) {
            game.run("give 2 64 0 " + given);
        }
        put(game, 2, 64, 0, 20, "diamond", 50);
        put(game, 2, 64, 0, 21, "stone", 50);
        put(game, 2, 64, 0, 22, "ender_pearl", 10);
        put(game, 2, 64, 0, 26, "bread", 2);

        String out = game.run(sort("2,64,0"), "tick");

        assertEquals(List.of("SortResponsePayload[pos=(2, 64, 0), ok=true, error=null]"), answers(out));
        // Totals are merged and split by stack size: diamonds 30 + 50 = 80 as 64 and 16, stone 20
        // + 50 = 70 as 64 and 6, pearls 10 + 10 = 20 as 16 and 4, and bread 3 + 2 = 5 in one
        // stack. Swords and axes stay single, so 19 stacks become 18 in slots 0 to 17 with no
        // gaps.
        assertEquals(List.of("slot 0: 1 x Chest", "slot 1: 64 x Stone", "slot 2: 6 x Stone",
                "slot 3: 1 x Diamond Pickaxe [damage 0/1561]", "slot 4: 1 x Iron Axe [damage 10/250]", "slot 5: 1 x Iron Axe [damage 0/250]",
                "slot 6: 1 x Bow [damage 0/384]", "slot 7: 1 x Diamond Sword [damage 0/1561] [Sharpness II]", "slot 8: 1 x Diamond Sword [damage 0/1561]",
                "slot 9: 1 x Iron Helmet [damage 0/165]", "slot 10: 2 x Apple", "slot 11: 5 x Bread", "slot 12: 7 x Arrow",
                "slot 13: 64 x Diamond", "slot 14: 16 x Diamond", "slot 15: 16 x Ender Pearl", "slot 16: 4 x Ender Pearl", "slot 17: 5 x Iron Ingot"),
                slots(game.run("contents 2 64 0")));
    }

    @Test
    void aSortOfAMissingOrFarContainerIsAnsweredWithItsErrorAndChangesNothing() throws Exception {
        Game game = new Game(dir);
        game.run("setblock 4 64 1 chest", "give 4 64 1 stone 5");
        put(game, 4, 64, 1, 3, "diamond", 5);

        // (0, 64, 2) has nothing, the chest at (4, 64, 1) is out of reach, and (400, 64, 400) is
        // far and empty.
        String out = game.run(sort("0,64,2"), sort("4,64,1"), sort("400,64,400"), "tick");

        assertEquals(List.of("SortResponsePayload[pos=(0, 64, 2), ok=false, error=That container no longer exists.]",
                "SortResponsePayload[pos=(4, 64, 1), ok=false, error=Too far away.]",
                "SortResponsePayload[pos=(400, 64, 400), ok=false, error=Too far away.]"), answers(out));
        // The diamonds still in slot 3 show that nothing was moved at all.
        assertEquals(List.of("slot 0: 5 x Stone", "slot 3: 5 x Diamond"), slots(game.run("contents 4 64 1")));
    }
}
