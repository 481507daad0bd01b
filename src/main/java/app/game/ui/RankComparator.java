package app.game.ui;

import unnamed.ObjectComparator;

final class RankComparator implements ObjectComparator {
	/**
	 * Orders by descending numeric rank, so the larger rank sorts first. Ranks must parse as int.
	 */
	public final int compare(Object o1, Object o2) {
        int rank1 = Integer.parseInt(((StoreItem)o1).getRank());
        int rank2 = Integer.parseInt(((StoreItem)o2).getRank());
        int result;
        if(rank1 < rank2){
             // If o1 should come after o2 in the sort, return 1.
             result = 1;
        }else if(rank1 == rank2){
             // If the two objects are equal, return 0.
             result = 0;
        }else{
             // If o1 should come before o2 in the sort, return -1.
             result = -1;
        }
        return result;
    }
}
