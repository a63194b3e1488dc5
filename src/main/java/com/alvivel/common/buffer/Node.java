package com.alvivel.common.buffer;

/**
 * One entry of the ring kept by BoundedHistory.
 */
class Node<T> {

    T value;
    Node<T> next;

    Node(T value) {
        this.value = value;
    }
}
