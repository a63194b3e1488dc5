package com.alvivel.common.vector;

public class VectorSearch {

    /**
     * calculate cos similarity for two vectors
     * @param vec1 vec1
     * @param vec2 vec2
     * @return cos similarity value
     */
    public static double cosineSimilarity(double[] vec1, double[] vec2) {
        if (vec1 == null || vec2 == null) {
            throw new IllegalArgumentException("null vector input");
        }

        if (vec1.length != vec2.length) {
            throw new IllegalArgumentException("unmatched vector norm");
        }

        double prod = 0.0, norm1 = 0.0, norm2 = 0.0;
        for (int i = 0; i < vec1.length; i++) {
            prod += vec1[i] * vec2[i];
            norm1 += vec1[i] * vec1[i];
            norm2 += vec2[i] * vec2[i];
        }

        // An all-zero or empty vector divides zero by zero and returns NaN.
        return prod / Math.sqrt(norm1) / Math.sqrt(norm2);
    }

    /**
     * search insertion index for input data in ascending sorted array
     * If the value is greater than any value in the specified array,
     * it returns the array length as the insertion index.
     * @param sortedData target array
     * @param data value to insert
     * @return insertion index for value
     */
    public static int insertionIndex(double[] sortedData, double data) {
        // Scans from the end. Equal values count as larger, so the index lands before them: [1, 2,
        // 2, 3] with 2 gives 1.
        int i = sortedData.length - 1;
        for (; i >= 0; i--) {
            if (data > sortedData[i]) {
                return i + 1;
            }
        }

        return 0;
    }

    /**
     * Insert a value and its index at position i, shifting the later entries down.
     * @param ranks the ranks in descending order
     * @param indices index for each rank value
     * @param i insertion position
     * @param inp input value to insert
     * @param index index of the input value
     */
    private static void shiftInsert(double[] ranks, int[] indices, int i, double inp, int index) {
        // The last entry falls off the end; arrays keep length k.
        int j = ranks.length - 1;
        while (j > i) {
            ranks[j] = ranks[j - 1];
            indices[j] = indices[j - 1];
            j--;
        }

        ranks[i] = inp;
        indices[i] = index;
    }

    /**
     * find the indices of the largest k values, in descending order of value
     * @param obs input values
     * @param k number of index to get
     * @return indices
     */
    public static int[] topKIndices(double[] obs, int k) {
        // k may not exceed obs.length. k = 0 returns an empty array.
        if (obs == null || obs.length < k) {
            throw new IllegalArgumentException("null input data");
        }

        double[] ranks = new double[k];
        int[] indices = new int[k];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = -1;
        }

        for (int index = 0; index < obs.length; index++) {
            double inp = obs[index];
            // insert item
            for (int i = 0; i < indices.length; i++) {
                // -1 marks an empty slot. Slots fill in order, so the first empty one ends the
                // scan.
                if (indices[i] == -1) {
                    ranks[i] = inp;
                    indices[i] = index;
                    break;
                } else if (ranks[i] < inp) {
                    // Strict comparison keeps the earlier index ahead on ties. obs [3, 9, 5] with
                    // k = 2 gives [1, 2].
                    shiftInsert(ranks, indices, i, inp, index);
                    break;
                }
            }
        }

        return indices;
    }
}
