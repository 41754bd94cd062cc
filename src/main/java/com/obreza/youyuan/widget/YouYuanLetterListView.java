/*
 * Draws 27 index labels in equal rows down the view and maps the touch height to the same rows.
 */
package com.obreza.youyuan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index bar beside the contact list: "#" and A to Z down its height. Touching or dragging
 * over it tells the listener the letter under the finger.
 */
public class YouYuanLetterListView extends View {
	static final String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	LetterIndexListener letterListener;
	final Paint paint = new Paint();

	public YouYuanLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLetterListener(LetterIndexListener listener) {
		letterListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each of the 27 labels gets an equal slice. A 540-pixel-tall view has 20-pixel rows, its
		// text is 16 pixels when the view is at least 20 wide, and "#" sits on a baseline at 16.
		float rowHeight = (float) getHeight() / letters.length;
		paint.setTextSize(Math.min(rowHeight, getWidth()) * 0.8f);
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, rowHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			// A finger dragged above or below the bar keeps the first or last letter.
			int index = (int) (event.getY() * letters.length / getHeight());
			// A listener must be set before the first touch reaches the view.
			letterListener.onLetterChanged(letters[Math.max(0, Math.min(letters.length - 1, index))]);
		}
		// Returning true keeps the following move events coming to this view.
		return true;
	}
}
