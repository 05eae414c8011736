package recurrence;

public final class EmptyRecurrenceSource implements D7.a_2
{
    /**
     * Shared stateless instance; the class has no fields, so one instance serves every caller.
     */
    public static final D7.a_2 INSTANCE = new EmptyRecurrenceSource();

    @Override
    public D7.b a(B7.a_2 instance)
    {
        return F7.b.a;
    }
}
