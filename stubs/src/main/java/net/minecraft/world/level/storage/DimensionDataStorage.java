// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.level.storage;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** A level's saved data: one JSON file a type, under data/NAMESPACE/PATH.json. */
public class DimensionDataStorage {
    private static final Gson GSON = new Gson();

    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> loaded = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** The data of this type: loaded once through its codec when saved before, else created. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) loaded.computeIfAbsent(type, key -> {
            Path file = file(type);
            if (!Files.exists(file)) {
                return type.constructor().get();
            }
            try (Reader reader = Files.newBufferedReader(file)) {
                // Reads JSON through Gson and ignores the type's data fix; Minecraft reads a
                // compressed NBT file and upgrades it first.
                return type.codec().decode(GSON.fromJson(reader, Object.class));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes each dirty data through its codec. */
    public void save() {
        loaded.forEach((type, data) -> {
            if (data.isDirty()) {
                write(type, data);
                data.setDirty(false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        try {
            Path file = file(type);
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(type.codec().encode((T) data)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve(type.id().namespace()).resolve(type.id().path() + ".json");
    }
}
