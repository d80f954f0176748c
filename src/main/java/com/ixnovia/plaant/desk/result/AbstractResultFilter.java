/*
 * Builds composable filters over news events. Static factories make an accept-all singleton,
 * AND/OR over two filters, NOT over one, a match on an event type number, and a match on events
 * whose primary key domain is an instance of a given domain. Subclasses supply create(), which is
 * called on the first accepts() call. The result is stored and decides that call and every later
 * one.
 */
package com.ixnovia.plaant.desk.result;

import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.sync.Domain;

public abstract class AbstractResultFilter implements ResultFilter {

    private ResultFilter filter;

    /**
     * Called once, on the first accepts call; returning null makes this instance accept every
     * event.
     */
    protected abstract ResultFilter create();

    public static ALL all() {
        return ALL.INSTANCE;
    }

    public static AND and(ResultFilter a, ResultFilter b) {
        return new AND(a,b);
    }

    public static OR or(ResultFilter a, ResultFilter b) {
        return new OR(a,b);
    }

    public static NOT not(ResultFilter filter) {
        return new NOT(filter);
    }

    public static TYPE type(int type) {
        return new TYPE(type);
    }

    public static DOMAIN domain(Domain domain) {
        return new DOMAIN(domain);
    }

    /**
     * Lazily creates the filter; if none is created, every event is accepted.
     */
    public final boolean accepts(NewsEvent event) {
        if(filter==null) {
            filter = create();
            // Falling back to ALL leaves the field non-null, so create is not called again even
            // when it returned null.
            if(filter==null) {
                filter = ALL.INSTANCE;
            }
        }
        return filter.accepts(event);
    }

    /**
     * Stateless singleton; the private constructor keeps INSTANCE the only one.
     */
    static class ALL implements ResultFilter {

        public static final ALL INSTANCE = new ALL();

        private ALL() {
        }

        public boolean accepts(NewsEvent message) {
            return true;
        }
    }

    static class AND implements ResultFilter {

        private final ResultFilter a;
        private final ResultFilter b;

        public AND(ResultFilter a, ResultFilter b) {
            this.a = a;
            this.b = b;
        }

        public boolean accepts(NewsEvent event) {
            // Short-circuits: b is not consulted for an event that a rejects.
            return a.accepts(event) && b.accepts(event);
        }
    }

    static class OR implements ResultFilter {

        private final ResultFilter a;
        private final ResultFilter b;

        public OR(ResultFilter a, ResultFilter b) {
            this.a = a;
            this.b = b;
        }

        public boolean accepts(NewsEvent event) {
            // b is consulted only for events that a rejects.
            return a.accepts(event) || b.accepts(event);
        }
    }

    static class NOT implements ResultFilter {

        private final ResultFilter filter;

        public NOT(ResultFilter filter) {
            this.filter = filter;
        }



        public boolean accepts(NewsEvent message) {
            return !filter.accepts(message);
        }
    }

    static class DOMAIN implements ResultFilter {

        private final Domain domain;

        public DOMAIN(Domain domain) {
            this.domain = domain;
        }

        public boolean accepts(NewsEvent message) {
            // A null domain matches every event, so domain(null) behaves like all().
            if(domain==null) {
                return true;
            } else {
                Domain messageDomain = message.getPrimaryKey().getDomain();
                // Assumes each event has a primary key with a domain.
                return messageDomain.instanceOf(domain);
            }
        }
    }

    static class TYPE implements ResultFilter {

        private final int type;

        public TYPE(int type) {
            this.type = type;
        }

        public boolean accepts(NewsEvent event) {
            // Exact match against the event's integer type.
            return type==event.getEventType();
        }
    }
}
