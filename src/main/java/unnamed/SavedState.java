/*
 * Saves and restores game state in a record store chosen by name. Store "A" holds one UTF string,
 * the language path; any other name holds a fixed sequence of GameCanvas integers, then the shop
 * level grid row by row, then the achievement flags. load and save must keep the same fields in
 * the same order, and arrays of the same shape, since the record carries no field names or
 * lengths.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The game's saved state in record stores: "A" = the chosen language,
 * "B" = the progress kept in GameCanvas.
 */
final class SavedState {

    static boolean exists(String name) {
        // True when the named store holds any record; whether it parses is not checked.
        return !new RecordStoreHelper(name).isEmpty();
    }

    /**
     * Reads the saved state back into the game.
     */
    final void load(String name) {
        byte[] data = new RecordStoreHelper(name).readRecord(0);
        if (data == null) {
            // Nothing saved yet: the current values stay untouched.
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (name.equals("A")) {
                Strings.languagePath = in.readUTF();
                // The language path must be set before loadTexts reads the texts for it.
                Game.canvas.loadTexts();
                return;
            }
            // Read in exactly the order save writes; adding a field to one side only shifts every
            // later value.
            GameCanvas.day = in.readInt();
            GameCanvas.coins = in.readInt();
            GameCanvas.bestDepth = in.readInt();
            GameCanvas.maxHealth = in.readInt();
            GameCanvas.maxOxygen = in.readInt();
            GameCanvas.startAmmo = in.readInt();
            GameCanvas.spawnRate = in.readInt();
            GameCanvas.scrollSpeed = in.readInt();
            GameCanvas.maxSwim = in.readInt();
            GameCanvas.swimAccel = in.readInt();
            GameCanvas.recordFlag = in.readInt();
            // The grid is read using the current array dimensions, so the record must have been
            // written with the same shape.
            for (int row = 0; row < GameCanvas.shopLevels.length; row++) {
                for (int col = 0; col < GameCanvas.shopLevels[row].length; col++) {
                    GameCanvas.shopLevels[row][col] = in.readInt();
                }
            }
            for (int i = 0; i < GameCanvas.achievementDone.length; i++) {
                GameCanvas.achievementDone[i] = in.readBoolean();
            }
        } catch (Exception e) {
            // A failure partway leaves the fields read so far assigned and the rest unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Saves the state.
     */
    final void save(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (name.equals("A")) {
                out.writeUTF(Strings.languagePath);
            } else {
                out.writeInt(GameCanvas.day);
                out.writeInt(GameCanvas.coins);
                out.writeInt(GameCanvas.bestDepth);
                out.writeInt(GameCanvas.maxHealth);
                out.writeInt(GameCanvas.maxOxygen);
                out.writeInt(GameCanvas.startAmmo);
                out.writeInt(GameCanvas.spawnRate);
                out.writeInt(GameCanvas.scrollSpeed);
                out.writeInt(GameCanvas.maxSwim);
                out.writeInt(GameCanvas.swimAccel);
                out.writeInt(GameCanvas.recordFlag);
                for (int row = 0; row < GameCanvas.shopLevels.length; row++) {
                    for (int col = 0; col < GameCanvas.shopLevels[row].length; col++) {
                        out.writeInt(GameCanvas.shopLevels[row][col]);
                    }
                }
                for (int i = 0; i < GameCanvas.achievementDone.length; i++) {
                    out.writeBoolean(GameCanvas.achievementDone[i]);
                }
            }
            // Overwrites record 0 with the new bytes.
            new RecordStoreHelper(name).writeRecord(bytes.toByteArray(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
