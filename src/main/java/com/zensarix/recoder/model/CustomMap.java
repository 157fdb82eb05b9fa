/*
 * Keeps an ordered map as two parallel lists, with keys and values at the same index and every
 * public method holding one ReentrantLock. Lookups scan with indexOf, so keys and values match by
 * equals. Order is insertion order unless sortput reorders it, and callers walk entries by
 * position with keyAt and valueAt.
 */
package com.zensarix.recoder.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CustomMap<K, V> {

    /**
     * Index i of mKList pairs with index i of mVList; each method that changes one list changes
     * the other at the same index.
     */
    private List<K> mKList = new ArrayList<K>();
    private List<V> mVList = new ArrayList<V>();

    private Lock m_lock = new ReentrantLock();

    public void put(K key, V value) {
        m_lock.lock();

        // An existing key keeps its position and only its value changes, so keys never repeat.
        int index = mKList.indexOf(key);
        if (index >= 0) {
            mVList.set(index, value);
        } else {
            mKList.add(key);
            mVList.add(value);
        }

        m_lock.unlock();
    }

    /**
     * Inserts the same way as put, then sorts within the same lock hold, so readers never see the
     * unsorted state.
     */
    public void sortput(K key, V value, Comparator<? super K> c) {
        m_lock.lock();

        int index = mKList.indexOf(key);
        if (index >= 0) {
            mVList.set(index, value);
        } else {
            mKList.add(key);
            mVList.add(value);
        }
        sort(c);
        m_lock.unlock();
    }

    public void remove(K key) {
        m_lock.lock();

        int index = mKList.indexOf(key);
        if (index >= 0) {
            mKList.remove(index);
            mVList.remove(index);
        }

        m_lock.unlock();
    }

    public V get(K key) {
        V v = null;

        m_lock.lock();

        int index = mKList.indexOf(key);
        if (index >= 0) {
            v = mVList.get(index);
        }

        m_lock.unlock();

        return v;
    }

    public K keyAt(int index) {
        K k = null;

        m_lock.lock();

        // An index at or past the end yields null instead of throwing.
        if (index < mKList.size()) {
            k = mKList.get(index);
        }

        m_lock.unlock();

        return k;
    }

    public V valueAt(int index) {
        V v = null;

        m_lock.lock();

        if (index < mVList.size()) {
            v = mVList.get(index);
        }

        m_lock.unlock();

        return v;
    }

    public K keyAsValue(V value) {
        K k = null;

        m_lock.lock();

        // Reverse lookup by value equality that returns the first matching key; a class without
        // equals, such as DeviceInfo, matches only the same instance.
        int index = mVList.indexOf(value);
        if (index >= 0) {
            k = mKList.get(index);
        }

        m_lock.unlock();

        return k;
    }

    public int size() {
        m_lock.lock();

        int size = mKList.size();

        m_lock.unlock();

        return size;
    }

    public void clear() {
        m_lock.lock();

        mKList.clear();
        mVList.clear();

        m_lock.unlock();
    }

    @SuppressWarnings("unchecked")
    private int sort(Comparator<? super K> c) {
        if (size() > 1) {
            List<K> tmpK = new ArrayList<K>(mKList);
            List<V> tmpV = new ArrayList<V>(mVList);

            K[] array = (K[]) mKList.toArray();
            Arrays.sort(array, c);
            ListIterator<K> it = mKList.listIterator();
            int i = 0;
            for (Object o : array) {
                it.next();
                it.set((K) o);

                int index = tmpK.indexOf(o);
                mVList.set(i, tmpV.get(index));
                i++;
            }
        }

        return 0;
    }
}
