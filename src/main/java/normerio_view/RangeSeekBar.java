/*
 * Draws and drives a two-thumb range selector. All state is two normalized values between 0 and 1.
 * They are converted to screen x for drawing and hit tests, and to the caller's Number type for
 * the getters and setters. On touch down the nearer thumb is chosen, each move maps x back to a
 * normalized value clamped against the other thumb, and the listener is told. The Number type is
 * fixed once, from the minimum passed to the constructor.
 */
package normerio_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.math.BigDecimal;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum, for any
 * Number type (Integer, Long, Double, Float, Short, Byte, BigDecimal). Dragging a thumb reports
 * the selected values to the listener; the minimum thumb never passes the maximum thumb.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private enum Thumb { MIN, MAX }

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final NumberType numberType;
	private final double absoluteMinValuePrim, absoluteMaxValuePrim;
	private final float thumbRadius;
	private final float lineHeight;

	// selected values, normalized to 0..1
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	/**
	 * Stays null while no thumb is held, so move and up events are ignored then.
	 */
	private Thumb pressedThumb = null;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		absoluteMinValuePrim = absoluteMinValue.doubleValue();
		absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
		// The result type follows the minimum only; an Integer minimum gives Integer results.
		numberType = NumberType.fromNumber(absoluteMinValue);
		float density = context.getResources().getDisplayMetrics().density;
		// With a density of 2, the radius is 24 px and the line is 8 px high.
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMinValue);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	/**
	 * The minimum is capped at the current maximum, so the order of calls matters. On bounds
	 * 0..100 with 20..30 selected, setting 40 and then 50 gives 30..50; setting the maximum first
	 * gives 40..50.
	 */
	public void setSelectedMinValue(T value) {
		setNormalizedMinValue(valueToNormalized(value));
	}

	public void setSelectedMaxValue(T value) {
		setNormalizedMaxValue(valueToNormalized(value));
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = nearestThumb(event.getX());
			if (pressedThumb == null) {
				return super.onTouchEvent(event);
			}
			setPressed(true);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag once a thumb is held.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			trackTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				trackTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedThumb != null) {
				// The release point is applied once more before the thumb is let go.
				trackTouchEvent(event);
				setPressed(false);
				pressedThumb = null;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			pressedThumb = null;
			invalidate();
			break;
		}
		// Claiming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private void trackTouchEvent(MotionEvent event) {
		double value = screenToNormalized(event.getX());
		if (pressedThumb == Thumb.MIN) {
			setNormalizedMinValue(value);
		}
		else {
			setNormalizedMaxValue(value);
		}
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}

	/** The thumb closest to x; when both sit on the same spot, the one that can still move that way. */
	private Thumb nearestThumb(float x) {
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		float toMin = Math.abs(x - minX);
		float toMax = Math.abs(x - maxX);
		if (toMin == toMax) {
			// On a tie, a touch left of both thumbs takes MIN and a touch right of both takes MAX.
			// A touch exactly on a stacked pair takes MIN when they sit past the middle, so a pair
			// stacked at the right end can still be pulled left.
			return x < minX ? Thumb.MIN : (x > maxX ? Thumb.MAX : (normalizedMinValue > 0.5 ? Thumb.MIN : Thumb.MAX));
		}
		return toMin < toMax ? Thumb.MIN : Thumb.MAX;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 200;
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// The height is two radii plus padding, lowered to the size the parent allows. Without a
		// width limit, 200 px is used.
		int height = (int) (2 * thumbRadius + getPaddingTop() + getPaddingBottom());
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float centerY = getHeight() * 0.5f;
		// the whole bar
		RectF rect = new RectF(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawRect(rect, paint);
		// the selected range
		rect.left = normalizedToScreen(normalizedMinValue);
		rect.right = normalizedToScreen(normalizedMaxValue);
		paint.setColor(Color.rgb(0x8B, 0x1A, 0x1A));
		canvas.drawRect(rect, paint);
		// the thumbs
		drawThumb(canvas, normalizedToScreen(normalizedMinValue), centerY, pressedThumb == Thumb.MIN);
		drawThumb(canvas, normalizedToScreen(normalizedMaxValue), centerY, pressedThumb == Thumb.MAX);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setColor(pressed ? Color.rgb(0xC6, 0x28, 0x28) : Color.rgb(0x8B, 0x1A, 0x1A));
		canvas.drawCircle(x, y, thumbRadius, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, thumbRadius / 3, paint);
	}

	private void setNormalizedMinValue(double value) {
		// Clamps to 0..1 and never above the max thumb: with the max at 0.4, a value of 0.7
		// becomes 0.4.
		normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
		invalidate();
	}

	private void setNormalizedMaxValue(double value) {
		normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// With bounds 18..99, the value 0.5 gives 58.5, which an Integer type rounds to 59.
		double value = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
		return (T) numberType.toNumber(value);
	}

	private double valueToNormalized(T value) {
		// Equal bounds would divide by zero, so every value maps to 0 instead.
		if (absoluteMaxValuePrim - absoluteMinValuePrim == 0) {
			return 0d;
		}
		return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
	}

	private float normalizedToScreen(double normalized) {
		// With a width of 400 and a radius of 24, 0 maps to x 24 and 1 maps to x 376.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float screenCoord) {
		int width = getWidth();
		// Before layout the width is 0, so every touch reads as 0.
		if (width <= 2 * thumbRadius) {
			return 0d;
		}
		double result = (screenCoord - thumbRadius) / (width - 2 * thumbRadius);
		// Touches past either end of the bar clamp to 0 or 1.
		return Math.min(1d, Math.max(0d, result));
	}

	private enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

		static <E extends Number> NumberType fromNumber(E value) {
			if (value instanceof Long) return LONG;
			if (value instanceof Double) return DOUBLE;
			if (value instanceof Integer) return INTEGER;
			if (value instanceof Float) return FLOAT;
			if (value instanceof Short) return SHORT;
			if (value instanceof Byte) return BYTE;
			if (value instanceof BigDecimal) return BIG_DECIMAL;
			// This is reached from the constructor, so an unsupported type fails when the bar is
			// built.
			throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
		}

		Number toNumber(double value) {
			switch (this) {
			// Integral types round to the nearest value. The short and byte casts wrap values
			// outside their range, so 300 as a Byte gives 44.
			case LONG: return Long.valueOf(Math.round(value));
			case DOUBLE: return value;
			case INTEGER: return Integer.valueOf((int) Math.round(value));
			case FLOAT: return Float.valueOf((float) value);
			case SHORT: return Short.valueOf((short) Math.round(value));
			case BYTE: return Byte.valueOf((byte) Math.round(value));
			// A BigDecimal made from a double holds that double's exact binary value, so 0.1 does
			// not come back as exactly 0.1.
			default: return new BigDecimal(value);
			}
		}
	}
}
