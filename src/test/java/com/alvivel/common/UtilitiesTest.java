/*
 * Checks the vector helpers, ring buffer, bounded history and window averaging against small
 * inputs worked out by hand.
 */
package com.alvivel.common;

import com.alvivel.common.buffer.BoundedHistory;
import com.alvivel.common.buffer.RingBuffer;
import com.alvivel.common.vector.VectorMath;
import com.alvivel.common.vector.VectorSearch;
import com.alvivel.common.window.WindowAggregator;
import com.alvivel.core.data.Sample;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class UtilitiesTest {

    @Test
    public void vectors() {
        // Indices of the two largest values, 9 at index 1 and then 5 at index 2, in descending
        // order of value.
        assertArrayEquals(new int[]{1, 2}, VectorSearch.topKIndices(new double[]{3, 9, 5, 1}, 2));
        // With the duplicate 2s at indices 1 and 2, the expected result is the leftmost slot.
        assertEquals(1, VectorSearch.insertionIndex(new double[]{1, 2, 2, 3}, 2));
        // The dot product 1 over the norms 1 and √2 gives 1/√2 = √0.5.
        assertEquals(Math.sqrt(0.5), VectorSearch.cosineSimilarity(new double[]{1, 0}, new double[]{1, 1}), 1e-12);
        // The largest coordinate gap wins: |1−4| = 3 against |5−4| = 1.
        assertEquals(3, VectorMath.chebyshevDistance(new double[]{1, 5}, new double[]{4, 4}), 0);
        double[] a = {0, 10};
        // Moves a quarter of the way to the target: 0 + 0.25·10 = 2.5 and 10 − 0.25·10 = 7.5.
        VectorMath.lerpInPlace(a, new double[]{10, 0}, 0.25);
        assertArrayEquals(new double[]{2.5, 7.5}, a, 1e-12);
    }

    @Test
    public void buffersAndWindows() {
        RingBuffer<Integer> ring = new RingBuffer<>(4, 2);
        for (int i = 1; i <= 4; i++) {
            ring.push(i);
        }
        assertEquals("[1, 2, 3, 4]", ring.drain().toString());
        ring.push(5);
        ring.push(6);
        // The expected second drain repeats 3 and 4 from the first drain before 5 and 6.
        assertEquals("[3, 4, 5, 6]", ring.drain().toString());

        BoundedHistory<Integer> history = new BoundedHistory<>(3);
        for (int i = 1; i <= 5; i++) {
            history.add(i);
        }
        // Only the last three of five additions remain, oldest first.
        assertEquals("[3, 4, 5]", history.toList().toString());

        WindowAggregator window = new WindowAggregator(2);
        assertEquals("[1.0, 1.0, 1.0]", Arrays.toString(window.update(new Sample(1, new double[]{1, 1, 1})).getValues()));
        // With a window of 2, (1+3)/2, (1+5)/2 and (1+7)/2 give 2, 3 and 4, and the result takes
        // the newest sample's timestamp.
        Sample mean = window.update(new Sample(2, new double[]{3, 5, 7}));
        assertEquals(2, mean.getTimestamp());
        assertEquals("[2.0, 3.0, 4.0]", Arrays.toString(mean.getValues()));
    }
}
