/*
 * Keeps SortKey entries in ascending key order so entries can be inserted and looked up by binary
 * search. compareKey gives the order, and duplicate keys are allowed.
 */
package unnamed;

import java.util.Vector;

public final class SortedItemList extends Vector {
	/**
	 * 二分查找插入,保持有序
	 * @return 是否已存在相同键
	 */
	public final boolean insertSorted(SortKey entry) {
		int delta=0;
		int mid=0,lo=0;
		int hi=size()-1;
		if(hi==-1) {
			addElement(entry);
			return false;
		}

		while(lo<=hi) {
			mid=(lo+hi)/2;
			delta=entry.compareKey(entryAt(mid));
			if(delta>0)
				lo=mid+1;
			else if(delta<0)
				hi=mid-1;
			else {
				break;
			}
		}
		// The new entry goes at the spot where the search stopped. For example, inserting c into
		// [b,d] stops at mid=1 with delta<0, giving [b,c,d]. On an equal key it goes right after
		// the match.
		if(delta<0)
			insertElementAt(entry,mid);
		else if(delta>=0) {
			if(lo>=size())
				addElement(entry);
			else
				insertElementAt(entry,mid+1);
		}
		return delta==0;
	}

	private int findIndex(String key) {
		int low=0,high=size()-1;
		int pivot;
		SortKey current;
		while(low<=high) {
			pivot=(low+high)/2;
			current=entryAt(pivot);
			int delta;
			if((delta=current.compareKey(key))<0)
				low=pivot+1;
			else if(delta>0)
				high=pivot-1;
			else
				return pivot;
		}
		return -1;
	}

	public final SortKey find(String key) {
		int index=findIndex(key);
		if(index==-1)
			return null;
		return entryAt(index);
	}

	private SortKey entryAt(int index) {
		return (SortKey)elementAt(index);
	}
}
