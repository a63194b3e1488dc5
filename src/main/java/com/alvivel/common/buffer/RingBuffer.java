/*
 * Stores up to capacity items in a fixed array, writing at head and reading from tail. push throws
 * once the buffer is full, so callers check isFull first. drain returns every stored item oldest
 * first. Only when the buffer is full does it then discard the oldest overwriteStep items, so the
 * next overwriteStep pushes refill it and successive drains overlap.
 */
package com.alvivel.common.buffer;

import java.util.ArrayList;
import java.util.List;

public class RingBuffer<T> {

    private int capacity;
    private int size;
    private int overwriteStep;
    private int head;
    private int tail;
    private Object[] data;

    public RingBuffer(int capacity, int overwriteStep) {
        this.capacity = capacity;
        this.overwriteStep = overwriteStep;
        data = new Object[capacity];
    }

    private int nextIndex(int i) {
        return ++i >= capacity ? 0 : i;
    }

    private List<T> snapshot() {
        List<T> samples = new ArrayList<T>(size);

        for (int i = tail, j = 0; j < size; i = nextIndex(i), j++) {
            samples.add((T) data[i]);
        }

        return samples;
    }

    private void dropOldest() {
        if (size >= capacity) {
            // With capacity 8 and overwriteStep 2, a full drain leaves size 6 and moves tail two
            // slots, wrapping past the array end when needed.
            size = capacity - overwriteStep;
            tail += overwriteStep;
            if (tail >= capacity) {
                tail -= capacity;
            }
        }
    }

    public void push(T item) {
        if (size >= capacity) {
            throw new IndexOutOfBoundsException();
        }

        data[head] = item;
        head = nextIndex(head);
        size++;
    }

    public boolean isFull() {
        return size == capacity;
    }

    public List<T> drain() {
        List<T> samples = snapshot();
        dropOldest();
        return samples;
    }
}
