/*
 * Holds one list element together with its neighbour links and owning BinLinkedList.
 */
package cn.rongcloud.rtc.engine.binstack.util;

public class BinLinkedNode<K> {
    private K _object;
    BinLinkedNode<K> next;
    BinLinkedNode<K> previous;
    BinLinkedList<K> list;

    public BinLinkedNode(K node) {
        _object = node;

    }

    public K object() {
        return _object;
    }
}
