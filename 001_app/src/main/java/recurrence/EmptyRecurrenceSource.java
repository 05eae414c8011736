package recurrence;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.iterable.InstanceIterable;
import org.dmfs.rfc5545.iterable.InstanceIterator;
import org.dmfs.rfc5545.iterable.instanceiterator.EmptyIterator;

public final class EmptyRecurrenceSource implements InstanceIterable
{
    /**
     * Shared stateless instance; the class has no fields, so one instance serves every caller.
     */
    public static final InstanceIterable INSTANCE = new EmptyRecurrenceSource();

    @Override
    public InstanceIterator iterator(DateTime instance)
    {
        return EmptyIterator.INSTANCE;
    }
}
