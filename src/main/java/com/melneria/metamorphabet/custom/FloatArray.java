/*
 * Growable list of doubles backed by an array whose capacity doubles when full; length counts used
 * slots and _numItems is the capacity. Inserts and removals shift items through shiftContents, and
 * splice, plus and times build on get, set, add and remove. Shrinking only lowers length, leaving
 * old values in the buffer.
 */
package com.melneria.metamorphabet.custom;

import java.util.Arrays;

public class FloatArray {
    double[] _contents;
    protected int _numItems;
    /**
     * setLength changes this without resizing, so it must stay within capacity.
     */
    public int length = 0;
    /**
     * Returns the whole backing array, including unused slots past length.
     */
    public double[] getContents() { return _contents; }
    public FloatArray() {
        _numItems = 4;
        _contents = new double[_numItems];
    }
    public FloatArray(double... vals) {
        // an empty start capacity could never grow by doubling
        _numItems = vals.length > 0 ? vals.length : 4;
        _contents = new double[_numItems];
        for (double val : vals) {
            _contents[length] = val;
            ++length;
        }
    }
    public void setLength(int newLength) {
        length = newLength;
    }
    public int getLength() {
        return length;
    }
    public void clear() {
        this.length = 0;
    }
    /**
     * Removes count items at the same index one at a time, each shifting the tail left.
     */
    public void splice(int index, int count) {
        while (count > 0) {
            this.remove(index);
            --count;
        }
    }
    /**
     * Length rises before resize so a full buffer grows before the write, e.g. capacity 4 with
     * length 4 grows to 8.
     */
    public void push(double val) {
        this.length++;
        this.resize();
        _contents[length - 1] = val;
    }
    /**
     * Doubles until capacity exceeds length, then copies the old contents once.
     */
    private void resize() {
        if (length >= _numItems) {
            while (length >= _numItems) {
                _numItems *= 2;
            }
            double[] newData = new double[_numItems];
            System.arraycopy(_contents, 0, newData, 0, _contents.length);
            _contents = newData;
        }
    }
    private void rebuild() {
        while (length >= _numItems) {
            _numItems *= 2;
            double[] newData = new double[_numItems];
            System.arraycopy(_contents, 0, newData, 0, _contents.length);
            _contents = newData;
        }
    }
    /**
     * dir is +1 to open a gap at atIndx or -1 to close one; length changes first so an insert is
     * checked against capacity. Removal copies each later item one slot left, and insertion walks
     * from the end so nothing is overwritten before it moves.
     */
    private void shiftContents(int atIndx, int dir) {
        int n;
        length += dir;
        this.rebuild();

        if (dir == -1) {
            for (n = atIndx; n < length; ++n) {
                _contents[n] = _contents[n + 1];
            }
        }
        else {
            for (n = length - 1; n > atIndx; --n) {
                _contents[n] = _contents[n - 1];
            }
        }
    }
    public double get(int index) {
        return _contents[index];
    }
    public void add(int index, double val) {
        shiftContents(index, 1);
        _contents[index] = val;
    }
    public void remove(int index) {
        shiftContents(index, -1);
    }
    public void replace(int index, double val) {
        _contents[index] = val;
    }
    /**
     * Writing past the end extends length to index + 1; skipped slots keep whatever the buffer
     * held.
     */
    public void set(int index, double val) {
        if (index >= length) {
            length = index + 1;
            resize();
        }
        _contents[index] = val;
    }
    /**
     * The popped slot is not cleared.
     */
    public double pop() {
        double rtnVal = _contents[length - 1];
        --length;
        return rtnVal;
    }
    /**
     * The copy starts at capacity 4 and grows through push.
     */
    public FloatArray copy() {
        FloatArray newArr = new FloatArray();
        for (int n = 0; n < length; ++n) {
            newArr.push(_contents[n]);
        }
        return newArr;
    }
    /**
     * Removes count items, then inserts newVal where they were, e.g. [1,2,3] with index 1, count 2
     * and 9 gives [1,9].
     */
    public void splice(int index, int count, double newVal) {
        while (count > 0) {
            this.remove(index);
            --count;
        }
        this.add(index, newVal);
    }
    public void plus(int index, double floatVal) {
        this.set(index, this.get(index) + floatVal);
    }
    public void times(int index, double floatVal) {
        this.set(index, this.get(index) * floatVal);
    }
    public void sortAscending() {
        // only the used part of the buffer is sorted
        int end = Math.max(0, Math.min(length, _contents.length));
        Arrays.sort(_contents, 0, end);
    }
}
