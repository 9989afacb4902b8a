// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.level.saveddata;

/** Data kept with a level; written on save while it is dirty. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
