// Stand-in for the Paper server API's Registry: only the enchantment registry.
package org.bukkit;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T> {

    Registry<Enchantment> ENCHANTMENT = Enchantment::getByKey;

    T get(NamespacedKey key);
}
