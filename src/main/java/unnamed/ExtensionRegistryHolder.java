/*
 * Looks up the protobuf ExtensionRegistry class once, at class initialization; the field stays
 * null when that class is not on the classpath.
 */
package unnamed;

public abstract class ExtensionRegistryHolder {
    public static final Class extensionRegistryClass;

    static {
        Class<?> registryClass = null;
        try {
            registryClass = Class.forName("com.google.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException unused) {
        }
        extensionRegistryClass = registryClass;
    }
}
