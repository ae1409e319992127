// Stand-in for the Paper server API's BlockState: what stands in a block.
package org.bukkit.block;

public interface BlockState {
}
