package shz.core.alg;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import shz.core.reference.ZReference;

/**
 * 数学工具
 */
public final class MathHelp {

	private MathHelp() {
		throw new IllegalStateException();
	}

	/**
	 * 加法器<br>
	 * 数字逻辑-原理图
	 */
	public static int add(int a, int b) {
		// a ^ b is the sum without carries, (a & b) << 1 the carries. For 5 + 3: (6, 2), (4, 4),
		// (0, 8), giving 8. Overflow wraps as with int +.
		return b == 0 ? a : add(a ^ b, (a & b) << 1);
	}
	
	/**
	 * 减法器
	 */
	public static int minus(int a, int b) {
		// ~b + 1 is the two's complement of b, that is -b.
		return add(a, add(~b, 1));
	}
	
	/**
	 * 乘法器<br>
	 * 通过加法器实现,逐位相乘
	 */
	public static int multiply(int a, int b) {
		// Shift-and-add on magnitudes, with the sign applied at the end. For 3 × -5, B = 101 adds
		// 3 and 12 to give 15, then -15.
		int A = a < 0 ? add(~a, 1) : a,		//取绝对值
			B = b < 0 ? add(~b, 1) : b,		//取绝对值
			P = 0;
		while(B != 0) {						//B位全为0时终止
			if( (B & 1) != 0 ) P = add(P, A);//当B最低位为1时将A累加
			B >>= 1;						//B右移动
			A <<= 1;						//A左移动
		}
		if( (a ^ b) < 0 ) P = add(~P, 1);	//取二进制补码
		return P;
	}
	
	/**
	 * 除法器<br>
	 * 通过减法器实现,人工运算(试商法)
	 */
	public static int[] divide(int a, int b) {
		// Restoring long division from bit 31 down. Returns {quotient, remainder} with signs as
		// Java / and %: -7, 2 gives {-3, -1}.
		int A = a < 0 ? add(~a, 1) : a,		//取绝对值
			B = b < 0 ? add(~b, 1) : b;		//取绝对值,除数不能为0
		int	N = 0;
		for(int i = 31; i >= 0; i--) {
			if( (A >> i) >= B ) {
				N = add(N, 1 << i);			//商写入相应位
				A = minus(A, B << i);		//B位数对齐减法
			}
		}
		int C = A;
		if( (a ^ b) < 0 ) N = add(~N, 1);	//商符号（取二进制补码）
		if( a < 0 ) C = add(~C, 1);			//余数的符号与被除数相同（取二进制补码）
		return new int[]{N, C};
	}
	
	/**
	 * 求两个数字的最大公约数
	 * @param x	数字1
	 * @param y	数字2
	 * @return	最大公约数
	 */
	public static long gcd(long x, long y) {
		// Euclid: gcd(12, 18) runs 18 % 12 = 6, 12 % 6 = 0 and returns 6. A zero argument makes
		// min 0, and the other argument is returned.
		long min, max;
		if(x < y) {
			min = x;
			max = y;
		} else {
			min = y;
			max = x;
		}
		if(min == 0) return max;
		long m;
		while( (m = max % min) > 0) {
			max = min;
			min = m;
		}
		return min;
	}
	/**
	 * 求两个数字的最小公倍数
	 * @param x	数字1
	 * @param y	数字2
	 * @return	最小公倍数
	 */
	public static long lcm(long x, long y) {
		// Dividing before multiplying keeps the intermediate within long whenever the result
		// fits. lcm(4, 6) = 4 / 2 * 6 = 12.
		return x / gcd(x, y) * y;
	}
	
	/**
	 * 判断一个数是否是质数
	 * @param x	数字
	 * @return	true:质数,false:不是质数
	 */
	public static boolean isPrime(long x) {
		x = Math.abs(x);
		if(x == 2L) return true;
		// Zero and even numbers end here, so the loop tries odd divisors only; 9 fails at 3.
		if(x == 1L || (x & 1) == 0L) return false;
		final double sqrt = Math.sqrt(x);
		for(int i = 3; i <= sqrt; i += 2) {
			if(x % i == 0) return false;
		}
		return true;
	}
	public static final BigInteger TWO = BigInteger.valueOf(2);
	/**
	 * 判断一个数是否是质数
	 * @param x	数字
	 * @return	true:质数,false:不是质数
	 */
	public static boolean isPrime(BigInteger x) {
		x = x.abs();
		if(x.equals(TWO)) return true;
		if(x.equals(BigInteger.ONE) || !x.testBit(0)) return false;
		final BigInteger sqrt = MathHelp.sqrt(x);
		for(BigInteger i = BigInteger.valueOf(3L); i.compareTo(sqrt) <= 0; i = i.add(TWO)) {
			if(x.mod(i).equals(BigInteger.ZERO)) return false;
		}
		return true;
	}

	/**
	 * 开平方
	 * @param x	底数
	 * @return	平方根
	 */
	public static BigInteger sqrt(BigInteger x){
        // Newton's iteration from 2^(bitLength/2). div2 holds the previous value, so alternating
        // between two values also stops, and then the smaller one is the floor: 8 runs 4, 3, 2, 3
        // and returns 2. Zero makes div 0, and the next divide throws.
        BigInteger div = BigInteger.ZERO.setBit(x.bitLength() / 2), div2 = div;
        do {
            BigInteger y = div.add(x.divide(div)).shiftRight(1);
            if(y.equals(div) || y.equals(div2)) return y.min(div);
            div2 = div;
            div = y;
        } while (true);
    }
	
	/**
	 * 欧拉函数<br>
	 * 表示小于n并且与n互质的数的数目
	 * @param x	数字
	 * @return	欧拉数
	 */
	public static BigInteger euler(BigInteger x) {
		if(x.compareTo(BigInteger.ZERO) <= 0) throw new IllegalArgumentException();
		if(x.equals(BigInteger.ONE) || x.equals(TWO)) return BigInteger.ONE;
		BigInteger res = x;
        for(BigInteger i = TWO;i.multiply(i).compareTo(x) <= 0;i = i.add(BigInteger.ONE)) {
        	if(x.mod(i).equals(BigInteger.ZERO)) {
        		// Multiplies res by (1 − 1/i) for each prime factor i and strips i from x. Any
        		// remainder above 1 is one last prime factor. For 12: 6 at i = 2, then leftover 3
        		// gives 4.
        		res = res.subtract(res.divide(i));
        		while(x.mod(i).equals(BigInteger.ZERO)) x = x.divide(i);
        	}
        }
        if(x.compareTo(BigInteger.ONE) > 0) res = res.subtract(res.divide(x));
        return res;
	}
	/**
	 * 最小原根<br>
	 * 在模p下的乘法循环群中的一个生成元g（原根g的特征是其不同的幂次gi（i为正整数）可以生成群中所有元素）
	 * @param x	数字
	 * @param start		最小原根起始位置
	 * @return	原根
	 */
	public static BigInteger minPrimitiveRoot(BigInteger x, BigInteger start) {
		if(x.compareTo(BigInteger.ONE) <= 0) throw new IllegalArgumentException();
		if(x.equals(TWO)) return BigInteger.ONE;
		final BigInteger p1 = x.subtract(BigInteger.ONE);
		final List<BigInteger> list = new ArrayList<>();
		// list gets the distinct prime factors of x − 1. i is a root when i^((x−1)/q) mod x is
		// never 1. For 7 (factors 2, 3): 2^3 ≡ 1, but 3^3 ≡ 6 and 3^2 ≡ 2, giving 3. The test
		// takes x − 1 as the group order, which holds for prime x.
		factorization2(p1, list);
		BigInteger i = start;
		while(i.compareTo(x) < 0) {
			boolean mark = true;
			for(BigInteger pi : list) {
				if(i.modPow(p1.divide(pi), x).equals(BigInteger.ONE)) {
					mark = false;
					break;
				}
			}
			if(mark) return i;
			i = i.add(BigInteger.ONE);
		}
		// ONE means no root was found in [start, x).
		return BigInteger.ONE;
	}
	private static void factorization2(BigInteger x, List<BigInteger> list) {
		boolean mark = false;
		while(x.mod(TWO).equals(BigInteger.ZERO)) {
			x = x.divide(TWO);
			mark = true;
		}
		if(mark) list.add(TWO);
		factorization3(x, list);
	}
	private static void factorization3(BigInteger x, List<BigInteger> list) {
		BigInteger i = BigInteger.valueOf(3);
		while(i.multiply(i).compareTo(x) <= 0) {
			boolean mark = false;
			// Any composite i has had its smaller prime factors divided out already, so only
			// primes are added.
			while(x.mod(i).equals(BigInteger.ZERO)) {
				x = x.divide(i);
				mark = true;
			}
			if(mark) list.add(i);
			i = i.add(TWO);
		}
		if(x.compareTo(BigInteger.ONE) > 0) list.add(x);
	}
	/**
	 * 最小原根
	 * @param x	数字
	 * @return	原根
	 */
	public static BigInteger minPrimitiveRoot(BigInteger x) {
		return minPrimitiveRoot(x, TWO);
	}
	
	/**
	 * 等差数列累加,从首项起累加公差至第n项
	 * @param start	首项
	 * @param step	公差
	 * @param n		第n项
	 * @return	第n项的值
	 */
	public static long arithmeticSum(long start, int step, int n) {
		// Returns the n-th term start + (n − 1)·step, not a sum; n ≤ 1 gives start. For 2, 3, 4 it
		// gives 11.
		long sum = start;
		int i = 1;
		while(i < n) {
			sum += step;
			i++;
		}
		return sum;
	}

	/**
	 * 排列, A (下标n，上标m)
	 * n!/(n-m)!
	 * @param n	总数
	 * @param m	取出个数
	 * @return	排列的数量
	 */
	public static long perm(int n, int m) {  
		// Computes n·(n−1)·…·(n−m+1), e.g. perm(5, 2) = 20. m must be at least 1, or recursion
		// never reaches the base case.
		return m == 1 ? n : n * perm(n - 1, m - 1);
	}
	
	/**
	 * 排列, 不允许重复
	 * @param es		被排列的数据集
	 * @param m			取出的个数
	 * @param consumer	执行逻辑
	 */
	public static <E> void perm(E[] es, int m, BiConsumer<ZReference, E[]> consumer) {  
		// a is one buffer of length m refilled for every result, so the consumer must copy it to
		// keep it. Once the reference reads true, remaining branches are skipped.
		perm0(es, Arrays.copyOf(es, m), 0, new boolean[es.length], consumer, new ZReference());
	}  
	private static <E> void perm0(E[] es, E[] a, int idx, boolean[] book, BiConsumer<ZReference, E[]> consumer, ZReference stop) {  
		if(idx == a.length) {
			consumer.accept(stop, a);
        } else for(int i = 0; i < es.length; i++) {  
        	if(stop.get()) return;
            if(!book[i]) {
            	a[idx] = es[i];  
                book[i] = true;
                perm0(es, a, idx + 1, book, consumer, stop);  
                book[i] = false;
            }  
        }  
    }  
	/**
	 * 排列, 可重复
	 * @param es		被排列的数据集
	 * @param m			取出的个数
	 * @param consumer	执行逻辑,ZReference:是否停止,true:停止
	 */
	public static <E> void permRepeat(E[] es, int m, BiConsumer<ZReference, E[]> consumer) {  
		// Produces es.length^m tuples into one reused buffer.
		permRepeat0(es, Arrays.copyOf(es, m), 0, consumer, new ZReference());
	}  
	private static <E> void permRepeat0(E[] es, E[] a, int idx, BiConsumer<ZReference, E[]> consumer, ZReference stop) {  
		if(idx == a.length) {
			consumer.accept(stop, a);
        } else for(E e : es) {  
    		if(stop.get()) return;
        	a[idx] = e;
        	permRepeat0(es, a, idx + 1, consumer, stop);
        }  
    }
	/**
	 * 排列, 不允许重复
	 * @param es		被排列的数据集
	 * @param m			取出的个数
	 * @param consumer	执行逻辑,ZReference:是否停止,true:停止
	 */
	public static void perm(char[] es, int m, BiConsumer<ZReference, char[]> consumer) {
		perm0(es, Arrays.copyOf(es, m), 0, new boolean[es.length], consumer, new ZReference());
	}  
	private static void perm0(char[] es, char[] a, int idx, boolean[] book, BiConsumer<ZReference, char[]> consumer, ZReference stop) {
		if(idx == a.length) {
			consumer.accept(stop, a);
        } else for(int i = 0; i < es.length; i++) {
        	if(stop != null && stop.get()) return;
        	if(!book[i]) {
            	a[idx] = es[i];
                book[i] = true;
                perm0(es, a, idx + 1, book, consumer, stop);
                book[i] = false;
            }
        }
    }
	/**
	 * 排列, 可重复
	 * @param es		被排列的数据集
	 * @param m			取出的个数
	 * @param consumer	执行逻辑
	 */
	public static void permRepeat(char[] es, int m, BiConsumer<ZReference, char[]> consumer) {
		permRepeat0(es, Arrays.copyOf(es, m), 0, consumer, new ZReference());
	}  
	private static void permRepeat0(char[] es, char[] a, int idx, BiConsumer<ZReference, char[]> consumer, ZReference stop) {
		if(idx == a.length) {
			consumer.accept(stop, a);
        } else for(char e : es) {
        	if(stop.get()) return;
        	a[idx] = e;
        	permRepeat0(es, a, idx + 1, consumer, stop);
        }
    }
	
	/**
	 * 组合, C (下标n，上标m)
	 * n!/(m!(n-m)!)
	 * @param n	总数
	 * @param m	取出个数
	 * @return	<pre>
	 C80(下标n，上标m)
	  1
     1   1
    1  2  1
   1  3  3  1
  1  4  6  4  1
 1  5  10 10  5  1
1  6  15 20  15 6  1
 1  7  21 35 35  21 7  1
  1  8  28 56   70 56   28  8  1
 </pre>
	 */
	public static long comb(int n, int m) {  
        // Uses C(n, m) = C(n, n − m) to shorten recursion, e.g. comb(5, 3) = comb0(5, 2) = 10. It
        // needs 0 ≤ m ≤ n.
        return comb0(n, m > n >> 1 ? n - m : m);
    }  
    private static long comb0(int n, int m) {  
        if(n == m || m == 0) return 1;
        if(m == 1) return n;
        return comb0(n - 1, m) + comb0(n - 1, m - 1);
    } 
    /**
	 * 组合
	 * @param es		被组合的数据集
	 * @param m			取出的个数
	 * @param consumer	执行逻辑
	 */
	public static <E> void comb(E[] es, int m, BiConsumer<ZReference, E[]> consumer) {
		// When m equals the length, the caller's own array is passed, not a copy.
		if(m == es.length) consumer.accept(new ZReference(), es);
		else comb0(es, Arrays.copyOf(es, m), 0, 0, consumer, new ZReference());
	}  
	/**
	 * Indices only increase, so each subset appears once, in input order.
	 */
	private static <E> void comb0(E[] es, E[] a, int idx, int L, BiConsumer<ZReference, E[]> consumer, ZReference stop) { 
		if(idx == a.length) {
			consumer.accept(stop, a);
		} else for(int i = L; i < es.length; i++) {
			if(stop.get()) return;
			a[idx] = es[i];  
			comb0(es, a, idx + 1, i + 1, consumer, stop);
        }  
    }
	/**
	 * 组合
	 * @param es		被组合的数据集
	 * @param m			取出的个数
	 * @param consumer	执行逻辑
	 */
	public static void comb(char[] es, int m, BiConsumer<ZReference, char[]> consumer) {
		if(m == es.length) consumer.accept(new ZReference(), es);
		else comb0(es, Arrays.copyOf(es, m), 0, 0, consumer, new ZReference());
	}  
	private static void comb0(char[] es, char[] a, int idx, int L, BiConsumer<ZReference, char[]> consumer, ZReference stop) { 
		if(idx == a.length) {
			consumer.accept(stop, a);
		} else for(int i = L; i < es.length; i++) {
			if(stop.get()) return;
			a[idx] = es[i];  
			comb0(es, a, idx + 1, i + 1, consumer, stop);
        }  
    }
	
}
