package cn.rongcloud.rtc.engine.binstack.util;

import java.util.HashMap;

/**
 * Map that also keeps its values in insertion order and walks them with one cursor
 * (linkedListMoveToHead, then linkedListGet until null). Removing entries during the walk is
 * safe. All methods are synchronized, since the reaper walks it while sockets add and remove.
 */
public class BinHashMap<K, V> {
    private final HashMap<K, BinLinkedNode<V>> map = new HashMap<>();
    private final BinLinkedList<V> list = new BinLinkedList<>();
    private BinLinkedNode<V> cursor;

    /**
     * A value under a key that is already present replaces the old one at the end of the order.
     */
    public synchronized void add(K key, V value) {
        // This keeps one node per key. If the old node was the next one due in a walk, the cursor
        // moves past it.
        remove(key);
        BinLinkedNode<V> node = new BinLinkedNode<>(value);
        map.put(key, node);
        list.addLast(node);
    }

    public synchronized V get(K key) {
        BinLinkedNode<V> node = map.get(key);
        return node == null ? null : node.object();
    }

    public synchronized BinLinkedNode<V> remove(K key) {
        BinLinkedNode<V> node = map.remove(key);
        if (node != null) {
            // When the removed node is the next one the walk would return, the walk goes on from
            // its successor instead of a detached node.
            if (cursor == node) {
                cursor = node.next;
            }
            list.remove(node);
        }
        return node;
    }

    public synchronized int length() {
        return list.size();
    }

    public synchronized void linkedListMoveToHead() {
        cursor = list.head;
    }

    /**
     * Returns null at the end of the walk. A null value stored in the map also looks like the end.
     */
    public synchronized V linkedListGet() {
        if (cursor == null) {
            return null;
        }
        V value = cursor.object();
        cursor = cursor.next;
        return value;
    }
}
