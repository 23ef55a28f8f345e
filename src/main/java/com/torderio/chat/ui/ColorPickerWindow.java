/*
 * Builds a popup with a three-column grid of six text colors. Tapping a color posts a
 * TextColorSelectEvent with the tapped position and then closes the popup. Only the position
 * travels on the event, so the receiving side has to know the order of this list to find the
 * color.
 */
package com.torderio.chat.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import android.support.v4.app.FragmentManager;
import de.greenrobot.event.EventBus;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.Event;
import com.torderio.chat.ui.adapter.ColorPickerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerWindow extends TordeRioPopupWindow {

	protected static final String TAG = ColorPickerWindow.class.getSimpleName();

	public ColorPickerWindow(Context context) {
		super(context);
	}

	@Override
	public View getView(Context context, FragmentManager fragmentManager) {
		return createTextColorLayout(context);
	}

	private View createTextColorLayout(Context context) {
		LinearLayout parent = new LinearLayout(context);
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		GridView gridView = new GridView(context);
		gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		gridView.setHorizontalSpacing(Util.convertDPToPixels(context, 4));
		gridView.setVerticalSpacing(Util.convertDPToPixels(context, 4));
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		// Six hex codes without a leading hash, shown as two rows of three; position 0 is the
		// first code and position 5 the last.
		List<String> colorCodes = new ArrayList<String>();
		colorCodes.add("000000");
		colorCodes.add("0000cc");
		colorCodes.add("009900");
		colorCodes.add("d81e3d");
		colorCodes.add("f59105");
		colorCodes.add("9900cc");

		ColorPickerAdapter adapter = new ColorPickerAdapter(context, 0, colorCodes);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The event is posted before dismiss, so subscribers get the choice while the
				// popup closes.
				EventBus.getDefault().post(new Event.TextColorSelectEvent(position));
				dismiss();			
			}
		});

		parent.addView(gridView);

		return parent;
	}

}
