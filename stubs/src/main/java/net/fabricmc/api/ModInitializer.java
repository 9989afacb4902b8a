// Plain stand-in for Fabric Loader, written from the mod's calls.
package net.fabricmc.api;

/** A mod's main entrypoint, named in fabric.mod.json; the loader calls it once at start. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
