package animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The item animator of the Bluetooth device lists; rows fade and move as RecyclerView's default
 * animator moves them.
 */
public class BluetoothListItemAnimator extends DefaultItemAnimator {
}
