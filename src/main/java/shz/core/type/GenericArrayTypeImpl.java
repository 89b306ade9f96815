/*
 * Immutable GenericArrayType created through make. equals and hashCode depend only on the
 * component type, so it matches any GenericArrayType, including the JDK's, that has an equal
 * component.
 */
package shz.core.type;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * 泛型数组类型实现(equals与hashCode与JDK实现一致)
 */
public final class GenericArrayTypeImpl implements GenericArrayType {
	private final Type genericComponentType;

	private GenericArrayTypeImpl(Type genericComponentType) {
		this.genericComponentType = genericComponentType;
	}

	/**
	 * 构造泛型数组类型
	 */
	public static GenericArrayTypeImpl make(Type genericComponentType) {
		return new GenericArrayTypeImpl(genericComponentType);
	}

	@Override
	public Type getGenericComponentType() {
		return genericComponentType;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GenericArrayType
				&& Objects.equals(genericComponentType, ((GenericArrayType) o).getGenericComponentType());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(genericComponentType);
	}

	@Override
	public String toString() {
		// Appends [] to the component's type name, so a component T gives T[].
		return genericComponentType.getTypeName() + "[]";
	}
}
