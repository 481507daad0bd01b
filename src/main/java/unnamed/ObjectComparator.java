/*
 * Ordering for Crypto.sort: a positive result places obj1 after obj2.
 */
package unnamed;

public interface ObjectComparator {
    int compare(Object obj1, Object obj2);
}
