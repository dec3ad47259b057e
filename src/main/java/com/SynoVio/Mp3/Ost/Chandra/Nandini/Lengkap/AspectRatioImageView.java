/*
 * Sizes an ImageView so it keeps its drawable's intrinsic aspect ratio along the axes picked by a
 * flag attribute. The constructor reads the flags, an optional ancestor id and two fractional
 * ratios from XML once. onMeasure first narrows the space it may use to that ancestor's size times
 * the ratios, then measures the view with EXACTLY specs worked out from the drawable's
 * proportions. With no drawable, no flag set, or an unknown intrinsic size, it measures from the
 * incoming specs unchanged.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	/**
	 * Bit 1 of aspectMatch: the height is derived from the available width.
	 */
	private final boolean matchWidth;
	/**
	 * Bit 2 of aspectMatch: the width is derived from the available height; with both bits set
	 * (value 3) the drawable is scaled to fit inside both bounds.
	 */
	private final boolean matchHeight;
	/**
	 * Ancestor whose size, scaled by the ratios, caps the image; -1 when the attribute is absent,
	 * which skips the ancestor search.
	 */
	private final int parentId;
	/**
	 * Share of the ancestor's width that may be used; when both ratios are 1.0 the ancestor search
	 * is skipped even if parentId is set.
	 */
	private final double widthRatio;
	private final double heightRatio;
	
	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Styled defaults come from defStyle as a theme attribute, with no fallback style
		// resource; the array is recycled once all values are read.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);

		// attribute indices: 0 = match flags, 1 = height ratio, 2 = parent id, 3 = width ratio
		this.matchWidth = (attributes.getInt(R.styleable.AspectRatioImageView_aspectMatch, 0) & 1) == 1;
		this.matchHeight = (attributes.getInt(R.styleable.AspectRatioImageView_aspectMatch, 0) & 2) == 2;
		this.parentId = attributes.getResourceId(R.styleable.AspectRatioImageView_parentId, -1);
		this.widthRatio = attributes.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
		this.heightRatio = attributes.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);

		attributes.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthMaxSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMaxSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int widthPadding = getPaddingLeft() + getPaddingRight();
		int heightPadding = getPaddingTop() + getPaddingBottom(); 
		
		// Room left for the drawable itself; padding is added back when the EXACTLY specs are
		// built below.
		double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - widthPadding;
		double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - heightPadding;
		
		if (parentId != -1 && (widthRatio != 1.0 || heightRatio != 1.0)) {
			View parent = getParent() instanceof View ? (View) getParent() : null;
			
			// Climbs the view hierarchy until a view with parentId is found; if none matches, the
			// loop stops at the root and the spec sizes stay as they are.
			while (parent != null) {
				if (parent.getId() == parentId) {
					ViewGroup.LayoutParams lp = parent.getLayoutParams();
					double correctMaxWidth = -1.0;
					double correctMaxHeight = -1.0;
					
					if (lp != null) {
						// A fixed layout size wins over the measured size, e.g. lp.width 600,
						// widthRatio 0.5 and 20 px padding give 280. MATCH_PARENT or WRAP_CONTENT
						// (negative values) fall back to the ancestor's last measured size, which
						// may still be 0.
						correctMaxWidth = (lp.width > 0 ? lp.width * widthRatio - widthPadding : parent.getMeasuredWidth() * widthRatio - widthPadding);
						correctMaxHeight = (lp.height > 0 ? lp.height * heightRatio - heightPadding : parent.getMeasuredHeight() * heightRatio - heightPadding);

						// Only ever shrinks the bound; a zero or negative result leaves the spec
						// size in place.
						if (correctMaxHeight > 0.0 && maxHeight > correctMaxHeight) {
							maxHeight = correctMaxHeight;
						}
						
						if (correctMaxWidth > 0.0 && maxWidth > correctMaxWidth) {
							maxWidth = correctMaxWidth;
						}
					}
					break;
				}
				else {
					parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
				}
			}
		}
		
		Drawable drawable = getDrawable();
		
		if (drawable != null) {
			if (matchWidth && matchHeight) {
				double intrinsicWidth = drawable.getIntrinsicWidth();
				double intrinsicHeight = drawable.getIntrinsicHeight();
				
				if (intrinsicWidth > 0.0 && intrinsicHeight > 0.0) {
					// Math.abs keeps the ratios non-negative when padding exceeds the spec size.
					// Example: a 400x300 bound and a 200x100 drawable give ratios 2.0 and 3.0, and
					// the smaller, 2.0, yields 400x200, which fits both bounds without distortion.
					double widthRatio = Math.abs(maxWidth / intrinsicWidth);
					double heightRatio = Math.abs(maxHeight / intrinsicHeight);
					double minRatio = Math.min(widthRatio, heightRatio);
					// Adding 0.5 before truncating rounds positive sizes to the nearest pixel.
					int scaledWidth = (int) (intrinsicWidth * minRatio + 0.5);
					int scaledHeight = (int) (intrinsicHeight * minRatio + 0.5);
					
					super.onMeasure(MeasureSpec.makeMeasureSpec(scaledWidth + widthPadding, MeasureSpec.EXACTLY), 
							MeasureSpec.makeMeasureSpec(scaledHeight + heightPadding, MeasureSpec.EXACTLY));
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			else if (matchWidth) {
				double intrinsicWidth = drawable.getIntrinsicWidth();
				
				if (intrinsicWidth > 0.0) {
					// Height follows width: a 400 bound and a 200x100 drawable give 200 plus
					// vertical padding, while the width spec passes through unchanged.
					int scaledHeight = (int) (maxWidth * drawable.getIntrinsicHeight() / intrinsicWidth + 0.5);
					
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(scaledHeight + heightPadding, MeasureSpec.EXACTLY));
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);	
				}
			}
			else if (matchHeight) {
				double intrinsicHeight = drawable.getIntrinsicHeight();
				
				if (intrinsicHeight > 0.0) {
					// Width follows height: a 300 bound and a 200x100 drawable give 600 plus
					// horizontal padding.
					int scaledWidth = (int) (drawable.getIntrinsicWidth() * maxHeight / intrinsicHeight + 0.5);
					
					super.onMeasure(MeasureSpec.makeMeasureSpec(scaledWidth + widthPadding, MeasureSpec.EXACTLY), heightMeasureSpec);
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);	
			}
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
