/*
 * Horizontal row of starCount star bitmaps where the first currentStar are drawn selected; a touch
 * sets the rating from its x position. Sizes, count and bitmaps are read only when XML attributes
 * are supplied, so the one-argument constructor leaves zero stars and no bitmaps. onTouchEvent
 * moves the old value into previousStar, computes the new one, reports it to the listener, and
 * invalidateChangedStars then repaints only the stars between the two.
 */
package com.sysaren.linkme.app.wallet.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sysaren.linkme.app.wallet.R;

@SuppressLint({"DrawAllocation", "ClickableViewAccessibility"})
public class CustomRatingbar extends View
{
	private int starCount;// 星星数量
	private int starSpacing = 0;// 星星间隔
	private int starSize;// 星星宽高度
	private int measuredWidth;// view实际宽度
	private int currentStar = 0; // 当前星的值
	private int previousStar = 0; // 上一个星的值
	private float touchX = 0;
	// Width of one touch slot: star size plus half the spacing, the same step onDraw uses between
	// star origins.
	private int starStep = 0;
	private RatingChangeListener ratingListener; // 星的数量改变接口
	private Bitmap normalStar;
	private Bitmap selectedStar;

	public interface RatingChangeListener
	{
		void onRatingChanged(int ratingCount); // 星的数量改變
	}

	// Example with starSize 40 and spacing 10: step is 45 and offset 5; going from 2 to 5 stars
	// dirties x 95 to 230, which covers the stars at indices 2 to 4.
	private void invalidateChangedStars()
	{
		int start = Math.min(previousStar, currentStar);
		int count = Math.abs(previousStar - currentStar);

		if (count == 0)
			return;

		float offset = starSpacing / 2;
		float step = starSize + offset;

		Rect rect = new Rect();
		rect.top = 0;
		rect.bottom = starSize;
		rect.left = (int) (start * (step) + offset);
		rect.right = (int) ((start + count) * (step) + offset);

		invalidate(rect);
	}

	public CustomRatingbar(Context context)
	{
		super(context);
		initAttributes(context, null);
	}

	public CustomRatingbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public CustomRatingbar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Rating);
			// 从xml中获取属性值
			starSpacing = typedArray.getDimensionPixelSize(1, 10);
			starSize = typedArray.getDimensionPixelSize(0, 0);
			starCount = typedArray.getInteger(2, 10);

			// drawable对象
			int resNormalId = typedArray.getResourceId(3,
					R.drawable.rating_bar_normal);
			int resSelectedId = typedArray.getResourceId(4,
					R.drawable.rating_bar_selected);

			normalStar = BitmapFactory.decodeResource(getResources(), resNormalId);
			selectedStar = BitmapFactory.decodeResource(getResources(), resSelectedId);

			starSize = selectedStar.getWidth() < starSize ? starSize : selectedStar.getWidth();

			// 点的步长
			starStep = starSize + starSpacing / 2;

			// The bar starts fully selected.
			currentStar = starCount;
			typedArray.recycle();
		}
	}

	public int getStar()
	{
		return currentStar;
	}

	protected void onDraw(Canvas canvas)
	{
		Rect rect;
		float offset = starSpacing / 2;
		float step = starSize + offset;

		for (int i = 0; i < starCount; i++)
		{
			rect = new Rect();
			rect.top = 0;
			rect.left = (int) (i * (step) + offset);
			rect.right = (int) ((i * step) + offset + starSize);
			rect.bottom = starSize;

			Bitmap bitmap = i < currentStar ? selectedStar : normalStar;
			canvas.drawBitmap(bitmap, null, rect, null);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The requested specs are overridden: width is every star plus the gaps between them, so 5
		// stars of 40px with spacing 10 measure 240 wide and one star high.
		measuredWidth = starSize * starCount + (starCount - 1) * starSpacing;
		setMeasuredDimension(measuredWidth, starSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:// 触摸按下的时候才拦截事件，往下传递
			case MotionEvent.ACTION_MOVE:
				// DOWN and MOVE fall through to the UP case, so the rating and the listener update
				// on every move, not only on release; the parent is asked not to take over the
				// gesture.
				touchX = event.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			case MotionEvent.ACTION_UP:// 触摸抬起的时候，计算星的数量，
			case MotionEvent.ACTION_CANCEL:
				previousStar = currentStar;
				// Example with starStep 45: a touch at x 100 gives 100 / 45 = 2, so three stars.
				currentStar = (int) (touchX / starStep) + 1;
				Log.e("ratingbar", "mCurCount:: " + currentStar);
				// A touch left of the view gives 0 or less, which is lifted to 1. Values above
				// starCount are capped.
				currentStar = currentStar < 1 ? 1 : currentStar;
				currentStar = currentStar > starCount ? starCount : currentStar;
				if (ratingListener != null)
				{
					ratingListener.onRatingChanged(currentStar);
				}
				break;
		}

		invalidateChangedStars();
		// Returning true claims the gesture, so MOVE and UP events keep arriving.
		return true;
	}

	public void setRatingChangeListener(RatingChangeListener l)
	{
		ratingListener = l;
	}
}
