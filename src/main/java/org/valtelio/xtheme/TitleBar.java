/*
 * Title strip whose initView inflates the titlebar layout into itself and keeps its text view;
 * setTitle shortens long text.
 */
package org.valtelio.xtheme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.valtelio.xtheme.x00001.R;

public class TitleBar extends UIWidget {
	/**
	 * This is set inside the superclass constructor through initView, so it must not get an
	 * initializer, which would run afterwards and reset it to null.
	 */
	private TextView titleView;

	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	@Override
	protected final void initView() {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.titlebar, this, true);

		titleView = (TextView) findViewById(R.id.txtTitleBarTitle);

	}

	public String getTitle() {
		return (String) titleView.getText();
	}

	public void setTitle(String title) {
		// Shorten long titles to 11 characters plus an ellipsis
		if (title != null && title.length() > 12) {
			title = title.substring(0, 11) + "...";
		}

		titleView.setText(title);
	}

}
