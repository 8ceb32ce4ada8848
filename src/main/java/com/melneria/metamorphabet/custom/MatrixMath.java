/*
 * Converts between 4x4 rotation matrices and quaternions and blends rotations. blendMatrices runs
 * the whole path: each matrix's upper 3x3 becomes a quaternion, QuatSlerp interpolates the two,
 * and convertQuaternionToMatrix rebuilds a rotation-only matrix. blendQuaternion and
 * blendQuaternion2 are other spherical blends, while blendMatricesSimple lerps all sixteen entries
 * directly. The only shared state is the DELTA threshold that QuatSlerp reads.
 */
package com.melneria.metamorphabet.custom;

import javax.vecmath.Matrix4d;

public class MatrixMath {
    
    /**
     * Cutoff on 1 minus the cosine between quaternions, below which QuatSlerp switches from
     * spherical to linear weights because sin(omega) nears zero there. It is not final, so code in
     * the package can change it.
     */
    static double DELTA = 0.001;
    
    /**
     * Reads only the upper 3x3, so translation is ignored, and assumes that block is a pure
     * rotation. The branch chosen computes the largest of w, x, y, z from the square root, which
     * keeps S away from zero. For the identity, tr is 3 and S is 4, so w is 1 and x, y, z are 0.
     */
    public static Quaternion convertMatrixToQuaternion(Matrix4d matrix) {

        double tr = matrix.m00 + matrix.m11 + matrix.m22;
        Quaternion q = new Quaternion();

        if (tr > 0) { 
            double S = Math.sqrt(tr + 1.0) * 2; // S=4*qw 
            q.w = 0.25 * S;
            q.x = (matrix.m21 - matrix.m12) / S;
            q.y = (matrix.m02 - matrix.m20) / S; 
            q.z = (matrix.m10 - matrix.m01) / S; 
        } else if ((matrix.m00 > matrix.m11) & (matrix.m00 > matrix.m22)) { 
            double S = Math.sqrt(1.0 + matrix.m00 - matrix.m11 - matrix.m22) * 2; // S=4*qx 
            q.w = (matrix.m21 - matrix.m12) / S;
            q.x = 0.25 * S;
            q.y = (matrix.m01 + matrix.m10) / S; 
            q.z = (matrix.m02 + matrix.m20) / S; 
        } else if (matrix.m11 > matrix.m22) { 
            double S = Math.sqrt(1.0 + matrix.m11 - matrix.m00 - matrix.m22) * 2; // S=4*qy
            q.w = (matrix.m02 - matrix.m20) / S;
            q.x = (matrix.m01 + matrix.m10) / S; 
            q.y = 0.25 * S;
            q.z = (matrix.m12 + matrix.m21) / S; 
        } else { 
            double S = Math.sqrt(1.0 + matrix.m22 - matrix.m00 - matrix.m11) * 2; // S=4*qz
            q.w = (matrix.m10 - matrix.m01) / S;
            q.x = (matrix.m02 + matrix.m20) / S;
            q.y = (matrix.m12 + matrix.m21) / S;
            q.z = 0.25 * S;
        }
        return q;
    }
    
    /**
     * Spherical blend along the shorter arc: the absolute dot product sets the angle, and sign
     * negates qB's weight, which is the same as blending toward -qB. At ratio 0, sc1 is 1 and sc2
     * is 0, so the result is qA normalized.
     */
    static public Quaternion blendQuaternion2 (Quaternion qA, Quaternion qB, double ratio) {

        double product = qA.x * qB.x + qA.y * qB.y + qA.z * qB.z + qA.w * qB.w;
        double sign = product < 0 ? -1 : 1;

        // q and -q are the same rotation, so only the size of the dot product matters for the
        // angle. qB is flipped through the sign of its weight.
        if (product < 0) {
            product = -product;
        }

        // Threshhold the dot product to stay within the range of acos()
        if (product > 1) {
            product = 1;
        } else if (product < -1) {
            product = -1;
        }

        double angle = Math.acos(product);
        double sc1, sc2;
        // A zero angle would make sin(angle) zero in the divisions below, so qA alone is used.
        if (angle == 0 || angle == Math.PI) {
            sc1 = 1;
            sc2 = 0;
        } else {
            sc1 = Math.sin((1 - ratio) * angle) / Math.sin(angle);
            sc2 = sign * Math.sin(angle * ratio) / Math.sin(angle);
        }
        
        Quaternion qr = new Quaternion();
        qr.w = (qA.w * sc1) + (qB.w * sc2);
        qr.x = (qA.x * sc1) + (qB.x * sc2);
        qr.y = (qA.y * sc1) + (qB.y * sc2);
        qr.z = (qA.z * sc1) + (qB.z * sc2);
        
        //re-normalize quaternion
        product = Math.sqrt(Math.pow(qr.x, 2) + Math.pow(qr.y, 2) + Math.pow(qr.z, 2) + Math.pow(qr.w, 2));
        qr.x = qr.x / product;
        qr.y = qr.y / product;
        qr.z = qr.z / product;
        qr.w = qr.w / product;
        
        return qr;
    }
    
    /**
     * Spherical blend without sign correction, so a negative dot product blends the long way
     * round. Each trig value is rounded through float.
     */
    static public Quaternion blendQuaternion (Quaternion qA, Quaternion qB, double ratio) {
        Quaternion qr = new Quaternion();
        double dotproduct = qA.x * qB.x + qA.y * qB.y + qA.z * qB.z + qA.w * qB.w;
        // Capping at 1 keeps acos defined when rounding pushes the dot product of equal
        // quaternions just above 1.
        double theta = (float)Math.acos(Math.min(1, dotproduct));
        // A zero angle is nudged to 0.0001 so that dividing by sin(theta) stays finite.
        if (theta == 0) theta = 0.0001;
        if (theta < 0) theta = -theta;
        double st = (float)Math.sin(theta);
        double sut = (float)Math.sin(ratio * theta);
        double sout = (float)Math.sin((1 - ratio) * theta);
        double coeff1, coeff2;
        coeff1 = sout / st;
        coeff2 = sut / st;

        qr.x = coeff1 * qA.x + coeff2 * qB.x;
        qr.y = coeff1 * qA.y + coeff2 * qB.y;
        qr.z = coeff1 * qA.z + coeff2 * qB.z;
        qr.w = coeff1 * qA.w + coeff2 * qB.w;
        
        
        //re-normalize quaternion
        double product = Math.sqrt(Math.pow(qr.x, 2) + Math.pow(qr.y, 2) + Math.pow(qr.z, 2) + Math.pow(qr.w, 2));
        qr.x = qr.x / product;
        qr.y = qr.y / product;
        qr.z = qr.z / product;
        qr.w = qr.w / product;
        
        return qr;
    }
    
    /**
     * Slerp used by blendMatrices. Negating to when the cosine is negative gives the shorter path
     * between the same two rotations, and from is left as it is. At t of 0 both branches give
     * weights 1 and 0, so the result is from normalized.
     */
    static public Quaternion QuatSlerp(Quaternion from, Quaternion to, double t) {   
        
        double[] to1 = new double[4];
        double omega, cosom, sinom, scale0, scale1;
        
        // calc cosine
        cosom = from.x * to.x + from.y * to.y + from.z * to.z + from.w * to.w;
        // adjust signs (if necessary)
        if ( cosom < 0.0f ) {cosom = -cosom; to1[0] = - to.x; to1[1] = - to.y; to1[2] = - to.z; to1[3] = - to.w;} 
        else {to1[0] = to.x; to1[1] = to.y; to1[2] = to.z; to1[3] = to.w;}
        // calculate coefficients
        if ( (1.0f - cosom) > DELTA ) { // standard case (slerp)
         omega = Math.acos(cosom);
         sinom = Math.sin(omega);
         scale0 = Math.sin((1.0f - t) * omega) / sinom;
         scale1 = Math.sin(t * omega) / sinom;
        } else { // "from" and "to" quaternions are very close 
         //  ... so we can do a linear interpolation 
         scale0 = 1.0f - t; 
         scale1 = t; } 
        // calculate final values
        
        Quaternion res = new Quaternion();
        
        res.x = scale0 * from.x + scale1 * to1[0];
        res.y = scale0 * from.y + scale1 * to1[1];
        res.z = scale0 * from.z + scale1 * to1[2];
        res.w = scale0 * from.w + scale1 * to1[3];
        // Dividing by the length restores unit length, which the linear branch in particular does
        // not keep.
        double product = Math.sqrt(Math.pow(res.x, 2) + Math.pow(res.y, 2) + Math.pow(res.z, 2) + Math.pow(res.w, 2));
        res.x = res.x / product;
        res.y = res.y / product;
        res.z = res.z / product;
        res.w = res.w / product;
        return res;
    }
    
    /**
     * Builds the rotation matrix of q; the diagonal uses the 1 - 2(...) form, which gives a
     * rotation only when q has length 1. For w of 1 and x, y, z of 0 it yields the identity.
     */
    static Matrix4d convertQuaternionToMatrix(Quaternion q) {
    
    
        Matrix4d m = new Matrix4d();
        double qx2 = Math.pow(q.x, 2);
        double qy2 = Math.pow(q.y, 2);
        double qz2 = Math.pow(q.z, 2);
        m.m00 = 1.0f - 2.0f * qy2 - 2.0f * qz2;
        m.m01 = 2.0f * q.x * q.y - 2.0f * q.z * q.w;
        m.m02 = 2.0f * q.x * q.z + 2.0f * q.y * q.w;
        m.m10 = 2.0f * q.x * q.y + 2.0f * q.z * q.w;
        m.m11 = 1.0f - 2.0f * qx2 - 2.0f * qz2;
        m.m12 = 2.0f * q.y * q.z - 2.0f * q.x * q.w;
        m.m20 = 2.0f * q.x * q.z - 2.0f * q.y * q.w;
        m.m21 = 2.0f * q.y * q.z + 2.0f * q.x * q.w;
        m.m22 = 1.0f - 2.0f * qx2 - 2.0f * qy2;
        
        // The translation column and bottom row get identity values, so the result is rotation
        // only.
        m.m03 = m.m13 = m.m23 = 0.0f;
        m.m33 = 1.0f;
        m.m30 = m.m31 = m.m32 = 0.0f;
        
        return m;
    }
    
    /**
     * Translation in mA and mB is dropped, since only rotations pass through the quaternions.
     */
    static public Matrix4d blendMatrices( Matrix4d mA, Matrix4d mB, double prog) {
        Quaternion qrA = convertMatrixToQuaternion(mA);
        Quaternion qrB = convertMatrixToQuaternion(mB);
        Quaternion qrF = QuatSlerp(qrA, qrB, prog);
        return convertQuaternionToMatrix(qrF);
    }
    
    /**
     * Lerps every entry, translation included; prog 0 gives mA's values and prog 1 gives mB's.
     * Between those, a blend of two rotations is generally not orthonormal.
     */
    static public Matrix4d blendMatricesSimple( Matrix4d mA, Matrix4d mB, double prog) {
        Matrix4d rtnTrans = new Matrix4d();
        rtnTrans.m00 = mA.m00 + (mB.m00 - mA.m00) * prog;
        rtnTrans.m01 = mA.m01 + (mB.m01 - mA.m01) * prog;
        rtnTrans.m02 = mA.m02 + (mB.m02 - mA.m02) * prog;
        rtnTrans.m03 = mA.m03 + (mB.m03 - mA.m03) * prog;
        rtnTrans.m10 = mA.m10 + (mB.m10 - mA.m10) * prog;
        rtnTrans.m11 = mA.m11 + (mB.m11 - mA.m11) * prog;
        rtnTrans.m12 = mA.m12 + (mB.m12 - mA.m12) * prog;
        rtnTrans.m13 = mA.m13 + (mB.m13 - mA.m13) * prog;
        rtnTrans.m20 = mA.m20 + (mB.m20 - mA.m20) * prog;
        rtnTrans.m21 = mA.m21 + (mB.m21 - mA.m21) * prog;
        rtnTrans.m22 = mA.m22 + (mB.m22 - mA.m22) * prog;
        rtnTrans.m23 = mA.m23 + (mB.m23 - mA.m23) * prog;
        rtnTrans.m30 = mA.m30 + (mB.m30 - mA.m30) * prog;
        rtnTrans.m31 = mA.m31 + (mB.m31 - mA.m31) * prog;
        rtnTrans.m32 = mA.m32 + (mB.m32 - mA.m32) * prog;
        rtnTrans.m33 = mA.m33 + (mB.m33 - mA.m33) * prog;
        
        
        return rtnTrans;
    }
    
    /**
     * Round trip that returns m's rotation with translation cleared, for comparison against m.
     */
    static public Matrix4d conversionTest(Matrix4d m) {
        Quaternion q = convertMatrixToQuaternion(m);
        return convertQuaternionToMatrix(q);
    }
}
