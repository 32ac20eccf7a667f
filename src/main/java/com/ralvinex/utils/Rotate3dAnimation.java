/*
 * Rotates a view around the vertical axis from one angle to another, pivoting on a given point, by
 * building a matrix with a Camera on each frame.
 */
package com.ralvinex.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) { // 参数：开始弧度、结束弧度、x中心、y中心、z深度、是否反转。
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
	}

	/**
	 * applyTransformation动画改变时调用的函数
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {// 触发动画时（即动画开始到结束阶段调用）。
		float fromDegrees = this.fromDegrees;
		// Linear in the interpolated time and measured in degrees, since Camera.rotateY takes
		// degrees: 0 to 90 at time 0.5 gives 45.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime); // 动态地调整弧度，以控制翻转速度。
		float centerX = this.centerX;
		float centerY = this.centerY;
		Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0F, 0.0F, 1.0F); // 控制动画向前运动压缩幅度。
		camera.rotateY(degrees); // 开始的翻转角度degrees
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin before the rotation and back after it makes the view turn
		// around (centerX, centerY) instead of its corner.
		matrix.preTranslate(-centerX, -centerY);// matrix.preTranslate(x, y)添加预转换。
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {// 在该方法中，创建了Camera对象。
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation uses this camera, so initialize must run before any frame is
		// applied.
		camera = new Camera();
	}
}
