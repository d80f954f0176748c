/*
 * Builds StateMachine objects from a DOM model document in two passes. First the root's signal
 * elements become a name-to-Signal map, then each stateMachine element is read with that map so
 * signal events can resolve their signals. Within a machine, states are added before transitions,
 * because transitions look up their source and target by name. Guard and condition expressions all
 * go through one StateConditionFactory, and only direct children of an element are considered at
 * each level.
 */
package com.ixnovia.model.impl;

import com.ixnovia.model.Attribute;
import com.ixnovia.model.CallEvent;
import com.ixnovia.model.Classifier;
import com.ixnovia.model.Comment;
import com.ixnovia.model.Event;
import com.ixnovia.model.Expression;
import com.ixnovia.model.Feature;
import com.ixnovia.model.Operation;
import com.ixnovia.model.PriorityCondition;
import com.ixnovia.model.Signal;
import com.ixnovia.model.SignalEvent;
import com.ixnovia.model.State;
import com.ixnovia.model.StateConditionException;
import com.ixnovia.model.StateConditionFactory;
import com.ixnovia.model.StateMachine;
import com.ixnovia.model.Transition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the state machine models of a model document (/defs/model.xml):
 * <pre>
 * &lt;model&gt;
 *   &lt;signal name="CloseArgs"&gt;&lt;attribute name="reason" type="String" initialValue="..."/&gt;&lt;/signal&gt;
 *   &lt;stateMachine id="Order"&gt;
 *     &lt;state name="open" initial="true"/&gt; &lt;state name="closed"/&gt;
 *     &lt;transition id="close" source="open" target="closed" guard="paid"&gt;
 *       &lt;callEvent name="close"&gt;&lt;operation name="close"&gt;&lt;parameter name="p" type="int"/&gt;&lt;/operation&gt;&lt;/callEvent&gt;
 *       (or &lt;signalEvent name="close" signal="CloseArgs"/&gt;)
 *       &lt;comment&gt;text&lt;/comment&gt;
 *     &lt;/transition&gt;
 *     &lt;condition expression="closed" priority="1" deny="EDIT DELETE"/&gt;
 *   &lt;/stateMachine&gt;
 * &lt;/model&gt;
 * </pre>
 * Without an initial attribute the first state is the initial one.
 */
public class ModelReader {

    /**
     * Reads every stateMachine element of the document into a map of id to StateMachine.
     */
    public static Map read(Document doc) throws StateConditionException {
        Element root = doc.getDocumentElement();
        Map signals = new HashMap();
        // A later signal with the same name replaces an earlier one in the map.
        List sigs = children(root, "signal");
        for (int i = 0; i < sigs.size(); i++) {
            Element e = (Element) sigs.get(i);
            signals.put(e.getAttribute("name"), new Signal(e.getAttribute("name"), attributes(e, "attribute")));
        }
        Map ret = new HashMap();
        List sms = children(root, "stateMachine");
        for (int i = 0; i < sms.size(); i++) {
            StateMachine sm = readMachine((Element) sms.get(i), signals);
            // Machines sharing an id overwrite each other, and the last one read is kept.
            ret.put(sm.getId(), sm);
        }
        return ret;
    }

    private static StateMachine readMachine(Element e, Map signals) throws StateConditionException {
        StateMachine sm = new StateMachine(e.getAttribute("id"));
        List states = children(e, "state");
        for (int i = 0; i < states.size(); i++) {
            Element se = (Element) states.get(i);
            State s = new State(se.getAttribute("name"));
            sm.getTop().addChild(s);
            // The first state becomes initial, and any later state marked initial="true"
            // overwrites it, so with several marked states the last one wins.
            if (i == 0 || "true".equals(se.getAttribute("initial"))) {
                sm.setInitialState(s);
            }
        }
        StateConditionFactory f = StateConditionFactory.newInstance();
        List trs = children(e, "transition");
        for (int i = 0; i < trs.size(); i++) {
            Element te = (Element) trs.get(i);
            // A missing guard attribute reads as the empty string and gives a null guard; getState
            // throws ModelElementMissingException for an unknown source or target name.
            String guard = te.getAttribute("guard");
            sm.addTransition(new Transition(te.getAttribute("id"),
                    sm.getState(te.getAttribute("source")), sm.getState(te.getAttribute("target")),
                    readTrigger(te, signals), "".equals(guard) ? null : f.parse(guard)));
        }
        List conds = children(e, "condition");
        for (int i = 0; i < conds.size(); i++) {
            Element ce = (Element) conds.get(i);
            // A missing priority counts as 0, and a non-numeric one makes Integer.parseInt throw
            // NumberFormatException.
            String prio = ce.getAttribute("priority");
            // The deny list is split on blanks and commas, so "EDIT, DELETE" gives {EDIT, DELETE};
            // a malformed expression throws StateConditionException.
            sm.addCondition(new PriorityCondition(f.parse(ce.getAttribute("expression")),
                    "".equals(prio) ? 0 : Integer.parseInt(prio),
                    new HashSet(Arrays.asList(ce.getAttribute("deny").trim().split("[\\s,]+")))));
        }
        return sm;
    }

    private static Event readTrigger(Element te, Map signals) {
        List cs = children(te, "comment");
        // Only the first comment child is used, and its text becomes the comment of the trigger.
        Comment comment = cs.isEmpty() ? null : new Comment(((Element) cs.get(0)).getTextContent());
        List ev = children(te, "signalEvent");
        // A signalEvent takes precedence over a callEvent; an unknown signal name yields an empty
        // signal of that name rather than failing.
        if (!ev.isEmpty()) {
            Element se = (Element) ev.get(0);
            Signal sig = (Signal) signals.get(se.getAttribute("signal"));
            if (sig == null) {
                sig = new Signal(se.getAttribute("signal"), new Feature[0]);
            }
            return new SignalEvent(se.getAttribute("name"), comment, sig);
        }
        ev = children(te, "callEvent");
        Element ce = ev.isEmpty() ? null : (Element) ev.get(0);
        // Without a callEvent the event is named after the transition id; without an operation
        // element the operation takes the event's name and has no parameters.
        String name = ce == null ? te.getAttribute("id") : ce.getAttribute("name");
        List ops = ce == null ? new ArrayList() : children(ce, "operation");
        Operation op = ops.isEmpty() ? new Operation(name, new Attribute[0])
                : new Operation(((Element) ops.get(0)).getAttribute("name"), attributes((Element) ops.get(0), "parameter"));
        return new CallEvent(name, comment, op);
    }

    private static Attribute[] attributes(Element parent, String tag) {
        List l = children(parent, tag);
        Attribute[] ret = new Attribute[l.size()];
        for (int i = 0; i < ret.length; i++) {
            Element a = (Element) l.get(i);
            // hasAttribute separates an absent initialValue, which gives a null expression, from
            // an empty one, which still becomes an Expression.
            String init = a.hasAttribute("initialValue") ? a.getAttribute("initialValue") : null;
            ret[i] = new Attribute(a.getAttribute("name"), new Classifier(a.getAttribute("type")),
                    init == null ? null : new Expression(init));
        }
        return ret;
    }

    private static List children(Element parent, String tag) {
        List ret = new ArrayList();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // getChildNodes also returns text and comment nodes, so only element nodes with the
            // exact tag are kept, in document order.
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
                ret.add(n);
            }
        }
        return ret;
    }
}
