/*
 * Declares three data attachments through one DeferredRegister: a per-side integer frequency map,
 * a boolean auto-insert flag and a per-side boolean math-split map. The constructor of the main
 * mod class registers that DeferredRegister on the mod bus. Only after that can the Supplier
 * fields hand out attachment types.
 */
package com.cysaza.enderio_conduit_opt.attachment;

import com.mojang.serialization.Codec;
import com.cysaza.enderio_conduit_opt.EnderConduitOptMod;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ConduitAttachments {
    /**
     * Namespaced with MODID, so the ids become enderio_conduit_opt:conduit_frequency,
     * enderio_conduit_opt:auto_insert_mode and enderio_conduit_opt:conduit_math_split.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, EnderConduitOptMod.MODID);

    // Frequency map per side
    public static final Codec<Map<Direction, Integer>> FREQ_CODEC = Codec.unboundedMap(Direction.CODEC, Codec.INT)
            .xmap(map -> {
                // Decoding yields a generic map, so it is copied into an EnumMap to match the type
                // of the default value. Encoding passes the map through unchanged.
                EnumMap<Direction, Integer> em = new EnumMap<>(Direction.class);
                em.putAll(map);
                return em;
            }, map -> map);

    /**
     * The default is an empty EnumMap, so a side with no entry has no stored frequency. No sync
     * codec is set, so unlike AUTO_INSERT_MODE this map is only saved, not sent to clients.
     */
    public static final Supplier<AttachmentType<Map<Direction, Integer>>> CONDUIT_FREQ =
            ATTACHMENT_TYPES.register("conduit_frequency", () -> AttachmentType.builder(() -> new EnumMap<>(Direction.class))
                    .serialize(FREQ_CODEC)
                    .build());

    // Auto insert mode, synced to clients
    public static final Supplier<AttachmentType<Boolean>> AUTO_INSERT_MODE =
            ATTACHMENT_TYPES.register("auto_insert_mode", () -> AttachmentType.builder(() -> true)
                    .serialize(Codec.BOOL)
                    .sync(ByteBufCodecs.BOOL)
                    .build());

    // Math split mode per side
    public static final Codec<Map<Direction, Boolean>> MATH_SPLIT_CODEC = Codec.unboundedMap(Direction.CODEC, Codec.BOOL)
            .xmap(map -> {
                // Same EnumMap conversion as FREQ_CODEC, applied to boolean values.
                EnumMap<Direction, Boolean> em = new EnumMap<>(Direction.class);
                em.putAll(map);
                return em;
            }, map -> map);

    /**
     * Defaults to an empty per-side map and, like CONDUIT_FREQ, is serialized but not synced.
     */
    public static final Supplier<AttachmentType<Map<Direction, Boolean>>> CONDUIT_MATH_SPLIT =
            ATTACHMENT_TYPES.register("conduit_math_split", () -> AttachmentType.builder(() -> new EnumMap<>(Direction.class))
                    .serialize(MATH_SPLIT_CODEC)
                    .build());

}
