package app.camera.settings.list;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows one list row per item, with the item's text.
 */
public class ListItemAdapter extends ArrayAdapter<Object> {

	public ListItemAdapter(Activity activity, ArrayList items) {
		super(activity, android.R.layout.simple_list_item_1, items);
	}
}
