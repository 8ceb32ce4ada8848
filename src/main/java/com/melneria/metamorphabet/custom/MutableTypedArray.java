/*
 * Array-backed list base whose logical length is tracked apart from the backing array _contents.
 * clear and setLength change only that count, and iteration reads the first length slots in order.
 */
package com.melneria.metamorphabet.custom;

import java.util.Iterator;

public class MutableTypedArray<E> implements Iterable<E> {

    E[] _contents;
    public int length = 0;
    protected int _numItems = 4;
    
    public E[] getContents() {
        return _contents;
    }
    
    public int size() {
        return length;
    }
    
    public void clear() {
        length = 0;
    }
    
    public void remove(int index) {
    
    }
    
    /**
     * Calls remove at index i l times; zero or negative l does nothing.
     */
    public void splice(int i, int l) {
        while (l > 0) {
            remove(i);
            l--;
        }
    }
    
    public Iterator<E> iterator() {
        return new MutableTypedIterator();
    }
    
    public void setLength(int i) {
        length = i;
    }
    
    public int getLength() {
        return length;
    }
    
    /**
     * Counts down from the length captured at creation. With length 3, the first next leaves
     * remaining at 2 and reads index 0.
     */
    private class MutableTypedIterator implements Iterator<E> {
        private int remaining = length;

        public boolean hasNext() {
            return remaining != 0;
        }

        public E next() {
            --remaining;
            return _contents[length - (remaining + 1)];
        }

        public void remove() {
            // This is read only. Blank function.
        }
    }
}
