/*
 * Immutable ParameterizedType built through make, which copies the argument array and fills in a
 * missing owner. equals accepts any ParameterizedType with an equal raw type, owner and arguments,
 * and hashCode combines those same three parts.
 */
package shz.core.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * 参数化类型实现(equals与hashCode与JDK实现一致)
 */
public final class ParameterizedTypeImpl implements ParameterizedType {
	private final Type[] actualTypeArguments;
	private final Class<?> rawType;
	private final Type ownerType;

	private ParameterizedTypeImpl(Class<?> rawType, Type[] actualTypeArguments, Type ownerType) {
		this.actualTypeArguments = actualTypeArguments;
		this.rawType = rawType;
		this.ownerType = ownerType;
	}

	/**
	 * 构造参数化类型，ownerType为null时取rawType的声明类
	 */
	public static ParameterizedTypeImpl make(Class<?> rawType, Type[] actualTypeArguments, Type ownerType) {
		Objects.requireNonNull(rawType);
		// Clones the arguments so later changes to the caller's array do not alter this type. A
		// null owner becomes the declaring class, which is null for top-level classes.
		return new ParameterizedTypeImpl(rawType, actualTypeArguments.clone(),
				ownerType == null ? rawType.getDeclaringClass() : ownerType);
	}

	@Override
	public Type[] getActualTypeArguments() {
		// Returns a fresh copy on each call, so callers cannot change the stored arguments.
		return actualTypeArguments.clone();
	}

	@Override
	public Class<?> getRawType() {
		return rawType;
	}

	@Override
	public Type getOwnerType() {
		return ownerType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ParameterizedType))
			return false;
		ParameterizedType that = (ParameterizedType) o;
		return Objects.equals(rawType, that.getRawType()) && Objects.equals(ownerType, that.getOwnerType())
				&& Arrays.equals(actualTypeArguments, that.getActualTypeArguments());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(actualTypeArguments) ^ Objects.hashCode(ownerType) ^ Objects.hashCode(rawType);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (ownerType == null) {
			sb.append(rawType.getName());
		} else {
			// 与JDK一致：所属类型名$内部类名
			sb.append(ownerType.getTypeName()).append('$');
			// For a parameterized owner, the owner's raw name plus $ is cut from the raw name. For
			// example, p.Outer$Inner under Outer<String> prints its own part as Inner.
			if (ownerType instanceof ParameterizedType)
				sb.append(rawType.getName()
						.replace(((Class<?>) ((ParameterizedType) ownerType).getRawType()).getName() + "$", ""));
			else
				sb.append(rawType.getSimpleName());
		}
		StringJoiner sj = new StringJoiner(", ", "<", ">");
		// With no arguments there are no angle brackets. Map with String and Integer arguments and
		// no owner prints as java.util.Map<java.lang.String, java.lang.Integer>.
		sj.setEmptyValue("");
		for (Type t : actualTypeArguments)
			sj.add(t.getTypeName());
		return sb.append(sj).toString();
	}
}
