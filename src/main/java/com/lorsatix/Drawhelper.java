/*
 * Draws rounded, gradient-filled background bands on a Canvas, and adds screen-size, bitmap and
 * view-id helpers. Callers first build a list of band descriptions with addBg, each a map of sizes
 * in thousandths of a reference length. They then pass each map with that length, for instance
 * from getPercentSize, to drawRoundBackground, which scales the sizes to pixels and paints through
 * drawRound.
 */
package com.lorsatix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Drawhelper {
	public static void drawRound(Canvas canvas, int left, int top, int right,
			int bottom, RectF padding, int LT, int RT, int LB, int RB,
			int color, Shader shader) {
		// Each corner gets equal x and y radii; the call passes RT before RB, while this method's
		// parameters take LB before RB.
		drawRound(canvas, left, top, right, bottom, padding, LT, LT, RT, RT,
				RB, RB, LB, LB, color, shader);
	}

	public static void drawRound(Canvas canvas, int left, int top, int right,
			int bottom, RectF padding, int LT_l, int LT_t, int RT_t, int RT_r,
			int RB_r, int RB_b, int LB_b, int LB_l, int color, Shader shader) {
		// A non-null padding turns the shape into a ring of that width instead of a filled
		// rectangle; the same radii serve for the inner edge.
		float[] outerR = new float[] { LT_t, LT_l, RT_t, RT_r, RB_b, RB_r,
				LB_b, LB_l };
		ShapeDrawable mDrawables = new ShapeDrawable(new RoundRectShape(outerR,
				padding, outerR));
		mDrawables.getPaint().setColor(color);
		if (shader != null) {
			// With a shader set, the paint takes its colours from the shader, and color then
			// counts only through its alpha.
			mDrawables.getPaint().setShader(shader);
		}
		mDrawables.setBounds(left, top, right, bottom);
		mDrawables.draw(canvas);
	}

	public static int getPercentSize(Context context, int value) {
		int size = Math.min(getWidthPixels(context),
				getHeightPixels(context));
		// Example: on a 1080 x 1920 screen size is 1080, so value 250 gives 250 * 1080 / 1000 =
		// 270 pixels, truncated.
		return value * size / 1000;
	}

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void addBg(List<HashMap<String, Integer>> bgList, int height,
			int lt, int rt, int rb, int lb, int shaderStart, int shaderEnd,
			int type) {
		addBg(bgList, height, lt, rt, rb, lb, 0, 0, 0, 0, shaderStart,
				shaderEnd, type);
	}

	public static void addBg(List<HashMap<String, Integer>> bgList, int height,
			int lt, int rt, int rb, int lb, int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom, int paddingColor,
			int shaderStart, int shaderEnd, int type) {
		addBg(bgList, height, lt, rt, rb, lb, 0, 0, 0, 0, paddingLeft,
				paddingTop, paddingRight, paddingBottom, paddingColor,
				shaderStart, shaderEnd, type);
	}

	public static void addBg(List<HashMap<String, Integer>> bgList, int height,
			int lt, int rt, int rb, int lb, int marginLeft, int marginTop,
			int marginRight, int marginBottom, int shaderStart, int shaderEnd,
			int type) {
		addBg(bgList, height, lt, rt, rb, lb, marginLeft, marginTop,
				marginRight, marginBottom, 0, 0, 0, 0, 0, shaderStart,
				shaderEnd, type);
	}

	/**
	 * Every key drawRoundBackground reads is put here; a map missing any of them makes its
	 * unboxing map.get calls throw NullPointerException.
	 */
	public static void addBg(List<HashMap<String, Integer>> bgList, int height,
			int lt, int rt, int rb, int lb, int marginLeft, int marginTop,
			int marginRight, int marginBottom, int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom, int paddingColor,
			int shaderStart, int shaderEnd, int type) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("height", height);
		map.put("rightTop", rt);
		map.put("leftTop", lt);
		map.put("rightBottom", rb);
		map.put("leftBottom", lb);
		map.put("paddingLeft", paddingLeft);
		map.put("paddingTop", paddingTop);
		map.put("paddingRight", paddingRight);
		map.put("paddingBottom", paddingBottom);
		map.put("paddingColor", paddingColor);
		map.put("marginLeft", marginLeft);
		map.put("marginTop", marginTop);
		map.put("marginRight", marginRight);
		map.put("marginBottom", marginBottom);
		map.put("shaderStart", shaderStart);
		map.put("shaderEnd", shaderEnd);
		map.put("shaderType", type);
		bgList.add(map);
	}

	public static void drawRoundBackground(Canvas canvas, int y, int w,
			int height, HashMap<String, Integer> map, int size) {
		// Map values are thousandths of size; padding is forced non-negative while margins keep
		// their sign.
		int paddingLeft = Math.abs(map.get("paddingLeft") * size / 1000);
		int paddingTop = Math.abs(map.get("paddingTop") * size / 1000);
		int paddingRight = Math.abs(map.get("paddingRight") * size / 1000);
		int paddingBottom = Math.abs(map.get("paddingBottom") * size / 1000);

		int marginLeft = map.get("marginLeft") * size / 1000;
		int marginTop = map.get("marginTop") * size / 1000;
		int marginRight = map.get("marginRight") * size / 1000;
		int marginBottom = map.get("marginBottom") * size / 1000;

		// Stored height 0 means the caller's pixel height is used. Example with size 1000 and y
		// 50: stored 0 and height 200 give h = 50 + 200 + 50 = 300; stored 100 gives h = 150.
		int h = map.get("height") == 0 ? y * size / 1000 + height : map
				.get("height") * size / 1000;
		h += y * size / 1000;
		// The first pass paints the band in paddingColor, ring-shaped by the padding rectangle;
		// the second pass fills the area inside it.
		drawRound(canvas, marginLeft, y * size / 1000 + marginTop, w
				- marginRight, h - marginBottom + 1, new RectF(paddingLeft,
				paddingTop, paddingRight, paddingBottom),
				map.get("leftTop") * size / 1000, map.get("rightTop") * size
						/ 1000, map.get("leftBottom") * size / 1000,
				map.get("rightBottom") * size / 1000, map.get("paddingColor"),
				null);

		Shader shader = null;
		// Type 0 is a vertical two-colour gradient, -1 a vertical one over three fixed colours,
		// and any other value a horizontal one across w; all start at canvas coordinate 0.
		if (map.get("shaderType") == 0) {
			shader = new LinearGradient(0, 0, 0, h - y * size / 1000,
					map.get("shaderStart"), map.get("shaderEnd"),
					Shader.TileMode.CLAMP);
		} else if (map.get("shaderType") == -1) {
			shader = new LinearGradient(0, 0, 0, h - y * size / 1000,
					new int[] { Color.parseColor("#529FEF"),
							Color.parseColor("#2a89eb"),
							Color.parseColor("#2a89eb") }, new float[] { 0f,
							0.4f, 1f }, Shader.TileMode.CLAMP);
		} else {
			shader = new LinearGradient(0, 0, w, 0, map.get("shaderStart"),
					map.get("shaderEnd"), Shader.TileMode.CLAMP);
		}
		drawRound(canvas, marginLeft + paddingLeft, y * size / 1000
				+ marginTop + paddingTop, w - paddingRight - marginRight, h
				+ 1 - marginBottom - paddingBottom, null,
				map.get("leftTop") * size / 1000,
				map.get("rightTop") * size / 1000,
				map.get("leftBottom") * size / 1000,
				map.get("rightBottom") * size / 1000, map.get("shaderStart"),
				shader);
	}

	
	//Drawable转换Bitmap
	public static Bitmap drawableToBitmap(Context context,Drawable drawable,int width,int height) {

		// Opaque drawables get RGB_565 to save memory; any transparency needs ARGB_8888 for the
		// alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(
				width,
				height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	//Drawable转换Bitmap
	public static Bitmap drawableToBitmap(Context context,Drawable drawable,View view) {
		
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// A drawable without an intrinsic size reports 0 or less, so the view's size is used; an
		// unlaid-out view gives 0, and Bitmap.createBitmap throws on a zero dimension.
		w = w>0?w:view.getWidth();
		h = h>0?h:view.getHeight();
		
		Bitmap bitmap = Bitmap.createBitmap(
				w,
				h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
	
	private static AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	//获得视图ID
	public static int generateViewId() {
		// The compare-and-set loop retries if another thread moved the counter first, so no id
		// repeats within one pass over 1 to 0x00FFFFFF.
		if (Build.VERSION.SDK_INT < 17) {
			for (;;) {
				final int result = sNextGeneratedId.get();
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF)
					newValue = 1; // Roll over to 1, not 0.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		}else{
			return View.generateViewId();
		}
	}
	
}
