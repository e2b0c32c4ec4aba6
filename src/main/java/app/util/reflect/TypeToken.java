/*
 * Captures a full generic type at runtime, either from the type argument of a subclass or from a
 * Type passed in. The type is canonicalized with TypeUtil and its raw class derived; tokens
 * compare by TypeUtil.typesEqual and cache the hash.
 */
package app.util.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import types.TypeUtil;

public class TypeToken<T>
{
    public final int hashCode;
    public final Type type;
    public final Class<? super T> rawType;

    public TypeToken() {
        Type type = getClass().getGenericSuperclass();
        // Thrown when the subclass names no type argument, as with a raw anonymous new TypeToken()
        // {}.
        if (type instanceof Class)
            throw new RuntimeException("Missing type parameter.");
        this.type = TypeUtil.canonicalize(((ParameterizedType)type).getActualTypeArguments()[0]);
        this.rawType = (Class<? super T>)TypeUtil.getRawType(this.type);
        this.hashCode = this.type.hashCode();
    }

    public TypeToken(Type type) {
        // Dereferences type so a null argument fails at once with NullPointerException.
        type.getClass();
        this.type = TypeUtil.canonicalize(type);
        this.rawType = (Class<? super T>)TypeUtil.getRawType(this.type);
        this.hashCode = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof TypeToken && TypeUtil.typesEqual(this.type, ((TypeToken)o).type));
    }

    @Override
    public final int hashCode() {
        return this.hashCode;
    }

    @Override
    public final String toString() {
        return TypeUtil.typeToString(this.type);
    }
}
