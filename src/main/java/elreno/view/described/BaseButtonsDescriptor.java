/*
 * Holds the shared data of button-based descriptors: a name map, a list of ButtonDescriptor
 * entries and a color string, layered on top of ViewDescriptor. It carries this data through
 * Parcel round-trips, equality, hashing and the validity and change checks. The Parcel constructor
 * reads the fields in the same order that writeToParcel writes them, after the superclass's own
 * data, so the two methods must change together.
 */
package elreno.view.described;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.config.viewDescriptor.ButtonDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.util.ViewDescriptorUtils;

public abstract class BaseButtonsDescriptor extends
                                            ViewDescriptor implements Parcelable {

    public Map<String, String> name = new HashMap<>();

    public List<ButtonDescriptor> buttons = new ArrayList<>();

    public String hexColor;

    public BaseButtonsDescriptor() {

    }

    public BaseButtonsDescriptor(Parcel in) {
        super(in);
        // readMap and readList fill the collections already created by the field initializers; the
        // list uses this class's loader to rebuild its entries.
        in.readMap(name,
                   String.class.getClassLoader());
        in.readList(buttons,
                    getClass().getClassLoader());
        hexColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest,
                              int flags) {
        super.writeToParcel(dest,
                            flags);
        dest.writeMap(name);
        dest.writeList(buttons);
        dest.writeString(hexColor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        BaseButtonsDescriptor that = (BaseButtonsDescriptor) o;

        // Two descriptors are equal only when their class, the superclass data, the name map, the
        // button list and the color all match; hashCode combines the same fields, so equal objects
        // hash alike.
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (buttons != null ? !buttons.equals(that.buttons) : that.buttons != null) {
            return false;
        }
        return hexColor != null ? hexColor.equals(that.hexColor) : that.hexColor == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (buttons != null ? buttons.hashCode() : 0);
        result = 31 * result + (hexColor != null ? hexColor.hashCode() : 0);
        return result;
    }

    @Override
    public boolean hasValidData() {
        // Valid only when at least one button passes ViewDescriptorUtils.isValidButton, so an
        // empty list or a list with only invalid buttons is rejected.
        return !buttons.isEmpty() && buttons.stream()
                                            .anyMatch(ViewDescriptorUtils::isValidButton);
    }

    @Override
    public boolean hasContentChanged(ViewDescriptor other) {
        // Beyond the superclass check, only a different button count is reported as a change;
        // same-size lists with different contents are not. The cast assumes other is a
        // BaseButtonsDescriptor.
        if (super.hasContentChanged(other)) {
            return true;
        }
        BaseButtonsDescriptor otherDesc = (BaseButtonsDescriptor) other;
        return buttons.size() != otherDesc.buttons.size();
    }
}
