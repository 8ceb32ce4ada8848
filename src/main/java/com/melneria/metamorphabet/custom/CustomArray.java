/*
 * An ArrayList with array-style helpers (push, pop, splice, slice, setLength, reverse) and sorting
 * by property name. sortOn uses a NumericComparator when the type is "NUMERIC" and a
 * StringComparator otherwise, and combines several properties into a MultiComparator. Each
 * comparator is cached per instance under a key built from the property names and the type, so
 * repeated sorts reuse the same objects. set is overridden so that writing at index size()
 * appends, which the varargs constructor relies on.
 */
package com.melneria.metamorphabet.custom;

import android.text.TextUtils;
import android.util.Log;

import com.melneria.metamorphabet.custom.comparators.MultiComparator;
import com.melneria.metamorphabet.custom.comparators.NumericComparator;
import com.melneria.metamorphabet.custom.comparators.ReusableComparator;
import com.melneria.metamorphabet.custom.comparators.StringComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.RandomAccess;

public class CustomArray<E> extends ArrayList<E> implements Cloneable, Serializable, RandomAccess {
    /**
     * Created lazily on the first property sort. A null type enters the key as the text "null", so
     * "x" with no type is cached as "x|null".
     */
    private TypedHash<Comparator<Object>> comparators;
    public CustomArray() {
        super();
    }
    public CustomArray(int capacity) {
        super(capacity);
    }
    public CustomArray (Collection<? extends E> collection) {
        super(collection);
    }
    public CustomArray (E... vals) {
        // The argument only reserves capacity and the size stays 0, so each set(n, ...) below hits
        // index == size() and appends.
        super(vals.length);

        for (int n = 0; n < vals.length; n++) {
            this.set(n, vals[n]);
        }
    }
    // setting the index one past the end appends
    @Override
    public E set(int index, E object) {
        // Appending returns the new element, while replacing returns the element that was
        // previously at that index, as ArrayList.set does.
        if (index == this.size()) {
            this.add(object);
            if (index >= this.size()) {
                Log.i(this.toString(), "ARRAY SIZE ERROR");
            }
        } else {
            object =  super.set(index, object);
        }
        return object;
    }
    /**
     * Pads with nulls up to length l and never shrinks the list.
     */
    public void fillWithNull(int l) {
        this.ensureCapacity(l);
        while (this.size() < l) {
            this.add(null);
        }
    }
    /**
     * Returns a new array holding arr0's elements followed by arr1's, and leaves this list and
     * both arguments unchanged.
     */
    public CustomArray concat(CustomArray arr0, CustomArray arr1) {
        CustomArray rtnArr = new CustomArray(arr0);
        rtnArr.addAll(arr1);
        return rtnArr;
    }

    public void sortAscending() {
        // This goes through sort(String), which sorts by natural order.
        sort("NUMERIC");
    }
    public void sort() {
        // The elements must be mutually Comparable; otherwise Collections.sort throws a
        // ClassCastException.
        Collections.sort((CustomArray) this);
    }
    public void sort(String sortType) {
        Collections.sort((CustomArray) this);
    }
    public void sortOn(String prop) {
        Collections.sort(this, getComparatorForProp(prop, null));
    }
    public void sortOn(String prop, String sortType) {
        Collections.sort(this, getComparatorForProp(prop, sortType));
    }
    public void sortWithCustomComparator(Comparator comp) {
        Collections.sort(this, comp);
    }

    /**
     * Cached by prop and type.
     */
    private Comparator<Object> getComparatorForProp(String prop, String type) {
        String key = prop + "|" + type;
        if (comparators == null) {
            comparators = new TypedHash<>();
        }
        Comparator object;
        if (comparators.containsKey(key)) {
            object = comparators.getObject(key);
        } else {
            ReusableComparator comparator = makeComparatorForProp(prop, type);
            comparators.addObject(key, comparator);
            object = comparator;
        }
        return object;
    }
    private Comparator<Object> getComparatorForProps(CustomArray<String> propArr, String type) {
        // Joined with "." plus the type as the cache key; each property's comparator is also
        // cached under its own name and type.
        String key = TextUtils.join(".", propArr) + "|" + type;
        if (comparators == null) {
            comparators = new TypedHash<>();
        }
        Comparator object;
        if (comparators.containsKey(key)) {
            object = comparators.getObject(key);
        } else {
            MultiComparator comparator = makeMultiComparatorForProps(propArr, type);
            comparators.addObject(key, comparator);
            object = comparator;
        }
        return object;
    }
    private MultiComparator makeMultiComparatorForProps(CustomArray<String> propArr, String type) {
        CustomArray<Comparator<Object>> arr = new CustomArray<>();
        int ll = propArr.getLength();
        for (int n = 0; n < ll; n++) {
            String prop = propArr.get(n);
            arr.push(getComparatorForProp(prop, type));
        }
        return new MultiComparator(arr);
    }
    private ReusableComparator makeComparatorForProp(String prop, String type) {
        // Any type other than "NUMERIC", including null, gets a StringComparator.
        return "NUMERIC".equals(type) ? new NumericComparator(prop) : new StringComparator(prop);
    }
    public void sortOn(CustomArray<String> sortParamArr) {
        Collections.sort(this, getComparatorForProps(sortParamArr, null));
    }
    public void sortOn(CustomArray<String> sortParamArr, String sortType) {
        Collections.sort(this, getComparatorForProps(sortParamArr, sortType));
    }

    /**
     * A shallow copy: the new list shares the same element objects.
     */
    public CustomArray<E> copy() {
        return new CustomArray<>(this);
    }
    public CustomArray<E> reverse() {
        // Reverses in place and returns this same list, not a copy.
        Collections.reverse(this);
        return this;
    }
    public void setLength(int i) {
        try {
            // Drops every element from index i onward. An i that is negative or past the size
            // makes removeRange throw, which is caught, and the list is left unchanged. The list
            // is never grown.
            this.removeRange(i, this.size());
        }	catch(IndexOutOfBoundsException iobe) {

        }
    }
    public int getLength() {
        return this.size();
    }
    public void push(E object) {
        this.add(object);
    }
    public E pop() {
        // On an empty list this removes index -1 and throws an IndexOutOfBoundsException.
        return remove(this.size() - 1);
    }
    public void splice(int indx, int count) {
        removeRange(indx, indx + count);
    }
    public void splice(int indx, int count, E... vals) {
        // Removes count elements, then inserts vals at the same spot in order. For [a,b,c,d],
        // splice(1, 2, x) gives [a,x,d].
        removeRange(indx, indx + count);
        for (int n = 0; n < vals.length; n++) {
            this.add(indx + n, vals[n]);
        }
    }
    public CustomArray<E> slice() {
        return new CustomArray<>(this);
    }
}
