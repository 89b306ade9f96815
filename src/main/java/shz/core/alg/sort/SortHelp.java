package shz.core.alg.sort;

import shz.core.ArrayHelp;
import shz.core.queue.l.ILinkedQueue;

/**
 * Sort help.
 */
public final class SortHelp {
	/**
	 * Limit of insertion sort.
	 */
	private static final int insertion_limit = 37;

	
	/**
	 * Don't let anyone instantiate this class.
	 */
	private SortHelp() {
		throw new IllegalStateException();
	}
	
	
	/**
	 * Sort array by bubble sort algorithm.
	 * <p>Every pass does:</p>
	 * <ul>
	 * <li>Compares each pair of adjacent items.</li>
	 * <li>Swaps them if they are in the wrong order.</li>
	 * </ul>
	 * <p>The whole process is repeated until no swaps are needed.</p>
	 * 
	 * @param a array
	 */
	public static void bubble(int[] a) {
		int N = a.length;
		for (int i = 0; i < N - 1; i++) {
			boolean flag = false;
			for (int j = 0; j < N - 1 - i; j++) {
				if (a[j + 1] < a[j]) {
					ArrayHelp.swap(a, j, j + 1);
					flag = true;
				}
			}
			if (!flag) {
				break;
			}
		}
	}
	
	/**
	 * Sort array by selection sort algorithm.
	 * 
	 * @param a array
	 */
	public static void selection(int[] a) {
		int N = a.length;
		for (int i = 0; i < N; i++) {
			int min = i;
			for (int j = i + 1; j < N; j++) {
				if (a[j] < a[min]) {
					min = j;
				}
			}
			ArrayHelp.swap(a, i, min);
		}
	}
	
	/**
	 * Sort array by insertion sort algorithm.
	 * 
	 * @param a array
	 */
	public static void insertion(int[] a) {
		int N = a.length;
		int min = 0;
		for (int i = 1; i < N; i++) {
			if (a[i] < a[min]) {
				min = i;
			}
		}
		ArrayHelp.swap(a, 0, min);
		for (int i = 2; i < N; i++) {
			// The minimum swapped to index 0 is a sentinel, so j never drops below 1.
			for (int j = i; a[j] < a[j - 1]; j--) {
				ArrayHelp.swap(a, j, j - 1);
			}
		}
	}
	
	/**
	 * Sort array by insertion sort algorithm.
	 * 
	 * @param a array
	 * @param lo low
	 * @param hi high
	 */
	private static void insertion0(int[] a, int lo, int hi) {
		int min = lo;
		for (int i = lo + 1; i <= hi; i++) {
			if (a[i] < a[min]) {
				min = i;
			}
		}
		ArrayHelp.swap(a, lo, min);
		for (int i = lo + 2; i <= hi; i++) {
			// The minimum swapped to lo is a sentinel, so j never drops below lo + 1.
			for (int j = i; a[j] < a[j - 1]; j--) {
				ArrayHelp.swap(a, j, j - 1);
			}
		}
	}
	
	/**
	 * Sort array by shell sort algorithm.
	 * 
	 * @param a array
	 */
	public static void shell(int[] a) {
		int N = a.length;
		int h = 1;
		// Gaps follow 1, 4, 13, 40...; for N=100 sorting starts at h=40.
		while (h < N / 3) {
			h = 3 * h + 1;
		}
		while (h >= 1) {
			for (int i = h; i < N; i++) {
				for (int j = i; j >= h && a[j] < a[j - h]; j -= h) {
					ArrayHelp.swap(a, j, j - h);
				}
			}
			h /= 3;
		}
	}
	
	/**
	 * Sort array by quick sort algorithm.
	 * 
	 * @param a array
	 */
	public static void quick(int[] a) {
		quick0(a, 0, a.length - 1);
	}
	
	/**
	 * Recusive quick sort algorithm.
	 * 
	 * @param a array
	 * @param lo low
	 * @param hi high
	 */
	private static void quick0(int[] a, int lo, int hi) {
		if (lo >= hi) {
			return;
		}
		
		// 切分
		int lt = lo, i= lo + 1, gt = hi;
		int v = a[lo];
		// Invariant: [lo, lt) < v, [lt, i) == v, (gt, hi] > v; the equal block is left out of
		// recursion.
		while (i <= gt) {
			if (a[i] < v) {
				ArrayHelp.swap(a, lt++, i++);
			} else if (a[i] > v) {
				ArrayHelp.swap(a, i, gt--);
			} else {
				i++;
			}
		}
		
		// 递归sort
		quick0(a, lo, lt - 1);
		quick0(a, gt + 1, hi);
	}
	
	/**
	 * 
	 * <b>自顶向下的归并排序</b>
	 * 
	 * @param a array
	 */
	public static void mergeUb(int[] a) {
		int[] aux = new int[a.length];
		mergeUb0(a, aux, 0, a.length - 1);
	}
	
	/**
	 * Recusive merge top down algorithm.
	 * 
	 * @param a array
	 * @param aux aux
	 * @param lo low of a
	 * @param hi hight of a
	 */
	private static void mergeUb0(int[] a, int[] aux, int lo, int hi) {
		if (lo >= hi) {
			return;
		}
		int mid = lo + (hi - lo) / 2;
		// 分割
		mergeUb0(a, aux, lo, mid);
		mergeUb0(a, aux, mid + 1, hi);
		// 归
		if (a[mid + 1] < a[mid]) { // 优化
			merge(a, aux, lo, mid, hi);
		}
	}
	
	/**
	 * Merge lhs and rhs to an sorted array.
	 * 
	 * @param a array
	 * @param aux aux
	 * @param lo low of a
	 * @param mid middle of a
	 * @param hi hight of a
	 */
	private static void merge(int[] a, int[] aux, int lo, int mid, int hi) {
		// Only [lo, hi] is copied, so one aux array serves every call.
		System.arraycopy(a, lo, aux, lo, hi - lo + 1);
		int i = lo, j = mid + 1;
		for (int k = lo; k <= hi; k++) {
			if (i > mid) {
				a[k] = aux[j++];
			} else if (j > hi) {
				a[k] = aux[i++];
			} else if (aux[j] < aux[i]) {
				a[k] = aux[j++];
			} else {
				a[k] = aux[i++];
			}
		}
	}
	
	/**
	 * 
	 * <b>自底向上的归并排序</b>
	 * 
	 * @param a array
	 */
	public static void mergeBu(int[] a) {
		// 自底向上
		int[] aux = new int[a.length];
		int N = a.length;
		for (int n = 1; n < N; n = n + n) {
			// lo < N - n ensures a right run exists; Math.min clamps the last one: N=10, n=8
			// merges [0,7] with [8,9].
			for (int lo = 0; lo < N - n; lo += n + n) {
				// Skips the merge when the two runs are already in order.
				if (a[lo + n] < a[lo + n - 1]) { // 优化
					merge(a, aux, lo, lo + n - 1, Math.min(lo + n + n - 1, N - 1));
				}
			}
		}
	}
	
	/**
	 * Sort array by heap sort algorithm.
	 * 1、构造最大堆（Build Max Heap）：数组元素依次建立元素，不断调整数组大小满足最大堆（任意节点的值其父节点值大）。<br>
	 * 2、循环删除堆顶元素，移到集合尾部，调节堆产生新的堆顶。
	 * 
	 * @param a array
	 */
	public static void heap(int[] a) {
		int N = a.length;
		int half = N >>> 1;
		// Indexes from half upward are leaves, so heapifying starts at the last parent.
		for (int i = half - 1; i >= 0; i--) {
			down(a, i, half, N);
		}
		while (N > 1) {
			N--;
			// Moves the maximum behind the shrinking heap.
			ArrayHelp.swap(a, 0, N);
			down(a, 0, N >>> 1, N);
		}
	}
	
	/**
	 * 
	 * Down adjust firstly build maxHeaps, 
	 * then recursive adjust swaping heap top.
	 * 下虑调整。先构建一个最大堆，或是递归地将堆顶交换再来调整。
	 * 
	 * @param a array
	 * @param i parent
	 * @param half number of parent node
	 * @param limit end
	 */
	private static void down(int[] a, int i, int half, int limit) {
		int e = a[i];
		while (i < half) {
			int cl = (i << 1) + 1; // child left
			int c = a[cl];
			int cr = cl + 1; // child right
			// cl is always below limit because i < half, but the right child may lie past the heap
			// end.
			if (cr < limit && c < a[cr]) {
				c = a[cl = cr];
			}
			if (e >= c) {
				break;
			}
			a[i] = c;
			i = cl;
		}
		// The element is written once at its final slot instead of being swapped at each level.
		a[i] = e;
	}
	
	
	/**
	 * Sort array by radix sort algorithm.<br>
	 * 基数排序。<br>
	 * Note: Elements must be integer.<br>
	 * Algorithm: cut each element one by one.<br>
	 * Algorithm: use 10 bins.<br>
	 * 
	 * @param a array
	 */
	public static void radix(int[] a) {
		int d = 1; // number of digits
		boolean lt0 = false, ge0 = false;
		for (int v : a) {
			if (!lt0) {
				lt0 = v < 0;
			}
			if (!ge0) {
				ge0 = v >= 0;
			}
			if (lt0 && ge0) {
				break;
			}
		}
		if (!lt0) { // only ge0
			for (int v : a) {
				if (v >= 10) {
					// (int) log10(v) + 1 is the digit count: 12345 gives 5.
					d = Math.max(d, (int) Math.log10(v) + 1);
				}
			}
			radix(a, d);
			return;
		}
		if (!ge0) { // only lt0
			int N = a.length;
			for (int i = 0; i < N; i++) {
				a[i] = -a[i];
				if (a[i] >= 10) {
					d = Math.max(d, (int) Math.log10(a[i]) + 1);
				}
			}
			radix(a, d);
			// Magnitudes sorted ascending become values ascending after reversing and negating:
			// [3, 5, 12] becomes [-12, -5, -3].
			reverseAndNeg(a);
			return;
		}
		// 分解为 ge0d个位数 lt0 d个位数
		int ge0d = 1, lt0d = 1;
		ILinkedQueue ge0Queue = ILinkedQueue.of(), lt0Queue = ILinkedQueue.of();
		for (int v : a) {
			if (v < 0) {
				v = -v;
				lt0Queue.offer(v);
				if (v >= 10) {
					lt0d = Math.max(lt0d, (int) Math.log10(v) + 1);
				}
			} else {
				ge0Queue.offer(v);
				if (v >= 10) {
					ge0d = Math.max(ge0d, (int) Math.log10(v) + 1);
				}
			}
		}
		int[] ge0Array = ge0Queue.toArray();
		radix(ge0Array, ge0d);
		int[] lt0Array = lt0Queue.toArray();
		radix(lt0Array, lt0d);
		
		reverseAndNeg(lt0Array);
		// Every negative precedes every non-negative, so the two sorted runs are simply
		// concatenated.
		System.arraycopy(lt0Array, 0, a, 0, lt0Array.length);
		System.arraycopy(ge0Array, 0, a, lt0Array.length, ge0Array.length);
	}
	
	private static void radix(int[] a, int d) {
		ILinkedQueue[] buckets = new ILinkedQueue[10];
		int n = 1, k = 0;
		for (int m = 1; m <= d; m++) {
			for (int v : a) {
				// Place value n runs 1, 10, 100...; v=352 with n=10 gives bucket 5. Values must be
				// non-negative here, as a negative v gives a negative index. FIFO buckets keep
				// each pass stable, which least-significant-digit order relies on.
				int idx = v / n % 10;
				if (buckets[idx] == null) {
					buckets[idx] = ILinkedQueue.of();
				}
				buckets[idx].offer(v);
			}
			for (ILinkedQueue bucket : buckets) {
				if (bucket != null) {
					while (!bucket.isEmpty()) {
						a[k++] = bucket.poll();
					}
				}
			}
			k = 0;
			n *= 10;
		}
	}
	
	private static void reverseAndNeg(int[] a) {
		int N = a.length;
		int mid = N / 2; // middle index
		for (int i = 0; i < mid; i++) {
			a[i] = -a[i];
			a[N - 1 - i] = -a[N - 1 - i];
			ArrayHelp.swap(a, i, N - 1 - i);
		}
		if ((N & 1) == 1) { // odd
			a[mid] = -a[mid];
		}
	}
	
	
	/**
	 * Sort array by count sort algorithm.<br>
	 * 计数排序。(no comparation)<br>
	 * 这里的key就是元素值，所以不需要记录原始索引。<br>
	 * Step1. 统计原始序列的频次（以min为偏移）。<br>
	 * Step2. 统计序列次序。 这一过程称为distribution　counting<br>
	 * Step3. 按照次序扫描存放（从后向前扫描）<br>
	 * 
	 * @param a array
	 */
	public static void count(int[] a) {
		// 遍历确认max，min。
		int min = a[0], max = a[0];
		// a[0] seeds min and max, so the array must not be empty.
		for (int v : a) {
			if (v < min) {
				min = v;
			}
			if (v > max) {
				max = v;
			}
		}
		
		// 统计频次
		int k = max - min + 1;
		int[] c = new int[k];
		for (int v : a) {
			c[v - min]++;
		}
		// 统计次序
		for (int i = 1; i < k; i++) {
			c[i] += c[i - 1];
		}
		// 重新排序
		int[] aux = new int[a.length];
		for (int i = a.length - 1; i >= 0; i--) {
			// After the prefix sums c[x] is one past the last slot for value x + min; scanning
			// backwards with pre-decrement keeps equal values in input order. For a=[3,1,3]:
			// counts [1,0,2], sums [1,1,3].
			aux[--c[a[i] - min]] = a[i];
		}
		System.arraycopy(aux, 0, a, 0, a.length);
	}
	
	
	/**
	 * Sort array by bucket sort algorithm.<br>
	 * Algorithm: like arrays of counting sort.<br>
	 * Algorithm: each bucket covers rangeLen values, bucket index = (v - min) / rangeLen.<br>
	 * In the end, use radix sort to sort each bucket.<br>
	 * 
	 * @param a array
	 * @param rangeLen length of bucket range
	 */
	public static void bucket(int[] a, int rangeLen) {
		// max, min
		int min = a[0], max = a[0];
		for (int v : a) { 
			if (v < min) {
				min = v;
			}
			if (v > max) {
				max = v;
			}
		}
		// distribution
		ILinkedQueue[] buckets = new ILinkedQueue[(max - min) / rangeLen + 1];
		for (int v : a) {
			// With min=3 and rangeLen=10, v=27 goes to bucket 2. Buckets cover increasing ranges,
			// so concatenating their sorted contents sorts a; rangeLen must be positive.
			int idx = (v - min) / rangeLen;
			if (buckets[idx] == null) {
				buckets[idx] = ILinkedQueue.of();
			}
			buckets[idx].offer(v);
		}
		// sort each nums in bucket
		int idx = 0;
		for (ILinkedQueue bucket : buckets) {
			if (bucket != null) {
				int[] data = bucket.toArray();
				radix(data); // quick sort or radix
				for (int v : data) {
					a[idx++] = v;
				}
			}
		}
	}
	
	
	/**
	 * Sort strings by lsd algorithm.<br>
	 * lsd基数排序。<br>
	 * Note: All elements length must be the same.<br>
	 * Algorithm: scan w positions which are placed from right to left.<br>
	 * Algorithm: pos = w -1, <br> 
	 * pos = w - 2, <br> ...<br>
	 * pos = 0.<br>
	 * Algorithm: use 256 bins.<br> 
	 * count[?+1]++<br> 
	 * count[?+1]<br> 
	 * aux[--c[?+1]] = a[i]<br> 
	 * copy(aux, a)<br> 
	 * 
	 * @param a array
	 * @param w length
	 */
	public static void lsd(String[] a, int w) {
		int N = a.length;
		final int R = 256;
		String[] aux = new String[N];
		int[] c = new int[R + 1];
		for (int d = w - 1; d >= 0; d--) { // times of pos, from right to left
			// 从(0,1,2,...,255)-->从(1, 2, ..., 256)
			// Counting
			for (String s : a) {
				c[charAt(s, d) + 1]++;
			}
			for (int i = 0; i < R; i++) {
				c[i + 1] += c[i];
			}
			// Copying
			for (int i = a.length - 1; i >= 0; i--) {
				// Key -1 for an ended string lands in slot 0, so shorter strings sort first;
				// characters must stay below 256. Filling each range from its end keeps the pass
				// stable, which the right-to-left passes require.
				aux[--c[charAt(a[i], d) + 1]] = a[i];
			}
			// Clear count, blind clear
			for (int i = 0; i < R + 1; i++) {
				c[i] = 0;
			}
			// Update array
			System.arraycopy(aux, 0, a, 0, N);
		}
	}
	
	private static int charAt(String s, int d) {
		return d < s.length() ? (int) s.charAt(d) : -1;
	}
	
	
	/**
	 * Sort strings by quick algorithm.
	 * 
	 * @param a array
	 */
	public static void quick(String[] a) {
		quick0(a, 0, a.length - 1, 0);
	}
	
	private static void quick0(String[] a, int lo, int hi, int d) {
		if (lo >= hi) {
			return;
		}
		int lt = lo, i = lo + 1, gt = hi;
		int v = charAt(a[lo], d);
		while (i <= gt) {
			int c = charAt(a[i], d);
			if (c < v) {
				ArrayHelp.swap(a, lt++, i++);
			} else if (c > v) {
				ArrayHelp.swap(a, i, gt--);
			} else {
				i++;
			}
		}
		
		// 等于切分字符的部分继续比较下一个字符
		quick0(a, lo, lt - 1, d);
		// A v of -1 means every string in [lt, gt] ended at d, so they are equal and need no
		// further pass.
		if (v >= 0) {
			quick0(a, lt, gt, d + 1);
		}
		quick0(a, gt + 1, hi, d);
	}

}
