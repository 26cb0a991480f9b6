/*
 * Draws dotsCount dots in a row and lights one of them. start posts a step every 300 ms that
 * advances the lit index and redraws, and stop cancels the pending step.
 */
package com.quaneria.snap4air.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one of them lit, the light moving along while a request runs.
 */
public class DotsProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int dotsCount = 3, current = 0;
	private boolean running;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// Wraps back to 0 after the last dot; a count of 0 would make this modulo throw, so
			// the count must be at least 1.
			current = (current + 1) % dotsCount;
			invalidate();
			if (running) {
				postDelayed(this, 300);
			}
		}
	};

	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotsCount(int count) {
		dotsCount = count;
		invalidate();
	}

	public void start() {
		if (!running) {
			running = true;
			postDelayed(step, 300);
		}
	}

	public void stop() {
		running = false;
		removeCallbacks(step);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each dot takes three radii of width: at 120x40 px with 4 dots, the radius is min(20, 10)
		// = 10 and the centres fall at 15, 45, 75 and 105.
		float radius = Math.min(getHeight() / 2f, getWidth() / (dotsCount * 3f));
		for (int i = 0; i < dotsCount; i++) {
			paint.setColor(i == current ? Color.parseColor("#0D87C8") : Color.LTGRAY);
			canvas.drawCircle(radius * (1.5f + 3 * i), getHeight() / 2f, radius, paint);
		}
	}
}
