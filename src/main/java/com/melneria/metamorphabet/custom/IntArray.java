/*
 * Growable int list: length counts the live values, while _numItems is the buffer capacity and
 * always equals _contents.length. Growth doubles the capacity until it exceeds length, starting
 * from at least 1 so an empty buffer can grow. clear, pop and remove only move length, so old
 * values stay in the buffer past it.
 */
package com.melneria.metamorphabet.custom;

import java.util.Arrays;

public class IntArray {
    public int length;
    int _contents[];
    protected int _numItems;
    public IntArray() {
        length = 0;
        _numItems = 4;
        _contents = new int[_numItems];
    }

    /**
     * An empty vals array gives capacity 0, and the first push then grows it: with length 1 the
     * capacity goes 0 to 1 to 2.
     */
    public IntArray(int ... vals) {
        length = 0;
        _numItems = vals.length;
        _contents = new int[_numItems];
        for (int val : vals) {
            _contents[length] = val;
            length++;
        }
    }
    /**
     * Returns the live buffer, which can be longer than length and holds stale values past it.
     */
    public int[] getContents() {
        return _contents;
    }
    public void setLength(int newLength) {
        length = newLength;
    }
    public int getLength() {
        return length;
    }
    public void splice(int index, int count) {
        for (; count > 0; count--) {
            remove(index);
        }
    }
    public void clear() {
        length = 0;
    }
    public void push(int val) {
        length++;
        resize();
        _contents[length - 1] = val;
    }
    private void resize() {
        if (length >= _numItems) {
            while (length >= _numItems) _numItems = Math.max(1, _numItems * 2);
            int[] newData = new int[_numItems];
            System.arraycopy(_contents, 0, newData, 0, _contents.length);
            _contents = newData;
        }
    }
    private void rebuild() {
        while (length >= _numItems) {
            _numItems = Math.max(1, _numItems * 2);
            int[] newData = new int[_numItems];
            System.arraycopy(_contents, 0, newData, 0, _contents.length);
            _contents = newData;
        }
    }
    /**
     * With dir -1, length drops first and later values are pulled left over atIndx. With dir 1,
     * length and capacity grow first and values are pushed right to free atIndx.
     */
    private void shiftContents(int atIndx, int dir) {
        length += dir;
        rebuild();
        if (dir == -1) {
            for (int n = atIndx; n < length; n++ ) {
                _contents[n] = _contents[n + 1];
            }
        } else {
            // dir == 1 is assumed
            for (int n = length - 1; n > atIndx; n-- ) {
                _contents[n] = _contents[n - 1];
            }
        }
    }
    /**
     * Reads at or past length yield 0 instead of throwing; index -1 first calls Globals.trip.
     */
    public int get(int index) {
        if (index == -1) Globals.trip();
        return (index >= length) ? 0 : _contents[index];
    }
    public void add(int index, int val) {
        shiftContents(index, 1);
        _contents[index] = val;
    }
    public void remove(int index) {
        shiftContents(index, -1);
    }
    public void replace(int index, int val) {
        _contents[index] = val;
    }
    /**
     * Writing past length extends length to index + 1, and slots skipped over keep whatever the
     * buffer already held.
     */
    public void set(int index, int val) {
        if (index >= length) {
            length = index + 1;
            resize();
        }

        _contents[index] = val;
    }
    /**
     * Expects at least one element.
     */
    public int pop() {
        int rtnVal = _contents[length - 1];
        length --;
        return rtnVal;
    }
    public IntArray copy() {
        IntArray newArr = new IntArray();
        for (int n = 0; n < length; n++ ) {
            newArr.push(_contents[n]);
        }
        return newArr;
    }
    public void sortAscending() {
        // only the used part of the buffer holds elements
        Arrays.sort(_contents, 0, Math.max(0, Math.min(length, _contents.length)));
    }
    public void splice(int i, int l, int newVal) {
        for (; l > 0; l-- ) {
            remove(i);
        }
        add(i, newVal);
    }
    public void reverse() {
        int tmp;
        int ll = length;
        for (int i = 0; i < ll / 2; i++ ) {
            tmp = _contents[i];
            _contents[i] = _contents[ll - i - 1];
            _contents[ll - i - 1] = tmp;
        }
    }
    public int indexOf(int val) {
        for (int n = 0; n < length; n++ ) {
            if (val == _contents[n]) return n;
        }
        return Globals.NOT_FOUND;
    }
}
