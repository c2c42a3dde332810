/**
 * The result is negative, zero or positive as a is less than, equal to or greater than b.
 */
public interface ObjectComparator {
    /* LT: if (a < b) */
    /* EQ: if (a == b) */
    /* GT: if (a > b) */

    int compare(Object a,
            Object b);
}
