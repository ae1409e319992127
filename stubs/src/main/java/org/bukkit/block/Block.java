// Stand-in for the Paper server API's Block: a block and what stands in it.
package org.bukkit.block;

public class Block {

    private final BlockState state;

    public Block(BlockState state) {
        this.state = state;
    }

    public BlockState getState() {
        return state;
    }
}
