/*
 * Orders objects by their toString text in descending order, reversing String.compareTo.
 */
package app.game.ui;

import unnamed.ObjectComparator;

final class ReverseComparator implements ObjectComparator {
    public final int compare(Object obj1, Object obj2) {
        String o1 = obj1.toString();
        String o2 = obj2.toString();
        return o2.compareTo(o1);
    }
}
