package com.welrobex.meeting.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view around the X, Y or Z axis between two specified angles.
 */
public class Rotate3dAnimation extends Animation {
	
	/**
	 * 绕X轴旋转
	 * */
	public static final int AXIS_X = 0;
	
	/**
	 * 绕Y轴旋转
	 * */
	public static final int AXIS_Y = 1;
	
	/**
	 * 绕Z轴旋转
	 * */
	public static final int AXIS_Z = 2;
	
	private float toDegrees;
	
	private float fromDegrees;
	
	//default value is ABSOLUTE
	private int pivotXType = Animation.ABSOLUTE;
	
	//default value is ABSOLUTE
	private int pivotYType = Animation.ABSOLUTE;
	
	private float pivotXValue = 0.0f;
	
	private float pivotYValue = 0.0f;
	
	private float pivotX;
	
	private float pivotY;
	
	private Camera camera = new Camera();
	
	private int axis;
	
	/**
	 * 构造一个3D旋转动画.
	 * 
	 * @param axis 旋转所绕的轴
	 * 				可取值 Rotate3dAnimation.AXIS_X, Rotate3dAnimation.AXIS_Y 或 Rotate3dAnimation.AXIS_Z
	 * @param fromDegrees 初始的角度
	 * @param toDegrees 结束的角度
	 * @param pivotXType 旋转轴点类型
	 * 				可取值 Animation.ABSOLUTE, Animation.RELATIVE_TO_SELF 或 Animation.RELATIVE_TO_PARENT.
	 * @param pivotXValue 旋转时使用的X坐标(或相对比例)
	 * @param pivotYType 旋转轴点类型
	 * 				可取值 Animation.ABSOLUTE, Animation.RELATIVE_TO_SELF 或 Animation.RELATIVE_TO_PARENT.
	 * @param pivotYValue 旋转时使用的Y坐标(或相对比例)
	 */
	public Rotate3dAnimation(
			int axis,
			float fromDegrees, 
			float toDegrees,
			int pivotXType,
            float pivotXValue,
            int pivotYType,
            float pivotYValue ) {
		this.toDegrees = toDegrees;
		this.axis = axis;
	    this.fromDegrees = fromDegrees;
	    this.pivotXValue = pivotXValue;
	    this.pivotXType = pivotXType;
	    this.pivotYValue = pivotYValue;
	    this.pivotYType = pivotYType;
	    
	    // Absolute pivots are known now; relative ones wait until initialize() supplies the sizes.
	    this.resolvePivot();
	}
	
	public Rotate3dAnimation(int axis, float fromDegrees,  float toDegrees) {
		// The default pivot is the view centre: 0.5 of its own width and height.
		this(axis, fromDegrees, toDegrees, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
	}
	
	private void resolvePivot() {
		if (this.pivotXType == Animation.ABSOLUTE) {
			this.pivotX = this.pivotXValue;
		}
		if (this.pivotYType == Animation.ABSOLUTE) {
			this.pivotY = this.pivotYValue;
		}
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Relative types become pixels here, e.g. RELATIVE_TO_SELF with 0.5 on a 200px wide view
		// gives pivotX 100.
		this.pivotX = resolveSize(this.pivotXType, this.pivotXValue, width, parentWidth);
		this.pivotY = resolveSize(this.pivotYType, this.pivotYValue, height, parentHeight);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		final float fromDegrees = this.fromDegrees;
        // Linear interpolation, e.g. from 0 to 90 degrees at interpolatedTime 0.5 gives 45.
        final float degrees = fromDegrees + (this.toDegrees - fromDegrees) * interpolatedTime;
        final Matrix matrix = t.getMatrix();
        // Saving and restoring keeps the one Camera from piling up rotation from frame to frame.
        this.camera.save();
		switch (this.axis) {
		case AXIS_X:
			this.camera.rotateX(degrees);
			break;
		case AXIS_Y:
			this.camera.rotateY(degrees);
			break;
		case AXIS_Z:
			this.camera.rotateZ(degrees);
			break;
		// An unknown axis applies no rotation, so the two pivot translations cancel out and the
		// view is left as is.
		default:
			break;
		}
		this.camera.getMatrix(matrix);
		this.camera.restore();
		// Moving the pivot to the origin before the rotation and back after it makes the view turn
		// around the pivot instead of its top-left corner.
		matrix.preTranslate(-this.pivotX, -this.pivotY);
        matrix.postTranslate(this.pivotX, this.pivotY);
	}
}
