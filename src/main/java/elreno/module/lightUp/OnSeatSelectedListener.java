package elreno.module.lightUp;

/**
 * Implemented by the activity hosting LightUpPickerFragment. The seat is a colour key of the
 * config.
 */
public interface OnSeatSelectedListener {
    void onSeatSelected(String seat);
}
