/*
 * Partially sorts a list or array in place with a max-heap. The count largest elements, by natural
 * order or a Comparator, end up at the tail in ascending order, and the rest stay in heap order in
 * front. Each public overload wraps its container in a HeapSortable that offers indexed compare
 * and swap plus a shrinking logical size, then hands it to selectTop, which builds the heap and
 * pops count maxima. Containers of one or two elements are sorted directly, and an empty
 * container, a null comparator or a count below 1 gives false.
 */
package com.alterel.sysutil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Heap Sort.
 */
public class HeapSorter {
    
    /**
     * Lets one heap routine serve lists and arrays alike: indices address elements, getSize is the
     * live heap size that decrementSize shrinks as maxima are parked at the tail, and compare
     * follows the Comparable sign convention.
     */
    private interface HeapSortable {
        int getSize();
        int decrementSize();
        void swap(int x, int y);
        int compare(int x, int y);
    }

   
    private HeapSorter() {}
   
    /**
     * Elements must implement Comparable, since swap and compare cast them. For example
     * [3,1,4,1,5] with count 2 ends as [1,3,1,4,5], the two largest last in ascending order; a
     * count at least the size leaves the whole list ascending.
     */
    public static boolean partialSort(List list, int count) {
        if (list == null || list.isEmpty() || count <= 0) return false;
        
        int size = list.size();
        switch (size) {
        case 1: return true;
        case 2: Collections.sort(list); return true;
        }
        
        final List fList = list;
        HeapSortable heapSortable = new HeapSortable() {
            private int size = 0;
            
            {
                size = fList.size();
            }
            
            @Override
            public int getSize() {
                return size;
            }

            @Override
            public int decrementSize() {
                return --size;
            }

            @Override
            public void swap(int x, int y) {
                Comparable cx = (Comparable)fList.get(x);
                fList.set(x, fList.get(y));
                fList.set(y, cx);
            }

            @SuppressWarnings("unchecked")
            @Override
            public int compare(int x, int y) {
                Comparable cx = (Comparable)fList.get(x);
                return cx.compareTo(fList.get(y));
            }
            
        };
        return selectTop(heapSortable, count);
    }
    
    /**
     * Same procedure, ordered by the comparator, so the count greatest elements under it end up
     * last.
     */
    public static boolean partialSort(List list, Comparator comparator, int count) {
        if (list == null || list.isEmpty() || comparator == null || count <= 0) return false;
        
        int size = list.size();
        switch (size) {
        case 1: return true;
        case 2: Collections.sort(list, comparator); return true;
        }
        
        final List fList = list;
        final Comparator fComparator = comparator;
        HeapSortable heapSortable = new HeapSortable() {
            private int size = 0;
            
            {
                size = fList.size();
            }
            
            @Override
            public int getSize() {
                return size;
            }

            @Override
            public int decrementSize() {
                return --size;
            }

            @Override
            public void swap(int x, int y) {
                Object cx = fList.get(x);
                fList.set(x, fList.get(y));
                fList.set(y, cx);
            }

            @Override
            public int compare(int x, int y) {
                return fComparator.compare(fList.get(x), fList.get(y));
            }
        };
        
        return selectTop(heapSortable, count);
    }
   
    public static boolean partialSort(Comparable[] array, int count) {
        // Uses the whole array length as the heap size.
        return partialSort(array, array.length, count);
    }
   
    /**
     * Only indices 0 to size-1 take part; elements beyond size are never read or moved.
     */
    public static boolean partialSort(Comparable[] array, int size, int count) {
        if (array == null || size <= 0 || count <= 0) return false;
        
        switch (size) {
        case 1: return true;
        case 2: Arrays.sort(array, 0, 2); return true;
        }
        
        final Comparable[] fArray = array;
        final int fSize = size;
        HeapSortable heapSortable = new HeapSortable() {
            private int size = 0;
            
            {
                this.size = fSize;
            }
            
            @Override
            public int getSize() {
                return size;
            }

            @Override
            public int decrementSize() {
                return --size;
            }

            @Override
            public void swap(int x, int y) {
                Comparable cx = fArray[x];
                fArray[x] = fArray[y];
                fArray[y] = cx;
            }

            @SuppressWarnings("unchecked")
            @Override
            public int compare(int x, int y) {
                Comparable cx = fArray[x];
                Comparable cy = fArray[y];
                return cx.compareTo(cy);
            }
            
        };
        
        return selectTop(heapSortable, count);
    }
   
    public static boolean partialSort(Object[] array, int count, Comparator comparator) {
        return partialSort(array, array.length, count, comparator);
    }
   
    /**
     * Like the Comparable form but ordered by the comparator, limited to the first size elements.
     */
    public static boolean partialSort(Object[] array, int size, int count, Comparator comparator) {
        if (array == null || size <= 0 || comparator == null || count <= 0) return false;
        
        switch (size) {
        case 1: return true;
        case 2: Arrays.sort(array, 0, 2, comparator); return true;
        }
        
        final Object[] fArray = array;
        final Comparator fComparator = comparator;
        final int fSize = size;
        HeapSortable heapSortable = new HeapSortable() {
            private int size = 0;
            
            {
                this.size = fSize;
            }
            
            @Override
            public int getSize() {
                return size;
            }

            @Override
            public int decrementSize() {
                return --size;
            }

            @Override
            public void swap(int x, int y) {
                Object cx = fArray[x];
                fArray[x] = fArray[y];
                fArray[y] = cx;
            }

            @Override
            public int compare(int x, int y) {
                return fComparator.compare(fArray[x], fArray[y]);
            }
            
        };
        
        return selectTop(heapSortable, count);
    }
   
    /**
     * The size check guards direct callers, since the public overloads have already finished sizes
     * 1 and 2. buildHeap must run before popTop because popping assumes index 0 holds the maximum.
     */
    private static boolean selectTop(HeapSortable heapSortable, int count) {
        if (heapSortable == null || heapSortable.getSize() < 3) return false;
        if (count == 0) return false;
        if (!buildHeap(heapSortable)) return false;
        return popTop(heapSortable, count);
    }
   
    /**
     * Moves the element down, each round swapping it with its larger child, until neither child is
     * larger. Strict less-than means an equal child triggers no swap. Only positions below
     * getSize() count, so maxima parked at the tail stay put. It always returns true.
     */
    private static boolean siftDown(HeapSortable heapSortable, int index) {
        int largest = index;
        int size = heapSortable.getSize();
        do {
            index = largest;
            int l = leftChild(index);
            int r = rightChild(index);
           
            if (l < size && heapSortable.compare(index, l) < 0)
                largest = l;
            if (r < size && heapSortable.compare(largest, r) < 0)
                largest = r;
           
            if (largest != index)
                heapSortable.swap(largest, index);
            else
                break;
        } while(true);
       
        return true;
    }
   
    private static boolean buildHeap(HeapSortable heapSortable) {
        // Starts at the parent of the last element, the last node with children: size 5 gives
        // parent(4) = 1, then 1 and 0 are sifted, building the heap bottom-up.
        int index = parent(heapSortable.getSize() - 1);
        for (; index >= 0; --index) {
            if (!siftDown(heapSortable, index)) return false;
        }
        return true;
    }
   
    /**
     * Each round swaps the maximum at 0 into the last live slot, then shrinks the heap and sifts.
     * It stops after count maxima or when the size reaches zero, so an oversized count just sorts
     * everything. Trace [5,3,4,1,1], count 2: swap gives [1,3,4,1,5], sift gives [4,3,1,1,5], swap
     * gives [1,3,1,4,5], and count reaches 0.
     */
    private static boolean popTop(HeapSortable heapSortable, int count) {
        boolean success = true;
        do {
            int size = heapSortable.getSize();
            heapSortable.swap(0, size - 1);
            if (--count <= 0 || heapSortable.decrementSize() <= 0)
                break;
            if (!(success = siftDown(heapSortable, 0)))
                break;
        } while(true);

        return success;
    }
   
    private static final int parent(int index) {
        // Arithmetic shift, so parent(0) is -1, which ends buildHeap's loop; parent(4) is 1.
        return (index - 1) >> 1;
    }
   
    private static final int leftChild(int index) {
        // Children of index i sit at 2i+1 and 2i+2, e.g. index 1 has children 3 and 4.
        return (index << 1) + 1;
    }

    private static final int rightChild(int index) {
        return (index << 1) + 2;
    }
}
