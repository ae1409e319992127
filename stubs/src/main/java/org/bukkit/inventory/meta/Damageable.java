// Stand-in for the Paper server API's Damageable: an item meta with wear.
package org.bukkit.inventory.meta;

import java.util.List;

public class Damageable extends ItemMeta {

    private int damage;

    public boolean hasDamage() {
        return damage > 0;
    }

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    List<Object> state() {
        List<Object> state = super.state();
        state.add(damage);
        return state;
    }
}
