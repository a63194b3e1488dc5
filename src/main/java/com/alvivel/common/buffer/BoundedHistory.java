/*
 * Keeps the most recent capacity items in a circular singly linked list reached through tail,
 * whose next node is the oldest. add grows the ring until count reaches capacity. After that it
 * writes over the oldest node's value and moves tail onto it, so toList returns items oldest to
 * newest.
 */
package com.alvivel.common.buffer;

import java.util.ArrayList;
import java.util.List;

public class BoundedHistory<T> {

    private int capacity;
    private Node<T> tail;
    private int count;

    public BoundedHistory(int capacity) {
        this.capacity = capacity;
    }

    private void overwriteOldest(T item) {
        tail.next.value = item;
        tail = tail.next;
    }

    private void append(T item) {
        if (tail == null) {
            tail = new Node<T>(item);
            tail.next = tail;
        } else {
            Node<T> node = new Node<T>(item);
            node.next = tail.next;
            tail.next = node;
            tail = node;
        }
    }

    public List<T> toList() {
        List<T> samples = new ArrayList<T>(count);
        if (tail != null) {
            // Starts after tail, which is the oldest, and stops before tail, so the newest is
            // added last; a one-node ring skips the loop.
            for (Node<T> c = tail.next; c != tail; c = c.next) {
                samples.add( c.value);
            }
            samples.add(tail.value);
        }
        return samples;
    }

    public void add(T item) {
        if (count < capacity) {
            append(item);
            count++;
        } else {
            overwriteOldest(item);
        }
    }

    public int size() {
        return count;
    }
}
