/*
 * Draws two red dots joined by a curved neck under the tab strip. onPositionDataProvide supplies
 * the title views, and onPageScrolled records the page and the scroll fraction and then
 * invalidates. onDraw places the dots between the centres of that title and the next one, and
 * draws nothing until a non-empty list has arrived.
 */
package com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

/**
 * 选中标题下的圆点:滚动时前后两个圆点由贝塞尔曲线连着,从当前标题移到下一个.
 */
public class BezierPagerIndicator extends View implements IPagerIndicator {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Path mPath = new Path();

	private List<View> mTitleViews;

	private int mPosition;

	private float mPositionOffset;

	public BezierPagerIndicator(Context context) {
		super(context);
		mPaint.setColor(Color.RED);
	}

	@Override
	public void onPositionDataProvide(List<View> titleViews) {
		mTitleViews = titleViews;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset) {
		mPosition = position;
		mPositionOffset = positionOffset;
		invalidate();
	}

	private float centerX(int index) {
		// The clamp makes position + 1 on the last page reuse the last title, so distance is 0 and
		// both dots stay on it.
		View titleView = mTitleViews.get(Math.max(0, Math.min(index, mTitleViews.size() - 1)));
		return (titleView.getLeft() + titleView.getRight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mTitleViews == null || mTitleViews.isEmpty()) {
			return;
		}
		float maxRadius = getHeight() / 12f;
		float minRadius = maxRadius / 2;
		float from = centerX(mPosition);
		float distance = centerX(mPosition + 1) - from;
		float offset = mPositionOffset;
		// 前面的圆点先快后慢并变小,后面的圆点先慢后快并变大.
		float leadX = from + distance * (1 - (1 - offset) * (1 - offset));
		// At offset 0.5 the lead dot sits at 75% of distance and the tail at 25%, and both radii
		// are halfway between min and max.
		float leadRadius = maxRadius - (maxRadius - minRadius) * offset;
		float tailX = from + distance * offset * offset;
		float tailRadius = minRadius + (maxRadius - minRadius) * offset;
		float y = getHeight() - maxRadius * 2;
		float midX = (leadX + tailX) / 2;
		mPath.reset();
		// Both edges of the neck bend toward y at midX, so the shape pinches between the two dots.
		mPath.moveTo(tailX, y - tailRadius);
		mPath.quadTo(midX, y, leadX, y - leadRadius);
		mPath.lineTo(leadX, y + leadRadius);
		mPath.quadTo(midX, y, tailX, y + tailRadius);
		mPath.close();
		canvas.drawPath(mPath, mPaint);
		canvas.drawCircle(leadX, y, leadRadius, mPaint);
		canvas.drawCircle(tailX, y, tailRadius, mPaint);
	}
}
