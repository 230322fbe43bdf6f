/*
 * Stand-in for the Play Store's in-app update options, under the name the app's code uses: the
 * update type, 1 for immediate and 0 for flexible.
 */
package unnamed;

public class UpdateOptions
{
    public final int updateType;

    private UpdateOptions(int updateType)
    {
        this.updateType = updateType;
    }

    public static Builder newBuilder(int updateType)
    {
        return new Builder(updateType);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof UpdateOptions && ((UpdateOptions)other).updateType == updateType;
    }

    @Override
    public int hashCode()
    {
        return updateType;
    }

    public static class Builder
    {
        private final int updateType;

        Builder(int updateType)
        {
            this.updateType = updateType;
        }

        public UpdateOptions build()
        {
            return new UpdateOptions(updateType);
        }
    }
}
