/*
 * Matches '/'-separated paths against a pattern whose segments may hold '*' wildcards or be a
 * whole "**" segment. A String pattern is first normalised by format, and the constructor then
 * records the bounds of each pattern segment. isMatch compares the last and first segments and
 * answers directly for one- or two-segment patterns. Otherwise it fills a table of path segments
 * against pattern segments, scoring each pair with match.
 */
package shz.core;

public final class PathMatcher {
	private final char[] pattern;
	private final int length;
	/** start index of the last segment of the pattern */
	private final int lastSp;
	/**
	 * Segment count: one more than the number of '/' chars after index 0, so a trailing '/' adds
	 * an empty last segment.
	 */
	private final int spLen;
	/**
	 * Half-open [start, end) bounds per segment; "/a/b" gives {1,2} and {3,4}.
	 */
	private final int[][] sps;

	public PathMatcher(char[] pattern) {
		this.pattern = pattern;
		this.length = this.pattern.length;
		int pl = lastSp(this.pattern);
		this.lastSp = pl == -1 ? 0 : pl + 1;
		this.spLen = spLen(this.pattern);
		this.sps = sps(this.pattern, spLen);
	}

	private int lastSp(char[] array) {
		for (int i = array.length - 1; i >= 0; i--) if (array[i] == '/') return i;
		return -1;
	}

	private int spLen(char[] array) {
		int len = 1;
		int idx = 0;
		while ((idx = nextSp(array, idx)) != -1) len++;
		return len;
	}

	private int nextSp(char[] array, int idx) {
		for (int i = idx + 1; i < array.length; i++) {
			if (array[i] == '/') return i;
		}
		return -1;
	}

	/**
	 * Each start is one past the previous end, and the last segment ends at array.length. With len
	 * 1 only the first segment is bounded, ending at the first separator, which is how checkHead
	 * isolates the head of a path.
	 */
	private int[][] sps(char[] array, int len) {
		int[][] sps = new int[len][];
		for (int i = 0; i < len; i++) sps[i] = new int[2];
		sps[0][0] = array.length > 0 && array[0] == '/' ? 1 : 0;
		sps[0][1] = nextSp(array, sps[0][0]);
		if (sps[0][1] == -1) sps[0][1] = array.length;
		else if (len > 1) {
			for (int i = 1; i < len; i++) {
				sps[i][0] = sps[i - 1][1] + 1;
				sps[i][1] = nextSp(array, sps[i][0]);
			}
			if (sps[len - 1][1] == -1) sps[len - 1][1] = array.length;
		}
		return sps;
	}

	public PathMatcher(String pattern) {
		this(format(pattern));
	}

	public static char[] format(String pattern) {
		final int len = pattern.length();
		final StringBuilder sb = new StringBuilder(len);
		char prev1 = ' ';
		char prev2 = ' ';
		char prev3 = ' ';
		char prev4 = ' ';
		// mark: 0 normal; 1 after "**/*"; 2 after "**/**"
		int mark = 0;
		for (int i = 0; i < len; i++) {
			char c = pattern.charAt(i);
			if (c == '/' || c == '\\') {
				if (prev1 != '/') c = '/';
				else continue;
			} else if (c == '*' && prev1 == '*' && prev2 == '*') continue;
			final char prev5 = prev4;
			prev4 = prev3;
			prev3 = prev2;
			prev2 = prev1;
			prev1 = c;
			if (mark == 0) {
				if (prev1 == '*' && prev2 == '/' && prev3 == '*' && prev4 == '*' && (prev5 == '/' || prev5 == ' ')) mark = 1;
				else sb.append(prev1);
			} else if (mark == 1) {
				if (prev1 == '*') mark = 2;
				else {
					sb.append(prev2).append(prev1);
					mark = 0;
				}
			} else {
				if (prev1 == '/') ;
				else sb.append(prev3).append(prev2).append(prev1);
				mark = 0;
			}
		}
		if (mark == 1) sb.append(prev1);
		else if (mark == 2) sb.append(prev2).append(prev1);
		final char[] chars = new char[sb.length()];
		sb.getChars(0, chars.length, chars, 0);
		return chars;
	}

	// segment match results: N no match, M match, S "**" segment; OK marks a reachable state
	private static final int N = 1;
	private static final int M = 2;
	private static final int S = 4;
	private static final int OK = 8;

	public boolean isMatch(char[] path) {
		final int checkTail = checkTail(path);
		if (checkTail == N) return false;
		if (spLen == 1) return checkTail == S || spLen(path) == 1;
		final int checkHead = checkHead(path);
		if (checkHead == N) return false;
		// The head and tail checks already cover both pattern segments, so a "**" on either side
		// accepts any number of path segments.
		if (spLen == 2) return checkTail == S || checkHead == S || spLen(path) == 2;
		final int pSpLen = spLen(path);
		final int[][] pSps = sps(path, pSpLen);
		// Each cell ORs together match flags; the OK bit means path segments 0..i can align with
		// pattern segments 0..j.
		final int[][] dp = new int[pSpLen][spLen];
		dp[0][0] = checkHead;
		dp[0][0] |= OK;
		for (int i = 1; i < pSpLen; i++) {
			dp[i][0] = match(path, pSps[i][0], pSps[i][1], pattern, sps[0][0], sps[0][1]);
			if (dp[i][0] != S) break;
			dp[i][0] |= OK;
		}
		// Path segment 0 spans further pattern segments only while this segment or the previous
		// one is "**". The first failure ends the row.
		for (int j = 1; j < spLen; j++) {
			dp[0][j] = match(path, pSps[0][0], pSps[0][1], pattern, sps[j][0], sps[j][1]);
			if (dp[0][j] == N || (dp[0][j] & S) == 0 && (dp[0][j - 1] & S) == 0) break;
			dp[0][j] |= OK;
		}
		for (int i = 1; i < pSpLen; i++) {
			for (int j = 1; j < spLen; j++) {
				dp[i][j] = match(path, pSps[i][0], pSps[i][1], pattern, sps[j][0], sps[j][1]);
				if (dp[i][j] != N) {
					dp[i][j] |= dp[i - 1][j - 1];
					if ((dp[i][j] & S) != 0 || (dp[i][j - 1] & S) != 0) { // "**" segment spans any number of path segments
						dp[i][j] |= dp[i][j - 1];
						dp[i][j] |= dp[i - 1][j];
					}
				}
			}
		}
		return (dp[pSpLen - 1][spLen - 1] & OK) != 0;
	}

	private int checkTail(char[] path) {
		// An empty pattern matches no path.
		if (length < 1) return N;
		return match(path, lastSp(path) + 1, path.length, pattern, lastSp, length);
	}

	private int checkHead(char[] path) {
		final int[][] pSps = sps(path, 1);
		return match(path, pSps[0][0], pSps[0][1], pattern, sps[0][0], sps[0][1]);
	}

	/**
	 * Scores one path segment [FL, FR) against one pattern segment [PL, PR), returning S only for
	 * "**". The end chars are checked before any table is built. Example: "a*c" against "abc"
	 * aligns a-a, b-*, c-c and gives M.
	 */
	private static int match(char[] path, int FL, int FR, char[] pattern, int PL, int PR) {
		// An empty path segment (a trailing '/' or an empty path) is matched by an empty segment, "*" or "**".
		if (FL == FR) return PR - PL == 2 && pattern[PL] == '*' && pattern[PL + 1] == '*' ? S
				: PR == PL || PR - PL == 1 && pattern[PL] == '*' ? M : N;
		if (path[FR - 1] != pattern[PR - 1] && pattern[PR - 1] != '*') return N;
		if (path[FL] != pattern[PL] && pattern[PL] != '*') return N;
		if (PR - PL == 1) return pattern[PL] == '*' ? M : FR - FL <= 1 && path[FL] == pattern[PL] ? M : N;
		if (PR - PL == 2) {
			if (pattern[PL] == '*' && pattern[PL + 1] == '*') return S;
			// Other two-char patterns need exactly two path chars, with each '*' standing for one
			// of them.
			if (FR - FL != 2) return N;
			if (pattern[PL + 1] == '*') return path[FL] == pattern[PL] ? M : N;
			if (pattern[PL] == '*') return path[FL + 1] == pattern[PL + 1] ? M : N;
			return path[FL] == pattern[PL] && path[FL + 1] == pattern[PL + 1] ? M : N;
		}
		// dp[i][j] holds whether path chars up to FL+i align with pattern chars up to PL+j. Only
		// the corner starts true, because its chars were checked above.
		final boolean[][] dp = new boolean[FR - FL][PR - PL];
		dp[0][0] = true;
		for (int i = 1; i < FR - FL; i++) {
			for (int j = 1; j < PR - PL; j++) {
				if (path[i + FL] == pattern[j + PL] || pattern[j + PL] == '*') {
					dp[i][j] |= dp[i - 1][j - 1];
					if (pattern[j - 1 + PL] == '*' && (pattern[j + PL] == '*' || j >= 2 && pattern[j - 2 + PL] == '*')) { // wildcard may span several chars
						dp[i][j] |= dp[i][j - 1];
						dp[i][j] |= dp[i - 1][j];
					}
				}
			}
		}
		return dp[FR - FL - 1][PR - PL - 1] ? M : N;
	}

	public boolean isMatch(String path) {
		return this.isMatch(path.toCharArray());
	}

	public char[] getPattern() {return pattern;}
}
