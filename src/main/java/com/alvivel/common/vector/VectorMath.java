package com.alvivel.common.vector;

public class VectorMath {

    /**
     * compute the Euclid norm for the input vector
     * @param vec input vector
     * @return norm
     */
    public static double norm(double[] vec) {
        // Null returns 0 here, while the other methods throw on null.
        if (vec == null) {
            return 0;
        }

        double norm = 0.0;
        for (double v : vec) {
            norm += Math.pow(v, 2);
        }
        norm = Math.sqrt(norm);

        return norm;
    }

    /**
     * fill the input vector with the value
     * @param vec input vector
     * @param value value
     */
    public static void fill(double[] vec, double value) {
        if (vec == null) {
            throw new IllegalArgumentException("null input vector");
        }

        for (int i = 0; i < vec.length; i++) {
            vec[i] = value;
        }
    }

    /**
     * add vector B to A in place
     * @param vecA vector A
     * @param vecB vector B
     */
    public static void addInPlace(double[] vecA, double[] vecB) {
        checkSameLength(vecA, vecB);

        for (int i = 0; i < vecA.length; i++) {
            vecA[i] += vecB[i];
        }
    }

    /**
     * linear interpolate vector A to B in place
     * @param vecA vector A
     * @param vecB vector B
     */
    public static void lerpInPlace(double[] vecA, double[] vecB, double percent) {
        checkSameLength(vecA, vecB);

        for (int i = 0; i < vecA.length; i++) {
            // percent is not clamped. 0 keeps A, 1 gives B, and values outside that range
            // extrapolate.
            vecA[i] = (1 - percent) * vecA[i] + vecB[i] * percent;
        }
    }

    /**
     * set input vector to zeros
     * @param vec input vector
     */
    public static void zero(double[] vec) {
        fill(vec, 0.0);
    }

    /**
     * divide the val for the input vector in place
     * @param vec input vector
     * @param val division value
     */
    public static void divideInPlace(double[] vec, double val) {
        // No zero check: dividing by 0 gives infinities, or NaN for zero entries.
        if (vec == null) {
            throw new IllegalArgumentException("null input vector");
        }

        for (int i = 0; i < vec.length; i++) {
            vec[i] /= val;
        }
    }

    /**
     * subtract vec2 from vec1
     * @param vec1 input vector 1
     * @param vec2 input vector 2
     * @return vector1 - vector2
     */
    public static double[] subtract(double[] vec1, double[] vec2) {
        checkSameLength(vec1, vec2);
        // Returns a new array; both inputs are left unchanged.
        double[] result = new double[vec1.length];
        for (int i = 0; i < vec1.length; i++) {
            result[i] = vec1[i] - vec2[i];
        }

        return result;
    }

    /**
     * calculate the chebyshev distance between vec1 and vec2
     * @param vec1 vector1
     * @param vec2 vector2
     * @return chebyshev distance
     */
    public static double chebyshevDistance(double[] vec1, double[] vec2) {
        checkSameLength(vec1, vec2);

        double dist = 0;
        // Largest absolute component difference; empty vectors give 0. A NaN difference never
        // passes the comparison, so it is ignored.
        for (int i = 0; i < vec1.length; i++) {
            double d = Math.abs(vec1[i] - vec2[i]);
            if (dist < d) {
                dist = d;
            }
        }

        return dist;
    }

    /**
     * The null check comes first so the length comparison cannot dereference null.
     */
    private static void checkSameLength(double[] vec1, double[] vec2) {
        if (vec1 == null || vec2 == null) {
            throw new IllegalArgumentException("null input vector");
        }

        if (vec1.length != vec2.length) {
            throw new IllegalArgumentException("Matrix dimensions must agree.");
        }
    }
}
