/*
 * Wraps a 4x4 javax.vecmath matrix that composes rotations about the X, Y and Z axes and applies
 * them to 3D coordinates. Rotations are added either after the existing ones (pushRotation,
 * pushTransform) or before them (insertRotation, insertTransform), and the result can be inverted,
 * blended through MatrixMath or copied. The apply methods load coordinates into one static
 * Vector4d with w set to 0, so translation in the matrix never affects their results. That scratch
 * tuple, the returned tempVec and the rotation scratch matrix are shared by every instance.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeTransformArgument;

import javax.vecmath.Matrix4d;
import javax.vecmath.Tuple4d;
import javax.vecmath.Vector4d;

public class ThreeDeeTransform {
  static Matrix4d identity = new Matrix4d();
  /**
   * One shared identity transform; a caller that changes its matrix changes it for all users.
   */
  public static ThreeDeeTransform nullTransform = new ThreeDeeTransform();
  private static Tuple4d tupleVec = new Vector4d();
  private static Vector3D tempVec = new Vector3D();
  private static Matrix4d tempRoteMatrix = new Matrix4d();

  public Matrix4d matrix;


  public ThreeDeeTransform() {
    matrix = new Matrix4d();
    matrix.setIdentity();
  }

  /**
   * Only a direct ThreeDeeTransform builds its matrix here; a subclass must call
   * initializeThreeDeeTransform itself or matrix stays null. Each argument is applied after the
   * ones before it.
   */
  public ThreeDeeTransform(ThreeDeeTransformArgument ... argArr) {
    if (getClass() == ThreeDeeTransform.class) {
      initializeThreeDeeTransform(argArr);
    }
  }



  protected void initializeThreeDeeTransform(ThreeDeeTransformArgument ... argArr) {
    matrix = new Matrix4d();
    matrix.setIdentity();
    if (argArr.length != 0) {
      int ll = argArr.length;
      for (int n = 0; n < ll; n++) {
        rotate(matrix, argArr[n], false);
      }

    }

  }


  /**
   * Matrix4d.equals compares all sixteen entries exactly, so tiny floating differences make two
   * transforms unequal.
   */
  public boolean isEqualTo(ThreeDeeTransform otherTrans) {
    Matrix4d oMatrix = otherTrans.matrix;
    return oMatrix.equals(matrix);
  }


  public ThreeDeeTransform reset() {
    matrix.setIdentity();
    return this;
  }


  public void matchTransform(ThreeDeeTransform otherTrans) {
    matrix.set(otherTrans.matrix);
  }

  public ThreeDeeTransform initWithMatrix(Matrix4d initMatrix) {
    matrix.set(initMatrix);

    return this;
  }



  /**
   * The Y angle is negated before rotY, while X and Z angles are used as given. With prependFlag
   * the rotation is multiplied on the right (matrix times rotation), so it acts on points before
   * the existing matrix; otherwise it goes on the left and acts after.
   */
  private void rotate(Matrix4d srcMatrix, ThreeDeeTransformArgument arg, boolean prependFlag) {
    if (prependFlag) {
      if (arg.axis == Vector3D.X_AXIS) {
        tempRoteMatrix.rotX(arg.rote);
      } else if (arg.axis == Vector3D.Y_AXIS) {
        tempRoteMatrix.rotY(-arg.rote);
      } else {
        tempRoteMatrix.rotZ(arg.rote);
      }
      srcMatrix.mul(tempRoteMatrix);
    } else {
      if (arg.axis == Vector3D.X_AXIS) {
        tempRoteMatrix.rotX(arg.rote);
      } else if (arg.axis == Vector3D.Y_AXIS) {
        tempRoteMatrix.rotY(-arg.rote);
      } else {
        tempRoteMatrix.rotZ(arg.rote);
      }
      srcMatrix.mul(tempRoteMatrix, srcMatrix);
    }
    Globals.checkinTransformArg(arg);
  }



  /**
   * multiply leaves srcMatrix as multMatrix times srcMatrix, so multMatrix is applied last;
   * prepend leaves srcMatrix times multMatrix, so it is applied first.
   */
  public void multiply(Matrix4d srcMatrix, Matrix4d multMatrix) {
    srcMatrix.mul(multMatrix, srcMatrix);
  }

  public void prepend(Matrix4d srcMatrix, Matrix4d multMatrix) {
    srcMatrix.mul(multMatrix);
  }


  public Matrix4d newMatrix() {
    return new Matrix4d();
  }


  public Vector3D getValuesFromVector(Vector3D vec) {
    return getValues(vec.x, vec.y, vec.z);
  }
  public Point3d getValuesFromPoint(Point3d vec) {
    Vector3D rslt = getValues(vec.x, vec.y, vec.z);
    return new Point3d(rslt.x, rslt.y, rslt.z);
  }
  /**
   * Returns the shared static tempVec, which the next getValues or getValuesFromVector call on any
   * transform overwrites; copy it if it must be kept.
   */
  public Vector3D getValues(double xVal, double yVal, double zVal) {
    tupleVec.x = xVal;
    tupleVec.y = yVal;
    tupleVec.z = zVal;
    tupleVec.w = 0;
    matrix.transform(tupleVec);
    tempVec.matchTuple(tupleVec);
    return tempVec;
  }
  /**
   * Only loads the shared tuple and does not transform it.
   */
  public void setValuesToTempVec(double xVal, double yVal, double zVal) {
    tupleVec.x = xVal;
    tupleVec.y = yVal;
    tupleVec.z = zVal;
    tupleVec.w = 0;
  }
  public Point3d getValuesAsPoint(double xVal, double yVal, double zVal) {
    tupleVec.x = xVal;
    tupleVec.y = yVal;
    tupleVec.z = zVal;
    tupleVec.w = 0;
    matrix.transform(tupleVec);
    return new Point3d(tupleVec.x, tupleVec.y, tupleVec.z);
  }
  /**
   * Writes the transformed coordinates back into pt itself.
   */
  public void applyToPoint(Point3d pt) {
    tupleVec.x = pt.x;
    tupleVec.y = pt.y;
    tupleVec.z = pt.z;
    tupleVec.w = 0;
    matrix.transform(tupleVec);
    pt.x = tupleVec.x;
    pt.y = tupleVec.y;
    pt.z = tupleVec.z;
  }



  public ThreeDeeTransform cloneThis() {
    return new ThreeDeeTransform().initWithMatrix(matrix);
  }


  public void pushRotation(ThreeDeeTransformArgument argObj) {
    rotate(matrix, argObj, false);
  }
  public void pushTransform(ThreeDeeTransform transObj) {
    multiply(matrix, transObj.matrix);
  }
  public void insertTransform(ThreeDeeTransform transObj) {
    prepend(matrix, transObj.matrix);
  }

  public void insertRotation(ThreeDeeTransformArgument argObj) {
    rotate(matrix, argObj, true);
  }




  /**
   * identity is a shared static, so it is reset every time before being blended with matrix by
   * scl; matrix is then replaced by whatever MatrixMath.blendMatrices returns.
   */
  public ThreeDeeTransform scale(double scl) {
    identity.setIdentity();
    matrix = MatrixMath.blendMatrices(identity, matrix, scl);
    return this;
  }


  public static void blendBetween(ThreeDeeTransform transA, ThreeDeeTransform transB, ThreeDeeTransform destTrans, double frac) {
    destTrans.matrix = MatrixMath.blendMatrices(transA.matrix, transB.matrix, frac);
  }

  public ThreeDeeTransform blend(ThreeDeeTransform otherTrans, double frac) {
    matrix = MatrixMath.blendMatrices(matrix, otherTrans.matrix, frac);
    return this;
  }


  /**
   * Works on a copy and leaves this transform unchanged, whereas reverse inverts this matrix in
   * place.
   */
  public ThreeDeeTransform getReverseTransform() {
    ThreeDeeTransform newTrans = new ThreeDeeTransform();
    newTrans.matchTransform(this);
    newTrans.matrix.invert();
    return newTrans;
  }
  public ThreeDeeTransform reverse() {
    matrix.invert();
    return this;
  }



  /**
   * Prints the upper-left 3x3 with one column per trace line (m00, m10, m20 first), each rounded
   * to two places; translation and the fourth row are left out.
   */
  public void traceOut() {
    Globals.trace(".");
    Globals.trace(Globals.round(matrix.m00, 2), Globals.round(matrix.m10, 2), Globals.round(matrix.m20, 2));
    Globals.trace(Globals.round(matrix.m01, 2), Globals.round(matrix.m11, 2), Globals.round(matrix.m21, 2));
    Globals.trace(Globals.round(matrix.m02, 2), Globals.round(matrix.m12, 2), Globals.round(matrix.m22, 2));
    Globals.trace(".");
  }

}
