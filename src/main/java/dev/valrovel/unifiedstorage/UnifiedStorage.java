/*
 * Mod entry point: on initialization it logs a start line, then registers the network event
 * handlers and the /unifiedstorage command. id builds identifiers in this mod's namespace.
 */
package dev.valrovel.unifiedstorage;

import dev.valrovel.unifiedstorage.command.UnifiedStorageCommand;
import dev.valrovel.unifiedstorage.event.NetworkEventHandlers;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifiedStorage implements ModInitializer {
    public static final String MOD_ID = "unified_storage";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Unified Storage initializing");
        NetworkEventHandlers.register();
        UnifiedStorageCommand.register();
    }

    /**
     * For example, id("core") gives the identifier unified_storage:core.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
