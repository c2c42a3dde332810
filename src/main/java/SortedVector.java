import java.util.Vector;

/**
 * This class merely adds find methods to Vector.
 */
public final class SortedVector extends Vector {

    public SortedVector(int i, int j) {
        super(i, j);
    }

    /**
     * Returns the index of the object. Returns -1 if the item is not in the
     * vector.
     */
    public synchronized int indexOf(Object object, TimeZoneRule comparator) {
        for (int i = 0; i < elementCount; i++) {
            if (0 == comparator.compare(object, elementData[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches for an identical match, looking for the one with the lowest
     * index.
     */
    public synchronized int findSorted(Object object, ObjectComparator comparator) {
        int index = 0;
        int lastIndex = 0;
        lastIndex = binarySearch(object, comparator, 0, -1);
        // The search is repeated on the range before each hit so that, among equal elements, the
        // lowest index is returned.
        if (lastIndex > 0) {
            do {
                index = lastIndex;
                lastIndex = binarySearch(object, comparator, 0, lastIndex - 1);
            } while (lastIndex > 0 && index > lastIndex);
        } else {
            index = lastIndex;
        }
        // A first hit at index 0 is already the lowest and is returned as-is.
        return lastIndex == 0 ? 0 : index;
    }

    /**
     * Binary search between fromIndex and toIndex (a negative or too large
     * toIndex means the last element). Returns -(insertion point + 1) if
     * nothing matches.
     */
    public synchronized int binarySearch(
            Object object,
            ObjectComparator comparator,
            int fromIndex,
            int toIndex) {
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (toIndex < 0 || toIndex > elementCount - 1) {
            toIndex = elementCount - 1;
        }
        while (fromIndex <= toIndex) {
            // Addition comes before the shift, so this is (fromIndex + toIndex) / 2.
            int index = fromIndex + toIndex >> 1;
            int result = comparator.compare(object, elementData[index]);
            if (result > 0) {
                fromIndex = index + 1;
                continue;
            }
            if (result >= 0) {
                return index;
            }
            toIndex = index - 1;
        }
        // On a miss, the insertion point p comes back as -(p + 1), so the result is always
        // negative, even when p is 0.
        return -(fromIndex + 1);
    }

    public Object getItem(int index) throws ArrayIndexOutOfBoundsException {
        return elementData[index];
    }
}
