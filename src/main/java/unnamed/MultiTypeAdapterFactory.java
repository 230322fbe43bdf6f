/*
 * Builds value adapters for one family of types chosen by kind; create returns an adapter when the
 * descriptor belongs to that family and null otherwise. Kinds 1 to 5 compare the raw type exactly,
 * so for example java.sql.Date does not match kind 1's java.util.Date.
 */
package unnamed;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

public final class MultiTypeAdapterFactory implements AdapterFactory {
    public final byte kind;

    public MultiTypeAdapterFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final ValueAdapter create(AdapterRegistry registry, TypeDescriptor descriptor) {
        Type componentType;
        switch (this.kind) {
            case 0:
                // Kind 0 handles arrays given either as a GenericArrayType, such as
                // List<String>[], or as an array Class; any other type is not handled.
                Type type = descriptor.type;
                if (type instanceof GenericArrayType) {
                    componentType = ((GenericArrayType) type).getGenericComponentType();
                } else if (type instanceof Class) {
                    Class cls = (Class) type;
                    if (!cls.isArray()) {
                        return null;
                    }
                    componentType = cls.getComponentType();
                } else {
                    return null;
                }
                // For String[] the component is String, so the ContainerAdapter gets the
                // registry's String adapter and the String class.
                return new ContainerAdapter(registry, registry.getAdapter(new TypeDescriptor(componentType)), TypeUtils.rawTypeOf(componentType));
            case 1:
                if (descriptor.rawType == Date.class) {
                    return new DateAdapter((byte) 2);
                }
                return null;
            case 2:
                if (descriptor.rawType == Object.class) {
                    return new ObjectAdapter(registry);
                }
                return null;
            case 3:
                if (descriptor.rawType == java.sql.Date.class) {
                    return new DateAdapter((byte) 0);
                }
                return null;
            case 4:
                if (descriptor.rawType == Time.class) {
                    return new DateAdapter((byte) 1);
                }
                return null;
            case 5:
                if (descriptor.rawType == Timestamp.class) {
                    // The Timestamp adapter is built on the registry's Date adapter.
                    return new TimestampAdapter(registry.getAdapter(new TypeDescriptor(Date.class)), (byte) 0);
                }
                return null;
            default:
                // Any kind from 6 up handles enum types, but Enum itself is rejected. A constant
                // with a body is an anonymous subclass whose isEnum() is false, so its superclass,
                // the enum type, is used instead.
                Class rawType = descriptor.rawType;
                if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
                    return null;
                }
                if (!rawType.isEnum()) {
                    rawType = rawType.getSuperclass();
                }
                return new ContainerAdapter(rawType);
        }
    }
}
