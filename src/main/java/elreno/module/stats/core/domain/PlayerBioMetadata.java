/*
 * Describes one player bio entry as a field of Player or a subclass, looked up by reflection, with
 * an optional label and a type. The shorter constructors chain down to the four-argument one,
 * which defaults the class to Player and the type to BIO_ENTRY.
 */
package elreno.module.stats.core.domain;

import android.text.TextUtils;

import com.melrera.fan360.Player;

import java.lang.reflect.Field;

public class PlayerBioMetadata {

    public String id = "";
    public String label = "";
    public Field value;
    public boolean hasLabel = false;
    public PlayerBioMetadataType type;
    public Object typeValue;

    public PlayerBioMetadata() {
    }

    /**
     * Builds an entry with no reflected field: id stays empty and value stays null, and the data
     * is held in typeValue instead.
     */
    public PlayerBioMetadata(PlayerBioMetadataType type, Object value) {
        this.type = type;
        typeValue = value;
    }

    public PlayerBioMetadata(String name) {
        this(name, null);
    }

    public PlayerBioMetadata(String name, String label) {
        this(name, label, Player.class);
    }

    public PlayerBioMetadata(String name, String label, Class<? extends Player> c) {
        this(name, label, c, PlayerBioMetadataType.BIO_ENTRY);
    }

    public PlayerBioMetadata(String name, String label, Class<? extends Player> c, PlayerBioMetadataType type) {
        this.type = type;
        try {
            value = c.getDeclaredField(name);
            id = name;
            hasLabel = !TextUtils.isEmpty(label);
            this.label = label;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

}
