/*
 * Rewrites the tooltip of item, fluid and chemical conduit items, recognising chemical conduits
 * only by a class name containing "ChemicalConduit". It removes every line whose component tree
 * holds Ender IO's graph tick rate key. It then appends the player's auto-insert state, read from
 * a player attachment, and a hint naming the toggle key, title-cased inside yellow brackets.
 */
package com.cysaza.enderio_conduit_opt.event;

import com.enderio.enderio.api.EnderIODataComponents;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.cysaza.enderio_conduit_opt.attachment.ConduitAttachments;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "enderio_conduit_opt", value = Dist.CLIENT)
public class ClientTooltipHandler {

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();

        // Only process conduit items
        if (!stack.has(EnderIODataComponents.CONDUIT)) return;

        var conduitHolder = stack.get(EnderIODataComponents.CONDUIT);
        if (conduitHolder == null) return;

        Conduit<?, ?> conduit = conduitHolder.value();
        
        boolean isItem = conduit instanceof ItemConduit;
        boolean isFluid = conduit instanceof FluidConduit;
        boolean isChemical = conduit.getClass().getName().contains("ChemicalConduit");

        if (!isItem && !isFluid && !isChemical) return;

        // Drop the original graph tick rate line
        event.getToolTip().removeIf(component -> hasTranslationKey(component, "tooltip.enderio.conduit.graph_tick_rate"));

        // Player check
        Player player = Minecraft.getInstance().player;
        // The tick rate line is removed even when there is no client player; only the two added
        // lines need one.
        if (player == null) return;

        // Read state from Attachment
        boolean autoInsert = player.getData(ConduitAttachments.AUTO_INSERT_MODE);

        Component statusText = Component.translatable(autoInsert ? "tooltip.enderio_conduit_opt.auto_insert_on" : "tooltip.enderio_conduit_opt.auto_insert_off");

        // Get keybind
        String rawKeyString = ClientKeybindHandler.TOGGLE_AUTO_INSERT.getTranslatedKeyMessage().getString();
        // Key names are normalised for display, e.g. "left shift" becomes "Left Shift".
        String formattedKeyString = formatKeyString(rawKeyString);

        // Make the generated prefix yellow
        Component keyComp = Component.literal("[" + formattedKeyString + "]").withStyle(ChatFormatting.YELLOW);

        // Pass the yellow key label as the hint translation's argument
        Component hintText = Component.translatable("tooltip.enderio_conduit_opt.auto_insert_hint", keyComp);

        // Both lines go at the end of the tooltip, status first and then the hint.
        event.getToolTip().add(statusText);
        event.getToolTip().add(hintText);
    }

    /**
     * Searches a component and, recursively and depth-first, all its siblings for a translatable
     * part with the given key; a match anywhere in the tree removes the whole line.
     */
    private static boolean hasTranslationKey(Component component, String targetKey) {
        if (component.getContents() instanceof TranslatableContents translatable && targetKey.equals(translatable.getKey())) {
            return true;
        }
        for (Component sibling : component.getSiblings()) {
            if (hasTranslationKey(sibling, targetKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Title-cases the key text: the first character, and each one after a space or '+', is
     * upper-cased and the rest lower-cased, so "CTRL+a" becomes "Ctrl+A". Null or empty input
     * gives an empty string.
     */
    private static String formatKeyString(String keyString) {
        if (keyString == null || keyString.isEmpty()) return "";
        StringBuilder result = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : keyString.toCharArray()) {
            // Separators are copied unchanged and make the next character upper-case.
            if (Character.isWhitespace(c) || c == '+') {
                result.append(c);
                capitalizeNext = true;
            } else {
                if (capitalizeNext) {
                    result.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                } else {
                    result.append(Character.toLowerCase(c));
                }
            }
        }
        return result.toString();
    }
}
