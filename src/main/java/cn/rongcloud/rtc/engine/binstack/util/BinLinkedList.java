/*
 * Links nodes in append order through previous and next. Each node records its owning list, so a
 * node can be unlinked in constant time.
 */
package cn.rongcloud.rtc.engine.binstack.util;

/**
 * Doubly linked list of BinLinkedNode in insertion order; BinHashMap guards it.
 */
class BinLinkedList<K> {
    BinLinkedNode<K> head;
    private BinLinkedNode<K> tail;
    private int size;

    void addLast(BinLinkedNode<K> node) {
        node.list = this;
        node.previous = tail;
        node.next = null;
        if (tail == null) {
            head = node;
        } else {
            tail.next = node;
        }
        tail = node;
        size++;
    }

    void remove(BinLinkedNode<K> node) {
        // A node that was already removed, or that belongs to another list, is ignored. A second
        // remove therefore neither relinks the neighbours nor lowers size again.
        if (node.list != this) {
            return;
        }
        if (node.previous == null) {
            head = node.next;
        } else {
            node.previous.next = node.next;
        }
        if (node.next == null) {
            tail = node.previous;
        } else {
            node.next.previous = node.previous;
        }
        node.list = null;
        size--;
    }

    int size() {
        return size;
    }
}
