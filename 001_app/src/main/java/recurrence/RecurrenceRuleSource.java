package recurrence;

import org.dmfs.rfc5545.recur.G;
import org.dmfs.rfc5545.recur.RecurrenceRule;

public final class RecurrenceRuleSource implements D7.a_2
{
    private final RecurrenceRule rule;

    public RecurrenceRuleSource(RecurrenceRule rule)
    {
        super();

        this.rule = rule;
    }

    @Override
    public D7.b a(B7.a_2 instance)
    {
        // The iterator is created once per call, so each returned sequence starts fresh from the
        // given instance.
        final G ruleIterator = rule.m(instance);
        // Adapts the rule iterator to the D7.b shape by forwarding both calls without buffering.
        return new D7.b()
        {
            private final G iterator = ruleIterator;

            @Override
            public boolean hasNext()
            {
                return iterator.b();
            }

            @Override
            public long next()
            {
                return iterator.c();
            }
        };
    }
}
