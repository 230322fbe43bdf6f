/*
 * Abstract subclass of AbstractBaseClass that declares no members of its own.
 */
package unnamed;

public abstract class AbstractBaseAdapter extends AbstractBaseClass {
}
