/*
 * Builds and combines Android 2D Matrix objects and maps CGPoint coordinates through them, with
 * angles given in radians. The make* methods return a fresh Matrix, but makeTemp* and invertTemp
 * return the one static tempMatrix. The point-mapping methods reuse static float scratch arrays,
 * so each such result holds only until the next call that touches the same static.
 */
package com.melneria.metamorphabet.custom;

import android.graphics.Matrix;
import android.util.Log;

public class Transform2dUtil {
  private static Matrix identity = makeIdentity();
  private static Matrix tempMatrix = makeIdentity();
  /**
   * Room for 999 floats, so PointApplyAffineTransformToPoints can map at most 499 points (indices
   * up to 998).
   */
  static float[] scratchValsInput = new float[999];
  static float[] scratchValsOutput = new float[999];
  static float[] scratchVals = new float[2];
  static float[] matrixScratch = new float[9];

  public static Matrix makeIdentity() {
    return new Matrix(identity);
  }

  /**
   * Arguments are in affine order, x' = a*x + c*y + tx and y' = b*x + d*y + ty, matching the
   * row-major layout that setValues expects; for example make(1, 0, 0, 1, 5, 0) shifts x by 5.
   */
  public static Matrix make(double a, double b, double c, double d, double tx, double ty) {
    Matrix matr = new Matrix();
    float[] values = new float[9];
    values[0] = (float)a;
    values[1] = (float)c;
    values[2] = (float)tx;
    values[3] = (float)b;
    values[4] = (float)d;
    values[5] = (float)ty;
    values[6] = 0;
    values[7] = 0;
    values[8] = 1;
    matr.setValues(values);
    return matr;
  }

  public static Matrix makeTranslate(double x, double y) {
    Matrix matr = new Matrix(identity);
    matr.setTranslate((float)x, (float)y);
    return matr;
  }
  public static Matrix makeTempTranslate(double x, double y) {
    tempMatrix.reset();
    tempMatrix.setTranslate((float)x, (float)y);
    return tempMatrix;
  }

  /**
   * Radians become degrees for Android: v = π/2 gives 90.
   */
  public static Matrix makeRotate(double v) {
    Matrix matr = new Matrix(identity);
    matr.setRotate((float)(v / Math.PI * 180));
    return matr;
  }
  public static Matrix makeTempRotate(double v) {
    tempMatrix.reset();
    tempMatrix.setRotate((float)(v / Math.PI * 180));
    return tempMatrix;
  }

  public static Matrix makeScale(double scaleX, double scaleY) {
    Matrix matr = new Matrix(identity);
    matr.setScale((float)scaleX, (float)scaleY);
    return matr;
  }
  public static Matrix makeTempScale(double scaleX, double scaleY) {
    tempMatrix.reset();
    tempMatrix.setScale((float)scaleX, (float)scaleY);
    return tempMatrix;
  }


  /**
   * rotate, scale and translate post-apply to localMatrix, so the new step acts after what it
   * already holds, and they return the same object changed in place.
   */
  public static Matrix rotate(Matrix localMatrix, double v) {
    localMatrix.postRotate((float)(v / Math.PI * 180));
    return localMatrix;
  }

  public static Matrix scale(Matrix localMatrix, double scaleX, double scaleY) {
    localMatrix.postScale((float)scaleX, (float)scaleY);
    return localMatrix;
  }

  public static Matrix translate(Matrix localMatrix, double x, double y) {
    localMatrix.postTranslate((float)x, (float)y);
    return localMatrix;
  }

  /**
   * An identity matrix skips mapping and copies pt into destPt as it is; otherwise the coordinates
   * pass through float, so double precision is lost.
   */
  public static void PointApplyAffineTransformToPoint(CGPoint pt, Matrix matrx, CGPoint destPt) {
    if (matrx.isIdentity()) {
      destPt.x = pt.x;
      destPt.y = pt.y;
    } else {
      scratchVals[0] = (float)pt.x;
      scratchVals[1] = (float)pt.y;
      matrx.mapPoints(scratchVals);
      destPt.x = scratchVals[0];
      destPt.y = scratchVals[1];
    }
  }
  /**
   * Packs points as x, y pairs into the input scratch, maps numPts pairs in one call and unpacks
   * them into the existing destPts objects, which must hold at least numPts entries.
   */
  public static void PointApplyAffineTransformToPoints(CGPoint[] pts, Matrix matrx, CGPoint[] destPts, int numPts) {
    int n;
    for (n = 0; n < numPts; n++) {
      scratchValsInput[n * 2] = (float)pts[n].x;
      scratchValsInput[n * 2 + 1] = (float)pts[n].y;
    }
    matrx.mapPoints(scratchValsOutput, 0, scratchValsInput, 0, numPts);
    for (n = 0; n < numPts; n++) {
      destPts[n].x = scratchValsOutput[n * 2];
      destPts[n].y = scratchValsOutput[n * 2 + 1];
    }
  }

  /**
   * Results come from Point2d.getTempPoint rather than a new CGPoint.
   */
  public static CGPoint PointApplyAffineTransform(CGPoint pt, Matrix matrx) {
    scratchVals[0] = (float)pt.x;
    scratchVals[1] = (float)pt.y;
    matrx.mapPoints(scratchVals);
    return Point2d.getTempPoint(scratchVals[0], scratchVals[1]);
  }
  public static CGPoint CoordsApplyAffineTransform(double x, double y, Matrix matrx) {
    scratchVals[0] = (float)x;
    scratchVals[1] = (float)y;
    matrx.mapPoints(scratchVals);
    return Point2d.getTempPoint(scratchVals[0], scratchVals[1]);
  }

  /**
   * Android's invert leaves the target untouched when matrx cannot be inverted, so the returned
   * matrix then stays a copy of identity; invertTemp behaves the same with tempMatrix.
   */
  public static Matrix invert(Matrix matrx) {
    Matrix rtnMatrx = new Matrix(identity);
    matrx.invert(rtnMatrx);
    return rtnMatrx;
  }
  public static Matrix invertTemp(Matrix matrx) {
    tempMatrix.set(identity);
    matrx.invert(tempMatrix);
    return tempMatrix;
  }

  /**
   * Returns the shared instance itself, so changing it changes what every later make*, invert and
   * invertTemp call starts from.
   */
  public static Matrix getIdentity() {
    return identity;
  }
  /**
   * The result maps points through matrxA and then matrxB, and matrxA is left as it was.
   */
  public static Matrix concat(Matrix matrxA, Matrix matrxB) {
    Matrix rtnMatrx = new Matrix(matrxA);
    rtnMatrx.postConcat(matrxB);
    return rtnMatrx;
  }
  public static Matrix concatTo(Matrix matrxA, Matrix matrxB, Matrix destMatrx) {
    destMatrx.set(matrxA);
    destMatrx.postConcat(matrxB);
    return destMatrx;
  }

  /**
   * Reads only entry 0, the x scale term; once rotation is present, that entry holds the scale
   * times the cosine of the angle. getMatrixScaleY reads entry 4 the same way.
   */
  public static double getMatrixScale(Matrix displayMatrix) {
    displayMatrix.getValues(matrixScratch);
    return matrixScratch[0];
  }
  public static double getMatrixScaleX(Matrix matrix) {
    matrix.getValues(matrixScratch);
    return matrixScratch[0];
  }
  public static double getMatrixScaleY(Matrix matrix) {
    matrix.getValues(matrixScratch);
    return matrixScratch[4];
  }
  /**
   * prop indexes the nine values in setValues order, 0 to 8.
   */
  public static void traceVal(String s, Matrix m, int prop) {
    m.getValues(matrixScratch);
    Log.i(s, ":" + matrixScratch[prop]);
  }

}
