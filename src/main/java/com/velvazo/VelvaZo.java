/*
 * Lets a player search, preview, pull items from and sort containers within their reach. Client
 * requests arrive as payloads from ContainerSearchPayloads, are handed to the server thread, and
 * get a reply payload. A scan loads the nearby chunks under a ticket, builds a list of container
 * references sorted by distance, and stores it as a ScanSession keyed by the player's UUID. The
 * end-of-tick handler then reads a few containers per tick and sends the growing result list until
 * the session is done or the player leaves. After each session ends, its chunk ticket is released.
 */
package com.velvazo;

import com.velvazo.net.ContainerSearchPayloads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1263;
import net.minecraft.class_1693;
import net.minecraft.class_1747;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2586;
import net.minecraft.class_2611;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3489;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VelvaZo implements ModInitializer {
	public static final String MOD_ID = "container_indexer";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/**
	 * The one active scan per player, keyed by UUID. It is read and written only inside tasks run
	 * on the server thread, so it needs no locking.
	 */
	private static final Map<UUID, ScanSession> scanSessions = new HashMap<>();
	/**
	 * The newest scanId each player asked for. A scan whose chunks finish loading after a newer
	 * request has arrived compares its id against this and drops itself.
	 */
	private static final Map<UUID, Long> latestScanIds = new HashMap<>();
	/**
	 * Block entity type ids, compared as strings, that handleAutoSort accepts.
	 */
	private static final Set<String> SORTABLE_TYPES = Set.of("minecraft:chest", "minecraft:trapped_chest", "minecraft:barrel",
		"minecraft:shulker_box", "minecraft:hopper", "minecraft:dispenser", "minecraft:dropper");

	@Override
	public void onInitialize() {
		ContainerSearchPayloads.registerPayloads();

		// The capabilities reply carries only the reach limit the server will enforce, so the
		// client can cap its range setting.
		ServerPlayNetworking.registerGlobalReceiver(ContainerSearchPayloads.REQUEST_CAPS, (payload, context) -> {
			context.server().execute(() -> {
				sendCaps(context.player());
			});
		});

		// Payload fields are copied and clamped on the receiving thread. Only the capturing lambda
		// touches shared maps, and it does so on the server thread.
		ServerPlayNetworking.registerGlobalReceiver(ContainerSearchPayloads.SCAN_REQUEST, (payload, context) -> {
			Set<class_2960> includedTypes = new HashSet<>(payload.includedTypes());
			// The limit is never below 1, so the containerLimit > 0 test in startScan always
			// holds.
			int limit = clamp(payload.containerLimit(), 1, 200);
			int delayMs = clamp(payload.delayMs(), 0, 10000);
			String query = payload.query() == null ? "" : payload.query();
			long scanId = payload.scanId();

			context.server().execute(() -> {
				// The id is recorded before startScan so that the async chunk-load callback of any
				// older request sees it and backs out.
				latestScanIds.put(context.player().method_5667(), scanId);
				startScan(context.player(), scanId, query, payload.range(), limit, delayMs, includedTypes);
			});
		});

		ServerPlayNetworking.registerGlobalReceiver(ContainerSearchPayloads.TRANSFER_REQUEST, (payload, context) -> {
			context.server().execute(() -> {
				handleTransfer(context.player(), payload.pos(), payload.itemId(), payload.amount(), payload.preferEnchanted());
			});
		});

		ServerPlayNetworking.registerGlobalReceiver(ContainerSearchPayloads.TRANSFER_PREVIEW_REQUEST, (payload, context) -> {
			context.server().execute(() -> {
				handleTransferPreview(context.player(), payload.pos(), payload.itemId());
			});
		});

		ServerPlayNetworking.registerGlobalReceiver(ContainerSearchPayloads.SORT_REQUEST, (payload, context) -> {
			context.server().execute(() -> {
				handleAutoSort(context.player(), payload.pos());
			});
		});

		// All scan sessions advance from this single end-of-tick hook.
		ServerTickEvents.END_SERVER_TICK.register(VelvaZo::tickScanSessions);
	}

	/**
	 * Reach is read from the player attribute. If that lookup throws, the default 5.0 is used.
	 */
	private static int getServerMaxRange(class_3222 player) {
		double reach = 5.0;
		try {
			reach = player.method_45325(class_5134.field_47758);
		} catch (Throwable ignored) {
			// keep the default reach
		}
		// Floors and keeps at least 1. For example, 4.5 becomes 4, and 0.3 becomes 1.
		int max = (int) Math.floor(reach);
		return Math.max(1, max);
	}

	private static void sendCaps(class_3222 player) {
		ServerPlayNetworking.send(player,
			new ContainerSearchPayloads.CapsPayload(getServerMaxRange(player))
		);
	}

	/**
	 * Scans are asynchronous. This only loads chunks and builds the reference list. The containers
	 * themselves are read later, tick by tick, by ScanSession.
	 */
	private static void startScan(
		class_3222 player,
		long scanId,
		String query,
		int requestedRange,
		int containerLimit,
		int delayMs,
		Set<class_2960> includedTypes
	) {
		int maxRange = getServerMaxRange(player);
		// The requested range is clamped to between 1 and the reach limit. A request for 50 with
		// reach 5 becomes 5.
		int range = Math.min(Math.max(1, requestedRange), maxRange);
		// Converts to ticks at 50 ms per tick, rounding up. For example, 120 ms gives ceil(2.4) =
		// 3 ticks. Zero means no delay, which switches ScanSession to batch mode.
		int delayTicks = delayMs <= 0 ? 0 : (int) Math.ceil(delayMs / 50.0);
		class_3218 level = player.method_51469();
		MinecraftServer server = level.method_8503();
		class_2338 playerPos = player.method_24515();
		// Chunks needed on each side, rounding up. Range 5 gives 20/16 = 1, and range 17 gives
		// 32/16 = 2.
		int chunkRadius = (range + 15) / 16;
		var chunkSource = level.method_14178();

		// Release previous session's ticket
		ScanSession prev = scanSessions.remove(player.method_5667());
		if (prev != null) {
			prev.releaseTicket();
		}

		class_1923 ticketCenter = new class_1923(playerPos);
		// The ticket covers one more chunk than the scan reads. The same type, center and radius
		// are kept so that releaseTicket removes exactly this ticket.
		int ticketRadius = chunkRadius + 1;
		class_3230 ticketType = class_3230.field_55599;
		// Add ticket so chunks stay loaded during the scan
		chunkSource.method_66009(ticketType, ticketCenter, ticketRadius);

		// The callback runs through server::execute, so it reads the level and touches
		// scanSessions on the server thread.
		chunkSource.method_72267(ticketType, ticketCenter, ticketRadius)
			.thenRunAsync(() -> {
				// Verify player still online
				class_3222 p = server.method_3760().method_14602(player.method_5667());
				// No session owns the ticket yet at this point, so each early return must release
				// it here or the chunks would stay ticketed.
				if (p == null) {
					level.method_14178().method_66010(ticketType, ticketCenter, ticketRadius);
					return;
				}

				// Check if scan was superseded
				Long latest = latestScanIds.get(player.method_5667());
				if (latest == null || latest != scanId) {
					level.method_14178().method_66010(ticketType, ticketCenter, ticketRadius);
					return;
				}

				// Build list of container references to scan
				Set<class_2960> foundTypes = new HashSet<>();
				List<ContainerRef> refs = new ArrayList<>();
				buildContainerRefs(level, chunkSource, playerPos, range, chunkRadius, includedTypes, foundTypes, refs);
				// Nearest first, so the cut to containerLimit below keeps the closest containers,
				// and they are also the first to be read.
				refs.sort(Comparator.comparingDouble(r -> r.dist2));
				List<class_2960> foundTypesList = new ArrayList<>(foundTypes);

				if (containerLimit > 0 && refs.size() > containerLimit) {
					refs = new ArrayList<>(refs.subList(0, containerLimit));
				}

				ScanSession session = new ScanSession(
					level,
					ticketType,
					ticketCenter,
					ticketRadius,
					player.method_5667(),
					scanId,
					range,
					delayTicks,
					query,
					foundTypesList,
					refs,
					new ArrayList<>()
				);
				// The session is stored only once chunks are ready. Until then, tickScanSessions
				// has nothing to advance for this player.
				scanSessions.put(player.method_5667(), session);
				sendScanProgress(p, session, false);
			}, server::execute);
	}

	/**
	 * Fills refs with containers inside the range sphere and foundTypes with every container type
	 * seen. foundTypes is filled even for types the filter then skips. An empty includedTypes
	 * means no filter.
	 */
	private static void buildContainerRefs(class_3218 level, class_3215 chunkSource, class_2338 playerPos, int range, int chunkRadius, Set<class_2960> includedTypes, Set<class_2960> foundTypes, List<ContainerRef> refs) {
		class_2338 bestEnderPos = null;
		double bestEnderDist2 = Double.MAX_VALUE;

		for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
			for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
				// Shifting block x and z right by 4 gives chunk coordinates. Each loop visits a
				// square of chunks around the player's chunk.
				int chunkX = (playerPos.method_10263() >> 4) + dx;
				int chunkZ = (playerPos.method_10260() >> 4) + dz;
				class_2818 chunk = chunkSource.method_21730(chunkX, chunkZ);
				// Chunks that method_21730 returns null for are skipped rather than waited on.
				if (chunk == null) continue;

				for (class_2338 bePos : chunk.method_12021()) {
					class_2586 blockEntity = level.method_8321(bePos);
					boolean isEnder = blockEntity instanceof class_2611;
					// Only class_1263 block entities and class_2611 (ender chest) block entities
					// are considered.
					if (!(blockEntity instanceof class_1263) && !isEnder) continue;

					class_2960 beTypeId = class_7923.field_41181.method_10221(blockEntity.method_11017());
					if (beTypeId != null) {
						foundTypes.add(beTypeId);
						// With a filter set, a type outside it is recorded in foundTypes and then
						// skipped. A type with no registry id is skipped whenever a filter exists,
						// and kept with a null typeId when none does.
						if (!includedTypes.isEmpty() && !includedTypes.contains(beTypeId)) continue;
					} else if (!includedTypes.isEmpty()) {
						continue;
					}

					class_2338 pos = blockEntity.method_11016();
					int ddx = pos.method_10263() - playerPos.method_10263();
					int ddy = pos.method_10264() - playerPos.method_10264();
					int ddz = pos.method_10260() - playerPos.method_10260();
					double dist2 = (double) ddx * ddx + (double) ddy * ddy + (double) ddz * ddz;
					// Squared distance against squared range. With range 5, a block at offset
					// (3,0,4) gives 25 and is kept, while (3,1,4) gives 26 and is dropped.
					if (dist2 > (double) range * range) continue;

					// All ender chests open the same per-player inventory (see scanOne), so only
					// the nearest one is kept. This avoids listing the same contents several
					// times.
					if (isEnder) {
						if (dist2 < bestEnderDist2) {
							bestEnderDist2 = dist2;
							bestEnderPos = pos;
						}
					} else {
						refs.add(new ContainerRef(pos, beTypeId, dist2, -1));
					}
				}
			}
		}

		if (bestEnderPos != null) {
			class_2960 enderId = class_2960.method_60655("minecraft", "ender_chest");
			// Unlike other types, ender_chest goes into foundTypes only when the filter allows it.
			if (includedTypes.isEmpty() || includedTypes.contains(enderId)) {
				foundTypes.add(enderId);
				refs.add(new ContainerRef(bestEnderPos, enderId, bestEnderDist2, -1));
			}
		}

		// The box spans range + 1 blocks around the player's block. Entities in its corners are
		// then removed by the same sphere test used for blocks.
		class_238 box = new class_238(playerPos).method_1014(range + 1);
		for (class_1693 minecart : level.method_18467(class_1693.class, box)) {
			class_2960 entityTypeId = class_7923.field_41177.method_10221(minecart.method_5864());
			if (entityTypeId != null) {
				foundTypes.add(entityTypeId);
				if (!includedTypes.isEmpty() && !includedTypes.contains(entityTypeId)) continue;
			} else if (!includedTypes.isEmpty()) {
				continue;
			}
			class_2338 pos = minecart.method_24515();
			int ddx = pos.method_10263() - playerPos.method_10263();
			int ddy = pos.method_10264() - playerPos.method_10264();
			int ddz = pos.method_10260() - playerPos.method_10260();
			double dist2 = (double) ddx * ddx + (double) ddy * ddy + (double) ddz * ddz;
			if (dist2 > (double) range * range) continue;
			// The entity id is stored so that scanOne looks the entity up again instead of
			// trusting the recorded position.
			refs.add(new ContainerRef(pos, entityTypeId, dist2, minecart.method_5628()));
		}
	}

	/**
	 * Runs at the end of every server tick. Each session either advances, or is removed with its
	 * ticket released.
	 */
	private static void tickScanSessions(MinecraftServer server) {
		if (scanSessions.isEmpty()) return;

		long tick = server.method_3780();
		Iterator<ScanSession> it = scanSessions.values().iterator();
		while (it.hasNext()) {
			ScanSession session = it.next();
			class_3222 player = server.method_3760().method_14602(session.playerId);
			// An offline player's session is dropped without a final progress message.
			if (player == null) {
				session.releaseTicket();
				it.remove();
				continue;
			}

			boolean progressed = session.tick(server, player, tick);
			if (progressed) {
				// The done flag is sent with the last progress message. The session is then
				// removed just below.
				sendScanProgress(player, session, session.isDone());
			}

			if (session.isDone()) {
				session.releaseTicket();
				it.remove();
			}
		}
	}

	/**
	 * Each message carries the full result list so far, copied, not only new entries. The client
	 * can therefore replace its view with each message.
	 */
	private static void sendScanProgress(class_3222 player, ScanSession session, boolean done) {
		ServerPlayNetworking.send(player,
			new ContainerSearchPayloads.ScanResponsePayload(
				session.scanId,
				session.range,
				done,
				session.scannedCount,
				session.totalCount(),
				session.foundTypes,
				new ArrayList<>(session.results)
			)
		);
	}

	private static int clamp(int v, int min, int max) {
		return Math.min(Math.max(min, v), max);
	}

	/**
	 * Takes up to requestedAmount matching items out of the container at pos and gives them to the
	 * player. A result payload always follows, carrying either the count moved or an error text.
	 */
	private static void handleTransfer(class_3222 player, class_2338 pos, class_2960 itemId, int requestedAmount, boolean preferEnchanted) {
		if (requestedAmount <= 0) {
			sendTransferResult(player, pos, itemId, 0, "Invalid amount.");
			return;
		}

		int maxRange = getServerMaxRange(player);
		double dist2 = pos.method_10262(player.method_24515());
		// method_10262 is compared against the square of the reach limit, the same squared test
		// the scan uses.
		if (dist2 > (double) maxRange * maxRange) {
			sendTransferResult(player, pos, itemId, 0, "Too far away.");
			return;
		}

		class_3218 level = player.method_51469();
		class_2586 blockEntity = level.method_8321(pos);
		// As for a preview: an ender chest holds the player's ender inventory, and a storage
		// minecart is the one nearest pos.
		class_1263 container = blockEntity instanceof class_2611 ? player.method_7274()
			: blockEntity instanceof class_1263 c ? c
			: level.method_18467(class_1693.class, new class_238(pos).method_1014(2.0)).stream()
				.min(Comparator.comparingDouble(m -> m.method_24515().method_10262(pos))).orElse(null);
		if (container == null) {
			sendTransferResult(player, pos, itemId, 0, "That container no longer exists.");
			return;
		}

		List<class_1799> extracted = new ArrayList<>();
		int remaining = requestedAmount;
		int extractedTotal = 0;

		// Enchanted stacks are taken first when asked. Suppose 10 are requested and the container
		// holds 4 enchanted and 20 plain. The first pass takes 4, leaving 6, and the second pass
		// takes 6 more from any matching stacks.
		if (preferEnchanted) {
			ExtractionResult r1 = extractFromContainer(container, itemId, remaining, true, extracted);
			remaining = r1.remaining();
			extractedTotal += r1.extracted();
		}

		ExtractionResult r2 = extractFromContainer(container, itemId, remaining, false, extracted);
		remaining = r2.remaining();
		extractedTotal += r2.extracted();

		// method_5431 is called once, after both passes, whether or not anything was taken.
		container.method_5431();

		// Nothing was taken, so only the error is sent.
		if (extractedTotal <= 0) {
			sendTransferResult(player, pos, itemId, 0, "No matching items.");
			return;
		}

		int movedTotal = 0;
		for (class_1799 stack : extracted) {
			class_1799 insert = stack.method_7972();
			player.method_31548().method_7394(insert);
			// The difference between the extracted count and what is left on the copy is what
			// method_7394 put into the inventory.
			int inserted = stack.method_7947() - insert.method_7947();
			movedTotal += inserted;
			// Anything that did not fit is passed to method_7328 and still counted. The reported
			// total therefore always equals what was taken out of the container.
			if (!insert.method_7960()) {
				player.method_7328(insert, false);
				movedTotal += insert.method_7947();
			}
		}

		sendTransferResult(player, pos, itemId, movedTotal, null);
	}

	/**
	 * Walks slots in order and shrinks matching stacks in place inside the container. It adds a
	 * copy sized to the amount taken to extracted for each one. It returns what is still owed and
	 * what was taken in this pass.
	 */
	private static ExtractionResult extractFromContainer(class_1263 container, class_2960 itemId, int remaining, boolean onlyEnchanted, List<class_1799> extracted) {
		int extractedTotal = 0;
		for (int slot = 0; slot < container.method_5439(); slot++) {
			if (remaining <= 0) break;
			class_1799 stack = container.method_5438(slot);
			if (stack.method_7960()) continue;

			class_2960 stackItemId = class_7923.field_41178.method_10221(stack.method_7909());
			if (stackItemId == null) continue;
			if (!stackItemId.equals(itemId)) continue;

			if (onlyEnchanted && !hasAnyEnchantments(stack)) continue;

			int take = Math.min(remaining, stack.method_7947());
			// The copy keeps the item and its components, but its count is set to take. The real
			// stack is then reduced by the same amount.
			class_1799 part = stack.method_7972();
			part.method_7939(take);
			extracted.add(part);

			stack.method_7934(take);
			remaining -= take;
			extractedTotal += take;
		}
		return new ExtractionResult(remaining, extractedTotal);
	}

	/**
	 * Replies with one sample of the item held at pos, preferring an enchanted one, so the client
	 * can show it. An empty stack means out of range, nothing found, or no match.
	 */
	private static void handleTransferPreview(class_3222 player, class_2338 pos, class_2960 itemId) {
		// Verify range first (prevents preview from bypassing reach restrictions or loading far chunks).
		int maxRange = getServerMaxRange(player);
		double dist2 = pos.method_10262(player.method_24515());
		if (dist2 > (double) maxRange * maxRange) {
			ServerPlayNetworking.send(player,
				new ContainerSearchPayloads.TransferPreviewResponsePayload(pos, itemId, class_1799.field_8037)
			);
			return;
		}

		class_3218 level = player.method_51469();
		class_2586 blockEntity = level.method_8321(pos);
		class_1263 container = null;
		class_2611 ender = null;
		// Ender chest block entities stand for the player's own ender inventory. The class_2611
		// entity is kept as well, so that its own open and close methods are used.
		if (blockEntity instanceof class_2611 ec) {
			ender = ec;
			container = player.method_7274();
		} else if (blockEntity instanceof class_1263 c) {
			container = c;
		} else {
			class_238 box = new class_238(pos).method_1014(2.0);
			class_1693 closest = null;
			double best = Double.MAX_VALUE;
			for (class_1693 m : level.method_18467(class_1693.class, box)) {
				double d2 = m.method_24515().method_10262(pos);
				if (d2 < best) {
					best = d2;
					closest = m;
				}
			}
			if (closest != null) {
				container = closest;
			}
		}

		if (container == null) {
			ServerPlayNetworking.send(player,
				new ContainerSearchPayloads.TransferPreviewResponsePayload(pos, itemId, class_1799.field_8037)
			);
			return;
		}

		class_1799 firstMatch = class_1799.field_8037;
		class_1799 firstEnchanted = class_1799.field_8037;

		// Open and close calls wrap the read, mirroring what scanOne does for each container.
		try {
			if (ender != null) {
				ender.method_11219(player);
			} else {
				container.method_5435(player);
			}
		} catch (Throwable ignored) {
			// open/close hooks are best-effort
		}

		try {
			for (int slot = 0; slot < container.method_5439(); slot++) {
				class_1799 stack = container.method_5438(slot);
				if (stack.method_7960()) continue;

				class_2960 stackItemId = class_7923.field_41178.method_10221(stack.method_7909());
				if (stackItemId == null) continue;
				if (!stackItemId.equals(itemId)) continue;

				// The first matching stack is remembered as a one-item copy. The loop keeps going
				// in case an enchanted one appears later.
				if (firstMatch.method_7960()) {
					firstMatch = stack.method_7972();
					firstMatch.method_7939(1);
				}

				// The first enchanted match ends the search.
				if (hasAnyEnchantments(stack)) {
					firstEnchanted = stack.method_7972();
					firstEnchanted.method_7939(1);
					break;
				}
			}
		} finally {
			try {
				if (ender != null) {
					ender.method_11220(player);
				} else {
					container.method_5432(player);
				}
			} catch (Throwable ignored) {
				// open/close hooks are best-effort
			}
		}

		// The enchanted sample wins over the plain one. If neither was found, firstMatch is still
		// the empty stack.
		class_1799 example = firstEnchanted.method_7960() ? firstMatch : firstEnchanted;
		example = sanitizePreviewStack(example);
		ServerPlayNetworking.send(player,
			new ContainerSearchPayloads.TransferPreviewResponsePayload(pos, itemId, example)
		);
	}

	/**
	 * Builds a fresh one-item stack of the same item. It copies only the damage value, when the
	 * item is damageable, and the two components hasAnyEnchantments checks. Everything else on the
	 * source stack is left off the preview.
	 */
	private static class_1799 sanitizePreviewStack(class_1799 stack) {
		if (stack == null || stack.method_7960()) return class_1799.field_8037;

		class_1799 out = new class_1799(stack.method_7909());
		out.method_7939(1);

		if (out.method_7963()) {
			out.method_7974(stack.method_7919());
		}

		class_9304 direct = stack.method_58694(class_9334.field_49633);
		if (direct != null && !direct.method_57543()) {
			out.method_57379(class_9334.field_49633, direct);
		}

		class_9304 stored = stack.method_58694(class_9334.field_49643);
		if (stored != null && !stored.method_57543()) {
			out.method_57379(class_9334.field_49643, stored);
		}

		return out;
	}

	/**
	 * True when either component, field_49633 or field_49643, is present and not empty.
	 */
	private static boolean hasAnyEnchantments(class_1799 stack) {
		class_9304 direct = stack.method_58694(class_9334.field_49633);
		if (direct != null && !direct.method_57543()) return true;
		class_9304 stored = stack.method_58694(class_9334.field_49643);
		return stored != null && !stored.method_57543();
	}

	private static void sendTransferResult(class_3222 player, class_2338 pos, class_2960 itemId, int transferred, String error) {
		ServerPlayNetworking.send(player,
			new ContainerSearchPayloads.TransferResponsePayload(pos, itemId, transferred, error)
		);
	}

	/**
	 * Sorts the block container at pos in place after the same reach check used by transfers.
	 * Storage minecarts are not looked up here, so they always get the "no longer exists" reply.
	 */
	private static void handleAutoSort(class_3222 player, class_2338 pos) {
		int maxRange = getServerMaxRange(player);
		double dist2 = pos.method_10262(player.method_24515());
		if (dist2 > (double) maxRange * maxRange) {
			ServerPlayNetworking.send(player,
				new ContainerSearchPayloads.SortResponsePayload(pos, false, "Too far away.")
			);
			return;
		}

		class_3218 level = player.method_51469();
		class_2586 blockEntity = level.method_8321(pos);

		if (!(blockEntity instanceof class_1263 container)) {
			ServerPlayNetworking.send(player,
				new ContainerSearchPayloads.SortResponsePayload(pos, false, "That container no longer exists.")
			);
			return;
		}

		// Sorting puts any stack into any slot, so containers whose slots have fixed roles
		// (furnaces, brewing stands, crafters, ...) are left alone.
		if (!SORTABLE_TYPES.contains(String.valueOf(class_7923.field_41181.method_10221(blockEntity.method_11017())))) {
			ServerPlayNetworking.send(player,
				new ContainerSearchPayloads.SortResponsePayload(pos, false, "That container can't be sorted.")
			);
			return;
		}

		autoSortContainer(container);

		ServerPlayNetworking.send(player,
			new ContainerSearchPayloads.SortResponsePayload(pos, true, null)
		);
	}

	/**
	 * The container is rebuilt from copies. All slots are overwritten, so no original stack object
	 * is reused.
	 */
	private static void autoSortContainer(class_1263 container) {
		// Collect a snapshot of non-empty stacks.
		List<class_1799> stacks = new ArrayList<>();
		for (int slot = 0; slot < container.method_5439(); slot++) {
			class_1799 stack = container.method_5438(slot);
			if (!stack.method_7960()) {
				stacks.add(stack.method_7972());
			}
		}

		// Merge stacks with the same item and components, ignoring counts.
		List<class_1799> merged = mergeStacks(stacks);

		// Ordering: category -> item id.
		merged.sort((a, b) -> {
			// Comparison is by category, then by item id text. List.sort is stable, so stacks of
			// the same item with different components keep the order mergeStacks produced.
			int ca = category(a);
			int cb = category(b);
			if (ca != cb) return Integer.compare(ca, cb);

			class_2960 ida = class_7923.field_41178.method_10221(a.method_7909());
			class_2960 idb = class_7923.field_41178.method_10221(b.method_7909());
			String sa = ida == null ? "" : ida.toString();
			String sb = idb == null ? "" : idb.toString();
			return sa.compareTo(sb);
		});

		// Re-expand into stacks respecting each item's max stack size.
		List<class_1799> normalized = new ArrayList<>();
		for (class_1799 stack : merged) {
			int remaining = stack.method_7947();
			// Using at least 1 keeps the loop finite if method_7914 reports 0.
			int max = Math.max(1, stack.method_7914());
			while (remaining > 0) {
				int take = Math.min(remaining, max);
				class_1799 part = stack.method_7972();
				part.method_7939(take);
				normalized.add(part);
				remaining -= take;
			}
		}

		// Fill container from slot 0 upward, clear remainder.
		int size = container.method_5439();
		// Slots beyond the regrouped stacks are cleared. Suppose stacks of 40, 40 and 10 with a
		// max of 64: they merge to 90 and split to 64 and 26, filling two slots where three were
		// used.
		for (int slot = 0; slot < size; slot++) {
			if (slot < normalized.size()) {
				container.method_5447(slot, normalized.get(slot));
			} else {
				container.method_5447(slot, class_1799.field_8037);
			}
		}

		container.method_5431();
	}

	/**
	 * Combines stacks for which method_31577 holds, summing counts, which may go past the max
	 * stack size. Repacking happens afterward. The scan is quadratic in the number of stacks, and
	 * the first copy of each group keeps its place in order.
	 */
	private static List<class_1799> mergeStacks(List<class_1799> stacks) {
		List<class_1799> merged = new ArrayList<>();
		for (class_1799 stack : stacks) {
			boolean mergedInto = false;
			for (class_1799 existing : merged) {
				if (class_1799.method_31577(existing, stack)) {
					existing.method_7939(existing.method_7947() + stack.method_7947());
					mergedInto = true;
					break;
				}
			}
			if (!mergedInto) {
				merged.add(stack.method_7972());
			}
		}
		return merged;
	}

	private static int category(class_1799 stack) {
		// Keep similar categories together; "other" last.
		class_1792 item = stack.method_7909();
		// Checks run in order and the first match wins. A stack that would fit several groups gets
		// the lowest number.
		if (item instanceof class_1747) return 0;
		if (stack.method_31573(class_3489.field_42614) || stack.method_31573(class_3489.field_42612) || stack.method_31573(class_3489.field_42615) || stack.method_31573(class_3489.field_42613)) return 1;
		if (stack.method_31573(class_3489.field_42611) || stack.method_31573(class_3489.field_48297) || stack.method_31573(class_3489.field_48296) || stack.method_31573(class_3489.field_48295) || stack.method_31573(class_3489.field_48294)
			|| item instanceof class_1753 || item instanceof class_1764 || item instanceof class_1819) return 2;
		if (stack.method_65797(class_9334.field_50075)) return 3;
		return 4;
	}

	/**
	 * Remaining is what is still owed to the request, and extracted is what this pass took.
	 */
	private record ExtractionResult(int remaining, int extracted) {}
	/**
	 * entityId is -1 for block containers, ender chests included. Any other value is an entity id
	 * for scanOne to look up.
	 */
	private record ContainerRef(class_2338 pos, class_2960 typeId, double dist2, int entityId) {}

	/**
	 * State of one player's running scan: the chunk ticket to release, the sorted references, and
	 * the results so far. It is only touched on the server thread.
	 */
	private static final class ScanSession {
		private final class_3218 level;
		private final class_3230 ticketType;
		private final class_1923 ticketCenter;
		private final int ticketRadius;
		private final UUID playerId;
		private final long scanId;
		private final int range;
		private final int delayTicks;
		private final List<class_2960> foundTypes;
		private final List<ContainerRef> refs;
		private final List<ContainerSearchPayloads.ContainerData> results;
		/**
		 * The index of the next reference to read, which also marks progress. scannedCount rises
		 * with it, missing containers included.
		 */
		private int index = 0;
		private int scannedCount = 0;
		/**
		 * Starts at 0, so the first read in delay mode happens on the first tick.
		 */
		private long nextAllowedTick = 0;

		private ScanSession(
			class_3218 level,
			class_3230 ticketType,
			class_1923 ticketCenter,
			int ticketRadius,
			UUID playerId,
			long scanId,
			int range,
			int delayTicks,
			String query,
			List<class_2960> foundTypes,
			List<ContainerRef> refs,
			List<ContainerSearchPayloads.ContainerData> results
		) {
			this.level = level;
			this.ticketType = ticketType;
			this.ticketCenter = ticketCenter;
			this.ticketRadius = ticketRadius;
			this.playerId = playerId;
			this.scanId = scanId;
			this.range = range;
			this.delayTicks = delayTicks;
			this.foundTypes = foundTypes;
			this.refs = refs;
			this.results = results;
		}

		/**
		 * Removes the ticket that startScan added, using the same type, center and radius.
		 */
		private void releaseTicket() {
			level.method_14178().method_66010(ticketType, ticketCenter, ticketRadius);
		}

		private boolean isDone() {
			return index >= refs.size();
		}

		private int totalCount() {
			return refs.size();
		}

		/**
		 * Returns whether any reference was consumed, which tells the caller to send progress.
		 */
		private boolean tick(MinecraftServer server, class_3222 player, long tick) {
			if (isDone()) return false;
			boolean progressed = false;

			// With no delay, up to 10 references are read per tick. A list of 25 takes three
			// ticks: 10, 10 and 5.
			if (delayTicks == 0) {
				// Without a delay, scan up to 10 containers per tick.
				int toScan = Math.min(10, refs.size() - index);
				for (int i = 0; i < toScan; i++) {
					if (scanOne(player)) {
						progressed = true;
					}
				}
				return progressed;
			}

			// In delay mode, one reference is read and then the next read waits delayTicks. With
			// delayTicks 3, a read at tick 100 means the next one is at tick 103.
			if (tick < nextAllowedTick) return false;
			if (scanOne(player)) {
				progressed = true;
			}
			nextAllowedTick = tick + delayTicks;
			return progressed;
		}

		/**
		 * Consumes the next reference and records per-item totals if the container holds anything.
		 * It returns true even when the container is gone, since the reference still counts as
		 * scanned.
		 */
		private boolean scanOne(class_3222 player) {
			if (isDone()) return false;
			ContainerRef ref = refs.get(index++);
			scannedCount++;

			class_3218 level = player.method_51469();
			class_1263 container = null;
			class_2611 ender = null;

			// Entity references are looked up again by id. The result is skipped if that entity is
			// no longer a class_1263.
			if (ref.entityId != -1) {
				var e = level.method_8469(ref.entityId);
				if (e instanceof class_1263 c) {
					container = c;
				} else {
					return true;
				}
			} else {
				class_2586 blockEntity = level.method_8321(ref.pos);
				if (blockEntity instanceof class_2611 ec) {
					ender = ec;
					container = player.method_7274();
				} else if (blockEntity instanceof class_1263 c) {
					container = c;
				} else {
					return true;
				}
			}

			// Failures in the open hook are swallowed. The close hook always runs in finally, even
			// if reading the slots throws.
			try {
				try {
					if (ender != null) {
						ender.method_11219(player);
					} else {
						container.method_5435(player);
					}
				} catch (Throwable ignored) {
					// open/close hooks are best-effort
				}

				Map<class_2960, Integer> itemCounts = new HashMap<>();
				for (int slot = 0; slot < container.method_5439(); slot++) {
					class_1799 stack = container.method_5438(slot);
					if (stack.method_7960()) continue;

					class_1792 item = stack.method_7909();
					class_2960 itemKey = class_7923.field_41178.method_10221(item);
					if (itemKey == null) continue;

					// Counts are summed per item id across slots. Two stacks of 64 and 10 of one
					// item give 74, and components are ignored.
					itemCounts.merge(itemKey, stack.method_7947(), Integer::sum);
				}

				// Empty containers add no entry, so results can be shorter than scannedCount.
				if (!itemCounts.isEmpty()) {
					results.add(new ContainerSearchPayloads.ContainerData(ref.pos, ref.typeId, itemCounts));
				}
			} finally {
				try {
					if (ender != null) {
						ender.method_11220(player);
					} else {
						container.method_5432(player);
					}
				} catch (Throwable ignored) {
					// open/close hooks are best-effort
				}
			}
			return true;
		}
	}
}
