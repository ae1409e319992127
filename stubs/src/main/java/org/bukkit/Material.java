// Stand-in for the Paper server API's Material: common items with their real stack sizes, and
// WATER and LAVA, which have no item form.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(0), WATER(0), LAVA(0),
    STONE, DIRT, COBBLESTONE, OAK_LOG, OAK_PLANKS, TORCH, ARROW, BREAD, APPLE, COOKED_BEEF, GOLDEN_APPLE,
    DIAMOND, IRON_INGOT, GOLD_INGOT, EMERALD,
    ENDER_PEARL(16), SNOWBALL(16), EGG(16), OAK_SIGN(16), BUCKET(16), WRITTEN_BOOK(16),
    WATER_BUCKET(1), POTION(1), ENCHANTED_BOOK(1), BOW(1), SHIELD(1), FISHING_ROD(1),
    WOODEN_SWORD(1), STONE_SWORD(1), IRON_SWORD(1), DIAMOND_SWORD(1), NETHERITE_SWORD(1),
    IRON_PICKAXE(1), DIAMOND_PICKAXE(1), IRON_AXE(1), DIAMOND_AXE(1), IRON_SHOVEL(1), DIAMOND_SHOVEL(1),
    IRON_HELMET(1), IRON_CHESTPLATE(1), IRON_LEGGINGS(1), IRON_BOOTS(1),
    DIAMOND_HELMET(1), DIAMOND_CHESTPLATE(1), DIAMOND_LEGGINGS(1), DIAMOND_BOOTS(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    /** Upper or lower case, with or without minecraft: in front; null when unknown. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_"));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    public boolean isItem() {
        return maxStackSize > 0;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
