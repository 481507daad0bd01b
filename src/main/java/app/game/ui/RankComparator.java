package app.game.ui;

import unnamed.ObjectComparator;

final class RankComparator implements ObjectComparator {
	public final int compare(Object o1, Object o2) {
        int a = Integer.parseInt(((StoreItem)o1).getRank());
        int b = Integer.parseInt(((StoreItem)o2).getRank());
        int result;
        if(a < b){
             // If o1 should come after o2 in the sort, return 1.
             result = 1;
        }else if(a == b){
             // If the two objects are equal, return 0.
             result = 0;
        }else{
             // If o1 should come before o2 in the sort, return -1.
             result = -1;
        }
        return result;
    }
}
