/*
 * An immutable WildcardType: make copies the bound arrays on the way in, and both getters return
 * fresh copies on the way out, so no caller can change the bounds it holds. equals accepts any
 * WildcardType and compares lower bounds, then upper bounds, element by element. hashCode XORs the
 * two array hashes, so equal objects get equal hashes. toString prints the wildcard in Java source
 * form.
 */
package shz.core.type;

import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.StringJoiner;

/**
 * 通配符类型实现(equals与hashCode与JDK实现一致)
 */
public final class WildcardTypeImpl implements WildcardType {
	private final Type[] upperBounds;
	private final Type[] lowerBounds;

	/**
	 * Stores the arrays exactly as given, with no copy; the only caller is make, which passes
	 * clones.
	 */
	private WildcardTypeImpl(Type[] upperBounds, Type[] lowerBounds) {
		this.upperBounds = upperBounds;
		this.lowerBounds = lowerBounds;
	}

	/**
	 * 构造通配符类型
	 */
	public static WildcardTypeImpl make(Type[] upperBounds, Type[] lowerBounds) {
		return new WildcardTypeImpl(upperBounds.clone(), lowerBounds.clone());
	}

	@Override
	public Type[] getUpperBounds() {
		return upperBounds.clone();
	}

	@Override
	public Type[] getLowerBounds() {
		return lowerBounds.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WildcardType))
			return false;
		WildcardType that = (WildcardType) o;
		return Arrays.equals(lowerBounds, that.getLowerBounds()) && Arrays.equals(upperBounds, that.getUpperBounds());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(lowerBounds) ^ Arrays.hashCode(upperBounds);
	}

	@Override
	public String toString() {
		// 与JDK一致：? super 下界、? extends 上界，上界仅为Object时为?
		Type[] bounds;
		StringBuilder sb = new StringBuilder("?");
		// A lower bound takes precedence over the upper bounds, and only the first upper bound is
		// checked against Object. For example, upper {Object.class} prints "?", upper
		// {Number.class} prints "? extends java.lang.Number", and lower {Integer.class} prints "?
		// super java.lang.Integer" whatever the upper bounds are.
		if (lowerBounds.length > 0) {
			bounds = lowerBounds;
			sb.append(" super ");
		} else if (upperBounds.length > 0 && upperBounds[0] != Object.class) {
			bounds = upperBounds;
			sb.append(" extends ");
		} else
			return sb.toString();
		// Several bounds are joined with " & ", as in "? extends A & B".
		StringJoiner sj = new StringJoiner(" & ");
		for (Type t : bounds)
			sj.add(t.getTypeName());
		return sb.append(sj).toString();
	}
}
