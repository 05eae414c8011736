package recurrence;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.iterable.InstanceIterable;
import org.dmfs.rfc5545.iterable.InstanceIterator;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;
import org.dmfs.rfc5545.recur.RecurrenceRule;

public final class RecurrenceRuleSource implements InstanceIterable
{
    private final RecurrenceRule rule;

    public RecurrenceRuleSource(RecurrenceRule rule)
    {
        super();

        this.rule = rule;
    }

    @Override
    public InstanceIterator iterator(DateTime instance)
    {
        // The iterator is created once per call, so each returned sequence starts fresh from the
        // given instance.
        final RecurrenceRuleIterator ruleIterator = rule.iterator(instance);
        // Adapts the rule iterator to the InstanceIterator shape by forwarding both calls without buffering.
        return new InstanceIterator()
        {
            private final RecurrenceRuleIterator iterator = ruleIterator;

            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            @Override
            public long next()
            {
                return iterator.nextMillis();
            }

            @Override
            public void fastForward(long until)
            {
                iterator.fastForward(until);
            }
        };
    }
}
