/*
 * Wraps an android.graphics.Matrix. translate, scale, rotate and concat all use postConcat, so
 * each new step applies after the transform already held. The Matrix constructor, getCopy and
 * cloneThis build independent copies, while getInternalMatrix hands out the live matrix, so
 * changes to it alter this object.
 */
package com.melneria.metamorphabet.custom;

import android.graphics.Matrix;

public class Matrix2d {
	Matrix _matrix;
	public Matrix2d() {
		_matrix = Transform2dUtil.makeIdentity();
	}
	public void set(Matrix matrix) {
		_matrix.set(matrix);
	}
	public Matrix2d(Matrix matrix) {
		_matrix = new Matrix(matrix); 
	}
	public CGPoint transformPoint(CGPoint pt) {
		return Transform2dUtil.PointApplyAffineTransform(pt, _matrix);
	}
	public void translate(double tx, double ty) {
		_matrix.postConcat(Transform2dUtil.makeTempTranslate(tx, ty));
	}
	public Matrix getInternalMatrix() {
		return _matrix;
	}
	public void concat(Matrix2d otherMatrix) {
		_matrix.postConcat(otherMatrix.getInternalMatrix());
	}
	public void scale(double sclX, double sclY) {
		_matrix.postConcat(Transform2dUtil.makeTempScale(sclX, sclY));
	}
	/**
	 * Copies values into the existing matrix rather than sharing the other one.
	 */
	public void copyFrom(Matrix2d matrix2d) {
		_matrix.set(matrix2d.getInternalMatrix());
	}
	public void invert() {
		_matrix = Transform2dUtil.invert(_matrix);
	}
	public Matrix getInternalMatrixCopy() {
		return new Matrix(_matrix);
	}
    public void rotate(double rote) {
        _matrix.postConcat(Transform2dUtil.makeTempRotate(rote));
    }
    public Matrix2d getCopy() { return new Matrix2d(_matrix); }
    public Matrix2d cloneThis() { return new Matrix2d(_matrix); }
}
