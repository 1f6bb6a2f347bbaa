// Stand-in for NeoForge's NeoForgeRegistries: its registries, and their keys for deferred registers.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = new Registry<>();

    public static final class Keys {
        /**
         * NeoForge's keys are ResourceKeys.
         */
        public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = NeoForgeRegistries.ATTACHMENT_TYPES;
    }
}
