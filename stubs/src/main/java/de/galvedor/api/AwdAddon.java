// Stand-in for the core plugin's add-on base class: the host hands in the context, then enables.
package de.galvedor.api;

public abstract class AwdAddon {

    private AddonContext ctx;

    void init(AddonContext ctx) {
        this.ctx = ctx;
    }

    protected final AddonContext ctx() {
        return ctx;
    }

    public abstract void onEnable();
}
