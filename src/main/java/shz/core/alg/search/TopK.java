/*
 * Finds the k-th smallest value of an int array with BFPRT selection, reordering the array in
 * place. For k <= 1 a linear scan returns the minimum; otherwise the recursion three-way
 * partitions the range around a median of group-of-five medians and continues only in the side
 * holding index lo+k-1.
 */
package shz.core.alg.search;

import shz.core.ArrayHelp;

/**
 * Top k.
 */
public final class TopK {
	/**
	 * Don't let anyone instantiate this class.
	 */
	private TopK() {
		throw new IllegalStateException();
	}
	
	public static int bfprt(int[] a, int k) {
		if (k <= 1) {
			int min = 0;
			for (int i = 1; i < a.length; i++) {
				if (a[i] < a[min]) {
					min = i;
				}
			}
			return a[min]; // 如果取最大值，将 < 改为 >
		}
		return bfprt(a, 0, a.length - 1, k);
	}

	private static int bfprt(int[] a, int lo, int hi, int k) {
		if (lo == hi) {
			return a[lo];
		}
		// 以中位数的中位数为切分元素做三向切分，[lt, gt]为等于切分元素的区间
		int lt = -1;
		int i = lo;
		int gt = hi;
		int v = median(a, lo, hi);
		boolean mark = false;
		while (i <= gt) {
			if (a[i] < v) {
				if (mark) {
					// lt marks the start of the pivot-equal run once one is seen; smaller elements
					// found before then are already in place.
					ArrayHelp.swap(a, lt++, i);
				}
				i++;
			} else if (a[i] > v) {
				ArrayHelp.swap(a, i, gt--);
			} else {
				if (!mark) {
					mark = true;
					lt = i;
				}
				i++;
			}
		}
		// If index lo+k-1 falls within [lt, gt], the answer is the pivot; past gt, k drops by the
		// gt-lo+1 elements skipped.
		if (lo + k - 1 >= lt) {
			if (lo + k - 1 <= gt) {
				return a[lt]; // 返回主元素
			} else {
				return bfprt(a, gt + 1, hi, k + lo - gt - 1);
			}
		} else {
			return bfprt(a, lo, lt - 1, k);
		}
	}

	/**
	 * Median of the medians of groups of five elements.
	 */
	private static int median(int[] a, int lo, int hi) {
		int n = hi - lo + 1;
		// For n=12 this gives 3 groups: [0,4], [5,9], and the short tail [10,11].
		int[] medians = new int[n / 5 + (n % 5 == 0 ? 0 : 1)];
		int i = 0;
		int j;
		for (j = lo + 4; j < hi; j += 5) {
			medians[i++] = mid(a, j - 4, j);
		}
		medians[i] = mid(a, j - 4, hi);
		
		return bfprt(medians, 0, medians.length - 1, (medians.length + 1) / 2);
	}

	private static int mid(int[] a, int lo, int hi) {
		int min = lo;
		for (int i = lo + 1; i <= hi; i++) {
			if(a[i] < a[min]) {
				min = i;
			}
		}
		// With the minimum at lo, the insertion loop below stops without a bounds check.
		ArrayHelp.swap(a, lo, min);
		
		for (int i = lo + 2; i <= hi; i++) {
			for (int j = i; a[j] < a[j - 1]; j--) {
				ArrayHelp.swap(a, j, j - 1);
			}
		}
		
		return a[lo + (hi - lo) / 2];
	}
}
